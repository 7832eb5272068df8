/*
 * Class details: the name, address, start, end and time texts, plus the teachers and the
 * classmates. The two lists match the types taken by TeacherItemAdapter and StudentItemAdapter,
 * which each show one name per cell.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 班级详情 (1/lesson)
 */
public class CourseDetails {
	private String className;
	private String printAddress;
	private String classStartTime;
	private String classEndTime;
	private String classSprintTime;
	private List<Teachers> teachers;
	private List<StudentsEntity> students;

	public String getClassName() {
		return className;
	}

	public String getPrintAddress() {
		return printAddress;
	}

	public String getClassStartTime() {
		return classStartTime;
	}

	public String getClassEndTime() {
		return classEndTime;
	}

	public String getClassSprintTime() {
		return classSprintTime;
	}

	public List<Teachers> getTeachers() {
		return teachers;
	}

	public List<StudentsEntity> getStudents() {
		return students;
	}

	/**
	 * 课堂同学
	 */
	public static class StudentsEntity {
		private String studentName;

		public String getStudentName() {
			return studentName;
		}
	}
}
