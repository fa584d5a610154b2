/*
 * Two-level bitmap cache for Volley's ImageLoader: an in-memory LRU bounded by total bitmap bytes,
 * backed by PNG files in the app's cache directory. Reads check memory first, then fall back to
 * the file named from the key's digest, and promote a decoded bitmap into memory. Writes go to
 * memory first and then to disk.
 */
package com.galviza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.graphics.BitmapCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private File mFilesDir;

    /**
     * maxSize is counted in bytes, because sizeOf charges each entry its allocation size. The
     * external cache directory is used when storage is mounted, otherwise the internal one.
     */
    public BitmapLruCache(Context context, int maxSize) {
        super(maxSize);
        if (TextUtils.equals(Environment.getExternalStorageState(),
                Environment.MEDIA_MOUNTED)) {
            mFilesDir = context.getExternalCacheDir();
        } else {
            mFilesDir = context.getCacheDir();
        }
    }

    @Override
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = get(key);
        if (bitmap == null) {
            File file = getFile(key);
            if (file.exists()) {
                // decodeFile gives null for an unreadable file, in which case null is returned and
                // nothing is cached.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    put(key, bitmap);
                }
            }
        }

        return bitmap;
    }

    private File getFile(String key) {
        return new File(mFilesDir, getFileName(key));
    }

    /**
     * Each digest byte becomes two letters from 'a' to 'p', one per 4-bit half; for example byte
     * 0x3F gives "dp", so a SHA-1 name is 40 letters plus ".bmp".
     */
    private String getFileName(String key) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Without SHA-1, the name is the hex of the key's hashCode, which has no extension and
            // can be the same for different keys.
            return Integer.toHexString(key.hashCode());
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest(key.getBytes())) {
            sb.append((char) (((b >> 4) & 0xf) + 'a'));
            sb.append((char) ((b & 0xf) + 'a'));
        }
        sb.append(".bmp");
        return sb.toString();
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // The memory entry is stored before the file write, so a failed open still leaves the
        // bitmap cached in memory.
        put(key, bitmap);
        FileOutputStream out;
        try {
            out = new FileOutputStream(getFile(key));
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            // PNG is lossless, so the quality argument has no effect and the file decodes back to
            // the same pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // Nothing more to do if the file can't be closed
            }
        }
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return BitmapCompat.getAllocationByteCount(value);
    }
}
