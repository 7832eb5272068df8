/* Stand-in for the Umeng share SDK's UMSsoHandler (not served here): an SSO sign-in callback target. */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
