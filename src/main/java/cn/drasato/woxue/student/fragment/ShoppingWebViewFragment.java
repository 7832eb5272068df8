/*
 * Shows the shopping home web page inside the app, with the user's access token added to its URL.
 * The URL is built in onCreateView and loaded again in each onResume. MyWebViewClient keeps
 * navigation to the home page inside this WebView and passes any other URL to WebViewActivity. It
 * also stops this WebView loading when a page under the lesson or cart paths starts.
 */
package cn.drasato.woxue.student.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.Utils;

public class ShoppingWebViewFragment extends Fragment implements
		View.OnClickListener {
	public Handler handler;
	private View contentView;
	private WebView webView;
	String goUrl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_shopping_web_view,
				null);
		findViewById();
		String accessToken = SharedPreferencesUtils.getPrefString(getActivity(), "ACCESSTOKEN", "");
		// This is the only URL the fragment loads itself; links from it are routed by
		// MyWebViewClient.
		goUrl = "http://portal.example//Mobile_BusinessHall_Home/?accessToken=" + accessToken;
		
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page is loaded again on each resume, so returning from a page opened elsewhere shows
		// a fresh home page.
		loadCourseWeb(goUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadCourseWeb(String url) {

		String ua = webView.getSettings().getUserAgentString();
		// The suffix adds the app's version code and a student flag to the existing user agent, so
		// the pages can tell they are running inside this app.
		webView.getSettings().setUserAgentString(
				ua + "; XdfWoXueApp/" + Utils.getVersionCode(getActivity())
						+ "; XdfWoXueStudent" + "/" + "true");
		
		webView.getSettings().setJavaScriptEnabled(true);
    	// These two file-URL settings exist only from API 16, so older devices are left at their
    	// defaults.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient());
	}

	private void findViewById() {
		webView = (WebView) contentView.findViewById(R.id.shopping_web_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			// Pages outside the home page open in a separate activity
			if (!url
					.contains("/Mobile_BusinessHall_Home/")) {
				Bundle bundle = new Bundle();
				bundle.putString("UrlString", url);
				bundle.putString("Type", "2");
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				result = false;
			} else {
				webView.loadUrl(url);
			}
			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The check is a plain substring match, so any URL containing a lesson or cart path
			// segment is stopped in this WebView and is shown only in the activity opened by
			// shouldOverrideUrlLoading.
			if(url.contains("/Mobile_BusinessHall_Lesson/continue")||url.contains("Mobile_BusinessHall_Cart")||url.contains("Mobile_BusinessHall_Lesson")){
				webView.stopLoading();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
