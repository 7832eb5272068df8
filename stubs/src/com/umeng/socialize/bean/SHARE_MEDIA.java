/* Stand-in for the Umeng share SDK's SHARE_MEDIA (not served here): the share platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA
}
