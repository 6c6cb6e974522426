/*
 * Builds outgoing IM SDK messages and reads incoming ones, all through ReflectUtil. A message gets
 * an ext, a priority and elements, and they are read back by count and index. getGroupId ties a
 * message to a group by comparing its conversation's type with the Group constant.
 */
package whiteboard.sdk.core.wrapper;

import static whiteboard.sdk.core.wrapper.ReflectUtil.IM_PACKAGE;

/**
 * Builds and reads IM SDK messages.
 */
public class ImMessageBuilder {

    public static Object create() {
        return ReflectUtil.newInstance(IM_PACKAGE + "TIMMessage");
    }

    public static void setExt(Object message, Object ext) {
        ReflectUtil.invoke(message, "setExt", ext);
    }

    public static Object getExt(Object message) {
        return ReflectUtil.invoke(message, "getExt");
    }

    /** priority: the name of a TIMMessagePriority constant, such as "High" */
    public static void setPriority(Object message, String priority) {
        // An unknown name gives null from enumConstant, and that null is passed to setPriority.
        ReflectUtil.invoke(message, "setPriority",
            ReflectUtil.enumConstant(IM_PACKAGE + "TIMMessagePriority", priority));
    }

    public static void addElem(Object message, Object elem) {
        ReflectUtil.invoke(message, "addElement", elem);
    }

    public static Long getElemCount(Object message) {
        // The reflective call returns the count boxed as a Long; null when the call cannot be
        // made.
        return (Long) ReflectUtil.invoke(message, "getElementCount");
    }

    public static Object getElem(Object message, int index) {
        // index is boxed as an Integer and unboxed again for the reflective call.
        return ReflectUtil.invoke(message, "getElement", index);
    }

    public static Object getConversation(Object message) {
        return ReflectUtil.invoke(message, "getConversation");
    }

    /** The group the message was sent to, or null when it was not sent to a group. */
    public static String getGroupId(Object message) {
        Object conversation = getConversation(message);
        Object group = ReflectUtil.enumConstant(IM_PACKAGE + "TIMConversationType", "Group");
        // The Group constant must exist and equal the conversation's type. For example, a C2C
        // message gives null, and a message in group g1 gives "g1".
        return group != null && group.equals(ImSender.getType(conversation)) ? ImSender.getId(conversation) : null;
    }
}
