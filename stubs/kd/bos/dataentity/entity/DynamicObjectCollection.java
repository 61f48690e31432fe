// Stand-in of the host platform (kd.bos API), not the platform: the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    /** The stand-in keeps neither the row type nor the parent. */
    public DynamicObjectCollection(EntityType type, DynamicObject parent) {
    }
}
