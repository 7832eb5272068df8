/*
 * One subject open for re-enrollment with its classes. The nested ClassesEntity holds each class's
 * code, name and fee as text. There are getters only.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 可续报的一个科目及其班级 (1/student/continue_classes 的元素)
 */
public class ClassesContinueItem {
	private String subjectName;
	private List<ClassesEntity> classes;

	public String getSubjectName() {
		return subjectName;
	}

	public List<ClassesEntity> getClasses() {
		return classes;
	}

	/**
	 * 可续报的一个班级
	 */
	public static class ClassesEntity {
		private String classCode;
		private String className;
		private String fee;

		public String getClassCode() {
			return classCode;
		}

		public String getClassName() {
			return className;
		}

		public String getFee() {
			return fee;
		}
	}
}
