/*
 * Shares a Bitmap with a caption through the system chooser, by way of a PNG in the cache and a
 * FileProvider content URI.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSharer {

    // Writes the image as a PNG into the app's cache and offers it, through the FileProvider, with the caption.
    public static void shareImage(Context context, Bitmap bitmap, String caption) {
        // The name is fixed, so each share overwrites the image of the one before.
        File file = new File(context.getCacheDir(), "shared_image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // If the PNG cannot be written, the chooser never opens and the caller is not told.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file));
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        context.startActivity(Intent.createChooser(intent, context.getString(
                com.gallatec.flashlearners.waec.ssce.R.string.share_using)));
    }
}
