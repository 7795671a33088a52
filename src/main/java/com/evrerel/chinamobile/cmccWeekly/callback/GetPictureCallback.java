/*
 * Receives an int array of picture scale values for the page.
 */
package com.evrerel.chinamobile.cmccWeekly.callback;

/**
 * 页面中，获取图片大小和比例的callback
 */
public interface GetPictureCallback {
		public void getPictureScale(int[] scales);
}
