/* Stand-in for Umeng push (not served here): told when push is enabled (PushAgent.enable). */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
