/*
 * Converts a JSONObject into nested Maps and Lists. toMap and toList build the containers, and
 * fromJSON decides each value, recursing back into them, so nesting of any depth comes out as
 * plain collections.
 */
package it.telberio.base.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON into plain collections: an object becomes a Map, an array a List, JSON null becomes
 * null, and other values stay as they are.
 */
public class JSONHelper {

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        // A HashMap keeps no order, so the map's entries need not follow the order of the JSON
        // text.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();

        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSON(array.get(i)));
        }
        return list;
    }

    private static Object fromJSON(Object value) throws JSONException {
        // JSONObject.NULL is a single sentinel object, so it is compared by identity and turned
        // into a Java null. For example, {"a":[1,null,{}]} becomes a map whose "a" is a list of 1,
        // null and an empty map.
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
