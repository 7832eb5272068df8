/*
 * A city holder with a code, a name and its ItemData districts, exposed only through getters.
 */
package cn.drasato.woxue.student.view.selectlocation;

import java.util.List;

/**
 * 市, 下含区列表
 */
public class ListOne {
	private String sCode;
	private String sName;
	private List<ItemData> list;

	public String getsCode() {
		return sCode;
	}

	public String getsName() {
		return sName;
	}

	public List<ItemData> getList() {
		return list;
	}
}
