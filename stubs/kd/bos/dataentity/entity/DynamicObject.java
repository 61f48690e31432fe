// Stand-in of the host platform (kd.bos API), not the platform: a data object as a map of properties.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityType;

public class DynamicObject {

    private final EntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    /** The entry of that name; one read before it was set is an empty collection that this object keeps. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        if (get(key) == null) {
            set(key, new DynamicObjectCollection(null, this));
        }
        return (DynamicObjectCollection) get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    public long getLong(String key) {
        Object value = get(key);
        return value == null ? 0L : ((Number) value).longValue();
    }

    /** A copy with copied entries; referenced objects are shared. Loads hand out copies, as a database would. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            Object item = value.getValue();
            if (item instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(null, copy);
                for (DynamicObject row : (DynamicObjectCollection) item) {
                    rows.add(row.copy());
                }
                item = rows;
            }
            copy.values.put(value.getKey(), item);
        }
        return copy;
    }
}
