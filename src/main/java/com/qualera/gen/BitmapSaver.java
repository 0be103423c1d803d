package com.qualera.gen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.ByteArrayOutputStream;

public class BitmapSaver {

    // Draws the view as it is laid out now into a new bitmap.
    public static Bitmap capture(android.view.View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // PNG bytes as base64 on one line, for a data: URI.
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    // A tinted copy of the drawable (color -1 is white).
    public static Drawable tintDrawable(Context context, Drawable drawable, int color) {
        // mutate() keeps the tint off other drawables that share the same constant state.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
