// Stand-in for Lichenwei's ImagePicker (not served by any registry): the image loader the app hands to the picker.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
