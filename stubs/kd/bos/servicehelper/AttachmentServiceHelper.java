// Stand-in of the host platform (kd.bos API), not the platform: attachments kept in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentServiceHelper {

    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new HashMap<>();

    public static void upload(String formId, Object pk, String panelKey, List<Map<String, Object>> attachments) {
        ATTACHMENTS.computeIfAbsent(formId + "/" + pk + "/" + panelKey, key -> new ArrayList<>()).addAll(attachments);
    }

    /** The attachments of an object's panel; an empty list where there are none. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panelKey) {
        return new ArrayList<>(ATTACHMENTS.getOrDefault(formId + "/" + pk + "/" + panelKey, new ArrayList<>()));
    }
}
