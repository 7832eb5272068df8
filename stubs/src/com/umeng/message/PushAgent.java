/* Stand-in for Umeng push (not served here): remembers whether push is on; nothing is received. */
package com.umeng.message;

import android.content.Context;

/**
 * getInstance ignores its context and always returns the same agent; enabling or disabling only
 * flips a flag and passes callbacks an empty registration id.
 */
public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private boolean enabled;

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void enable(IUmengRegisterCallback callback) {
        enable();
        callback.onRegistered(UmengRegistrar.getRegistrationId(null));
    }

    public void disable(IUmengUnregisterCallback callback) {
        disable();
        callback.onUnregistered(UmengRegistrar.getRegistrationId(null));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onAppStart() {
    }
}
