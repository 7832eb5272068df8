/*
 * Wraps a list of bound students, each with a student code and school name. Nothing has a default
 * or setter, so every value is null until filled.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 我的学员号 (1/student/relation/search_by_userid 的返回, 只取绑定的学员)
 */
public class MyCode {
	private List<Student> students;

	public List<Student> getStudents() {
		return students;
	}

	/**
	 * 绑定的学员
	 */
	public static class Student {
		private String studentCode;
		private String schoolName;

		public String getStudentCode() {
			return studentCode;
		}

		public String getSchoolName() {
			return schoolName;
		}
	}
}
