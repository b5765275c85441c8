package com.quateno.bean;

/**
 * A VIP product on sale.
 */
public class ProductBean {
    public int memberProductId;
    public String name;
    public double sellPrice;
    public double originalPrice;
}
