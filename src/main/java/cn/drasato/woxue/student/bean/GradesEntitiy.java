/*
 * One grade choice for search filters: name, code and department code, as read-only text.
 */
package cn.drasato.woxue.student.bean;

/**
 * 搜课条件: 年级
 */
public class GradesEntitiy {
	private String gradeName;
	private String gradeCode;
	private String deptCode;

	public String getGradeName() {
		return gradeName;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public String getDeptCode() {
		return deptCode;
	}
}
