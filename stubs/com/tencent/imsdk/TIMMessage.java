// Stand-in for the IM SDK (the maker's, not served; its server can't be had): an in-process
// group message service with only what whiteboard.sdk.core.wrapper calls. Log-in and the IM
// server are not rebuilt.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private TIMMessagePriority priority = TIMMessagePriority.Normal;
    private TIMMessageExt ext;
    private TIMConversation conversation;

    public void addElement(TIMElem elem) {
        elements.add(elem);
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int index) {
        return elements.get(index);
    }

    public void setPriority(TIMMessagePriority priority) {
        this.priority = priority;
    }

    public void setExt(TIMMessageExt ext) {
        this.ext = ext;
    }

    public TIMMessageExt getExt() {
        return ext;
    }

    /** The conversation the message was sent in; null until it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }
}
