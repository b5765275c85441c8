/*
 * Builds the list of recommended functions under the result screen. Up to three FunctionItems are
 * added, for battery saving (112), boost (121) and clean (122), each only when CleanStateChecker
 * reports that it applies. The list is shuffled and handed to a RandomFunctionAdapter, which
 * launches the chosen function. The arguments set by newInstance carry the source title, the
 * action code and the interest flag. The action code selects the tracking ids.
 */
package com.google.zxing.client.android.activity.clean.result;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.google.zxing.client.android.activity.clean.bean.clean.FunctionItem;
import com.google.zxing.client.android.util.clean.common.helper.CleanStateChecker;
import com.google.zxing.client.android.util.clean.common.helper.SpanHelper;
import com.library_zxing.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ResultFragment extends FG_BtCommonBase {
    /**
     * Argument keys read back in setupRecommendList.
     */
    public static final String ARG_TYPE_KEY = "ARG_TYPE";
    public static final String ARG_SOURCE_TITLE_KEY = "ARG_EVENT_SOURCE_TITLE";

    @BindView(R.id.recycler_view_func)
    RecyclerView recyclerView;
    ViewGroup sv_container;
    ViewGroup bottomRoot;

    /**
     * Set from the action code. It stays null for 120 and for unknown codes.
     */
    private String trackId = null;
    private SPreferenceManager config;


    public static final ResultFragment newInstance(String sourceEventTitle, int act, boolean isNeedInterest) {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SOURCE_TITLE_KEY, sourceEventTitle);
        // The key matches the extra name ResultActivity reads.
        bundle.putBoolean("result_fg_need_interest", isNeedInterest);
        bundle.putInt(ARG_TYPE_KEY, act);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * The same eligibility checks can yield zero to three items. An empty result gives an empty
     * list.
     */
    protected void setupRecommendList() {
        Context context = getContext();
        config = new SPreferenceManager(context);
        ArrayList<FunctionItem> items = new ArrayList<>();

        if (CleanStateChecker.shouldSavePower(context)) {  //省电
            // With the default 3, powerAppNum is "3个" with length 2, so the highlight covers
            // indexes 0 to 2 of "3个应用耗电".
            String powerAppNum = config.getInt("save_power_app_num", 3) + "个";
            items.add(new FunctionItem(112, R.drawable.icon_func_battery, "超强省电",
                    SpanHelper.highlight(powerAppNum + "应用耗电", 0, powerAppNum.length(), "#FF2929"), "立即省电"));
        }
        if (CleanStateChecker.shouldBoost(context)) {
            String mainText = config.getInt("save_phone_boost_percent", 70) + "%";
            // With the default 70 the text is "内存占用70%". Start 4 and end 7 cover "70%".
            String memoryText = "内存占用" + mainText;
            items.add(new FunctionItem(121, R.drawable.icon_func_boost, "一键加速",
                    SpanHelper.highlight(memoryText, 4, memoryText.length(), "#FF2929"), "立即加速"));
        }
        if (CleanStateChecker.shouldClean(context)) {  //垃圾清理
            items.add(new FunctionItem(122, R.drawable.icon_func_clean, "一键清理",
                    SpanHelper.highlight("已发现垃圾", 3, 3, "#FF2929"), "立即清理"));
        }

        HashMap<String, ViewGroup> extra = new HashMap<>();
        String sourceTitle = "";
        String pageId = "";
        String locId = "";
        int act = 0;
        // Without arguments the title stays "" and act stays 0, which falls to the default case.
        if (getArguments() != null) {
            sourceTitle = getArguments().getString(ARG_SOURCE_TITLE_KEY);
            act = getArguments().getInt(ARG_TYPE_KEY);
        }
        // Picks ids per action code. Of these, only trackId is stored outside this method.
        switch (act) {
            case 112:
                trackId = "t1001";
                pageId = "l1001";
                locId = "l1002";
                break;
            case 122:
                trackId = "t301";
                pageId = "l301";
                locId = "l304";
                break;
            case 121:
                trackId = "t902";
                pageId = "l903";
                locId = "l904";
                break;
            case 113:
                trackId = "t1101";
                pageId = "l1101";
                locId = "l1102";
                break;
            case 114:
                trackId = "t1301";
                pageId = "l1301";
                locId = "l1302";
                break;
            case 115:
                trackId = "t401";
                pageId = "l401";
                locId = "l402";
                break;
            case 116:
                trackId = "t1902";
                pageId = "l1903";
                locId = "l1904";
                break;
            case 120:
                pageId = "l1820";
                locId = "l1802";
                break;
            default:
                locId = "";
                break;
        }

        // Reads the arguments without a null check, relying on newInstance always setting them.
        boolean needInterest = getArguments().getBoolean("result_fg_need_interest");
        // Shuffling gives a new order each time the list is built.
        Collections.shuffle(items);
        // getActivity is passed as the context, which the adapter casts to Activity when a row is
        // clicked.
        RandomFunctionAdapter adapter = new RandomFunctionAdapter(getActivity(), items, sourceTitle);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        trackExposure(extra);
    }

    private void trackExposure(final HashMap<String, ViewGroup> vlist) {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // The layout is built before setupRecommendList, which puts the adapter into recyclerView.
        View v = addChildView(bindView(R.layout.frg_normal_result, container), "");
        setupRecommendList();
        return  v;
    }


}
