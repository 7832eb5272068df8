/*
 * Full detail of one order: ids, school, agent name, a formatted creation time and payment
 * provider. Nested parts hold the class items, the delivery method, the consignee address and the
 * price breakdown. The three static nested classes hold only fields and getters. With no setters,
 * object and string fields stay null and primitives stay zero or false until filled.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 订单详情 (API_Order/orderGetDetails 的 data)
 */
public class OrderDetails {
	private String orderId;
	private String payOrderId;
	private String code;
	private String schoolId;
	/**
	 * sAgentName keeps a lowercase s prefix, which carries into its getter's name.
	 */
	private String sAgentName;
	private String createTimeStr;
	private String payProviderName;
	private List<OrderItems> orderItems;
	private DeliverWay deliverWay;
	private DeliverAddress deliverAddress;
	private OrderCalculate orderCalculate;

	public String getOrderId() {
		return orderId;
	}

	public String getPayOrderId() {
		return payOrderId;
	}

	public String getCode() {
		return code;
	}

	public String getSchoolId() {
		return schoolId;
	}

	/**
	 * The getter is named getsAgentName, not getSAgentName, because it copies the field name after
	 * "get".
	 */
	public String getsAgentName() {
		return sAgentName;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public String getPayProviderName() {
		return payProviderName;
	}

	public List<OrderItems> getOrderItems() {
		return orderItems;
	}

	public DeliverWay getDeliverWay() {
		return deliverWay;
	}

	public DeliverAddress getDeliverAddress() {
		return deliverAddress;
	}

	public OrderCalculate getOrderCalculate() {
		return orderCalculate;
	}

	@Override
	public String toString() {
		// Only orderId, code and payOrderId are printed. The nested delivery and price parts are
		// left out.
		return "OrderDetails [orderId=" + orderId + ", code=" + code + ", payOrderId=" + payOrderId + "]";
	}

	/** 配送方式；isReceiveOwn 为 true 时自取 */
	public static class DeliverWay {
		private String name;
		private String fees;
		/**
		 * As a primitive, this reads false when never set, so a missing value is treated as
		 * delivery rather than self-pickup.
		 */
		private boolean isReceiveOwn;

		public String getName() {
			return name;
		}

		public String getFees() {
			return fees;
		}

		/**
		 * The getter shares the field's name, isReceiveOwn.
		 */
		public boolean isReceiveOwn() {
			return isReceiveOwn;
		}
	}

	/** 收货人及地址 */
	public static class DeliverAddress {
		private String consigneeName;
		private String consigneeMobile;
		private String address;

		public String getConsigneeName() {
			return consigneeName;
		}

		public String getConsigneeMobile() {
			return consigneeMobile;
		}

		public String getAddress() {
			return address;
		}
	}

	/** 金额：优惠后总价、券优惠、其他优惠 */
	public static class OrderCalculate {
		/**
		 * totalPrice is a string that stays null when absent, while the two discount amounts are
		 * floats that read 0.0 when absent.
		 */
		private String totalPrice;
		private float totalTicket;
		private float totalOther;

		public String getTotalPrice() {
			return totalPrice;
		}

		public float getTotalTicket() {
			return totalTicket;
		}

		public float getTotalOther() {
			return totalOther;
		}

		@Override
		public String toString() {
			// Floats print in Java's float form, for example 5.0 rather than 5.
			return "OrderCalculate [totalPrice=" + totalPrice + ", totalTicket=" + totalTicket + ", totalOther=" + totalOther + "]";
		}
	}
}
