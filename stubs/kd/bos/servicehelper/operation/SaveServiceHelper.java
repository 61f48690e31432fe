// Stand-in of the host platform (kd.bos API), not the platform: saves into an in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long lastId = 900000000L;

    /** Stores each object under its entity's name; one with no id gets a new one, one stored before is replaced. */
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getPkValue() == null) {
                dataEntity.set("id", ++lastId);
            }
            List<DynamicObject> rows = stored(dataEntity.getDataEntityType().getName());
            rows.removeIf(row -> String.valueOf(row.getPkValue()).equals(String.valueOf(dataEntity.getPkValue())));
            rows.add(dataEntity);
        }
    }

    /** The stored objects of an entity, for the stand-in's loads. */
    public static List<DynamicObject> stored(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
    }
}
