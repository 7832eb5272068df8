/*
 * Data for confirming an order: the buyer's info, the classes, a voucher fee total and the
 * delivery options. UserInfo is nested here, and the list element types are separate classes.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 确认订单数据 (API_Order/classInfo)
 */
public class ShoppingCartDescribe {
	private UserInfo userInfo;
	private List<ClassInfoItem> classInfo;
	/**
	 * The voucher total is kept as text, not a number.
	 */
	private String classVoucherFeesTotal;
	private List<DeliverWayItem> deliverWay;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public List<ClassInfoItem> getClassInfo() {
		return classInfo;
	}

	public String getClassVoucherFeesTotal() {
		return classVoucherFeesTotal;
	}

	public List<DeliverWayItem> getDeliverWay() {
		return deliverWay;
	}

	@Override
	public String toString() {
		// Nested values are concatenated, so userInfo prints through UserInfo.toString and any
		// null field prints as "null".
		return "ShoppingCartDescribe [userInfo=" + userInfo + ", classInfo="
				+ classInfo + ", classVoucherFeesTotal="
				+ classVoucherFeesTotal + ", deliverWay=" + deliverWay + "]";
	}

	/**
	 * 下单学员信息
	 */
	public static class UserInfo {
		private String userName;
		private String mobile;
		private String studentCode;

		public String getUserName() {
			return userName;
		}

		public String getMobile() {
			return mobile;
		}

		public String getStudentCode() {
			return studentCode;
		}

		@Override
		public String toString() {
			// Prints the buyer's name, mobile number and student code in plain text.
			return "UserInfo [userName=" + userName + ", mobile=" + mobile
					+ ", studentCode=" + studentCode + "]";
		}
	}
}
