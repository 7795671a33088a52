/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Sharing hands the content to the target app (WeChat, SMS) by an intent;
 * WeChat's answer comes back through the app's WXEntryActivity (WXCallbackActivity).
 */
package com.umeng.socialize.media;

/** The text, title, link and image of one share. */
public class BaseShareContent {
    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage shareImage;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** Title, text and link, one a line, as the target app receives them. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[] { title, shareContent, targetUrl }) {
            if (s != null && s.length() > 0) {
                sb.append(sb.length() > 0 ? "\n" : "").append(s);
            }
        }
        return sb.toString();
    }
}
