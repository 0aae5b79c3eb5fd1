/*
 * Wraps Universal Image Loader's global ImageLoader in a lazily created singleton. The first
 * getInstance initialises the loader, unless it is already initialised, with caching default
 * options whose placeholder is textbook_default, and builds one set of round options with the
 * consultant placeholder. The displayImage overloads delegate unchanged, so calls without options
 * use the loader's configured defaults; the circle methods render through CircleBitmapDisplayer.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmelia.renronex_android.R;

/** Loads pictures from the net into image views (Universal Image Loader), plain or round. */
public class ImageTool {
    /**
     * Created once inside the synchronized getInstance; later calls ignore the context they pass.
     */
    private static ImageTool instance;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions circleOptions;

    private ImageTool(Context context) {
        // If the loader was initialised elsewhere first, that configuration stays and these
        // defaults are not applied.
        if (!imageLoader.isInited()) {
            // The application context keeps the singleton from holding on to an activity.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(getOptionsByDrawableRId(R.drawable.textbook_default)).build());
        }
        // cloneFrom copies the placeholder and caching settings, and the circle displayer is added
        // on top.
        circleOptions = new DisplayImageOptions.Builder().cloneFrom(getOptionsByDrawableRId(R.drawable.cousultant_default_middle))
                .displayer(new CircleBitmapDisplayer()).build();
    }

    public static synchronized ImageTool getInstance(Context context) {
        if (instance == null) instance = new ImageTool(context);
        return instance;
    }

    /** Options that show the given drawable while loading and when there is no picture. */
    public static DisplayImageOptions getOptionsByDrawableRId(int drawableId) {
        // One drawable covers loading, an empty URL and failure; RGB_565 stores 2 bytes per pixel
        // and drops alpha.
        return new DisplayImageOptions.Builder().showImageOnLoading(drawableId).showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void displayImage(String url, ImageView view) {
        imageLoader.displayImage(url, view);
    }

    public void displayImage(String url, ImageView view, DisplayImageOptions options) {
        imageLoader.displayImage(url, view, options);
    }

    public void displayImage(String url, ImageView view, ImageLoadingListener listener) {
        imageLoader.displayImage(url, view, listener);
    }

    public void displayImage(String url, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
        imageLoader.displayImage(url, view, options, listener);
    }

    public void displayCircleImage(String url, ImageView view, DisplayImageOptions options) {
        // Builds new options on every call from the given ones, adding the circle displayer.
        imageLoader.displayImage(url, view, new DisplayImageOptions.Builder().cloneFrom(options)
                .displayer(new CircleBitmapDisplayer()).build());
    }

    /** A consultant's portrait in the booking list. */
    public void displayCircleImageWithSubScribe(String url, ImageView view) {
        imageLoader.displayImage(url, view, circleOptions);
    }

    /** A consultant's portrait on the class pages. */
    public void displayCircleImageWithOther(String url, ImageView view) {
        // Shares circleOptions with displayCircleImageWithSubScribe, so both show the same
        // placeholder and shape.
        imageLoader.displayImage(url, view, circleOptions);
    }
}
