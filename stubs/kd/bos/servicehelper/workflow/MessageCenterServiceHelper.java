// Stand-in of the host platform (kd.bos API), not the platform: keeps the messages sent.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> MESSAGES = new ArrayList<>();

    public static void sendMessage(MessageInfo message) {
        MESSAGES.add(message);
    }

    public static List<MessageInfo> getMessages() {
        return MESSAGES;
    }
}
