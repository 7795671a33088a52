/*
 * Single-method callback interface that hands its implementer one long count.
 */
package com.evrerel.chinamobile.message;

public interface ProgressListener {
    public void transferred(long num);
}
