/*
 * Holds one tab's title, its selected and unselected text colors, and whether a click may switch
 * to its page. Colors are packed color values passed straight to setTextColor, not resource ids.
 * The class does not override equals or hashCode, so as a map key each instance is a distinct tab.
 */
package com.dalmedor.yxrcw.base.bottom;

import android.support.annotation.ColorInt;

/**
 * 底部Item的实体样式
 */
public class BottomTabEntry {
    private String title; // 名称
    private int selectedTextColor;
    private int unSelectedTextColor;
    /**
     * When false, clicks on the tab only reach onTabClick.
     */
    private boolean canSwitch;

    public BottomTabEntry(String title, @ColorInt int selectedTextColor, @ColorInt int unSelectedTextColor, boolean canSwitch) {
        this.title = title;
        this.selectedTextColor = selectedTextColor;
        this.unSelectedTextColor = unSelectedTextColor;
        this.canSwitch = canSwitch;
    }


    /**
     * Read only when the tab is bound, so changing the title later does not update the bar.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public int getUnSelectedTextColor() {
        return unSelectedTextColor;
    }

    public void setUnSelectedTextColor(int unSelectedTextColor) {
        this.unSelectedTextColor = unSelectedTextColor;
    }

    public boolean isCanSwitch() {
        return canSwitch;
    }

    public void setCanSwitch(boolean canSwitch) {
        this.canSwitch = canSwitch;
    }
}
