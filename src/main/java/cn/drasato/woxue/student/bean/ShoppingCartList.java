/*
 * Wraps the cart list. Both the getter and toString give null for the list when it was never
 * filled.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 购物车列表 (Mobile_API_OrderLog/cartList)
 */
public class ShoppingCartList {
	private List<ShoppingCartItem> list;

	public List<ShoppingCartItem> getList() {
		return list;
	}

	@Override
	public String toString() {
		return "ShoppingCartList [list=" + list + "]";
	}
}
