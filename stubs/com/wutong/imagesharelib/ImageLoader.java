// Stand-in for the wutong imagesharelib (not served by any registry): hands every load on to Glide.
package com.wutong.imagesharelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() { return INSTANCE; }

    public RequestManager with(Context context) { return Glide.with(context); }

    public RequestManager with(Activity activity) { return Glide.with(activity); }

    private RequestBuilder<Drawable> request(Context context, String url, int placeholder, int error) {
        return Glide.with(context).load(url).placeholder(placeholder).error(error);
    }

    public void display(Context context, String url, int placeholder, ImageView view) { loadImage(context, url, placeholder, view); }

    public void displayImage(Context context, String url, int placeholder, ImageView view) { loadImage(context, url, placeholder, view); }

    public void loadImage(Context context, String url, int placeholder, ImageView view) { request(context, url, placeholder, placeholder).into(view); }

    public void loadImage(Context context, String url, ImageView view, int placeholder) { request(context, url, placeholder, placeholder).into(view); }

    public void loadImage(Context context, String url, ImageView view, int placeholder, int error) { request(context, url, placeholder, error).into(view); }

    public void loadImage(Context context, String thumbnailUrl, String url, ImageView view, int placeholder) { loadImageWithThumbnail(context, thumbnailUrl, url, view, placeholder); }

    public void loadImageWithThumbnail(Context context, String thumbnailUrl, String url, ImageView view, int placeholder) {
        request(context, url, placeholder, placeholder).thumbnail(Glide.with(context).load(thumbnailUrl)).into(view);
    }

    public void loadThumbnail(Context context, String url, ImageView view, int placeholder, int error) { request(context, url, placeholder, error).thumbnail(0.25f).into(view); }

    public void load(Context context, String url, int placeholder, ImageView view, int width, int height) { loadImageSized(context, url, placeholder, view, width, height); }

    public void loadImageSized(Context context, String url, int placeholder, ImageView view, int width, int height) {
        request(context, url, placeholder, placeholder).override(width, height).into(view);
    }

    public void loadAvatar(Context context, String url, int placeholder, ImageView view) { loadCircleImage(context, url, placeholder, view); }

    public void loadCircleImage(Context context, String url, int placeholder, ImageView view) { request(context, url, placeholder, placeholder).circleCrop().into(view); }
}
