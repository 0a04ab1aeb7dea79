/*
 * Stand-in for RichText (com.zzhoujay.richtext:richtext), which no registry serves.
 * The app only declares fields of this type and never calls a member, so the type is all there is.
 */
package com.zzhoujay.richtext;

public class RichText {
}
