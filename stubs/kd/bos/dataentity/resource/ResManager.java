// Stand-in of the host platform (kd.bos API), not the platform: texts are not translated.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
