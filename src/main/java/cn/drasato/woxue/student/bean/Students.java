/*
 * One student in an order's class: seat number, mobile and student code, all strings with getters
 * only and null until filled.
 */
package cn.drasato.woxue.student.bean;

/**
 * 订单班级中的学员 (API_Order/orderGetDetails 的 orderItems[].students 元素)
 */
public class Students {
	private String seatNo;
	private String studentMobile;
	private String studentCode;

	public String getSeatNo() {
		return seatNo;
	}

	public String getStudentMobile() {
		return studentMobile;
	}

	public String getStudentCode() {
		return studentCode;
	}
}
