/*
 * A province holder with a code, a name and its ListOne cities, exposed only through getters.
 */
package cn.drasato.woxue.student.view.selectlocation;

import java.util.List;

/**
 * 省 (districtList.json 顶层元素), 下含市列表
 */
public class ListTwo {
	private String sCode;
	private String sName;
	private List<ListOne> list;

	public String getsCode() {
		return sCode;
	}

	public String getsName() {
		return sName;
	}

	public List<ListOne> getList() {
		return list;
	}
}
