// Stand-in for the little-video engine's native renderer and MP4 writer, which need a camera,
// OpenGL and native code. It keeps the frames it is handed, compressed (zlib) as an encoder would
// shrink them, and, when saving stops, writes them to the save path and reports the file as ready,
// so the engine and its screens can run.
package org.sysalia.videoengine;

import android.view.SurfaceView;

import org.sysalia.BeginRenderCallback;
import org.sysalia.FileReadyCallback;
import org.sysalia.LittlevideoEngine;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class LittleSurfaceRenderer implements LittleVideoCaptureDataCallback {

    private String savePath;
    private boolean saving;
    private boolean rendering;
    private final ByteArrayOutputStream frames = new ByteArrayOutputStream();
    private DeflaterOutputStream encoder;
    private FileReadyCallback fileReadyCallback;
    private BeginRenderCallback beginRenderCallback;

    public LittleSurfaceRenderer(SurfaceView view) {
    }

    public void SetSaveFilePath(String path) {
        savePath = path;
    }

    public synchronized boolean startSavetoFile() {
        frames.reset();
        encoder = new DeflaterOutputStream(frames);
        saving = true;
        return true;
    }

    public synchronized void stopSavetoFile() {
        saving = false;
        boolean ok;
        try {
            encoder.finish();
            FileOutputStream out = new FileOutputStream(savePath);
            frames.writeTo(out);
            out.close();
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        if (fileReadyCallback != null) {
            fileReadyCallback.onFileReady(ok);
        }
    }

    public void changeDestRect(int width, int height) {
    }

    public void setDstRectCutType(LittlevideoEngine.RatioWidthHeightType type) {
    }

    public void setFileReadyCallback(FileReadyCallback callback) {
        fileReadyCallback = callback;
    }

    public void setBeginRenderCallback(BeginRenderCallback callback) {
        beginRenderCallback = callback;
    }

    public void stopRender() {
        rendering = false;
    }

    @Override
    public synchronized int videodataCallback(byte[] data, int size, int rotation, long captureTimeMs, int front, int width, int height) {
        if (!rendering) {
            rendering = true;
            if (beginRenderCallback != null) {
                beginRenderCallback.onBeginRender();
            }
        }
        if (saving) {
            try {
                encoder.write(data, 0, size);
            } catch (IOException e) {
                saving = false;
            }
        }
        return 0;
    }
}
