/*
 * Decodes an image file into a Bitmap, null when BitmapFactory cannot decode it.
 */
package com.qualera.gen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageLoader {

    public static Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
