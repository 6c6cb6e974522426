/*
 * Reaches the IM SDK's manager through ReflectUtil. init registers a proxy listener that feeds new
 * messages to an ImCallback, and it returns that proxy. release must be given the same object to
 * remove it. buildTarget resolves a conversation by its type name and peer id.
 */
package whiteboard.sdk.core.wrapper;

import static whiteboard.sdk.core.wrapper.ReflectUtil.IM_PACKAGE;

/**
 * The IM SDK's manager: message listening and conversations.
 */
public class ImManager {

    /**
     * Registers a listener that hands each list of new messages to callback.onMessage; returns
     * it as the handle for release, or null when the IM SDK is not there.
     */
    public static Object init(ImCallback callback) {
        Object manager = create();
        Object listener = ReflectUtil.proxy(IM_PACKAGE + "TIMMessageListener", callback);
        // Both the manager and the listener interface must exist; otherwise nothing is registered
        // and no handle is returned.
        if (manager == null || listener == null) {
            return null;
        }
        ReflectUtil.invoke(manager, "addMessageListener", listener);
        // The proxy's equals compares identity, so only this exact object can be removed later.
        return listener;
    }

    public static void release(Object handle) {
        if (handle != null) {
            // The manager is fetched again instead of being kept from init.
            ReflectUtil.invoke(create(), "removeMessageListener", handle);
        }
    }

    public static Object create() {
        // The static getInstance is called, and the result is null when the IM SDK is missing.
        return ReflectUtil.invokeStatic(IM_PACKAGE + "TIMManager", "getInstance");
    }

    /** The conversation of that type ("C2C", "Group") with peer. */
    public static Object buildTarget(Object manager, String type, String peer) {
        // An unknown type name gives a null constant, which is still passed on to getConversation.
        Object conversationType = ReflectUtil.enumConstant(IM_PACKAGE + "TIMConversationType", type);
        return ReflectUtil.invoke(manager, "getConversation", conversationType, peer);
    }
}
