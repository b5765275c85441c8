/*
 * Holds resolved colour ints and drawable ids for DialogManager's dialogs. The Builder collects
 * resource ids, starting from platform defaults: a white background, black primary and accent,
 * dark grey secondary, and the platform alert and info icons. build turns each colour id into a
 * colour int through the builder's context.
 */
package com.common.android.library_common.util_common;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colours and icons that DialogManager gives the dialogs it builds. The builder takes resource ids
 * and resolves the colours.
 */
public class DialogStyle {

    /**
     * Already resolved colour ints, which go straight to setTextColor and setBackgroundColor.
     */
    public final int backgroundColor;
    public final int primaryColor;
    public final int secondaryColor;
    public final int accentColor;
    /**
     * Drawable resource ids, kept as ids because the dialog passes them to setImageResource.
     */
    public final int alertIcon;
    public final int infoIcon;

    private DialogStyle(Builder builder) {
        // Colours are resolved once, at build time, and are fixed in the built style from then on.
        backgroundColor = builder.color(builder.backgroundColor);
        primaryColor = builder.color(builder.primaryColor);
        secondaryColor = builder.color(builder.secondaryColor);
        accentColor = builder.color(builder.accentColor);
        alertIcon = builder.alertIcon;
        infoIcon = builder.infoIcon;
    }

    public static class Builder {
        private final Context context;
        private int backgroundColor = android.R.color.white;
        private int primaryColor = android.R.color.black;
        private int secondaryColor = android.R.color.darker_gray;
        private int accentColor = android.R.color.black;
        private int alertIcon = android.R.drawable.ic_dialog_alert;
        private int infoIcon = android.R.drawable.ic_dialog_info;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each setter takes a colour resource id, not a colour int, and returns the builder for
         * chaining.
         */
        public Builder backgroundColor(int colorRes) {
            backgroundColor = colorRes;
            return this;
        }

        public Builder primaryColor(int colorRes) {
            primaryColor = colorRes;
            return this;
        }

        public Builder secondaryColor(int colorRes) {
            secondaryColor = colorRes;
            return this;
        }

        public Builder accentColor(int colorRes) {
            accentColor = colorRes;
            return this;
        }

        public Builder alertIcon(int drawableRes) {
            alertIcon = drawableRes;
            return this;
        }

        public Builder infoIcon(int drawableRes) {
            infoIcon = drawableRes;
            return this;
        }

        public DialogStyle build() {
            return new DialogStyle(this);
        }

        /**
         * An id that names no colour makes getColor throw Resources.NotFoundException when build
         * runs.
         */
        private int color(int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }
}
