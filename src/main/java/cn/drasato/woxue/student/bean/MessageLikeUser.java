/*
 * Holds one user who liked a message as three string fields with getters and setters.
 */
package cn.drasato.woxue.student.bean;

/**
 * 点赞的用户
 */
public class MessageLikeUser {
    /**
     * Each field starts as an empty string, so getters return "" rather than null until a setter
     * stores null.
     */
    private String userId = "";
    private String name = "";
    private String studentCode = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }
}
