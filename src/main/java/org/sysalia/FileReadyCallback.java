/*
 * Callback reporting whether a recorded video file was produced successfully.
 */
package org.sysalia;

public interface FileReadyCallback {
    public void onFileReady(boolean Result);
}
