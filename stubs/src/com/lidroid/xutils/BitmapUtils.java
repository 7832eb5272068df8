/*
 * Stand-in for xUtils 2's BitmapUtils (not served here): display(container, uri, config, callBack)
 * hands the load on to Universal Image Loader and reports the bitmap, or the failure, to the
 * callback on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
            final BitmapLoadCallBack<T> callBack) {
        // each load is its own target (no URI as its id), so loads of one URL neither cancel nor swallow each other
        DisplayMetrics screen = container.getResources().getDisplayMetrics();
        ImageAware target = new NonViewAware(new ImageSize(screen.widthPixels, screen.heightPixels), ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(uri, target, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, uri, null);
            }
        });
    }
}
