/*
 * Stand-in for PictureSelector's PictureConfig (com.github.LuckSiege.PictureSelector), which no
 * registry serves. The request code the app's picker results arrive with.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
