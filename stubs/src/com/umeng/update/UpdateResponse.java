/* Stand-in for Umeng update (not served here): the update found; the stand-in never finds one. */
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
}
