/*
 * Stand-in for the Umeng share SDK's SocializeConfig (not served here): no SSO handlers are
 * registered, so getSsoHandler answers null for every request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
