/*
 * Helper that loads an image URL into a view.
 */
package com.selmelia.renronex_android.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageUtils {

    /**
     * Sets the URL only when it is non-empty and the view is a SimpleDraweeView; in any other case
     * the view is left unchanged.
     */
    public static void loadImageView(ImageView imageView, String url){
        if(!TextUtils.isEmpty(url)) {
            if (imageView instanceof SimpleDraweeView) {
                SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
                draweeView.setImageURI(Uri.parse(url));
            }
        }

    }

}
