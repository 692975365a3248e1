package com.velrelor.candypro.uitl;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velrelor.candypro.commons.Urls;

/**
 * Shows server images; Fresco draws them in a SimpleDraweeView.
 */
public class ImageLoaderUtils {

    /**
     * The server names its images relative to Urls.NET_IMG.
     */
    public static String fullUrl(String url) {
        return url.startsWith("http") ? url : Urls.NET_IMG + url;
    }

    public static void display(Context context, ImageView imageView, String url) {
        if (url != null && imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(fullUrl(url));
        }
    }
}
