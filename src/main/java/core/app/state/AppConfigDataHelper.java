package core.app.state;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.SPreferenceManager;

/**
 * App settings kept across launches: whether the wallpaper previews play their sound.
 */
public class AppConfigDataHelper {

    private static final String PREFS_FILE = "APP_CONFIG_DATA";
    private static final String KEY_SOUND_ON = "preview_sound_on";

    private static AppConfigDataHelper instance;

    public static synchronized AppConfigDataHelper getInstance() {
        if (instance == null) {
            instance = new AppConfigDataHelper();
        }
        return instance;
    }

    /** Previews start muted until the user turns the sound on. */
    public boolean isSoundOn() {
        return prefs().getBoolean(KEY_SOUND_ON, false);
    }

    public void setSoundOn(boolean soundOn) {
        prefs().put(KEY_SOUND_ON, soundOn);
    }

    private static SPreferenceManager prefs() {
        return new SPreferenceManager(BaseApplication.getContext(), PREFS_FILE);
    }
}
