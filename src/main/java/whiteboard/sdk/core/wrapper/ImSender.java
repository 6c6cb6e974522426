/*
 * Sends messages on an IM SDK conversation, reporting through an ImCallback proxy. It also reads
 * the conversation's type and peer, which ImMessageBuilder.getGroupId uses.
 */
package whiteboard.sdk.core.wrapper;

import static whiteboard.sdk.core.wrapper.ReflectUtil.IM_PACKAGE;

/**
 * Sends over a conversation of the IM SDK and reads what the conversation is.
 */
public class ImSender {

    /** Reports the result through callback's onSuccess or onError. */
    public static void send(Object conversation, Object message, ImCallback callback) {
        // When the IM SDK's callback interface is missing, the proxy is null, and that null is
        // what gets passed.
        ReflectUtil.invoke(conversation, "sendMessage", message,
            ReflectUtil.proxy(IM_PACKAGE + "TIMCallBack", callback));
    }

    /** The conversation's TIMConversationType constant. */
    public static Object getType(Object conversation) {
        return ReflectUtil.invoke(conversation, "getType");
    }

    /** The conversation's peer: for a group conversation, the group id. */
    public static String getId(Object conversation) {
        // The peer is read with getPeer and cast to String.
        return (String) ReflectUtil.invoke(conversation, "getPeer");
    }
}
