package com.quateno.bean;

import java.util.List;

/**
 * VIP offer: the products on sale and how many ads give one day of VIP.
 */
public class VipConfigBean {
    public List<ProductBean> products;
    public int showNumberAdGiveVip;
}
