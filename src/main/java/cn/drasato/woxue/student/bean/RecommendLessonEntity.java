/*
 * One recommended class: code, date, name, room, time text and price as strings, plus an int flag
 * for how many seats are left. Each field has a getter and setter.
 */
package cn.drasato.woxue.student.bean;

/**
 * 推荐课程里的一个班级
 */
public class RecommendLessonEntity {
    /**
     * String fields start as empty strings, so getters return "" rather than null until a setter
     * stores null.
     */
    private String classCode = "";
    private String classDate = "";
    private String className = "";
    private String classRoom = "";
    private String classSprintTime = "";
    /** 余位：1 已满，2 剩 1-6 个，3 剩 7 个以上，0 其他 */
    private int labelFlag;
    /**
     * money is text, so nothing here parses or rounds it.
     */
    private String money = "";

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassDate() {
        return classDate;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassRoom() {
        return classRoom;
    }

    public void setClassRoom(String classRoom) {
        this.classRoom = classRoom;
    }

    public String getClassSprintTime() {
        return classSprintTime;
    }

    public void setClassSprintTime(String classSprintTime) {
        this.classSprintTime = classSprintTime;
    }

    /**
     * labelFlag defaults to 0, which the field comment maps to "other", when it is never set.
     */
    public int getLabelFlag() {
        return labelFlag;
    }

    /**
     * No range check is done: any int is stored, including values outside 0 to 3.
     */
    public void setLabelFlag(int labelFlag) {
        this.labelFlag = labelFlag;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
