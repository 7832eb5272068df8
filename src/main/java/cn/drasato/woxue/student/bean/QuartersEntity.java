/*
 * One season option for course search: a display name and a code, both null until filled.
 */
package cn.drasato.woxue.student.bean;

/**
 * 搜课条件: 季节
 */
public class QuartersEntity {
	private String quarterName;
	private String quarterCode;

	public String getQuarterName() {
		return quarterName;
	}

	public String getQuarterCode() {
		return quarterCode;
	}
}
