// Stand-in for the IM SDK (the maker's, not served; its server can't be had): an in-process
// group message service with only what whiteboard.sdk.core.wrapper calls. Log-in and the IM
// server are not rebuilt.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data;
    private byte[] desc;

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setDesc(byte[] desc) {
        this.desc = desc;
    }

    public byte[] getDesc() {
        return desc;
    }
}
