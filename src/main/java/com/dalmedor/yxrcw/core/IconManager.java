/*
 * Registers FontAwesome, Ionicons and the app's own font module with Iconify in one chain, so
 * icons from all three fonts can be drawn once this has run.
 */
package com.dalmedor.yxrcw.core;

import com.dalmedor.yxrcw.icon.FontYXModule;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;

public class IconManager {

    public static final void initIcons() {
        Iconify.with(new FontAwesomeModule()).with(new IoniconsModule())
                .with(new FontYXModule());
    }
}
