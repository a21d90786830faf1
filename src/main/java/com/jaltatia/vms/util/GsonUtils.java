package com.jaltatia.vms.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers on one shared Gson. Parsing never throws: text that is null, empty or not JSON of
 * the wanted shape gives null from fromJson and an empty list or map from the others.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Serialises any object, a map or list from an earlier parse included; null gives "null".
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Parses a JSON array through the element array class, e.g. Array<TaskBean>::class.java.
     */
    public static <T> List<T> parseList(String json, Class<T[]> arrayClass) {
        T[] array = fromJson(json, arrayClass);
        if (array == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Converts an already parsed value (such as a list of maps inside a response) into typed
     * elements by a JSON round trip.
     */
    public static <T> List<T> toList(Object object, Class<T[]> arrayClass) {
        if (object == null) {
            return new ArrayList<>();
        }
        return parseList(toJson(object), arrayClass);
    }

    /**
     * Parses a JSON object into a map of strings; numbers come back as their text, e.g. {"1": 5}
     * gives "1" -> "5".
     */
    public static Map<String, String> parseMap(String json) {
        if (json == null || json.isEmpty()) {
            return new HashMap<>();
        }
        try {
            Map<String, String> map = GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
            return map != null ? map : new HashMap<>();
        } catch (JsonParseException e) {
            return new HashMap<>();
        }
    }
}
