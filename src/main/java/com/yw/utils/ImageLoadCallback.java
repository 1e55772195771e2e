/*
 * Universal Image Loader calls onLoadingComplete once a load ends; when a bitmap arrived and the
 * target is an ImageView, that view fades in over 500 ms.
 */
package com.yw.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Universal Image Loader listener for an avatar: a freshly loaded picture fades in.
 */
public class ImageLoadCallback extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
