/*
 * Carries whiteboard payloads over a group instant-messaging SDK. Outgoing byte arrays are wrapped
 * as a custom element, or, at 7000 bytes or more, written to a cache file and sent as a file
 * element. Incoming messages are filtered by a marker string and handed to a listener as UTF-8
 * text. init must run before any send or receive, because it creates the file cache, the SDK
 * handle and the SDK message callback. Received data flows from ImMessageCallback.onMessage
 * through handleMessageList and handleWhiteboardMessage to dispatchBoardMessage, and file elements
 * are first read from the cache or downloaded. The listener and both callback classes are held
 * weakly, so results that arrive after they are collected are dropped.
 */
package app.im;

import whiteboard.sdk.core.wrapper.ImCallback;
import whiteboard.sdk.core.wrapper.ImCustomElem;
import whiteboard.sdk.core.wrapper.ImElemTypeReader;
import whiteboard.sdk.core.wrapper.ImFileElem;
import whiteboard.sdk.core.wrapper.ImManager;
import whiteboard.sdk.core.wrapper.ImMessageBuilder;
import whiteboard.sdk.core.wrapper.ImMessageExt;
import whiteboard.sdk.core.wrapper.ImSender;

import app.log.LogBridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class IMChannel {

    /**
     * Receives decoded board messages and send failures; dispatchBoardMessage calls
     * onRecieveMessage with the message's group id, the sending user's id and the decoded text, in
     * that order.
     */
    public interface MessageCallback {
        void onRecieveMessage(String sender, String type, String data);
        void onSendMessageFailed(int code, String errMsg);
    }

    /** listener of board message */
    public WeakReference<MessageCallback> listener;
    /**
     * Set by init and cleared by release; large outgoing payloads are written here, and incoming
     * file elements are read from or downloaded into it.
     */
    public ImFileCache fileCache;

    /** im sdk handle */
    public Object imHandle;

    /** message listener of im sdk */
    public ImMessageCallback messageHandler;

    /**
     * The listener is kept only weakly, so the caller must hold its own strong reference or
     * delivery stops. The method returns false when the SDK gives back no handle, yet the other
     * fields are still set in that case.
     */
    public boolean init(Context context, MessageCallback listener) {
        // init listener
        this.listener = new WeakReference<>(listener);

        // init cache
        this.fileCache = new ImFileCache(context);

        // create message handle and add listener
        this.messageHandler = new ImMessageCallback(this);

        // add im
        this.imHandle = ImManager.init(this.messageHandler);
        return this.imHandle != null;
    }

    /**
     * After this, a send error finds no listener and FileDownloadCallback drops finished
     * downloads, because fileCache is null.
     */
    public void release() {
        ImManager.release(this.imHandle);
        this.listener = null;
        this.fileCache = null;
        this.messageHandler = null;
    }

    /**
     * Tags the payload with the marker string that handleWhiteboardMessage checks on receipt, so
     * the receiving side treats it as board data.
     */
    public void sendWhiteboardMessage(String groupId, byte[] data) {
        String whiteboardExtStr = "TXWhiteBoardExt";
        sendGroupCustomMessage(groupId, data, whiteboardExtStr);
    }

    /**
     * A warning is logged and nothing is sent when the group id or the extension is empty or data
     * is null. The extension bytes go into the message extension and, for small payloads, also
     * into the element description; either one is enough for the receiver to accept it.
     */
    public void sendGroupCustomMessage(String groupId, byte[] data, String extData) {
        if (TextUtils.isEmpty(extData) || TextUtils.isEmpty(groupId) || data == null) {
            LogBridge.logWarn("IMChannel", "IMChannel: error");
            return;
        }

        int dataLen = data.length;
        LogBridge.logDebug("IMChannel", "IMChannel: sendGroupCustomMessage groupId:" + groupId + " data:" + data + " ext:" + extData + " len:" + dataLen);

        // create tim message
        Object txMessageExt = ImMessageExt.create();
        ImMessageExt.setBytes(txMessageExt, extData.getBytes());
        Object txMessage = ImMessageBuilder.create();
        ImMessageBuilder.setExt(txMessage, txMessageExt);
        ImMessageBuilder.setPriority(txMessage, "High");

        // message data < 7000 bytes, build with TIMCustomElem
        if (dataLen < 7000) {
            Object txCustomElem = ImCustomElem.create();
            ImCustomElem.setData(txCustomElem, data);
            // Putting the marker in the description as well lets the receiver accept this element
            // even when the message-level extension is missing.
            ImCustomElem.setDesc(txCustomElem, extData.getBytes());
            ImMessageBuilder.addElem(txMessage, txCustomElem);
        }
        // message data >= 7000 bytes, build with TIMFileElem
        else {
            // saveToFile returns the full cache path, which becomes both the path and the name of
            // the file element. The receiver keeps only the part after the last '/', the stamp
            // file name, to look the file up in its own cache.
            String savePath = this.fileCache.saveToFile(data);
            // If the write fails, the whole message is dropped and the listener gets no failure
            // callback.
            if (TextUtils.isEmpty(savePath)) {
                Log.e("IMChannel", "IMChannel: sendCustomMessage: saveToFile failed.");
                return;
            }

            Object fileElem = ImFileElem.create();
            ImFileElem.setPath(fileElem, savePath);
            ImFileElem.setName(fileElem, savePath);
            ImMessageBuilder.addElem(txMessage, fileElem);
        }

        sendMessage(groupId, txMessage);
    }

    /**
     * The outcome arrives asynchronously on txCallback: success is only logged, and a failure goes
     * to the listener.
     */
    public final void sendMessage(String groupId, Object txMessage) {
        LogBridge.logWarn("IMChannel", "IMChannel: sendMessage groupId:" + groupId);

        // send tim message api
        ImCallback txCallback = new ImCallback() {
            @Override
            public void onError(int code, String errMsg) {
                // A failure is reported and logged only while the listener is still reachable; a
                // send that fails after release() has none.
                MessageCallback msgCallback = listener != null ? listener.get() : null;
                if (msgCallback != null) {
                    msgCallback.onSendMessageFailed(code, errMsg);
                    Log.e("IMChannel", "IMChannel: sendMessage onError:" + code + " msg:" + errMsg);
                }
            }

            @Override
            public void onSuccess() {
                Log.i("IMChannel", "IMChannel: sendMessage onSuccess:");
            }
        };

        Object txConversation = ImManager.buildTarget(ImManager.create(), "Group", groupId);
        ImSender.send(txConversation, txMessage, txCallback);
    }

    /**
     * Passes each message whose conversation is one-to-one or group to handleWhiteboardMessage,
     * and skips messages with no conversation or type. The enum class is looked up by name through
     * reflection for every message. If the lookup or the handler throws, the stack trace is
     * printed and the loop goes on to the next message. Returns false in every case.
     */
    public final boolean handleMessageList(List<Object> txMessageList) {
        Iterator<Object> iterator = txMessageList.iterator();
        while (iterator.hasNext()) {
            Object txMessage = iterator.next();

            Object txConversation = ImMessageBuilder.getConversation(txMessage);
            Object txConversationType = ImSender.getType(txConversation);

            if (txConversation == null || txConversationType == null) {
                continue;
            }

            try {
                Class<Enum> conversationTypeClass = (Class<Enum>) Class.forName("com.tencent.imsdk.TIMConversationType");
                if (Enum.valueOf(conversationTypeClass, "C2C").equals(txConversationType)
                        || Enum.valueOf(conversationTypeClass, "Group").equals(txConversationType)) {
                    handleWhiteboardMessage(txMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * An element is dispatched only when the message extension or that element's description
     * equals the marker string. Custom elements are decoded directly, file elements go through
     * handleFileElem, and any other type is logged. An exception in one element is printed and the
     * loop moves on.
     */
    public final void handleWhiteboardMessage(Object txMessage) {
        Object txMessageExt = ImMessageBuilder.getExt(txMessage);
        String txMessageExtStr = null;
        if (txMessageExt != null) {
            txMessageExtStr = ImMessageExt.getString(txMessageExt);
        }

        String senderUserId = ImSender.getId(ImMessageBuilder.getConversation(txMessage));
        Long elemCount = ImMessageBuilder.getElemCount(txMessage);
        String groupId = ImMessageBuilder.getGroupId(txMessage);

        for (int i = 0; i < elemCount.intValue(); i++) {
            Object txElem = ImMessageBuilder.getElem(txMessage, i);
            Object type = ImElemTypeReader.getType(txElem);

            String elemDesc = ImCustomElem.getDesc(txElem);
            // For example, an element with an empty description is still accepted when the message
            // extension carries the marker, and the reverse also holds.
            if (!(!TextUtils.isEmpty(txMessageExtStr) && txMessageExtStr.equals("TXWhiteBoardExt")) &&
                    !(!TextUtils.isEmpty(elemDesc) && elemDesc.equals("TXWhiteBoardExt"))) {
                continue;
            }

            try {
                Class<Enum> elemTypeClass = (Class<Enum>) Class.forName("com.tencent.imsdk.TIMElemType");
                if (Enum.valueOf(elemTypeClass, "Custom").equals(type)) {
                    dispatchBoardMessage(groupId, senderUserId, ImCustomElem.getData(txElem));
                }
                else if (Enum.valueOf(elemTypeClass, "File").equals(type)) {
                    handleFileElem(groupId, senderUserId, txElem);
                }
                else {
                    LogBridge.logWarn("IMChannel", "IMChannel: handleWhiteboardMessage: default type:" + type.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * handle im file message
     */
    public final void handleFileElem(String sender, String userId, Object txFileElem) {
        // check file elem is valid
        if (txFileElem == null) {
            LogBridge.logWarn("IMChannel", "IMChannel: invalid TIMFileElem.");
            return;
        }

        // get save path
        String savePath = ImFileElem.getPath(txFileElem);
        // An empty path drops the element without a log.
        if (TextUtils.isEmpty(savePath)) { return; }

        // get file name
        String[] pathSplits = savePath.split("/");
        // Only the last '/' segment is kept: a path ending in /imcache/12345 gives the name 12345,
        // which is then checked in this device's cache directory.
        String fileName = pathSplits[pathSplits.length - 1];

        Log.e("IMChannel", "IMChannel: handleFileElemMessasge sender:" + sender + " file:" + fileName);

        // read local file and dispatch message to board service.
        if (this.fileCache.fileExists(fileName)) {
            // A file already cached under that name, for instance one that saveToFile wrote on
            // this device, is read without downloading.
            dispatchFileMessage(sender, userId, fileName);
        }
        // download file and dispatch message to board service.
        else {
            // The callback holds the channel weakly; a download finishing after the channel is
            // collected or released is dropped.
            ImFileElem.download(txFileElem, this.fileCache.resolvePath(fileName), new FileDownloadCallback(this, sender, userId, fileName));
        }
    }

    /**
     * read board message from file, and dispatch to board service.
     */
    public final void dispatchFileMessage(String sender, String userId, String fileName) {
        // read data from local file
        byte[] fileData = this.fileCache.readFile(fileName);

        // dispatch the board message to board service
        dispatchBoardMessage(sender, userId, fileData);
    }

    /**
     * Decodes the bytes as UTF-8 and forwards them only when data is non-empty and the listener is
     * still reachable. Null or empty data, such as a failed cache read, is dropped silently. Any
     * exception, including one thrown by the listener, is caught and logged.
     */
    public final void dispatchBoardMessage(String sender, String userId, byte[] data) {
        try {
            MessageCallback listener = this.listener.get();
            if (data != null && data.length > 0 && listener != null) {
                listener.onRecieveMessage(sender, userId, new String(data, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogBridge.logWarn("IMChannel", "IMChannel: decodeBoardMsg exception happened:" + e.getMessage());
        }
    }

    /**
     * Holds the identifiers needed to dispatch a downloaded file once the SDK has written it into
     * the cache. On failure only a warning is logged and the listener is not told.
     */
    public static class FileDownloadCallback extends ImCallback {

        public WeakReference<IMChannel> imChannelReference;
        public String sender;
        public String userId;
        public String fileName;

        public FileDownloadCallback(IMChannel channel, String sender, String userId, String fileName) {
            this.imChannelReference = new WeakReference<>(channel);
            this.sender = sender;
            this.userId = userId;
            this.fileName = fileName;
        }

        @Override
        public void onError(int code, String errMsg) {
            LogBridge.logWarn("IMChannel", "IMChannel: handleFileElemMessasge#getToFile failed: code: " + code + ", errMsg: " + errMsg);
        }

        @Override
        public void onSuccess() {
            IMChannel imChannel = imChannelReference.get();
            // fileCache is null after release, so a download that finishes after release is
            // ignored.
            if (imChannel != null && imChannel.fileCache != null) {
                imChannel.dispatchFileMessage(this.sender, this.userId, this.fileName);
            }
        }
    }

    /**
     * Registered with the SDK by init. Because it holds the channel weakly, the SDK does not keep
     * the channel alive, and messages that arrive after the channel is collected are logged and
     * discarded.
     */
    public static class ImMessageCallback extends ImCallback {

        public WeakReference<IMChannel> imChannelReference;
        public ImMessageCallback(IMChannel channel) {
            this.imChannelReference = new WeakReference<>(channel);
        }

        @Override
        public void onMessage(List<Object> msgList) {
            IMChannel imChannel = imChannelReference.get();
            if (imChannel != null) {
                imChannel.handleMessageList(msgList);
            } else {
                Log.i("IMChannel", "IMChannel: Error, onMessage, im = null");
            }
        }
    }
}
