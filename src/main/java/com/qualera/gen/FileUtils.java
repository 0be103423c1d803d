/*
 * Reads and writes UTF-8 text in the app's files folder, and reads assets as text, as
 * base64-decoded text or as bitmaps. Every I/O failure except in assetExists is rethrown as an
 * unchecked IllegalStateException, so callers need no try blocks, but a missing file or asset ends
 * in that exception. The text readers share readAll, which drains a stream into memory and decodes
 * it as UTF-8. assetExists checks through the AppController instance instead of a passed Context.
 */
package com.qualera.gen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    // The file of that name in the app's files folder, created empty if it is not there yet.
    public static File createFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            // createNewFile returns false and leaves the file alone when it already exists, so
            // calling this on an existing file keeps its text.
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    public static String readFileText(File file) {
        try {
            // readAll closes the stream once it has read it to the end.
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void writeFileText(File file, String text) {
        try {
            // FileOutputStream truncates an existing file, so the text replaces the whole earlier
            // content rather than being appended.
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String readAssetText(Context context, String path) {
        try {
            return readAll(context.getAssets().open(path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // An asset stored as base64 text: raw gives that text as stored (for CryptoUtils), otherwise
    // it is decoded to UTF-8 text.
    public static String readAssetBase64(Context context, String path, boolean raw) {
        String text = readAssetText(context, path);
        if (raw) {
            return text;
        }
        // Surrounding whitespace, such as a final newline in the asset, is trimmed before
        // decoding.
        return new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static boolean assetExists(String path) {
        try {
            // Opening and at once closing the stream is the whole test; any IOException, a missing
            // asset included, gives false.
            AppController.getInstance().getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            // decodeStream gives null for data it cannot decode as an image, so the caller can get
            // null instead of an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads in 8 KB chunks to end of stream and closes it, then decodes all the bytes at once, so
     * a UTF-8 character split across two chunks still decodes correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
