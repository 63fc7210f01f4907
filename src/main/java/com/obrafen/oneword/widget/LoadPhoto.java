package com.obrafen.oneword.widget;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LoadPhoto {
    /**
     * Shows the image file at path. The loader must have been initialised, as Main_Activity does
     * in initImageLoader.
     */
    public static void loadPhoto(ImageView imageView, String path) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }
}
