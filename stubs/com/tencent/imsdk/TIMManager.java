// Stand-in for the IM SDK (the maker's, not served; its server can't be had): an in-process
// group message service with only what whiteboard.sdk.core.wrapper calls. Log-in and the IM
// server are not rebuilt.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    void deliver(List<TIMMessage> messages) {
        for (TIMMessageListener listener : listeners) {
            listener.onNewMessages(new ArrayList<>(messages));
        }
    }
}
