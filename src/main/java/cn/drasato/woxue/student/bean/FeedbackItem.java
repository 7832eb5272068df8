/*
 * One feedback message with its sender, content and send time. The constructor lets an entry be
 * built directly, not only parsed.
 */
package cn.drasato.woxue.student.bean;

/**
 * 意见反馈的一条内容 (Suggest/list 的 data 元素)
 * userId 为发送人, 与当前用户不同时是学校的回复
 */
public class FeedbackItem {
	private String userId;
	private String content;
	private String sendTime;

	public FeedbackItem(String userId, String content, String sendTime) {
		this.userId = userId;
		this.content = content;
		this.sendTime = sendTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getSendTime() {
		return sendTime;
	}
}
