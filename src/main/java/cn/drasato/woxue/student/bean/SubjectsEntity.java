/*
 * One subject option for course search: a display name and a code, both null until filled.
 */
package cn.drasato.woxue.student.bean;

/**
 * 搜课条件: 科目
 */
public class SubjectsEntity {
	private String subjectName;
	private String subjectCode;

	public String getSubjectName() {
		return subjectName;
	}

	public String getSubjectCode() {
		return subjectCode;
	}
}
