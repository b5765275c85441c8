package com.quateno.activity.home.adapter;

import com.quateno.bean.ProductBean;
import com.zigan.ttdtbz.R;

import java.util.List;

/**
 * The VIP products for the paying group: one row each in a vertical list; one row is selected.
 */
public class BuyUserPriceAdapter extends PriceAdapter {

    public BuyUserPriceAdapter(List<ProductBean> products) {
        super(products);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_buy_user_price;
    }
}
