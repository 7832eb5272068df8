/*
 * One class in order confirmation: code, name and fees as read-only text, with a toString that
 * lists all three.
 */
package cn.drasato.woxue.student.bean;

/**
 * 确认订单中的一个班级 (API_Order/classInfo 的 classInfo 元素)
 */
public class ClassInfoItem {
	private String classCode;
	private String className;
	private String fees;

	public String getClassCode() {
		return classCode;
	}

	public String getClassName() {
		return className;
	}

	public String getFees() {
		return fees;
	}

	@Override
	public String toString() {
		return "ClassInfoItem [classCode=" + classCode + ", className="
				+ className + ", fees=" + fees + "]";
	}
}
