/*
 * Stand-in for the Umeng share SDK's UMSocialService (not served here): remembers the share content
 * it is given; openShare shares nothing, it only shows a toast with the title and counts the call.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Holds the share fields set on it; openShare opens no share panel, unlike the SDK, it only counts
 * the call and toasts the title, or the content when the title is empty.
 */
public class UMSocialService {

    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private String shareTitle;
    private String targetUrl;
    private String shareImage;
    private int openShareCount = 0;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareTitle(String title) {
        this.shareTitle = title;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareImage(String imageUrl) {
        this.shareImage = imageUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public int getOpenShareCount() {
        return openShareCount;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        openShareCount++;
        String text = shareTitle != null && shareTitle.length() > 0 ? shareTitle : shareContent;
        Toast.makeText(activity, "分享：" + (text == null ? "" : text), Toast.LENGTH_SHORT).show();
    }
}
