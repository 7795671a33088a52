/*
 * Upload response: on top of the result code from BaseResult, list holds one ImageBean per
 * uploaded picture with its links.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity.response;

import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;

import java.util.List;

/**
 * 上传图片的回复：每张图片的地址。
 */
public class PicUploadResult extends BaseResult {
	List<ImageBean> list;

	public List<ImageBean> getList() {
		return list;
	}

	public void setList(List<ImageBean> list) {
		this.list = list;
	}
}
