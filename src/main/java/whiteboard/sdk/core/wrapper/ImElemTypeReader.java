/*
 * Asks an IM SDK element for its type through reflection, and gives null when there is none.
 */
package whiteboard.sdk.core.wrapper;

/**
 * Reads an IM SDK element's type.
 */
public class ImElemTypeReader {

    /** The element's TIMElemType constant. */
    public static Object getType(Object elem) {
        return ReflectUtil.invoke(elem, "getType");
    }
}
