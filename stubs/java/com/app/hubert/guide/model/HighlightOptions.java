// Stand-in for the newbie-guide overlay library: a highlight's options; Builder builds them. The click
// listener runs when the highlighted area is tapped.
package com.app.hubert.guide.model;

import android.view.View;

public class HighlightOptions {
    private final View.OnClickListener onClickListener;

    HighlightOptions(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public static class Builder {
        private View.OnClickListener onClickListener;

        public Builder setOnClickListener(View.OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public HighlightOptions build() {
            return new HighlightOptions(onClickListener);
        }
    }
}
