/*
 * Stand-in for PictureSelector's PictureMimeType (com.github.LuckSiege.PictureSelector), which no
 * registry serves. Images are the only kind the app picks.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
