/*
 * Wrapper whose data field holds the delivery addresses of one response.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 收货地址列表 (API_Order/addressList)
 */
public class DeliverAddressList {
	private List<DeliverAddress> data;

	public List<DeliverAddress> getData() {
		return data;
	}
}
