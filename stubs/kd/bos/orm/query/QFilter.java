// Stand-in of the host platform (kd.bos API), not the platform: an equality filter on stored objects.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final Object value;
    private final List<QFilter> others = new ArrayList<>();

    /** Only "=" is known to the stand-in. */
    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        others.add(other);
        return this;
    }

    /**
     * Whether the object's property equals the value, and the and-ed filters hold too. A dotted
     * path is followed through objects, an object counts as its pk, and values compare by text.
     */
    public boolean matches(DynamicObject row) {
        Object current = row;
        for (String key : property.split("\\.")) {
            current = current instanceof DynamicObject ? ((DynamicObject) current).get(key) : null;
        }
        if (current instanceof DynamicObject) {
            current = ((DynamicObject) current).getPkValue();
        }
        return String.valueOf(current).equals(String.valueOf(value))
                && others.stream().allMatch(other -> other.matches(row));
    }
}
