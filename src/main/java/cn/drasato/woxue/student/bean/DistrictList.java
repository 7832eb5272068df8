/*
 * Top of the district tree, holding the province-level entries as ListTwo items.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

import cn.drasato.woxue.student.view.selectlocation.ListTwo;

/**
 * 省市区列表 (assets/districtList.json: 省 -> 市 -> 区)
 */
public class DistrictList {
	private List<ListTwo> list;

	public List<ListTwo> getList() {
		return list;
	}
}
