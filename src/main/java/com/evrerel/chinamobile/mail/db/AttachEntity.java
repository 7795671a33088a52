/*
 * Holds one attachment's file name, size and local path. The no-argument constructor and setters
 * let fastjson rebuild it from the stored attachment list. localPath stays null until a download
 * fills it in.
 */
package com.evrerel.chinamobile.mail.db;

/**
 * 邮件附件：名称、大小及下载或选取后的本地路径（邮件库中以 JSON 存放，各字段有读写方法）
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

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
