package com.dalmedor.yxrcw.utils;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picking, encoding and compressing images.
 */
public class PhotoUtils {

    // WeChat rejects share thumbnails above 32 KB.
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    // Opens the gallery for one cropped, compressed image; the result reaches f.onActivityResult
    // with request code 188 (PictureConfig.CHOOSE_REQUEST).
    public static void selectSinglePhoto(Fragment f, int aspectX, int aspectY) {
        PictureSelector.create(f)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .enableCrop(true)
                .withAspectRatio(aspectX, aspectY)
                .compress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    // Raw base64 of the file's bytes (no "data:" prefix); null if the file cannot be read.
    public static String fileToBase64(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return Base64.encodeToString(bytes, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // JPEG bytes for a share thumbnail, quality lowered (then size halved) until ≤ 32 KB.
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap current = bmp;
        int quality = 100;
        while (true) {
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= MAX_THUMB_BYTES || current.getWidth() <= 1 || current.getHeight() <= 1) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(current,
                        current.getWidth() / 2, current.getHeight() / 2, true);
                if (current != bmp) {
                    current.recycle();
                }
                current = smaller;
            }
        }
        if (current != bmp) {
            current.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
