/*
 * Holds one message picture's path, hash and thumbnail string. With private fields, no setters and
 * empty defaults, values stay empty unless filled by reflection.
 */
package cn.drasato.woxue.student.bean;

/**
 * 消息里的一张图片：云盘路径、hash 和缩略图地址
 */
public class MessagePictureEntity {
    private String fullPath = "";
    private String hash = "";
    private String thumb = "";

    public String getFullPath() {
        return fullPath;
    }

    public String getHash() {
        return hash;
    }

    public String getThumb() {
        return thumb;
    }
}
