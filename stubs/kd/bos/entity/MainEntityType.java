// Stand-in of the host platform (kd.bos API), not the platform: a form's metadata and its entry types.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class MainEntityType extends EntityType {

    private final Map<String, EntityType> entities = new HashMap<String, EntityType>() {
        private static final long serialVersionUID = 1L;

        @Override
        public EntityType get(Object name) {
            return computeIfAbsent((String) name, EntityType::new);
        }
    };

    public MainEntityType(String name) {
        super(name);
    }

    /** The entry types by name, each made on first use. */
    public Map<String, EntityType> getAllEntities() {
        return entities;
    }
}
