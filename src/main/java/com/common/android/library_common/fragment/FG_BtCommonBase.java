package com.common.android.library_common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.common.android.library_common.net.ResponseData;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.eventtype.EventRegister;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.subjects.PublishSubject;

/**
 * Base of the app's fragments: layout binding, event-bus registration, the user and app
 * preference files, the login/VIP flags and the lifecycle tag of its server calls.
 */
public class FG_BtCommonBase extends Fragment {

    /** Login and VIP state of the user, refreshed from "USER_INFO" by getUserInfo(). */
    public static boolean ISLOGIN;
    public static boolean ISVIP;

    /** Preference file "USER_INFO" (uid, token, isLogin, isVip...). */
    protected SPreferenceManager userSharedPreferences;
    /** Preference file "sugarBean" (app settings). */
    protected SPreferenceManager appSharedPreferences;
    /** Tag of this fragment's server calls; ended (so the calls are dropped) in onDestroy. */
    protected PublishSubject<ResponseData> mLifeCycleEvents = PublishSubject.create();
    /** Tells this fragment's downloads and events apart from those of other pages. */
    protected int currentPageIdentity = System.identityHashCode(this);
    /** Set while the fragment has an app-leaving action (such as a wallpaper service) under way. */
    protected boolean isMonSdkUsingReason;

    private boolean eventBusRegistered;
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userSharedPreferences = new SPreferenceManager(context.getApplicationContext(), "USER_INFO");
        appSharedPreferences = new SPreferenceManager(context.getApplicationContext(), "sugarBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Inflates {@code layoutRes} for {@code container} and binds this fragment's views to it.
     */
    protected View bindView(int layoutRes, ViewGroup container) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutRes, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Returns the page's view; a non-empty title becomes the hosting activity's title.
     */
    protected View addChildView(View child, String title) {
        if (!TextUtils.isEmpty(title) && getActivity() != null) {
            getActivity().setTitle(title);
        }
        return child;
    }

    /**
     * Registers this fragment on the event bus (true) or takes it off (false); onDestroy takes it
     * off in any case.
     */
    public void setNeedEventBus(boolean needEventBus) {
        if (needEventBus && !eventBusRegistered) {
            EventRegister.register(this);
            eventBusRegistered = true;
        } else if (!needEventBus && eventBusRegistered) {
            EventRegister.unregister(this);
            eventBusRegistered = false;
        }
    }

    /** Reads the login and VIP flags of "USER_INFO" into ISLOGIN and ISVIP. */
    public void getUserInfo() {
        ISLOGIN = userSharedPreferences.getBoolean("isLogin", false);
        ISVIP = userSharedPreferences.getBoolean("isVip", false);
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void setMonSdkUsingReason(boolean isMonSdkUsingReason) {
        this.isMonSdkUsingReason = isMonSdkUsingReason;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setNeedEventBus(false);
        mLifeCycleEvents.onCompleted();
    }
}
