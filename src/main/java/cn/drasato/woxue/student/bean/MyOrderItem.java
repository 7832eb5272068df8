/*
 * One class in an order-list entry: code, name and price as strings with getters only, null until
 * filled.
 */
package cn.drasato.woxue.student.bean;

/**
 * 订单中的一个班级 (API_Order/orderGetList 的 orderItems 元素)
 */
public class MyOrderItem {
	private String classCode;
	private String className;
	private String price;

	public String getClassCode() {
		return classCode;
	}

	public String getClassName() {
		return className;
	}

	public String getPrice() {
		return price;
	}
}
