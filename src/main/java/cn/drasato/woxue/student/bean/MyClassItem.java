/*
 * Holds one of the user's classes as code, name and school id strings, each with a getter and
 * setter.
 */
package cn.drasato.woxue.student.bean;

import java.io.Serializable;

/**
 * 我的一个班级
 */
public class MyClassItem implements Serializable {
    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
     * adding a field does not by itself reject earlier serialized copies.
     */
    private static final long serialVersionUID = 1L;
    /**
     * String fields default to empty, not null.
     */
    private String classCode = "";
    private String className = "";
    private String schoolId = "";

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
