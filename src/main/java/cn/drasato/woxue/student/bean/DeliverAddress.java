/*
 * One delivery address: id, recipient name, mobile, district code and name, street and post code,
 * all as read-only text.
 */
package cn.drasato.woxue.student.bean;

import java.io.Serializable;

/**
 * 收货地址 (API_Order/addressList 的 data 元素)
 */
public class DeliverAddress implements Serializable {
	/**
	 * Serializable with a fixed version, so a serialized address reads back as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String mobile;
	private String districtCode;
	private String districtName;
	private String street;
	private String postCode;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getStreet() {
		return street;
	}

	public String getPostCode() {
		return postCode;
	}
}
