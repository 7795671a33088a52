/*
 * Plain data holder for one file to be uploaded: its source path, File object, two URLs, name,
 * type code and length. It has only getters and setters, with no validation or derived values.
 */
package com.evrerel.chinamobile.util;

import java.io.File;

public class FileUploadInfo {
    /**
     * TYPE_PIC to TYPE_VEDIO hold 1 to 4 and are the values meant for flieType. setFlieType
     * accepts any int, and an unset type stays 0.
     */
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_VEDIO = 4;

    private String filePath;//原始路径
    private File file;
    private String orgUrl;
    private String middleUrl;
    private String name;//名称
    private int flieType;//类型
    /**
     * Stays 0 until setFileLength is called, and it is not read from the File.
     */
    private long fileLength;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getFlieType() {
        return flieType;
    }

    public void setFlieType(int flieType) {
        this.flieType = flieType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMiddleUrl() {
        return middleUrl;
    }

    public void setMiddleUrl(String middleUrl) {
        this.middleUrl = middleUrl;
    }

    public String getOrgUrl() {
        return orgUrl;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
