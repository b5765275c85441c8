package com.quateno.bean;

/**
 * One slot of the VIP screen's watch-N-ads row; it carries no data of its own.
 */
public class VipVideoBean {
}
