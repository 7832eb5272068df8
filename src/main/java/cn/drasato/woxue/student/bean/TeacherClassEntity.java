/*
 * One class that a teacher teaches: name, code, address, fee, registration status name, teacher
 * code, school id and date, each a string with a getter and setter.
 */
package cn.drasato.woxue.student.bean;

/**
 * 老师所教的一个班级
 */
public class TeacherClassEntity {
    /**
     * Every field starts as an empty string, so getters return "" instead of null unless a setter
     * is given null.
     */
    private String className = "";
    private String classCode = "";
    private String classAddress = "";
    /**
     * fee is text, so any arithmetic on it needs parsing first.
     */
    private String fee = "";
    private String registStatusName = "";
    private String teacherCode = "";
    private String schoolId = "";
    /**
     * classDate is an unparsed string, and no format is checked.
     */
    private String classDate = "";

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassAddress() {
        return classAddress;
    }

    public void setClassAddress(String classAddress) {
        this.classAddress = classAddress;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getRegistStatusName() {
        return registStatusName;
    }

    public void setRegistStatusName(String registStatusName) {
        this.registStatusName = registStatusName;
    }

    public String getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassDate() {
        return classDate;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }
}
