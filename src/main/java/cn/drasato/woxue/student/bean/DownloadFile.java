/*
 * Record of one downloaded cloud file or message picture, with a getter and setter per field and
 * no logic. It keeps the remote path, name, hash, size, download state, local path, URL, cover
 * icon name and type as text, and ties the record to a user by userId. It is Serializable, so a
 * whole record can be passed or stored in serialized form.
 */
package cn.drasato.woxue.student.bean;

import java.io.Serializable;

/**
 * 云盘下载文件 / 消息图片的本地记录
 */
public class DownloadFile implements Serializable {
    /**
     * Fixed at 1 so serialized records stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private String userId;
    /** 云盘全路径 */
    private String fullPath;
    private String fileName;
    /**
     * Hash text kept with the record; this class does no checking against it.
     */
    private String fileHash;
    /** 文件大小（字节数的文本） */
    private String fileSize;
    /** "0"：未下载；"1"：已下载 */
    private String state;
    /** 本地保存路径 */
    private String fileSDPath;
    /** 下载地址 */
    private String url;
    /** 封面图标名，如 yun_file */
    private String showPicture;
    /**
     * File type as text; no values are defined here.
     */
    private String fileType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFileSDPath() {
        return fileSDPath;
    }

    public void setFileSDPath(String fileSDPath) {
        this.fileSDPath = fileSDPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShowPicture() {
        return showPicture;
    }

    public void setShowPicture(String showPicture) {
        this.showPicture = showPicture;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
