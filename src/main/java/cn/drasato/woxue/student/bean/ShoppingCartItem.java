/*
 * One class in the shopping cart: code, name, school name and fee as strings with getters only.
 */
package cn.drasato.woxue.student.bean;

/**
 * 购物车中的一个班级 (Mobile_API_OrderLog/cartList 的 list 元素)
 */
public class ShoppingCartItem {
	private String classCode;
	private String className;
	private String schoolName;
	private String fee;

	public String getClassCode() {
		return classCode;
	}

	public String getClassName() {
		return className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getFee() {
		return fee;
	}

	@Override
	public String toString() {
		// All four fields are printed, and a null field shows as "null".
		return "ShoppingCartItem [classCode=" + classCode + ", className="
				+ className + ", schoolName=" + schoolName + ", fee=" + fee
				+ "]";
	}
}
