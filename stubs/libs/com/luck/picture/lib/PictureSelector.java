/*
 * Stand-in for PictureSelector (com.github.LuckSiege.PictureSelector), which no registry serves.
 * - create(fragment).openGallery(PictureMimeType.ofImage())...forResult(code): opens the device's
 *   picker (see PictureSelectionModel); the result comes back to fragment.onActivityResult.
 * - obtainMultipleResult(data): reads the picked image(s) from data.getData() / data.getClipData()
 *   (content or file Uris). path = the file path for file Uris, else the Uri string. With compression
 *   on (the last request's setting; on if nothing was requested yet) each image is read, scaled down
 *   to at most 1280 px on its long side, centre-cropped to the requested aspect ratio when crop was
 *   asked for, and written as a JPEG into the app's cache dir: that file is the compressPath.
 * - create(fragment).themeStyle(id).openExternalPreview(position, medias): a full-screen dialog with
 *   the images (compressPath if set, else path) loaded by Glide, swipeable, starting at position;
 *   a tap closes it. (The theme id is not used: the preview is not an Activity.)
 * Only the members the app calls are here.
 */
package com.luck.picture.lib;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private static Context sAppContext;
    private static boolean sCrop;
    private static int sAspectX;
    private static int sAspectY;
    private static boolean sCompress = true;

    private final Fragment mFragment;

    private PictureSelector(Fragment fragment) {
        mFragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    Fragment getFragment() {
        return mFragment;
    }

    /**
     * Only images can be picked, whatever the mime type.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    public void openExternalPreview(int position, final List<LocalMedia> medias) {
        Context context = mFragment.getActivity();
        if (context == null || medias == null || medias.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                LocalMedia media = medias.get(position);
                String source = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
                Glide.with(container.getContext()).load(source).into(imageView);
                container.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, Math.min(position, medias.size() - 1)), false);
        dialog.setContentView(pager);
        dialog.show();
    }

    static void setPendingOptions(Context context, boolean crop, int aspectX, int aspectY, boolean compress) {
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
        sCrop = crop;
        sAspectX = aspectX;
        sAspectY = aspectY;
        sCompress = compress;
    }

    /**
     * Unlike the library, whose own picker activity puts the chosen LocalMedia list in the result
     * intent's extras, this stub builds the list from the Uris that the system picker returns.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        Context context = appContext();
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            LocalMedia media = new LocalMedia();
            boolean isFile = uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
            media.setPath(isFile ? uri.getPath() : uri.toString());
            if (sCompress && context != null) {
                media.setCompressPath(compressToCache(context, uri, isFile, i));
            }
            result.add(media);
        }
        return result;
    }

    private static Context appContext() {
        if (sAppContext == null) {
            try {
                sAppContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
                // No application to copy into: the result carries paths only.
            }
        }
        return sAppContext;
    }

    /**
     * @return the compressed copy's absolute path, or null if the image could not be read
     */
    private static String compressToCache(Context context, Uri uri, boolean isFile, int index) {
        byte[] bytes;
        InputStream in = null;
        try {
            in = isFile ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            bytes = buffer.toByteArray();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        File out = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + index + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            Bitmap bitmap = decodeScaled(bytes);
            if (bitmap == null) {
                // Not decodable here: keep the picked bytes as they are.
                os.write(bytes);
            } else {
                if (sCrop && sAspectX > 0 && sAspectY > 0) {
                    bitmap = centerCrop(bitmap, sAspectX, sAspectY);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
                bitmap.recycle();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Bitmap decodeScaled(byte[] bytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * MAX_SIDE / longSide),
                    Math.max(1, bitmap.getHeight() * MAX_SIDE / longSide), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static Bitmap centerCrop(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        if (cropWidth <= 0 || cropHeight <= 0 || (cropWidth == width && cropHeight == height)) {
            return source;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        if (cropped != source) {
            source.recycle();
        }
        return cropped;
    }
}
