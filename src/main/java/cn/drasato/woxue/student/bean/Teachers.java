/*
 * One teacher of a class: code and name strings with getters only, both null until filled.
 */
package cn.drasato.woxue.student.bean;

/**
 * 班级的老师
 */
public class Teachers {
	private String teacherCode;
	private String teacherName;

	public String getTeacherCode() {
		return teacherCode;
	}

	public String getTeacherName() {
		return teacherName;
	}
}
