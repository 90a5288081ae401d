package it.telberio.base.model;

import it.telberio.base.utilities.JSONHelper;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Read-only view over a nested map. Dotted keys walk into sub-maps.
 */
public class Config {

    private Map<String, Object> map;

    public Config(JSONObject jSON) {
        if (jSON != null) {
            try {
                // If the conversion throws, map stays null and isValid reports false.
                map = JSONHelper.toMap(jSON);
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
            // A literal key containing dots wins over the path walk. The walk runs only when the
            // flat lookup finds nothing.
            result = map.get(key);
            if (result == null && key.indexOf(".") != -1) {
                // For example, "a.b" over {"a": {"b": 1}} walks into "a" and returns 1.
                String keys[] = key.split("\\.");
                Map<String, Object> currentMap = map;
                Object currentObject = null;

                int idx = 0;
                int len = keys.length - 1;
                for (String k : keys) {
                    currentObject = currentMap.get(k);
                    // The last segment's value is the result, whatever its type.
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

    public Config getConfig(String key) {
        Map<String, Object> map = getMap(key);
        Config result = null;
        if (map != null) {
            // The new Config shares the sub-map, so it sees the same entries rather than a copy.
            result = new Config(map);
        }
        return result;
    }

    public String getString(String key) {
        String result = null;
        Object config = get(key);

        if (config instanceof String) {
            result = (String) config;
        }
        return result;
    }

    public URL getURL(String key) {
        URL result = null;
        String config = getString(key);

        if (config != null) {
            try {
                // A malformed URL yields null instead of an exception.
                result = new URL(config);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public URL getURL(String key, String spec) {
        URL result = null;
        URL config = getURL(key);

        if (config != null) {
            try {
                // spec is resolved against the configured URL, so a relative spec replaces that
                // URL's last path segment.
                result = new URL(config, spec);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public Integer getInteger(String key) {
        Integer result = null;
        Object config = get(key);

        if (config instanceof Integer) {
            result = (Integer) config;
        } else if (config instanceof String) {
            try {
                // A non-numeric string gives null here. getInt and getFloat throw instead.
                result = Integer.valueOf((String) config);
            } catch (NumberFormatException e) {
                result = null;
            }
        }

        return result;
    }

    public int getInt(String key) {
        int result = 0;
        Object config = get(key);

        if (config instanceof Number) {
            // Any Number is accepted and truncated, so 2.9 becomes 2. A missing key gives 0.
            result = ((Number)config).intValue();
        } else if (config instanceof String) {
            // Throws NumberFormatException for a non-numeric string.
            result = Integer.valueOf((String)config);
        }

        return result;
    }

    public float getFloat(String key) {
        float result = 0.0f;
        Object config = get(key);

        if (config instanceof Number) {
            result = ((Number)config).floatValue();
        } else if (config instanceof String) {
            result = Float.valueOf((String)config);
        }

        return result;
    }

    public boolean getBoolean(String key, boolean def) {
        boolean result = def;
        Object config = get(key);

        if (config instanceof Boolean) {
            result = (boolean) config;
        } else if (config instanceof Integer) {
            result = (Integer) config != 0;
        } else if (config instanceof String) {
            result = Boolean.parseBoolean((String) config);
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
