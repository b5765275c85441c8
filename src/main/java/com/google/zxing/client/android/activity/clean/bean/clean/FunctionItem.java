package com.google.zxing.client.android.activity.clean.bean.clean;

/**
 * One recommended feature of the result screen. functionId is the feature's act (122 junk clean,
 * 121 boost, 112 battery saving, 113 cooling).
 */
public class FunctionItem {
    private final int functionId;
    private final int iconRes;
    private final CharSequence title;
    private final CharSequence description;
    private final String actionText;

    public FunctionItem(int functionId, int iconRes, CharSequence title, CharSequence description,
                        String actionText) {
        this.functionId = functionId;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.actionText = actionText;
    }

    /** Every item is a plain row (type 0). */
    public int getViewType() {
        return 0;
    }

    public int getFunctionId() {
        return functionId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }
}
