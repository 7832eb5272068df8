/*
 * An immutable pair of a district code and name, set once in the constructor.
 */
package cn.drasato.woxue.student.view.selectlocation;

/**
 * 区 (sCode 为区编码)
 */
public class ItemData {
	private String sCode;
	private String sName;

	public ItemData(String sCode, String sName) {
		this.sCode = sCode;
		this.sName = sName;
	}

	public String getsCode() {
		return sCode;
	}

	public String getsName() {
		return sName;
	}
}
