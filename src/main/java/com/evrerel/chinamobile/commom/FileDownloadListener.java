package com.evrerel.chinamobile.commom;

/**
 * Byte counts are int, so reported sizes are limited to Integer.MAX_VALUE bytes.
 */
public interface FileDownloadListener {
    /**
     * 文件下载进度
     *
     * @param percent          百分进度
     * @param transferredBytes 已经传输的字节数
     * @param totalBytes       字节总数
     */
    public void onFileTransferProgress(int percent, int transferredBytes, int totalBytes);

    /**
     * 文件传输完成
     *
     * @param result   文件传输结果,true:成功  false:失败
     * @param filePath 文件路径接收者的，此值为文件的保存路径，发送者的，此值为文件的绝对路径
     */
    public void onFileTransferCompleted(boolean result, String filePath);
}
