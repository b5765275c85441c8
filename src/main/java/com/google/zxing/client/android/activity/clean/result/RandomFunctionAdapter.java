/*
 * Lists recommended cleaning functions and opens the chosen one. Each FunctionItem becomes a row
 * showing its icon, title, description and action text. The item itself supplies the row's view
 * type, and only rows of type 0 are filled in and made clickable. Tapping a row starts the screen
 * that matches the item's function id and then finishes the hosting screen, so the context passed
 * in must be an Activity.
 */
package com.google.zxing.client.android.activity.clean.result;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.activity.clean.base.BaseRecyAdapter;
import com.google.zxing.client.android.activity.clean.base.BaseViewHolder;
import com.google.zxing.client.android.activity.clean.battery.BatteryScanActivity;
import com.google.zxing.client.android.activity.clean.bean.clean.FunctionItem;
import com.google.zxing.client.android.activity.clean.boost.PhoneBoostActivity;
import com.google.zxing.client.android.activity.clean.clean.PhoneCleanActivity;
import com.library_zxing.R;

import java.util.ArrayList;
import java.util.List;

public class RandomFunctionAdapter extends BaseRecyAdapter<FunctionItem> {

    /**
     * The same list is also passed to the base class. getItemViewType reads the view type from
     * this copy by position.
     */
    List<FunctionItem> items = new ArrayList<>();
    private Context context;
    private String sourceTitle = "";

    public RandomFunctionAdapter(Context context, List<FunctionItem> items, String sourceTitle) {
        super(context, items);
        this.items = items;
        this.context = context;
        this.sourceTitle = sourceTitle;
    }

    /**
     * Maps a function id to a screen: 122 clean, 121 boost and 112 battery scan. Id 113 and any
     * unknown id start no screen, and 113 only sets the local page name.
     */
    private void startFunction(int act) {
        String pageName = "";
        switch (act) {
            case 122: // junk clean
                PhoneCleanActivity.start(context);
                pageName = "phone_clean";
                break;
            case 121: // one-key boost
                PhoneBoostActivity.start(context, false);
                pageName = "phone_to_speed_up";
                break;
            case 112: // battery saving
                context.startActivity(BatteryScanActivity.newIntent(context, false));
                pageName = "phone_save_electricity";
                break;
            case 113: // phone cooling
                pageName = "phone_cooling";
                break;
        }
    }


    @Override
    protected int createItemView(ViewGroup parent, int viewType) {
        return R.layout.function_module_layout;
    }

    /**
     * Each position's view type comes from its item, and the row layout is the same for every
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        FunctionItem item = items.get(position);
        return item.getViewType();
    }

    @Override
    protected void convert(BaseViewHolder holder, final FunctionItem item, final int position) {
        final int itemViewType = holder.getItemViewType();
        // Rows of any view type other than 0 are left as inflated, with no text and no click
        // handler.
        if (itemViewType == 0) {
            holder.setImageResource2(R.id.iv_func_logo, item.getIconRes());
            ((TextView) holder.getView(R.id.tv_fun_title)).setText(item.getTitle());
            ((TextView) holder.getView(R.id.tv_fun_desc)).setText(item.getDescription());
            holder.setText2(R.id.tv_go_function, item.getActionText());
            holder.setOnClickListener2(R.id.ll_root, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The function screen is started before the host finishes. The cast throws
                    // ClassCastException if the adapter was built with a non-Activity context.
                    startFunction(item.getFunctionId());
                    ((Activity) context).finish();
                }
            });
        }

    }
}
