package com.quateno.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON through Gson.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null when the text is empty or not JSON of that class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * For a list type this is parseList, so it gives an empty list for text that holds no list
     * (such as the default "{}"); for other types, null when the text does not match.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type type) {
        if (Collection.class.isAssignableFrom(TypeToken.get(type).getRawType())) {
            return (T) parseList(json, type);
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * The list that a JSON array holds, as a new modifiable list; an empty one when the text is
     * not a JSON array (for example "{}", "" or null).
     */
    public static <T> List<T> parseList(String json, Type listType) {
        List<T> list = null;
        if (json != null) {
            try {
                JsonElement element = JsonParser.parseString(json);
                if (element.isJsonArray()) {
                    list = GSON.fromJson(element, listType);
                }
            } catch (JsonSyntaxException e) {
                list = null;
            }
        }
        return list != null ? list : new ArrayList<T>();
    }
}
