/*
 * Receives each captured frame with size, rotation, timestamp, facing and dimensions.
 */
package org.sysalia.videoengine;

public interface LittleVideoCaptureDataCallback {
    int videodataCallback(byte[] data, int size, int rotation, long captureTimeMs, int front, int width, int height);
}
