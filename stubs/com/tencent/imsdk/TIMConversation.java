// Stand-in for the IM SDK (the maker's, not served; its server can't be had): an in-process
// group message service with only what whiteboard.sdk.core.wrapper calls. Log-in and the IM
// server are not rebuilt.
package com.tencent.imsdk;

import java.io.IOException;
import java.util.Collections;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other side: a user id, or the group id of a group conversation. */
    public String getPeer() {
        return peer;
    }

    /**
     * Uploads the message's files, then delivers it to every message listener and reports success,
     * all on the main thread; a file that can't be read fails the send.
     */
    public void sendMessage(final TIMMessage message, final TIMCallBack callback) {
        // No server is involved: files are read locally and the message goes to listeners within
        // this process, unlike the IM SDK, whose sends pass through its server.
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < message.getElementCount(); i++) {
                        TIMElem elem = message.getElement(i);
                        if (elem instanceof TIMFileElem) {
                            ((TIMFileElem) elem).upload();
                        }
                    }
                } catch (IOException e) {
                    callback.onError(TIMFileElem.ERR_FILE_IO, "upload failed: " + e.getMessage());
                    return;
                }
                message.setConversation(TIMConversation.this);
                TIMManager.getInstance().deliver(Collections.singletonList(message));
                callback.onSuccess();
            }
        });
    }
}
