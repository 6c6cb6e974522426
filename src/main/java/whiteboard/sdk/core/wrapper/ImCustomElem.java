/*
 * Creates and reads the IM SDK's custom message element through ReflectUtil. Each method gives
 * null or does nothing when that class is missing. The data and desc fields are raw bytes.
 */
package whiteboard.sdk.core.wrapper;

import static whiteboard.sdk.core.wrapper.ReflectUtil.IM_PACKAGE;

import java.nio.charset.StandardCharsets;

/**
 * The IM SDK's custom element: data and desc bytes.
 */
public class ImCustomElem {

    public static Object create() {
        // null when the IM SDK's element class cannot be found.
        return ReflectUtil.newInstance(IM_PACKAGE + "TIMCustomElem");
    }

    public static void setData(Object elem, byte[] data) {
        ReflectUtil.invoke(elem, "setData", data);
    }

    public static byte[] getData(Object elem) {
        return (byte[]) ReflectUtil.invoke(elem, "getData");
    }

    public static void setDesc(Object elem, byte[] desc) {
        ReflectUtil.invoke(elem, "setDesc", desc);
    }

    /** The desc as UTF-8 text, or null where the element has none (any other element type). */
    public static String getDesc(Object elem) {
        byte[] desc = (byte[]) ReflectUtil.invoke(elem, "getDesc");
        // Decoded as UTF-8, so the desc must have been written as UTF-8 bytes to read back as the
        // same text.
        return desc == null ? null : new String(desc, StandardCharsets.UTF_8);
    }
}
