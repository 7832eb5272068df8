/*
 * One term open for re-enrollment: code, name, subject count and start date, all as text with
 * getters only.
 */
package cn.drasato.woxue.student.bean;

/**
 * 续班学期 (continue_classes/quarter_count 的元素), startDate 为空时没有抢班提醒
 */
public class ContinueQuarterItem {
	private String quarterCode;
	private String quarterName;
	private String subjectNum;
	private String startDate;

	public String getQuarterCode() {
		return quarterCode;
	}

	public String getQuarterName() {
		return quarterName;
	}

	public String getSubjectNum() {
		return subjectNum;
	}

	public String getStartDate() {
		return startDate;
	}
}
