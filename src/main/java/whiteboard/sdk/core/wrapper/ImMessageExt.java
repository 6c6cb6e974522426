/*
 * Creates an IM SDK message ext and moves its bytes in and out through ReflectUtil. The text forms
 * use UTF-8.
 */
package whiteboard.sdk.core.wrapper;

import static whiteboard.sdk.core.wrapper.ReflectUtil.IM_PACKAGE;

import java.nio.charset.StandardCharsets;

/**
 * The ext bytes that an IM SDK message carries beside its elements.
 */
public class ImMessageExt {

    public static Object create() {
        return ReflectUtil.newInstance(IM_PACKAGE + "TIMMessageExt");
    }

    public static void setBytes(Object ext, byte[] bytes) {
        ReflectUtil.invoke(ext, "setBytes", bytes);
    }

    /** The ext as UTF-8 text, or null when it has no bytes. */
    public static String getString(Object ext) {
        byte[] bytes = (byte[]) ReflectUtil.invoke(ext, "getBytes");
        // No bytes gives null rather than an empty string, so callers can tell "no ext" from an
        // empty one.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
