// Stand-in of the host platform (kd.bos API), not the platform: an entity's metadata, its name alone.
package kd.bos.entity;

public class EntityType {

    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
