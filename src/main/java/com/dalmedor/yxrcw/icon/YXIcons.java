/*
 * Lists each glyph of the yxrcw.ttf font as an enum constant holding its character code, and gives
 * Iconify a key for each one. Iconify pairs each key with its character, so text naming the key
 * draws that glyph from the font registered by FontYXModule.
 */
package com.dalmedor.yxrcw.icon;

import com.joanzapata.iconify.Icon;

public enum YXIcons implements Icon {
    icon_articles('\ue669'),

    icon_comment('\ue66a'),

    icon_house('\ue66b'),

    icon_devices('\ue66c'),

    icon_education('\ue66d'),

    icon_location('\ue66e'),

    icon_job('\ue66f'),

    icon_man('\ue670'),

    icon_lock('\ue671'),

    icon_message('\ue672'),

    icon_my_notes('\ue673'),

    icon_new_active('\ue674'),

    icon_notes('\ue675'),

    icon_jobs('\ue676'),

    icon_phone('\ue677'),

    icon_new_image('\ue678'),

    icon_phone1('\ue679'),

    icon_phone2('\ue67a'),

    icon_qq('\ue67b'),

    icon_information('\ue67c'),

    icon_purpose('\ue67d'),

    icon_set_aside('\ue67e'),

    icon_release('\ue67f'),

    icon_qq_stroke('\ue680'),

    icon_settings('\ue681'),

    icon_shield('\ue682'),

    icon_software('\ue683'),

    icon_vip('\ue684'),

    icon_user('\ue685'),

    icon_vip1('\ue686'),

    icon_my_jobs('\ue687'),

    icon_store_transfer('\ue688'),

    icon_drop_down('\ue689'),

    icon_search('\ue68a'),

    icon_line('\ue68b'),

    icon_filter('\ue68c'),

    icon_asc('\ue8b4'),

    icon_desc('\ueab8'),

    icon_pinglun('\ue60d'),

    icon_employ('\ue68d'),

    icon_share('\ue68e'),

    icon_add('\ue68f')

    ;

    /**
     * Set once per constant by the constructor, and it must match the glyph's position in the font
     * file or a different icon is drawn.
     */
    private char character;


    YXIcons(char character)
    {
        this.character = character;
    }

    @Override
    public String key()
    {
        // Iconify keys use hyphens, so icon_my_notes becomes icon-my-notes.
        return name().replace('_', '-');
    }

    @Override
    public char character()
    {
        return character;
    }
}
