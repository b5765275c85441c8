package app.core.view;

import android.view.View;

/**
 * The ad placeholder view shared between pages; a page detaches it from its own hierarchy when its
 * view goes. None is made in this app, so there is nothing to detach.
 */
public class HolderViewManager {
    private static final HolderViewManager INSTANCE = new HolderViewManager();

    private View holderView;

    public static HolderViewManager getInstance() {
        return INSTANCE;
    }

    public View getHolderView() {
        return holderView;
    }
}
