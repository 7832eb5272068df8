/*
 * One class in an order's detail: code, name and unit price as strings, plus the students enrolled
 * under it. It has getters only, and every value is null until filled.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 订单详情中的一个班级 (API_Order/orderGetDetails 的 orderItems 元素)
 */
public class OrderItems {
	private String classCode;
	private String className;
	private String unitPrice;
	private List<Students> students;

	public String getClassCode() {
		return classCode;
	}

	public String getClassName() {
		return className;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public List<Students> getStudents() {
		return students;
	}
}
