/*
 * One page of feedback entries, held in data.
 */
package cn.drasato.woxue.student.bean;

import java.util.List;

/**
 * 意见反馈列表的一页 (Suggest/list), data 由旧到新
 */
public class FeedbackInfo {
	private List<FeedbackItem> data;

	public List<FeedbackItem> getData() {
		return data;
	}
}
