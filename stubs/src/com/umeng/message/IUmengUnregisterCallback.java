/* Stand-in for Umeng push (not served here): told when push is disabled (PushAgent.disable). */
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
