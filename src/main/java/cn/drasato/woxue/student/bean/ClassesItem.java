/*
 * One class in search results: code, name, school id, address, fee and its teachers.
 * SearchResultAdapter shows only the first teacher, or an empty name when the list is empty.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 搜课结果中的一个班级 (1/student/classes/search_result 的元素)
 */
public class ClassesItem {
	private String classCode;
	private String className;
	private String schoolId;
	private String classAddress;
	private String fee;
	private List<Teachers> teachers;

	public String getClassCode() {
		return classCode;
	}

	public String getClassName() {
		return className;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getClassAddress() {
		return classAddress;
	}

	public String getFee() {
		return fee;
	}

	public List<Teachers> getTeachers() {
		return teachers;
	}
}
