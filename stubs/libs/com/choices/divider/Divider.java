/*
 * Stand-in for RecyclerView_Divider's Divider (com.choices.divider:RecyclerView_Divider), which no
 * registry serves. One divider: its colour, thickness in px, and the insets at its two ends.
 */
package com.choices.divider;

public class Divider {

    public int color;
    public int size;
    public int marginStart;
    public int marginEnd;
}
