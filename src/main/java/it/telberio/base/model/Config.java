/*
 * Wraps a map of string keys to values, built either from a JSON object or from a nested map, and
 * reads typed values by key. Every typed getter goes through get, which tries the whole key as a
 * literal entry and, failing that, walks nested maps one dot-separated segment at a time, so
 * "a.b.c" reaches map["a"]["b"]["c"]. Missing or wrongly typed values mostly give null, zero or a
 * default instead of an exception, though getInt and getFloat can throw on text that is not a
 * number. isValid reports whether a map is present at all.
 */
package it.telberio.base.model;

import it.telberio.base.utilities.JSONHelper;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Config {

    private Map<String, Object> map;

    /**
     * A null JSON object or a failed conversion leaves the map null, which isValid reports and get
     * treats as having no entries.
     */
    public Config(JSONObject json) {
        if (json != null) {
            try {
                map = JSONHelper.toMap(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Config(Map<String, Object> map) {
        this.map = map;
    }

    public static boolean isValid(Config config) {
        return config != null && config.map != null;
    }

    public Object get(String key) {
        Object result = null;

        if (map != null && key != null) {
            result = map.get(key);
            // The literal key wins, even one that contains dots; a key stored with a null value
            // also falls through to the path walk.
            if (result == null && key.indexOf(".") != -1) {
                String[] keys = key.split("\\.");
                Map<String, Object> currentMap = map;
                Object currentObject = null;

                int idx = 0;
                // len is the index of the last segment, and whatever that segment finds is the
                // result, whatever its type. For "a.b" over {a:{b:1}}, segment a yields a map at
                // idx 0, then segment b at idx 1 meets len and yields 1. Because split drops
                // trailing empty strings, "a." reduces to the single segment a.
                int len = keys.length - 1;
                for (String k : keys) {
                    currentObject = currentMap.get(k);
                    if (idx++ >= len) {
                        result = currentObject;
                        break;
                    }
                    if (currentObject instanceof Map) {
                        try {
                            currentMap = (Map<String, Object>) currentObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                            break;
                        }
                    } else {
                        // A missing or non-map middle segment ends the walk with null.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The new Config holds the nested map itself, so a change made through either Config is seen
     * by both.
     */
    public Config getConfig(String key) {
        Map<String, Object> map = getMap(key);
        Config result = null;
        if (map != null) {
            result = new Config(map);
        }
        return result;
    }

    public String getString(String key) {
        String result = null;
        Object value = get(key);

        if (value instanceof String) {
            result = (String) value;
        }
        return result;
    }

    /**
     * Malformed URL text is dropped and gives null, the same as a missing key.
     */
    public URL getURL(String key) {
        URL result = null;
        String value = getString(key);

        if (value != null) {
            try {
                result = new URL(value);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public URL getURL(String key, String spec) {
        URL result = null;
        URL value = getURL(key);

        if (value != null) {
            try {
                result = new URL(value, spec);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Accepts only Integer or numeric text; a Long or Double value gives null, as does unparseable
     * text.
     */
    public Integer getInteger(String key) {
        Integer result = null;
        Object value = get(key);

        if (value instanceof Integer) {
            result = (Integer) value;
        } else if (value instanceof String) {
            try {
                result = Integer.valueOf((String) value);
            } catch (NumberFormatException e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Missing values give 0, and fractional numbers are truncated by intValue, so 2.9 gives 2. A
     * String that is not an integer throws NumberFormatException.
     */
    public int getInt(String key) {
        int result = 0;
        Object value = get(key);

        if (value instanceof Number) {
            result = ((Number)value).intValue();
        } else if (value instanceof String) {
            result = Integer.valueOf((String)value);
        }

        return result;
    }

    /**
     * Missing values give 0.0f; a String that is not a number throws NumberFormatException.
     */
    public float getFloat(String key) {
        float result = 0.0f;
        Object value = get(key);

        if (value instanceof Number) {
            result = ((Number)value).floatValue();
        } else if (value instanceof String) {
            result = Float.valueOf((String)value);
        }

        return result;
    }

    /**
     * Integers count as true when non-zero, and strings only when they read "true" ignoring case.
     * Any other type, such as a Double, leaves def.
     */
    public boolean getBoolean(String key, boolean def) {
        boolean result = def;
        Object value = get(key);

        if (value instanceof Boolean) {
            result = (boolean) value;
        } else if (value instanceof Integer) {
            result = (Integer) value != 0;
        } else if (value instanceof String) {
            result = Boolean.parseBoolean((String) value);
        }

        return result;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public List<Object> getList(String key) {
        Object v = get(key);
        try {
            if (v instanceof List) {
                // The stored list itself is returned, so callers share it with this Config.
                return (List<Object>) v;
            }
        } catch (Exception e) { }
        return null;
    }

    public Map<String, Object> getMap(String key) {
        Object v = get(key);
        try {
            if (v instanceof Map) {
                return (Map<String, Object>) v;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
