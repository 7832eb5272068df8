/* Stand-in for xUtils 2's BitmapDisplayConfig (not served here): callers pass null or receive it back. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
