/*
 * Lets the image picker library draw its thumbnails by loading each path into the given ImageView
 * with Glide.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * 图片选择器使用Glide加载图片
 */
public class GlideLoader implements ImageLoader {
    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }
}
