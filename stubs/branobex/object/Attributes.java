// Stand-in for the branobex host's attribute map (branobex.object.Attributes): a HashMap with typed getters.
package branobex.object;

import java.util.HashMap;
import java.util.Map;

public class Attributes<K, V> extends HashMap<K, V> {

    public Attributes() {
    }

    public Attributes(Map<K, V> map) {
        super(map);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString().trim());
    }

    public Map<K, V> getMap() {
        return this;
    }
}
