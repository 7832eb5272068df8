/*
 * Stand-in for the gokuai yunku SDK's FileData (not served here): the cloud-disk file handed to
 * PreviewActivity, with the fields the app sets and reads.
 */
package com.gokuai.yunkuandroidsdk.data;

import java.io.Serializable;

public class FileData implements Serializable {
    private String fullpath;
    private String filename;
    private String filehash;
    private long filesize;

    public String getFullpath() {
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
