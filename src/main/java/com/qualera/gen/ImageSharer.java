package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSharer {

    // Writes the image as a PNG into the app's external cache and offers it with the caption.
    public static void shareImage(Context context, Bitmap bitmap, String caption) {
        File file = new File(context.getExternalCacheDir(), "shared_image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        context.startActivity(Intent.createChooser(intent, context.getString(
                com.gallatec.flashlearners.waec.ssce.R.string.share_using)));
    }
}
