/*
 * Callback fired when rendering of camera frames begins.
 */
package org.sysalia;

public interface BeginRenderCallback {
    public void onBeginRender();
}
