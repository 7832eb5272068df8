/*
 * One named group of classes, such as a term. Both fields are null until filled, since there are
 * no defaults or setters.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 我的班级的一组（如一个学期）：组名和其中的班级 (1/student/classes/)
 */
public class MyClassList {
	private String title;
	private List<MyClassItem> classes;

	public String getTitle() {
		return title;
	}

	public List<MyClassItem> getClasses() {
		return classes;
	}
}
