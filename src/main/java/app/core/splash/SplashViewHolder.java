package app.core.splash;

import android.view.View;

/**
 * The splash state shared by the launcher and the main screen: the main content view when a splash
 * built it ahead (none does in this app, so AC_Main inflates its own), and whether the user is
 * leaving the app.
 */
public class SplashViewHolder {
    private static final SplashViewHolder INSTANCE = new SplashViewHolder();

    private View view;
    private boolean exiting;

    public static SplashViewHolder getInstance() {
        return INSTANCE;
    }

    public View getView() {
        return view;
    }

    /** Shows or hides the splash overlay over the shared view. */
    public void setVisible(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }
}
