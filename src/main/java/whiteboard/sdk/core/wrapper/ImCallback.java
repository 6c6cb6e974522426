/*
 * Every method is empty, so a subclass overrides only the events it needs. ReflectUtil.proxy
 * routes the IM SDK's callback and listener calls here.
 */
package whiteboard.sdk.core.wrapper;

import java.util.List;

/**
 * Receives what the IM SDK reports: a send or download result, or newly arrived messages. Each
 * method does nothing until overridden.
 */
public class ImCallback {

    public void onError(int code, String errMsg) {
    }

    public void onSuccess() {
    }

    public void onMessage(List<Object> msgList) {
    }
}
