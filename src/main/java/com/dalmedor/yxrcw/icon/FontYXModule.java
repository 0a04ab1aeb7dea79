/*
 * Tells Iconify which font asset to load and that its glyphs are exactly the YXIcons constants.
 */
package com.dalmedor.yxrcw.icon;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class FontYXModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "yxrcw.ttf";
    }

    @Override
    public Icon[] characters() {
        return YXIcons.values();
    }
}
