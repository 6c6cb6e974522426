/*
 * Creates an IM SDK file element and reads and sets it through ReflectUtil. Every call quietly
 * does nothing, or gives null, when the IM SDK is missing.
 */
package whiteboard.sdk.core.wrapper;

import static whiteboard.sdk.core.wrapper.ReflectUtil.IM_PACKAGE;

/**
 * The IM SDK's file element: a local file sent with a message.
 */
public class ImFileElem {

    public static Object create() {
        return ReflectUtil.newInstance(IM_PACKAGE + "TIMFileElem");
    }

    public static void setPath(Object elem, String path) {
        ReflectUtil.invoke(elem, "setPath", path);
    }

    public static String getPath(Object elem) {
        return (String) ReflectUtil.invoke(elem, "getPath");
    }

    public static void setName(Object elem, String name) {
        ReflectUtil.invoke(elem, "setName", name);
    }

    /** Fetches the file to path and reports the result through callback. */
    public static void download(Object elem, String path, ImCallback callback) {
        // The callback is wrapped in a proxy of the IM SDK's callback interface, so the SDK's
        // onSuccess and onError reach callback.
        ReflectUtil.invoke(elem, "download", path, ReflectUtil.proxy(IM_PACKAGE + "TIMCallBack", callback));
    }
}
