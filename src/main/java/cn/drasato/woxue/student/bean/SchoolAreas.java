/*
 * One campus option for course search: name, code and owning school id, all strings that are null
 * until filled.
 */
package cn.drasato.woxue.student.bean;

/**
 * 搜课条件: 校区
 */
public class SchoolAreas {
	private String schoolAreaName;
	private String schoolAreaCode;
	private String schoolId;

	public String getSchoolAreaName() {
		return schoolAreaName;
	}

	public String getSchoolAreaCode() {
		return schoolAreaCode;
	}

	public String getSchoolId() {
		return schoolId;
	}
}
