/*
 * Checks JsonUtils' Gson-based parsing. A list parse must accept "{}" as well as a JSON array, and
 * the list it returns must be modifiable. Parsing the ad config must fill each nested entry's
 * number. Serializing a parsed config must give back the same text. The list type is built once
 * from a TypeToken and shared by both list tests.
 */
package com.quateno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.quateno.bean.ProductBean;
import com.quateno.bean.ad.BN_AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    /**
     * The anonymous TypeToken subclass keeps the generic argument List<ProductBean>, so Gson
     * builds ProductBean elements instead of maps.
     */
    private static final Type PRODUCTS = new TypeToken<List<ProductBean>>() {
    }.getType();

    @Test
    public void parseListGivesEmptyModifiableListForDefaultObject() {
        List<ProductBean> list = JsonUtils.parseList("{}", PRODUCTS);
        assertTrue(list.isEmpty());
        // Adding an element proves the empty list is modifiable; an immutable empty list would
        // throw UnsupportedOperationException here.
        list.add(new ProductBean());

        // The avatar screen reads its cached list through fromJson with the same default.
        List<ProductBean> viaType = JsonUtils.fromJson("{}", PRODUCTS);
        assertTrue(viaType.isEmpty());
    }

    @Test
    public void parseListReadsArray() {
        String json = "[{\"memberProductId\":7,\"name\":\"year\",\"sellPrice\":98.5},{\"name\":\"month\"}]";
        List<ProductBean> list = JsonUtils.parseList(json, PRODUCTS);
        assertEquals(2, list.size());
        assertEquals(7, list.get(0).memberProductId);
        // The price 98.5 from the JSON, formatted to two decimals, must read "98.50".
        assertEquals("98.50", NumberUtils.formatDecimal(String.valueOf(list.get(0).sellPrice), 2));
        assertEquals("month", list.get(1).name);
        // Removing an element checks that a list parsed from an array is modifiable too.
        list.remove(1);
    }

    @Test
    public void adConfigEntriesCarryTheirNumbers() {
        // The round trip at the end compares text, so this string must match Gson's output
        // exactly, key order included.
        String json = "{\"params\":{\"f2\":{\"n\":\"30\"},\"f3\":{\"n\":\"4\"},\"f4\":{\"n\":\"3\"},"
                + "\"f5\":{\"n\":\"60\"},\"f7\":{\"n\":\"15\"},\"f8\":{\"n\":\"20\"}}}";
        BN_AdConfig.ParamsBean params = JsonUtils.fromJson(json, BN_AdConfig.class).getParams();

        assertEquals(30, Integer.parseInt(params.getF2().getN()));
        assertEquals(4, Integer.parseInt(params.getF3().getN()));
        assertEquals(3, Integer.parseInt(params.getF4().getN()));
        assertEquals(60, Integer.parseInt(params.getF5().getN()));
        assertEquals(15, Integer.parseInt(params.getF7().getN()));
        assertEquals(20, Integer.parseInt(params.getF8().getN()));
        // A stored config without an entry leaves it null, which the readers check first.
        assertNull(JsonUtils.fromJson("{\"params\":{}}", BN_AdConfig.class).getParams().getF2());
        // The stored JSON goes back and forth through Gson unchanged.
        assertEquals(json, JsonUtils.toJson(JsonUtils.fromJson(json, BN_AdConfig.class)));
    }
}
