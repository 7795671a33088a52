package com.evrerel.chinamobile.mail.db;

/**
 * 邮件附件：名称、大小及下载或选取后的本地路径
 */
public class AttachEntity {
	private String fileName;
	private long size;
	private String localPath;

	public AttachEntity() {
	}

	public AttachEntity(String fileName, long size, String localPath) {
		this.fileName = fileName;
		this.size = size;
		this.localPath = localPath;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
