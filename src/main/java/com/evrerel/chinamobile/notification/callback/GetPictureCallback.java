/*
 * Single-method callback that is handed an int array named scale.
 */
package com.evrerel.chinamobile.notification.callback;

public interface GetPictureCallback {
	public void getPictureScale(int[] scale);
}
