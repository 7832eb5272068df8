/*
 * Holds one class code and the text giving why that class can't be enrolled, with read-only
 * getters.
 */
package cn.drasato.woxue.student.bean;

/**
 * 班级能否续报 (1/student/class/check_enroll 的元素), message 为不能报名的原因
 */
public class CheckEnrollItem {
	private String classCode;
	private String message;

	public String getClassCode() {
		return classCode;
	}

	public String getMessage() {
		return message;
	}
}
