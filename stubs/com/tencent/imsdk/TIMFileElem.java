// Stand-in for the IM SDK (the maker's, not served; its server can't be had): an in-process
// group message service with only what whiteboard.sdk.core.wrapper calls. Log-in and the IM
// server are not rebuilt.
package com.tencent.imsdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A file sent with a message: sending reads the file (the upload), download writes it out. */
public class TIMFileElem extends TIMElem {
    /** Error code of a file that can't be read or written. */
    public static final int ERR_FILE_IO = -1;

    private String path;
    private String name;
    private byte[] uploaded;

    @Override
    public TIMElemType getType() {
        return TIMElemType.File;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    void upload() throws IOException {
        uploaded = Files.readAllBytes(new File(path).toPath());
    }

    /**
     * The bytes written come from this same object's upload, not from a server as in the IM SDK,
     * so a download before upload fails.
     */
    public void download(String savePath, TIMCallBack callback) {
        try {
            if (uploaded == null) {
                throw new IOException("file " + name + " was not uploaded");
            }
            Files.write(new File(savePath).toPath(), uploaded);
        } catch (IOException e) {
            callback.onError(ERR_FILE_IO, "download failed: " + e.getMessage());
            return;
        }
        callback.onSuccess();
    }
}
