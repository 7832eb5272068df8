/*
 * Sets the title, text, link and image on the Umeng share controller registered under DESCRIPTOR,
 * taking them from data passed in by a web page. The page later opens the share panel from the
 * same controller. JSON input fills the fields by key with fallbacks; other text becomes the share
 * text with every other field cleared.
 */
package cn.drasato.woxue.student.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟分享：把 H5 传来的分享数据设置给分享控制器（"com.umeng.share"），之后由页面调用 openShare 打开分享面板。
 */
public class SharePlatformUtils {

	/**
	 * The same descriptor must be used when opening the share panel so that it reaches the
	 * configured controller.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * @param data H5 传来的分享数据，JSON（title、content/desc、url/link、imgUrl/image）；不是 JSON 时整体作为分享文字
	 */
	public static void initUmeng(String data, Activity activity) {
		UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		// Null data leaves the controller's earlier settings in place.
		if (data == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			mController.setShareTitle(json.optString("title", ""));
			// Each field prefers its first key and falls back to the second:
			// {"desc":"hi","link":"u"} gives content "hi" and target URL "u".
			mController.setShareContent(json.has("content") ? json.optString("content") : json.optString("desc", ""));
			mController.setTargetUrl(json.has("url") ? json.optString("url") : json.optString("link", ""));
			mController.setShareImage(json.has("imgUrl") ? json.optString("imgUrl") : json.optString("image", ""));
		} catch (JSONException e) {
			mController.setShareTitle("");
			mController.setShareContent(data);
			mController.setTargetUrl("");
			mController.setShareImage("");
		}
	}
}
