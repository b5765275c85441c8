/*
 * Tests FG_BtCommonBase through a small subclass hosted in AC_ContainFGBase. The activity is
 * started with an intent naming the fragment class and then found again by that class name as its
 * tag. The first test posts one event while the activity is alive and one after it is destroyed,
 * to check that event delivery stops with the fragment's lifecycle. The second test writes flags
 * into the "USER_INFO" preferences and checks that getUserInfo copies them into the base class's
 * static fields.
 */
package com.common.android.library_common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The plain application base: App itself posts ET_WindowTouch when the app goes to the background.
@Config(application = BaseApplication.class)
public class FG_BtCommonBaseTest {

    /**
     * The subclass never registers itself with EventBus, so any delivery comes from the base
     * acting on the needEventBus flag.
     */
    public static class EventFragment extends FG_BtCommonBase {
        /**
         * Task ids of every event received, in order.
         */
        final List<Integer> received = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set right after super.onCreate, before the view and the later lifecycle steps run.
            setNeedEventBus(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflates the container layout and hands it to addChildView, which returns the view
            // the fragment shows.
            return addChildView(bindView(R.layout.ac_contain_fg_base, container), "");
        }

        /**
         * With MAIN mode, a post from the main thread is delivered synchronously, so the
         * assertions need no looper idling.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ET_WindowTouch event) {
            received.add(event.taskId);
        }
    }

    @Test
    public void registeredFragmentGetsEventsUntilDestroyed() {
        ActivityController<AC_ContainFGBase> controller = Robolectric.buildActivity(AC_ContainFGBase.class,
                AC_ContainFGBase.createIntent(RuntimeEnvironment.getApplication(), EventFragment.class.getName(), ""))
                .setup();
        // AC_ContainFGBase adds the fragment under a tag equal to the class name passed in the
        // intent.
        EventFragment fragment = (EventFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(EventFragment.class.getName());

        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
        // Destroying the activity destroys the fragment, so the second post below must not reach
        // it.
        controller.pause().stop().destroy();
        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));

        // Only the event posted while the activity was alive arrived.
        assertEquals(1, fragment.received.size());
        assertEquals(ET_WindowTouch.TASK_TOUCH_WINDOW, (int) fragment.received.get(0));
    }

    @Test
    public void getUserInfoReadsFlagsOfUserFile() {
        AC_ContainFGBase activity = Robolectric.buildActivity(AC_ContainFGBase.class,
                AC_ContainFGBase.createIntent(RuntimeEnvironment.getApplication(), EventFragment.class.getName(), ""))
                .setup().get();
        FG_BtCommonBase fragment = (FG_BtCommonBase) activity.getSupportFragmentManager()
                .findFragmentByTag(EventFragment.class.getName());
        // Writes to the same preferences file name that getUserInfo is expected to read.
        SPreferenceManager userInfo = new SPreferenceManager(activity, "USER_INFO");
        userInfo.put("isVip", true);
        userInfo.put("isLogin", false);

        fragment.getUserInfo();

        // ISVIP and ISLOGIN are static, so their values outlive this test.
        assertTrue(FG_BtCommonBase.ISVIP);
        assertFalse(FG_BtCommonBase.ISLOGIN);
    }
}
