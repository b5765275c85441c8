/*
 * Checks EventRegister against the default EventBus. Registering an object with no subscriber
 * methods must not throw and must leave it unregistered. Registering twice must deliver each event
 * once, and unregistering must stop delivery.
 */
package com.common.android.library_common.util_common.eventtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventRegisterTest {

    /**
     * A subscriber with one MAIN-mode method, so posts from the test thread are delivered
     * synchronously.
     */
    public static class Listener {
        final List<Integer> tasks = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ET_WindowTouch event) {
            tasks.add(event.taskId);
        }
    }

    @Test
    public void objectWithoutHandlersIsNotAnError() {
        // EventBus.register throws for a class with no @Subscribe methods, so this object tests
        // that EventRegister avoids that error.
        Object plain = new Object() { };
        EventRegister.register(plain);
        assertFalse(EventBus.getDefault().isRegistered(plain));
        // Unregistering an object that was never registered must not fail either.
        EventRegister.unregister(plain);
    }

    @Test
    public void postedEventReachesHandlerUntilUnregistered() {
        Listener listener = new Listener();
        EventRegister.register(listener);
        // EventBus itself throws on a second register of the same object, so this call must be
        // absorbed by EventRegister.
        EventRegister.register(listener);
        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
        EventRegister.unregister(listener);
        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
        // One delivery shows both that the double register did not duplicate the subscription and
        // that the post after unregister was not delivered.
        assertEquals(1, listener.tasks.size());
        assertEquals(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW, (int) listener.tasks.get(0));
    }
}
