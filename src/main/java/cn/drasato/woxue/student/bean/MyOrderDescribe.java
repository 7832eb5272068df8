/*
 * One entry in the user's order list: order ids, school, total price and creation time as strings,
 * plus the classes in the order.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 我的订单列表中的一个订单 (API_Order/orderGetList 的 data 元素)
 */
public class MyOrderDescribe {
	private String orderId;
	private String code;
	private String payOrderId;
	private String schoolId;
	private String totalPrice;
	private String createTime;
	/**
	 * Null until filled, since there is no default or setter.
	 */
	private List<MyOrderItem> orderItems;

	public String getOrderId() {
		return orderId;
	}

	public String getCode() {
		return code;
	}

	public String getPayOrderId() {
		return payOrderId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public List<MyOrderItem> getOrderItems() {
		return orderItems;
	}

	@Override
	public String toString() {
		// Only orderId, code and totalPrice are printed. The order items and the other ids are
		// left out.
		return "MyOrderDescribe [orderId=" + orderId + ", code=" + code + ", totalPrice=" + totalPrice + "]";
	}
}
