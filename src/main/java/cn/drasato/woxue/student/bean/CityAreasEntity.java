/*
 * A search filter entry: one city area's name and the list of school areas inside it.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 搜课条件: 城区及其校区
 */
public class CityAreasEntity {
	private String cityAreaName;
	private List<SchoolAreas> schoolAreas;

	public String getCityAreaName() {
		return cityAreaName;
	}

	public List<SchoolAreas> getSchoolAreas() {
		return schoolAreas;
	}
}
