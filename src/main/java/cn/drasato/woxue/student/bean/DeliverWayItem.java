/*
 * One delivery option with id, name, fees and a self-pickup flag, all kept as text.
 */
package cn.drasato.woxue.student.bean;

/**
 * 配送方式 (API_Order/classInfo 的 deliverWay 元素)
 * isReceiveOwn 为字符串 "true" 时表示自取, 不需要配送地址
 */
public class DeliverWayItem {
	private String id;
	private String name;
	private String fees;
	private String isReceiveOwn;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFees() {
		return fees;
	}

	/**
	 * Returns the raw text, so callers compare it with "true" rather than get a boolean.
	 */
	public String getIsReceiveOwn() {
		return isReceiveOwn;
	}

	@Override
	public String toString() {
		return "DeliverWayItem [id=" + id + ", name=" + name + ", fees="
				+ fees + ", isReceiveOwn=" + isReceiveOwn + "]";
	}
}
