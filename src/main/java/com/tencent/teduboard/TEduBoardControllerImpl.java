/*
 * Drives a whiteboard page running in a QbSdk WebView: public methods become scripts on the page's
 * board object, and the page answers through the JSCallback bridge registered as myandroid.
 * Setters use evaluateJs, while getters run loadJs, block on mSemaphore and read the value
 * notifyResult stored in mJsResult. Local images and transcode files are Base64-encoded on
 * mWorkThread, then applied on the main looper through MyMainHandler. Page events are posted to
 * the main looper and fanned out to weakly held listeners. init must run before board calls, and
 * uninit tears everything down.
 */
package com.tencent.teduboard;

import app.im.IMChannel;
import app.log.LogBridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link TEduBoardController} API 实现类
 */
public class TEduBoardControllerImpl implements IMChannel.MessageCallback {

    /**
     * Maps the transcode status text from the page to the integer status put into
     * TEduBoardTranscodeFileResult; notifyCallback_onTEBTransCodeProgress falls back to 0 for any
     * text not listed here. It is static and every constructor call puts the same six entries
     * again, so it is empty until the first controller is built.
     */
    public static final Map<String, Integer> transfile_code = new HashMap<>();

    // Base64WorkRunnable 结果传递
    public static class Base64Result {
        /**
         * Source path of the encoded file; the _Internal methods use it to check the file again,
         * to pick a MIME type from its extension, and as the name and userData given to the page.
         */
        public String filepath;
        /**
         * The file's bytes as Base64 text without line breaks; never null here, because the worker
         * posts nothing when fileToBase64 fails.
         */
        public String baseresult;
        /**
         * Extra integer argument; only the background-image action reads it, as the fill mode.
         */
        public int para;
        /**
         * One of the Base64WorkRunnable ACTION_ constants; MyMainHandler picks the _Internal
         * method by this value.
         */
        public int action;
        /**
         * Transcode options as JSON text; only the transcode action reads it, the image actions
         * carry null.
         */
        public String config;

        public Base64Result(String filepath, String baseresult, int para, int action, String config) {
            this.filepath = filepath;
            this.baseresult = baseresult;
            this.para = para;
            this.action = action;
            this.config = config;
        }
    }

    // Base64WorkRunnable 主线程传递
    public static class MyMainHandler extends Handler {

        /**
         * Weak, so a queued result message does not keep a released controller reachable;
         * handleMessage drops the message once the reference is cleared.
         */
        public WeakReference<TEduBoardControllerImpl> mBoardRef;

        public MyMainHandler(Looper looper, TEduBoardControllerImpl board) {
            super(looper);
            mBoardRef = new WeakReference<>(board);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper given by the constructor, where worker results are turned
            // into page scripts; a message whose controller was already collected is ignored.
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board == null) {
                return;
            }

            LogBridge.logInfo(TAG, "MyMainHandler msgid:" + msg.what + " threadid: " +
                Thread.currentThread().getId());

            switch (msg.what) {
                case MSG_ID_BASE64_RESULT:
                    // Only MSG_ID_BASE64_RESULT messages carry a Base64Result; an action value not
                    // matched by the chain below is ignored.
                    Base64Result result = (Base64Result) msg.obj;
                    if (result.action == Base64WorkRunnable.ACTION_APPLY_TRANSCODE) {
                        board.applyFileTranscode_Internal(result.filepath, result.baseresult,
                            result.config);
                    } else if (result.action == Base64WorkRunnable.ACTION_SET_BACKGROUND_IMG) {
                        board.setBackgroundImage_Internal(result.filepath, result.baseresult, result.para);
                    } else if (result.action == Base64WorkRunnable.ACTION_ADD_IMG_ELEMENT) {
                        board.addImageElement_Internal(result.filepath, result.baseresult);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    // 白板页面是否加载完成
    public boolean mLoadFinished = false;
    // 房间号
    public int mRoomId = 0;
    // Context
    public Context mContext;
    // 总配置参数
    public TEduBoardController.TEduBoardInitParam mInitPara;
    // 鉴权参数
    public TEduBoardController.TEduBoardAuthParam mAuthParam;

    /**
     * URL of the board page for the current load; onReceivedError turns a failure into error 3
     * only when the failing URL equals this value.
     */
    public String mBoardUrl = null;
    // 白板界面
    public WebView mWebView = null;
    // 回调列表
    public List<WeakReference<TEduBoardController.TEduBoardCallback>> callbacks = new ArrayList<>();

    /**
     * Handler on mWorkThread; Base64WorkRunnable jobs are posted here so reading and encoding
     * files happen off the caller's thread, one job at a time in posting order.
     */
    public Handler mWorkHandler;
    /**
     * Handler on the main looper; page events, worker results and the IM init failure are posted
     * here so listener callbacks run on the main thread.
     */
    public Handler mMainHandler;
    /**
     * Started by the constructor and quit in uninit; HandlerThread.quit discards jobs that have
     * not started yet.
     */
    public HandlerThread mWorkThread;
    /**
     * Prefix of paths that point into the app's assets; such paths skip the file-exists checks and
     * are opened through AssetManager with the prefix cut off.
     */
    public final static String ASSETS_PATH_HEAD = "file:///android_asset/";

    public final static String TAG = "TEduBoard";
    // 异步调用同步接口信号量
    public Object mSemaphore;
    /**
     * Latest value handed over by a JS result callback, a String or a String[] depending on the
     * query. loadJs clears it before a query, notifyResult sets it, and getResult reads and clears
     * it, all while holding mSemaphore.
     */
    public Object mJsResult;
    /**
     * Prefix for calls on the page's board object, so BOARD_OBJ + "clear(true)" sends
     * this.board.clear(true).
     */
    public static final String BOARD_OBJ = "this.board.";

    /**
     * Created by init only when timSync is set; onJSEvent_real_time_data sends through it while it
     * is non-null, and uninit releases it.
     */
    public IMChannel mIM;

    /**
     * Boolean getters compare the returned String against JS_TRUE; any other text counts as false.
     */
    public final static String JS_TRUE = "true";
    public final static String JS_FALSE = "false";
    // base64 worker thread result what
    public static final int MSG_ID_BASE64_RESULT = 0;
    /**
     * Selects the page version in the board URL built by initWebview and is logged next to
     * getVersion.
     */
    public static final String WEB_VERSION = "2.4.1";

    /**
     * Default time a getter blocks for the page's answer, in milliseconds; waitResult also logs a
     * warning whenever a wait takes longer than this.
     */
    public static final int DEFAULT_WAIT_MILLI = 1000;
    /**
     * Longer wait used only by getFileInfoList.
     */
    public static final int DEFAULT_WAIT_LONG = 1500;

    // 持有控制器弱引用，控制器已释放时不再执行
    public abstract static class MyJSRunnalbe implements Runnable {
        /**
         * Reference shared with the JSCallback that posted the task; run checks it again on the
         * main thread, because the controller may be collected between posting and running.
         */
        public WeakReference<TEduBoardControllerImpl> mBoardRef;

        public MyJSRunnalbe(WeakReference<TEduBoardControllerImpl> boardRef) {
            mBoardRef = boardRef;
        }

        @Override
        public void run() {
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board == null) {
                return;
            }

            // onRun receives a strong reference, so the controller stays reachable for the whole
            // callback.
            onRun(board);
        }

        /**
         * Subclasses put their main-thread work here instead of overriding run.
         */
        public abstract void onRun(TEduBoardControllerImpl board);
    }

    // 用于从JS中异步获取数据的功能
    public static class JSCallback {
        /**
         * Weak, so the bridge object kept by the WebView does not keep the controller reachable.
         */
        public WeakReference<TEduBoardControllerImpl> mBoardRef;

        public JSCallback(TEduBoardControllerImpl board) {
            mBoardRef = new WeakReference<>(board);
        }

        /**
         * Hands a result to a blocked getter directly on the calling thread, without posting to
         * the main looper; a collected controller makes it do nothing.
         */
        private void notifyResult(String result) {
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board == null) {
                return;
            }

            board.notifyResult(result);
        }

        /**
         * Every event method below follows one pattern: read the weak reference and, if the
         * controller is alive, post a MyJSRunnalbe to mMainHandler, so listener callbacks run on
         * the main looper in the order the page raised them.
         */
        @JavascriptInterface()
        public void on_error(final int error, final String errInfo) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_error:" + error + "|" + errInfo);
                        board.notifyCallback_onTEBError(error, errInfo);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_warning(final int warning, final String warningInfo) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_warning:" + warning + "|" + warningInfo);
                        board.notifyCallback_onTEBWarning(warning, warningInfo);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_init() {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_init:");
                        board.notifyCallback_onTEBInit();
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_history_data_complete() {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "history_data_complete:" +
                            Thread.currentThread().getId());
                        board.notifyCallback_onTEBHistroyDataSyncCompleted();
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_real_time_data(final String data) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                // The thread id is logged on the bridge thread before posting;
                // onJSEvent_real_time_data then chooses between the IM channel and onTEBSyncData
                // on the main looper.
                LogBridge.logDebug(TAG, "onJSEvent_real_time_data:" + Thread.currentThread().getId());
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        board.onJSEvent_real_time_data(data);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_can_undo(final boolean undo) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_can_undo:" + undo);
                        board.notifyCallback_onTEBUndoStatusChanged(undo);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_can_redo(final boolean redo) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_can_redo:" + redo);
                        board.notifyCallback_onTEBRedoStatusChanged(redo);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_add_board(final String[] boardIds, final String currentFile) {
            // A null id array is logged and dropped before posting, so listeners never receive a
            // null list from this event.
            if (boardIds == null) {
                LogBridge.logDebug(TAG, "on_add_board: boardIds = null file:" + currentFile);
                return;
            }

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_add_board: boardsize:" + boardIds.length + " file:" + currentFile);
                        // Arrays.asList wraps the page's array as a fixed-size list, so listeners
                        // cannot add to it or remove from it.
                        board.notifyCallback_onTEBAddBoard(Arrays.asList(boardIds), currentFile);
                    }

                });
            }
        }

        @JavascriptInterface()
        public void on_delete_board(final String[] boardIds, final String currentFile) {
            // Same null guard as on_add_board: no delete event reaches listeners without an id
            // array.
            if (boardIds == null) {
                LogBridge.logDebug(TAG, "on_delete_board: boardIds = null file:" + currentFile);
                return;
            }

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_delete_board: boardsize:" + boardIds.length + " file:" + currentFile);
                        board.notifyCallback_onTEBDeleteBoard(Arrays.asList(boardIds), currentFile);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_switch_board(final String current, final String currentFile) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_switch_board:" + current + " file:" + currentFile);
                        board.notifyCallback_onTEBGotoBoard(current, currentFile);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_add_transcode_file(final String currentFile) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_add_transcode_file:" + currentFile);
                        board.notifyCallback_onTEBAddTranscodeFile(currentFile);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_delete_file(final String currentFile) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_delete_file:" + currentFile);
                        board.notifyCallback_onTEBDeleteFile(currentFile);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_switch_file(final String currentFile) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_switch_file:" + currentFile);
                        board.notifyCallback_onTEBSwitchFile(currentFile);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_img_status_changed(final int status, final String currentBoardId,
                                          final String imgUrl) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_img_status_changed:" + imgUrl + "|" + status);
                        board.notifyCallback_onTEBImageStatusChanged(currentBoardId, imgUrl, status);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_setbackgroundimage(final String fileName, final String fileUrl,
                                          final String userData) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_setbackgroundimage:" + fileName +"|" + fileUrl + "|" + userData);
                        // fileName is only logged; listeners get userData, or fileUrl when
                        // userData is empty, chosen in notifyCallback_onTEBSetBackgroundImage.
                        board.notifyCallback_onTEBSetBackgroundImage(fileUrl, userData);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_addimageelement(final String fileName, final String fileUrl,
                                       final String userData) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_addimageelement:" + fileName +"|" + fileUrl + "|" + userData);
                        // Same as on_setbackgroundimage: fileName is only logged and
                        // notifyCallback_onTEBAddImageElement substitutes fileUrl for an empty
                        // userData.
                        board.notifyCallback_onTEBAddImageElement(fileUrl, userData);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_H5BackgroundStatusChanged(final int status, final String url,
                                                 final String currentBoardId) {
            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_H5BackgroundStatusChanged:" + status
                            + "|" + url + "|" + currentBoardId);
                        board.notifyCallback_onTEBBackgroundH5StatusChanged(currentBoardId,
                            url, status);
                    }
                });
            }
        }

        /**
         * taskId is not forwarded; listeners receive the file path, byte counts, speed and
         * percent.
         */
        @JavascriptInterface()
        public void on_file_upload_progress(final String taskId,final String filePath,
                                            final int current, final int total,
                                            final int speed, final float percent) {

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_file_upload_progress:" + filePath + "|" +
                            current + "|" + total + "|" + percent);
                        board.notifyCallback_onTEBFileUploadProgress(filePath, current,
                            total, speed, percent);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_file_upload_status(final String taskId, final int status, final int code,
                                          final String message, final String url,
                                          final String fileUrl, final String userData,
                                          final String info[]) {

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_file_upload_status:" + userData + "|" +
                            status + "|" + code + "|" + message + "|" + fileUrl + "|" + userData);
                        // Of all the arguments only userData, status, code and message reach the
                        // listeners, with userData placed in the fid-or-URL position; taskId, url,
                        // fileUrl and info are dropped.
                        board.notifyCallback_onTEBFileUploadStatus(userData, status, code, message);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_board_goto_step(final int curPage, final int totalPage) {

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_board_goto_step:" + curPage + "|" +
                            totalPage);
                        board.notifyCallback_onTEBGotoStep(curPage, totalPage);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_transcode_progress(final String data) {

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_transcode_progress:" + data);
                        // The raw JSON text is parsed later, on the main thread, by
                        // notifyCallback_onTEBTransCodeProgress.
                        board.notifyCallback_onTEBTransCodeProgress(data);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_video_status_changed(final String data) {

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        LogBridge.logDebug(TAG, "on_video_status_changed:" + data);
                        // Parsing into file id, status, progress and duration happens in
                        // notifyCallback_onTEBVideoStatusChanged.
                        board.notifyCallback_onTEBVideoStatusChanged(data);
                    }
                });
            }
        }

        @JavascriptInterface()
        public void on_h5file_status_changed(final String data) {

            final TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.mMainHandler.post(new MyJSRunnalbe(mBoardRef) {
                    @Override
                    public void onRun(TEduBoardControllerImpl board) {
                        board.notifyCallback_onTEBH5FileStatusChanged(data);
                    }
                });
            }
        }

        ////////////以下只作为 JS 异步方法返回结果回调//////////////////////////////////////////////

        @JavascriptInterface()
        public void onGetCurrentBoard(String result) {
            // Result callbacks do not post to the main looper: they call notifyResult at once,
            // which wakes the getter waiting in waitResult. Array answers arrive as String[],
            // which getters such as getBoardList test with instanceof.
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.notifyResult(result);
            }
        }

        @JavascriptInterface()
        public void onGetBoardList(String[] result) {
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.notifyResult(result);
            }
        }

        @JavascriptInterface()
        public void onGetBoardByFile(String[] result) {
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.notifyResult(result);
            }
        }

        @JavascriptInterface()
        public void onGetAllFileInfo(String[] result) {
            // Stores a String[] answer, so only a getter that checks for String[] will accept it.
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.notifyResult(result);
            }
        }

        @JavascriptInterface()
        public void onGetCurrentFile(String result) {
            // Same hand-off as the methods above, through the private helper that also skips a
            // collected controller.
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetIsDrawEnable(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetDefaultBackgroundColor(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetBackgroundColor(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetBrushColor(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetTextColor(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetToolType(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetBrushThin(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetTextSize(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetTextStyle(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetAddBoard(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onDataSyncEnable(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetBoardRatio(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetBoardScale(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetBoardContentFitMode(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetFileInfo(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGenerateFid(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetOvalDrawMode(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetLineStyle(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onAddTranscodeFile(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetSyncTime(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onGetThumbnailImages(String[] result) {
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board != null) {
                board.notifyResult(result);
            }
        }

        @JavascriptInterface()
        public void onAddVideoFile(String result) {
            notifyResult(result);
        }

        @JavascriptInterface()
        public void onAddH5File(String result) {
            notifyResult(result);
        }
    }

    public static String fileToBase64(String path, Context context) {
        String base64 = null;
        InputStream in = null;
        try {
            if (path.startsWith(ASSETS_PATH_HEAD)) {
                String filename = path.substring(ASSETS_PATH_HEAD.length());
                in = context.getAssets().open(filename);
            } else {
                in = new FileInputStream(new File(path));
            }
            // The buffer is sized from available() and filled by one read; only the byte count
            // that read reports is encoded.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after a failed read; an error while
            // closing is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Worker job: encodes one file with fileToBase64 and posts a MSG_ID_BASE64_RESULT message to
     * mMainHandler, where MyMainHandler routes it by action to applyFileTranscode_Internal,
     * setBackgroundImage_Internal or addImageElement_Internal. Jobs run on mWorkThread one at a
     * time, in posting order.
     */
    public static class Base64WorkRunnable implements Runnable {
        /**
         * Action codes copied into Base64Result.action; a new code must also be added to
         * MyMainHandler's if-chain, or its results are dropped there without notice.
         */
        public static final int ACTION_SET_BACKGROUND_IMG = 1;
        public static final int ACTION_APPLY_TRANSCODE = 2;
        public static final int ACTION_ADD_IMG_ELEMENT = 3;
        public WeakReference<TEduBoardControllerImpl> mBoardRef;
        public final String mFilePath;
        public final int mPara;
        public final int mAction;
        public final String mConfig;

        public Base64WorkRunnable(TEduBoardControllerImpl boardcontroller, String path, int para,
                           int action, String config) {
            mBoardRef = new WeakReference<>(boardcontroller);
            mFilePath = path;
            mPara = para;
            mAction = action;
            mConfig = config;
        }

        @Override
        public void run() {
            TEduBoardControllerImpl board = mBoardRef.get();
            if (board == null) {
                return;
            }

            // The reference is read again after encoding, because the controller may have been
            // collected while the file was being read.
            String baseresult = fileToBase64(mFilePath, board.mContext);
            board = mBoardRef.get();
            // a file that can't be read sends nothing
            if (board == null || baseresult == null) {
                return;
            }
            LogBridge.logInfo(TAG, "Base64WorkRunnable threadid: " + Thread.currentThread().getId());
            // obtainMessage targets mMainHandler, so sendToTarget queues the result on the main
            // looper.
            board.mMainHandler.obtainMessage(MSG_ID_BASE64_RESULT,
                new Base64Result(mFilePath, baseresult, mPara, mAction, mConfig)).sendToTarget();
        }
    }

    /**
     * Logs the wrapper version, the page version, the device model and the OS release once per
     * constructor call.
     */
    private void printBasicInfo() {
        LogBridge.logDebug(TAG, "========================================================================================================");
        LogBridge.logDebug(TAG, String.format("===========Board SDK Version:%s Web Version: %s Device Name:%s System Version:%s =========",
            getVersion(),
            WEB_VERSION,
            Build.MODEL,
            Build.VERSION.RELEASE));
        LogBridge.logDebug(TAG, "========================================================================================================");
    }

    /**
     * Sets up everything that does not need auth data: the shared status map, the result lock, the
     * worker thread with its handler, the main-looper handler, default init parameters and X5
     * pre-initialisation. The WebView is not created here; init creates it through initWebview.
     */
    public TEduBoardControllerImpl(Context applicationContext) {
        transfile_code.put("ERROR", 1);
        transfile_code.put("UPLOADING", 2);
        transfile_code.put("CREATED", 3);
        transfile_code.put("QUEUED", 4);
        transfile_code.put("PROCESSING", 5);
        transfile_code.put("FINISHED", 6);

        mRoomId = 0;
        mWebView = null;

        printBasicInfo();

        // Keeps the application context, so the controller and the WebView it creates hold no
        // Activity.
        mContext = applicationContext.getApplicationContext();
        // Lock and wait object shared by loadJs, waitResult, getResult and notifyResult.
        mSemaphore = new Object();

        // The thread must be started before getLooper, which blocks until the thread's looper
        // exists.
        mWorkThread = new HandlerThread("MyWorkHandlerThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Passing this gives MyMainHandler only a weak reference.
        mMainHandler = new MyMainHandler(Looper.getMainLooper(), this);
        // These defaults stay in place when init is given a null initParam.
        mInitPara = new TEduBoardController.TEduBoardInitParam();

        initX5WebCore(mContext);
    }

    /**
     * 预初始化腾讯 X5Web 内核
     *
     * @param applicationContext 上下文对象
     */
    public void initX5WebCore(Context applicationContext) {
        // Only starts the X5 environment; both callbacks just log, and nothing waits for them
        // before the WebView is created.
        QbSdk.initX5Environment(applicationContext, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5CoreLoaded) {
                LogBridge.logDebug(TAG, " onViewInitFinished is " + x5CoreLoaded);
            }

            @Override
            public void onCoreInitFinished() {
                LogBridge.logDebug(TAG, " onCoreInitFinished ");
            }
        });
    }

    /**
     * 获取 TEduBoardController 版本号
     *
     * @return 获取版本号
     */
    public static String getVersion() {
        // Sent to the page as nativeVersion in the initBoard JSON; kept apart from WEB_VERSION,
        // which selects the page.
        return "2.4.1.5";
    }

    /**
     * 反初始化
     */
    public void uninit() {
        // Tears down in order: the page's board is destroyed while the WebView still exists, then
        // the worker stops, listeners are dropped, the WebView is destroyed and the IM channel
        // released. Afterwards loadJs and evaluateJs only log because mWebView is null, so getters
        // wait out their full timeout and return their default.
        LogBridge.logDebug(TAG, " uninit " + this);
        evaluateJs("this.board.destroy()", null);

        mWorkThread.quit();
        callbacks.clear();

        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if(mIM != null) {
            mIM.release();
            mIM = null;
        }
    }

    /**
     * 添加TEduBoardCallback回调，用于接收SDK的事件通知，如翻页、异常等
     *
     * @param cb 回调接口实例
     * @see TEduBoardController.TEduBoardCallback
     */
    public void addCallback(TEduBoardController.TEduBoardCallback cb) {
        // A listener equal to one already held is ignored with a warning, so it is not notified
        // twice. Only a weak reference is kept: the caller must keep the listener reachable
        // itself, or it stops getting events once collected.
        for (WeakReference<TEduBoardController.TEduBoardCallback> ref : callbacks) {
            TEduBoardController.TEduBoardCallback callback = ref.get();
            if (callback != null && callback.equals(cb)) {
                LogBridge.logWarn(TAG, "addCallback duplicate callback" + cb);
                return;
            }
        }
        LogBridge.logDebug(TAG, "addCallback " + cb);

        WeakReference<TEduBoardController.TEduBoardCallback> cbRef = new WeakReference<>(cb);
        callbacks.add(cbRef);
    }

    /**
     * 删除已添加的 TEduBoardCallback 回调
     *
     * @param cb 回调接口
     * @see TEduBoardController.TEduBoardCallback
     */
    public void removeCallback(TEduBoardController.TEduBoardCallback cb) {
        // Removes the first live entry equal to cb and stops; entries whose listener was collected
        // stay in the list and are skipped by the notifiers.
        LogBridge.logDebug(TAG, "removeCallback " + cb);
        for (Iterator<WeakReference<TEduBoardController.TEduBoardCallback>> iterator =
             callbacks.iterator(); iterator.hasNext(); ) {
            WeakReference<TEduBoardController.TEduBoardCallback> next = iterator.next();
            TEduBoardController.TEduBoardCallback callback = next.get();
            if (callback != null && callback.equals(cb)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 初始化白板
     *
     * @param param         校验参数，SDKAPPID,用户ID，签名
     * @param roomId        房间号，同一个房间号的用户在线白板数据将会同步
     * @param initParam     SDK初始化配置
     */
    public void init(final TEduBoardController.TEduBoardAuthParam param,
                     final int roomId,
                     final TEduBoardController.TEduBoardInitParam initParam) {

        // A null auth param or a negative room id returns without changing state or calling a
        // listener; room 0 is accepted.
        if (param == null || roomId < 0) {
            LogBridge.logDebug(TAG, "TEduBoardController: Init error:" + param + "|" + roomId);
            return;
        }

        LogBridge.logDebug(TAG, "init (" + param.sdkAppId + " , " + param.userId + " , "
            + "***)|" + roomId + "|" + initParam);

        // These fields must be set before the page finishes loading, because onPageFinished reads
        // mAuthParam, mRoomId and mInitPara to build the initBoard call.
        mAuthParam = param;
        mRoomId = roomId;
        if (initParam != null) {
            mInitPara = initParam;
        }

        // 使用 IM 通道进行数据同步
        if (mInitPara.timSync) {
            // A failed IM init does not stop loading: error 5 is posted to the main looper, mIM
            // stays set, and the board page still loads below.
            mIM = new IMChannel();
            if (!mIM.init(mContext, this)) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback_onTEBError(5, "TIM Failed");
                    }
                });
            }
        }

        // 开始加载白板
        initWebview();
    }

    /**
     * 获取 TEduBoardController 控制的 View，将其加入到您的布局中用以显示白板
     *
     * @return TEduBoardController 控制的实际 View
     */
    public View getBoardRenderView() {
        // Null until init has run initWebview, and null again after uninit; the caller adds it to
        // its own layout.
        return mWebView;
    }

    /**
     * 添加同步数据
     *
     * @param record 同步数据
     */
    public void addSyncData(String record) {
        // Feeds one sync record from another client into the page. JSONObject.quote wraps the
        // record in quotes and escapes it, so it reaches onRecvBoardMessage as one string
        // argument. Records that arrive before the page has finished loading are logged and
        // dropped, not queued.
        if (!TextUtils.isEmpty(record)) {
            if (mLoadFinished) {
                evaluateJs("onRecvBoardMessage(" + JSONObject.quote(record) + ")", null);
            } else {
                LogBridge.logWarn(TAG, "TEduBoardController: error, board is not load finished.");
            }
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: AddSyncData parameter error");
        }
    }

    /**
     * 开启数据同步功能
     *
     * @param bSync 是否开启数据同步
     */
    public void setDataSyncEnable(boolean bSync) {
        evaluateJs("this.board.setDataSyncEnable" + "(" + bSync + ")", null);
    }

    /**
     * 判断白板数据是否正在同步中
     *
     * @return 是否正在数据同步
     */
    public boolean isDataSyncEnable() {
        // Blocking query pattern used by every getter: loadJs clears any stale answer and runs a
        // script that calls myandroid.onDataSyncEnable, waitResult blocks up to
        // DEFAULT_WAIT_MILLI, and getResult takes the answer. If nothing arrives in time this
        // getter returns true, not false.
        loadJs("var ret = this.board.isDataSyncEnable(); myandroid.onDataSyncEnable(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof  String) {
            return result.equals(JS_TRUE);
        }  else {
            return true;
        }
    }

    /**
     * 清空白板内容
     */
    public void reset() {
        evaluateJs("this.board.reset()", null);
    }

    /**
     * 初始化并加载白板页面，由 init 调用
     */
    public void initWebview() {
        // Creates or reuses the WebView, installs the clients and the myandroid bridge, and starts
        // loading the board page; the board itself is set up later, from onPageFinished.
        LogBridge.logDebug(TAG, "initWebview  ");
        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogBridge.logDebug(TAG, "onPageFinished  " + view + "|" + url + "|" + mLoadFinished);
                // Besides making initBoard run once per load, the flag gates addSyncData, which
                // drops records until it is set.
                if (!mLoadFinished) {
                    mLoadFinished = true; //load 只通知一次

                    // 拆分初始化参数
                    String param = "";
                    // Collects auth data, the room id and every TEduBoardInitParam field into one
                    // JSON object, with colours sent as toRGBA strings. Any exception leaves param
                    // empty, so only a warning is logged and initBoard is never called for this
                    // load.
                    JSONObject dataObj = new JSONObject();
                    try {
                        dataObj.put("id", "board");                             // 白板元素ID
                        dataObj.put("classId", mRoomId);                        // 房间号
                        dataObj.put("boardMode", 1);                            // 初始化模式
                        dataObj.put("sdkAppId", mAuthParam.sdkAppId);           // sdkAppId
                        dataObj.put("userId", mAuthParam.userId);               // userId
                        dataObj.put("userSig", mAuthParam.userSig);             // userSign
                        dataObj.put("platform", "Android");                     // 平台
                        dataObj.put("nativeVersion", getVersion());             // WrapperSDK版本号
                        dataObj.put("ratio", mInitPara.ratio);                  // 白板宽高比
                        dataObj.put("drawEnable", mInitPara.drawEnable);        // 当前白板是否可划线画板
                        dataObj.put("textStyle", mInitPara.textStyle);          // 文本样式
                        dataObj.put("textSize", mInitPara.textSize);            // 文本大小
                        dataObj.put("textColor", mInitPara.textColor.toRGBA());              // 文本颜色
                        dataObj.put("brushColor", mInitPara.brushColor.toRGBA());             // 画笔颜色
                        dataObj.put("brushThin", mInitPara.brushThin);          // 画笔粗细
                        dataObj.put("toolType", mInitPara.toolType);            // 当前工具
                        dataObj.put("globalBackgroundColor", mInitPara.globalBackgroundColor.toRGBA());    // 默认白板背景颜色
                        dataObj.put("preloadDepth", mInitPara.preloadDepth);    // 预加载空白板张数
                        dataObj.put("smoothLevel", mInitPara.smoothLevel);      // 数据同步平滑级别
                        dataObj.put("dataSyncEnable", mInitPara.dataSyncEnable);// 是否接受数据同步
                        dataObj.put("contentFitMode", mInitPara.contentFitMode);// 白板内容填充类型
                        dataObj.put("progressEnable", mInitPara.progressEnable);// 是否显示转码进度
                        param = dataObj.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(param)) {
                        String str = "initBoard(" + param + ")";
                        // The callback only logs the script's return value; readiness of the board
                        // is reported separately through on_init.
                        evaluateJs(str, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogBridge.logDebug(TAG, "onReceiveValue: 11 " + s);
                            }
                        });
                    } else {
                        LogBridge.logWarn(TAG, "TEduBoardInitParam error ");
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                LogBridge.logWarn(TAG, "onReceivedError error " + errorCode + "|" + description + "|" + failingUrl);

                // Only a failure of the board page itself becomes error 3 for listeners; failures
                // of other resources are just logged.
                if (failingUrl != null && failingUrl.equals(mBoardUrl)) {
                    Log.i(TAG, "onReceivedError: " + mBoardUrl);
                    notifyCallback_onTEBError(3, "load board error");
                }
            }
        };

        // JS 对话框回调，仅记录日志
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            // Both dialog overrides only log and then defer to the default handling.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.i(TAG, "onJsPrompt: ");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i(TAG, "onJsConfirm: ");
                return super.onJsConfirm(view, url, message, result);
            }
        };

        // A second init reuses the existing WebView and clears its content instead of creating
        // another view.
        if (mWebView == null) {
            mWebView = new WebView(mContext);
        } else {
            mWebView.clearView();
        }

        WebSettings settings = mWebView.getSettings();
        // JavaScript must stay on: every board call and the myandroid bridge depend on it.
        settings.setJavaScriptEnabled(true);

        // Default caching plus DOM storage, database, app cache and file access are enabled for
        // the page.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        // Text zoom is pinned at 100 so the system font-size setting does not rescale the page.
        settings.setTextZoom(100);

        // 支持自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);

        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.requestFocusFromTouch();
        // Reset before loadUrl so the new page's first onPageFinished runs initBoard, even when
        // the WebView is reused.
        mLoadFinished = false;

        // 注册 JS 接口对象，JS 中以 myandroid 调用
        mWebView.addJavascriptInterface(new JSCallback(this), "myandroid");

        // 加载html
        mBoardUrl = "https://resources-tiw.qcloudtrtc.com/board/" +
            WEB_VERSION + "/TEduBoard_Android.html?v=" + System.currentTimeMillis();
        // The query value is the current time, so each load requests a distinct URL, and mBoardUrl
        // keeps that exact URL for the error check in onReceivedError.
        mWebView.loadUrl(mBoardUrl);
        // Enables remote debugging of WebView content for the whole process on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    /**
     * 启用画笔工具，启用后可以进行涂鸦及绘制各种图形，禁用后只能操作白板文件
     *
     * @param drawEnable true 画笔生效 / false 画笔不生效
     * @see #setToolType(int)
     */
    public void setDrawEnable(boolean drawEnable) {
        evaluateJs("this.board.setDrawEnable" + "(" + drawEnable + ")", null);
    }

    /**
     * 查询当前白板是否可绘制（画笔是否生效）
     *
     * @return true 画笔生效 / false 画笔不生效
     * @see #setDrawEnable(boolean)
     */
    public boolean isDrawEnable() {
        loadJs("var ret = this.board.isDrawEnable(); myandroid.onGetIsDrawEnable(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof String) {
            return result.equals(JS_TRUE);
        } else {
            return false;
        }
    }

    /**
     * 设置默认白板背景颜色
     *
     * @param color 白板背景颜色
     */
    public void setGlobalBackgroundColor(TEduBoardController.TEduBoardColor color) {
        // A null colour is refused with a warning; otherwise the toRGBA string goes to the page
        // inside single quotes.
        if (color != null) {
            String colorString = color.toRGBA();
            evaluateJs("this.board.setGlobalBackgroundColor" + "('" + colorString + "')", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: SetDefaultBackgroundColor parameter error");
        }
    }

    /**
     * 查询白板默认背景颜色
     *
     * @return 白板背景颜色
     */
    public TEduBoardController.TEduBoardColor getGlobalBackgroundColor() {
        // parseWebColor converts the answer, and a missing or late answer becomes opaque white.
        loadJs("var ret = this.board.getGlobalBackgroundColor(); myandroid.onGetDefaultBackgroundColor(ret)");
        waitResult();
        Object result = getResult();
        return parseWebColor(result);
    }

    /**
     * 设置普通房间背景颜色
     *
     * @param color 房间标准背景颜色
     */
    public void setBackgroundColor(TEduBoardController.TEduBoardColor color) {
        if (color != null) {
            String colorString = color.toRGBA();
            evaluateJs("this.board.setBackgroundColor" + "('" + colorString + "')", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: SetBackgroundColor parameter error");
        }
    }

    /**
     * 获取普通房间背景颜色
     *
     * @return 当前背景颜色
     */
    public TEduBoardController.TEduBoardColor getBackgroundColor() {
        loadJs("var ret = this.board.getBackgroundColor(); myandroid.onGetBackgroundColor(ret)");
        waitResult();
        Object result = getResult();
        return parseWebColor(result);
    }

    /**
     * 切换当前工具
     *
     * @param type 用于设置当前工具类型，可设置的值为（翻页，画笔，橡皮等）
     */
    public void setToolType(int type) {
        // Negative types are refused locally; any other value goes to the page unchecked.
        if (type >= 0) {
            evaluateJs("this.board.setToolType" + "(" + type + ")", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: SetToolType parameter error : " + type);
        }
    }

    /**
     * 查询当前工具
     *
     * @return 当前使用的工具，可使用的值为（翻页，画笔，橡皮等）
     */
    public int getToolType() {
        // A missing, late or non-numeric answer leaves the result at 1.
        loadJs("var ret = this.board.getToolType(); myandroid.onGetToolType(ret)");
        waitResult();
        Object result = getResult();
        int ret = 1;
        if(result != null && result instanceof  String){
            String s = (String)result;
            try {
                ret = Integer.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 设置画笔颜色
     *
     * @param color 设置画笔颜色
     */
    public void setBrushColor(TEduBoardController.TEduBoardColor color) {
        if (color != null) {
            String colorString = color.toRGBA();
            evaluateJs("this.board.setBrushColor" + "('" + colorString + "')", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: setColor parameter error");
        }
    }

    /**
     * 查询当前画笔颜色
     *
     * @return 当前画笔颜色
     */
    public TEduBoardController.TEduBoardColor getBrushColor() {
        loadJs("var ret = this.board.getBrushColor(); myandroid.onGetBrushColor(ret)");
        waitResult();
        Object result = getResult();
        return parseWebColor(result);
    }

    /**
     * 设置画笔粗细
     *
     * @param thin 设置画笔粗细
     */
    public void setBrushThin(int thin) {
        // Zero and negative widths are refused locally with a warning.
        if (thin > 0) {
            evaluateJs("this.board.setBrushThin" + "(" + thin + ")", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: SetBrushThin parameter error");
        }
    }

    /**
     * 查询当前画笔粗细
     *
     * @return 当前画笔粗细
     */
    public int getBrushThin() {
        // A missing, late or non-numeric answer gives 0.
        loadJs("var ret = this.board.getBrushThin(); myandroid.onGetBrushThin(ret)");
        waitResult();
        Object result = getResult();
        int thin = 0;
        if(result != null && result instanceof  String){
            try {
                thin = Integer.valueOf((String) result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return thin;
    }

    /**
     * 设置文本颜色
     *
     * @param color 文本颜色
     */
    public void setTextColor(TEduBoardController.TEduBoardColor color) {
        if (color != null) {
            String colorString = color.toRGBA();
            evaluateJs("this.board.setTextColor" + "('" + colorString + "')", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: setTextColor parameter error");
        }
    }

    /**
     * 查询当前文本颜色
     *
     * @return 当前文本颜色
     */
    public TEduBoardController.TEduBoardColor getTextColor() {
        loadJs("var ret = this.board.getTextColor(); myandroid.onGetTextColor(ret)");
        waitResult();
        Object result = getResult();
        return parseWebColor(result);
    }

    /**
     * 设置文本大小
     *
     * @param size 设置文本大小
     */
    public void setTextSize(int size) {
        // Zero and negative sizes are refused locally with a warning.
        if (size > 0) {
            evaluateJs("this.board.setTextSize" + "(" + size + ")", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: SetTextSize parameter error size: " + size);
        }
    }

    /**
     * 查询当前文本大小
     *
     * @return 当前文本大小
     */
    public int getTextSize() {
        // A missing, late or non-numeric answer gives 0.
        loadJs("var ret = this.board.getTextSize(); myandroid.onGetTextSize(ret)");
        waitResult();
        Object result = getResult();
        int size = 0;
        if(result != null && result instanceof  String){
            try {
                size = Integer.valueOf((String) result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * 设置文本样式
     *
     * @param style 设置文本样式
     */
    public void setTextStyle(int style) {
        // Negative styles are refused locally; any other value goes to the page unchecked.
        if (style >= 0) {
            evaluateJs("this.board.setTextStyle" + "(" + style + ")", null);
        } else {
            LogBridge.logWarn(TAG, "TEduBoardController: setTextStyle parameter error style: " + style);
        }
    }

    /**
     * 查询当前文本样式
     *
     * @return 当前文本样式
     */
    public int getTextStyle() {
        // A missing, late or non-numeric answer gives 0.
        loadJs("var ret = this.board.getTextStyle(); myandroid.onGetTextStyle(ret)");
        waitResult();
        Object result = getResult();
        int style = 0;
        if(result != null && result instanceof  String){
            try {
                style = Integer.valueOf((String) result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return style;
    }

    /**
     * 清除白板内容
     *
     * @param curPage 是否清除当前页
     */
    public void clear(boolean curPage) {
        // Booleans concatenate as JS literals, so clear(true) sends this.board.clear(true).
        String cmd = BOARD_OBJ + "clear(" + curPage + ")";
        evaluateJs(cmd, null);
    }

    /**
     * 清除白板内容
     *
     * @param curPage 是否清除当前页
     * @param contain 是否清除当前页关联的所有涂鸦内容
     */
    public void clear(boolean curPage, boolean contain) {
        // Same as clear(boolean), with a second JS argument for the drawings tied to the page.
        String cmd = BOARD_OBJ + "clear(" + curPage + "," + contain + ")";
        evaluateJs(cmd, null);
    }

    /**
     * Main-thread half of setBackgroundImage for local files: checks the file again, builds a data
     * URI from its MIME type and the Base64 text, and calls the page's global setBackgroundImage,
     * not this.board, with the data, the file name, the fill mode and the original path.
     */
    private void setBackgroundImage_Internal(String path, String base64, int mode) {
        String mimetype = "";
        File file = new File(path);

        // Asset paths skip the check; a local file deleted after encoding started is dropped here
        // without any callback.
        if (!path.startsWith(ASSETS_PATH_HEAD) && !(file.exists() && file.isFile())) {
            return;
        }

        // The MIME type comes from the extension only: "photo.JPG" gives "JPG", lowercased to
        // "jpg" for the lookup, which yields "image/jpeg". A path without an extension leaves
        // mimetype empty.
        String extend = MimeTypeMap.getFileExtensionFromUrl(path);
        if (!TextUtils.isEmpty(extend)) {
            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
            mimetype = typeMap.getMimeTypeFromExtension(extend.toLowerCase());
        }

        LogBridge.logDebug(TAG, " setBackgroundImage_Internal:" + mimetype);

        // For a .png path this reads "data:image/png;base64," followed by the encoded bytes.
        String data = "data:" + mimetype + ";base64," + base64;
        String name = file.getName();
        // Single quotes in the name and path are escaped with a backslash because both sit inside
        // single-quoted JS strings; the Base64 text never contains quotes.
        String cmd = "setBackgroundImage(\'" + data + "\',\'" + name.replace("'", "\\'") + "\'," + mode + ",\'" + path.replace("'", "\\'") + "\')";
        evaluateJs(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogBridge.logDebug(TAG, " SetBackgroundImage_Internal:" + s);
            }
        });
    }

    /**
     * Main-thread half of addImageElement for local files, with the same file check and MIME
     * lookup as setBackgroundImage_Internal.
     */
    private void addImageElement_Internal(String path, String base64) {
        String mimetype = "";
        File file = new File(path);

        if (!path.startsWith(ASSETS_PATH_HEAD) && !(file.exists() && file.isFile())) {
            return;
        }

        String extend = MimeTypeMap.getFileExtensionFromUrl(path);
        if (!TextUtils.isEmpty(extend)) {
            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
            mimetype = typeMap.getMimeTypeFromExtension(extend.toLowerCase());
        }

        LogBridge.logDebug(TAG, " addImageElement_Internal:" + mimetype);

        String name = file.getName();
        // Passes one object literal with the data URI, the escaped file name and the escaped local
        // path as userData.
        String cmd = String.format("this.board.addImageElement({data:'data:%s;base64,%s',name:'%s',userData:'%s'})"
                , mimetype, base64, name.replace("'", "\\'"), path.replace("'", "\\'"));
        evaluateJs(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogBridge.logDebug(TAG, " addImageElement_Internal:" + s);
            }
        });
    }

    /**
     * Parses the page's "rgba(r,g,b,a)" text into a TEduBoardColor, scaling alpha from 0..1 to
     * 0..255. Example: "rgba(12,34,56,0.5)" gives 12, 34, 56 and (int)(0.5 * 255) = 127. Null, a
     * non-String, or text not starting with "rgba" returns opaque white.
     */
    private TEduBoardController.TEduBoardColor parseWebColor(Object result) {
        TEduBoardController.TEduBoardColor color =
                new TEduBoardController.TEduBoardColor(255, 255, 255, 255);

        if (result == null || !(result instanceof String)) {
            return color;
        }

        String cr = (String) result;
        // "rgba()" is exactly 6 characters with nothing inside, so it is rejected along with
        // anything shorter.
        if (TextUtils.isEmpty(cr) || !cr.startsWith("rgba") || cr.length() <= 6) {
            LogBridge.logWarn(TAG, "TEduBoardController: parseWebColor result error");
            return color;
        }

        // substring(5, length - 1) drops the leading "rgba(" and the closing parenthesis before
        // splitting on commas.
        String[] splits = cr.substring(5, cr.length() - 1).split(",");
        if (splits == null || splits.length < 4) {
            LogBridge.logWarn(TAG, "TEduBoardController: parseWebColor length error");
            return color;
        }

        // Integer.valueOf does not trim, so "rgba(12, 34, 56, 0.5)" throws at " 34", set is never
        // reached and the colour stays white.
        try {
            color.set(Integer.valueOf(splits[0]),
                    Integer.valueOf(splits[1]),
                    Integer.valueOf(splits[2]),
                    (int) (Float.valueOf(splits[3]) * 255));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /** 设置白板背景图片
     * @param fileUrl 图片URL地址或本地文件路径
     * @param mode 图片填充模式
     */
    public void setBackgroundImage(String fileUrl, int mode) {
        // Local files and assets are encoded on mWorkThread and applied later on the main looper,
        // with mode carried as para; any other text is treated as a URL and handed to the page at
        // once. An empty argument is only logged.
        if(!TextUtils.isEmpty(fileUrl)){
            File file = new File(fileUrl);
            if (fileUrl.startsWith(ASSETS_PATH_HEAD) || (file.exists() && file.isFile())) {
                Base64WorkRunnable runnable =
                        new Base64WorkRunnable(this, fileUrl, mode,
                                Base64WorkRunnable.ACTION_SET_BACKGROUND_IMG, null);
                mWorkHandler.post(runnable);
            } else {
                String cmd = BOARD_OBJ + "setBackgroundImage" + "(\'" + fileUrl + "\'," + mode + ")";
                evaluateJs(cmd, null);
            }
        } else{
            LogBridge.logWarn(TAG, "TEduBoardController: setBackgroundImage parameter error");
        }
    }

    /**
     * 设置白板背景H5页面
     *
     * @param url H5 地址
     */
    public void setBackgroundH5(String url) {
        // An empty URL is only logged; any other URL goes to the page inside single quotes.
        if(!TextUtils.isEmpty(url)){
            evaluateJs("this.board.setBackgroundH5" + "('" + url + "')", null);
        } else{
            LogBridge.logWarn(TAG, "TEduBoardController: setBackgroundH5 parameter error");
        }
    }

    /**
     * 撤销
     */
    public void undo() {
        evaluateJs("this.board.undo()", null);
    }

    /**
     * 恢复
     */
    public void redo() {
        evaluateJs("this.board.redo()", null);
    }

    /**
     * 设置Oval绘制模式
     *
     * @param mode Oval绘制模式
     */
    public void setOvalDrawMode(int mode) {
        evaluateJs("this.board.setOvalDrawMode(" + mode + ")", null);
    }

    /**
     * 获取Oval绘制模式
     *
     * @return Oval绘制模式
     */
    public int getOvalDrawMode() {
        // A missing, late or non-numeric answer gives 1.
        loadJs("var ret = this.board.getOvalDrawMode(); myandroid.onGetOvalDrawMode(ret)");
        waitResult();

        Object result = getResult();
        int mode = 1;
        if(result != null && result instanceof  String){
            try {
                mode = Integer.valueOf((String) result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mode;
    }

    /**
     * 设置 Line 画线样式
     *
     * @param lineStyle 画线样式
     * @see TEduBoardController.TEduBoardLineStyle
     */
    public void setLineStyle(TEduBoardController.TEduBoardLineStyle lineStyle) {
        // Sends the three style fields as one JSON object literal. A null lineStyle throws at the
        // first put, the catch absorbs it, str stays empty and only an error is logged.
        String str = "";
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("lineType", lineStyle.lineType);
            dataObj.put("startArrowType", lineStyle.startArrowType);
            dataObj.put("endArrowType", lineStyle.endArrowType);
            str = dataObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(str)) {
            evaluateJs("this.board.setLineStyle(" + str + ")", null);
        } else {
            Log.e(TAG, "setLineStyle error");
        }
    }

    /**
     * 获取 Line 画线样式
     *
     * @return 画线样式
     * @see TEduBoardController.TEduBoardLineStyle
     */
    public TEduBoardController.TEduBoardLineStyle getLineStyle() {
        // The page stringifies the style object so it crosses the bridge as one string.
        loadJs("var ret = this.board.getLineStyle(); var jsonStr = JSON.stringify(ret); myandroid.onGetLineStyle(jsonStr)");
        waitResult();
        Object result = getResult();
        TEduBoardController.TEduBoardLineStyle style = new TEduBoardController.TEduBoardLineStyle();
        if(result != null && result instanceof  String){
            String s = (String)result;
            Log.i(TAG, "getLineStyle:" + s);
            try {
                JSONObject json = new JSONObject(s);
                // Each key missing from the JSON becomes 1; a parse error keeps the fields set
                // before it, and a late answer returns the object as its constructor left it.
                style.lineType = json.has("lineType") ? json.getInt("lineType") : 1;
                style.startArrowType = json.has("startArrowType") ? json.getInt("startArrowType") : 1;
                style.endArrowType = json.has("endArrowType") ? json.getInt("endArrowType") : 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return style;
    }

    /**
     * 添加白板页
     *
     * @param insertBoardId 在指定白板id之后插入一页白板，为空时不指定位置
     * @return 新增白板id
     */
    public String addBoard(String insertBoardId) {
        // An empty insertBoardId calls addBoard() with no argument; otherwise the id goes in
        // single quotes. Returns the new board id, or null when no string answer arrives within
        // DEFAULT_WAIT_MILLI.
        String cmd = "";
        if (TextUtils.isEmpty(insertBoardId)) {
            cmd = "var ret = this.board.addBoard();myandroid.onGetAddBoard(ret)";
        } else {
            cmd = "var ret = this.board.addBoard(\'" + insertBoardId + "\'); myandroid.onGetAddBoard(ret)";
        }

        loadJs(cmd);
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof  String){
            return (String)result;
        } else {
            return null;
        }
    }

    /**
     * 删除白板页
     *
     * @param boardId 白板id，为空时不传入白板id
     */
    public void deleteBoard(String boardId) {
        // An empty boardId calls deleteBoard() with no argument and leaves the choice of board to
        // the page.
        String cmd = "";
        if (TextUtils.isEmpty(boardId)) {
            cmd = BOARD_OBJ + "deleteBoard()";
        } else {
            cmd = BOARD_OBJ + "deleteBoard(" + "\'" + boardId + "\')";
        }

        evaluateJs(cmd, null);
    }

    /**
     * 上一步
     */
    public void prevStep() {
        evaluateJs("this.board.prevStep()", null);
    }

    /**
     * 下一步
     */
    public void nextStep() {
        evaluateJs("this.board.nextStep()", null);
    }

    /**
     * 翻到上一页
     *
     * @param smart 翻页参数
     */
    public void prevBoard(boolean smart) {
        // smart is sent as a JS boolean literal.
        evaluateJs("this.board.prevBoard(" + smart + ")", null);
    }

    /**
     * 翻到下一页
     *
     * @param smart 翻页参数
     */
    public void nextBoard(boolean smart) {
        evaluateJs("this.board.nextBoard(" + smart + ")", null);
    }

    /**
     * 翻到指定页
     *
     * @param boardId 白板id
     * @param smart   翻页参数
     */
    public void gotoBoard(String boardId, boolean smart) {
        // An empty id is refused with a warning; the page is not called.
        if(!TextUtils.isEmpty(boardId)){
            evaluateJs("this.board.gotoBoard(\'" + boardId + "\'," + smart + ")", null);
        } else{
            LogBridge.logWarn(TAG, "TEduBoardController: GotoBoard parameter error boardId: " + boardId);
        }
    }

    /**
     * 获取当前白板id
     *
     * @return 获取当前白板id
     */
    public String getCurrentBoard() {
        // Returns null when no string answer arrives in time.
        loadJs("var ret = this.board.getCurrentBoard();  myandroid.onGetCurrentBoard(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof  String){
            return (String)result;
        } else {
            return null;
        }
    }

    /**
     * 获取所有白板id
     *
     * @return 获取所有白板id
     */
    public List<String> getBoardList() {
        // Expects the answer as String[]; returns a fixed-size list over that array, or null on
        // timeout.
        loadJs("var ret = this.board.getBoardList();  myandroid.onGetBoardList(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof String[]){
            return Arrays.asList((String[])result);
        } else {
            return null;
        }
    }

    /**
     * 设置白板宽高比
     *
     * @param ratio 指定白板宽高比（格式：16:9）
     */
    public void setBoardRatio(String ratio) {
        // Ratio text such as "16:9" goes to the page in single quotes without any format check
        // here.
        if(!TextUtils.isEmpty(ratio)){
            evaluateJs("this.board.setBoardRatio" + "('" + ratio + "')", null);
        } else{
            LogBridge.logWarn(TAG, "TEduBoardController: setBoardRatio parameter error ");
        }
    }

    /**
     * 获取白板宽高比
     *
     * @return 获取白板宽高比（格式：16:9）
     */
    public String getBoardRatio() {
        loadJs("var ret = this.board.getBoardRatio();  myandroid.onGetBoardRatio(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof String){
            return (String)result;
        } else {
            return null;
        }
    }

    /**
     * 设置白板缩放比例
     *
     * @param scale 指定白板缩放比例
     */
    public void setBoardScale(int scale) {
        evaluateJs("this.board.setBoardScale(" + scale + ")", null);
    }

    /**
     * 获取白板缩放比例
     *
     * @return 获取白板缩放比例，获取失败时为 100
     */
    public int getBoardScale() {
        loadJs("var ret = this.board.getBoardScale();  myandroid.onGetBoardScale(ret)");
        waitResult();
        Object result = getResult();
        // 100 is the value returned when the answer is missing, late or not numeric.
        int scale = 100;
        if(result != null && result instanceof  String){
            try {
                scale = Integer.valueOf((String)result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scale;
    }

    /**
     * 设置白板内容填充类型
     *
     * @param contentFitMode 白板内容填充类型
     */
    public void setBoardContentFitMode(int contentFitMode) {
        evaluateJs("this.board.setBoardContentFitMode(" + contentFitMode + ")", null);
    }

    /**
     * 获取白板内容填充类型
     *
     * @return 白板内容填充类型
     */
    public int getBoardContentFitMode() {
        loadJs("var ret = this.board.getBoardContentFitMode();  myandroid.onGetBoardContentFitMode(ret)");
        waitResult();
        Object result = getResult();
        // A missing, late or non-numeric answer gives 0.
        int mode = 0;
        if(result != null && result instanceof  String){
            try {
                mode = Integer.valueOf((String)result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mode;
    }

    /**
     * Main-thread half of applyFileTranscode: checks the file again, puts the data URI, file name
     * and local path into one object, and calls this.board.applyFileTranscode with that object and
     * the config JSON. JSONObject handles all quoting here, unlike the image paths.
     */
    private void applyFileTranscode_Internal(String filePath, String base64, String config){

        String file_type = "";
        File file = new File(filePath);
        if (!filePath.startsWith(ASSETS_PATH_HEAD) && !(file.exists() && file.isFile())) {
            return;
        }
        String fileName = file.getName();
        String extend = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (!TextUtils.isEmpty(extend)) {
            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
            file_type = typeMap.getMimeTypeFromExtension(extend.toLowerCase());
        }

        LogBridge.logDebug(TAG, " applyFileTranscode:" + file_type + "|" + config);

        // 拆分初始化参数
        String param = "";
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("data", "data:"+file_type+";base64,"+base64);
            dataObj.put("name", fileName);
            dataObj.put("userData", filePath);
            param = dataObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // config is inserted as raw JSON text, so it must already be an object literal such as the
        // one applyFileTranscode builds; the callback ignores the script's value.
        if(!TextUtils.isEmpty(param)) {
            evaluateJs("this.board.applyFileTranscode(" + param + "," + config + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    /**
     * 提交文件转码，文件在工作线程中读取并编码
     * @param filePath            待转码文件
     * @param config              配置参数
     */
    public void applyFileTranscode(final String filePath, TEduBoardController.TEduBoardTranscodeConfig config) {

        // Reads and encodes nothing on the caller's thread: it builds the config JSON, checks that
        // the path is an asset or an existing file, and posts a worker job. A missing file is only
        // logged, and the page is not told.
        if(TextUtils.isEmpty(filePath)){
            Log.e(TAG, "applyFileTranscode path is empty." );
            return;
        }

        String configstr = "";
        JSONObject dataObj = new JSONObject();
        // A null config is replaced by TEduBoardTranscodeConfig defaults, so the page always
        // receives all three options.
        if(config == null) {
            config = new TEduBoardController.TEduBoardTranscodeConfig();
        }
        try {
            dataObj.put("minResolution", config.minResolution);
            dataObj.put("isStaticPPT", config.isStaticPPT);
            dataObj.put("thumbnailResolution", config.thumbnailResolution);
            configstr = dataObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file = new File(filePath);
        if (!filePath.startsWith(ASSETS_PATH_HEAD) && !(file.exists() && file.isFile())) {
            Log.e(TAG, "applyFileTranscode path error.");
        } else {
            Base64WorkRunnable runnable = new Base64WorkRunnable(this, filePath, 0,
                    Base64WorkRunnable.ACTION_APPLY_TRANSCODE, configstr);
            mWorkHandler.post(runnable);
        }
    }

    /**
     * 请求转码进度，结果通过回调通知
     *
     * @param taskId    云转码任务id
     */
    public void getFileTranscodeProgress(String taskId) {
        // Nothing waits for an answer here; an empty taskId is only logged and the page is not
        // called.
        if(TextUtils.isEmpty(taskId)){
            Log.e(TAG, "getFileTranscodeProgress path is empty.");
        }  else {
            evaluateJs("this.board.getFileTranscodeProgress({taskId:\'" + taskId + "\'})", null);
        }
    }

    /**
     * 删除文件
     *
     * @param fid 文件ID，为空时不传入文件ID
     */
    public void deleteFile(String fid) {
        // An empty fid calls deleteFile() with no argument and leaves the choice of file to the
        // page.
        String cmd = "";
        if (TextUtils.isEmpty(fid)) {
            cmd = BOARD_OBJ + "deleteFile()";
        } else {
            cmd = BOARD_OBJ + "deleteFile(" + "\'" + fid + "\')";
        }

        evaluateJs(cmd, null);
    }

    /**
     * 切换文件
     *
     * @param fid 文件id
     */
    public void switchFile(String fid) {
        // fid is not checked for empty or null before being placed in quotes.
        evaluateJs("this.board.switchFile(\'" + fid + "\')", null);
    }

    /**
     * 切换文件并跳转到指定白板
     *
     * @param fid     文件id
     * @param boardId 白板id
     * @param smart   切换参数
     */
    public void switchFile(String fid, String boardId, int smart) {
        // smart is sent as a number, unlike the boolean smart of the board methods.
        evaluateJs("this.board.switchFile(\'" + fid + "\',\'" + boardId + "\'," + smart + ")", null);
    }

    /**
     * 获取当前正在进行的文件id
     *
     * @return 当前正在进行的文件id
     */
    public String getCurrentFile() {
        // Returns null when no string answer arrives in time.
        loadJs("var ret = this.board.getCurrentFile();  myandroid.onGetCurrentFile(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof  String){
            Log.i(TAG, "GetCurrentFile : " + result);
            return (String)result;
        } else {
            Log.i(TAG, "GetCurrentFile error");
            return null;
        }
    }

    /**
     * Builds a TEduBoardFileInfo from one file object: missing strings become "", missing counts
     * 0, a missing boardInfoList an empty list. A key present with the wrong type throws
     * JSONException to the caller.
     */
    private TEduBoardController.TEduBoardFileInfo getTEduBoardFileInfo(JSONObject json) throws JSONException {
        String fid = json.has("fid") ? json.getString("fid") : "";
        String title = json.has("title") ? json.getString("title") : "";
        String downloadURL = json.has("downloadURL") ? json.getString("downloadURL") : "";
        int pageCount = json.has("pageCount") ? json.getInt("pageCount") : 0;
        int currentPageIndex = json.has("currentPageIndex") ? json.getInt("currentPageIndex") : 0;
        List<TEduBoardController.TEduBoardInfo> boardInfoList = new ArrayList<>();
        JSONArray infoarray = json.has("boardInfoList") ? json.getJSONArray("boardInfoList") : null;
        if (infoarray != null) {
            for (int k = 0; k < infoarray.length(); k++) {
                JSONObject obj = infoarray.getJSONObject(k);
                String boardId = obj.has("boardId") ? obj.getString("boardId") : "";
                String backgroundUrl = obj.has("backgroundUrl") ? obj.getString("backgroundUrl") : "";
                String backgroundColor = obj.has("backgroundColor") ? obj.getString("backgroundColor") : "";
                // Each board's backgroundColor goes through parseWebColor, so a missing or
                // malformed colour becomes white.
                boardInfoList.add(new TEduBoardController.TEduBoardInfo(boardId, backgroundUrl,
                        parseWebColor(backgroundColor)));
            }
        }

        TEduBoardController.TEduBoardFileInfo info = new TEduBoardController.TEduBoardFileInfo(fid, title, downloadURL, pageCount,
                currentPageIndex, boardInfoList);

        return info;
    }

    /**
     * 获取文件信息
     * @param fid           文件ID
     * @return 文件信息
     */
    public TEduBoardController.TEduBoardFileInfo getFileInfo(String fid) {

        // The page stringifies the file object so it crosses the bridge as one string; returns
        // null when no answer arrives or the JSON cannot be parsed.
        String str = "";
        str = "var file = this.board.getFileInfo('" + fid + "');";
        str += "var ret = JSON.stringify(file);";
        str += "myandroid.onGetFileInfo(ret);";

        loadJs(str);
        waitResult();
        Object result = getResult();
        TEduBoardController.TEduBoardFileInfo info = null;

        if(result != null && result instanceof  String){
            Log.i(TAG, "getFileInfo : " + result);
            try {
                info = getTEduBoardFileInfo(new JSONObject((String)result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "getFileInfo error");
        }

        return info;
    }

    /**
     * 获取所有文件列表
     *
     * @return  文件列表
     */
    public List<TEduBoardController.TEduBoardFileInfo> getFileInfoList() {
        // Calls the page's global getFileInfoList, waits the longer DEFAULT_WAIT_LONG and expects
        // a String[] answer. Each element is JSON text of an array of file objects, and all of
        // them are merged into one list.
        loadJs("getFileInfoList();");
        waitResult(DEFAULT_WAIT_LONG);
        Object result = getResult();
        List<TEduBoardController.TEduBoardFileInfo> fileinfolist = null;
        String fileinfoarray[];
        if(result != null && result instanceof String[]){
            fileinfoarray = (String[]) result;
        } else {
            // Returns null, not an empty list, when no array arrives in time.
            return fileinfolist;
        }

        // 合并
        fileinfolist = new ArrayList<>();
        for (int i = 0; i < fileinfoarray.length; i++) {
            String info = fileinfoarray[i];
            if (!TextUtils.isEmpty(info)) {
                try {
                    // A malformed element ends only its own loop: files parsed from it before the
                    // error stay in the list, the rest of it is skipped, and later elements are
                    // still read.
                    JSONArray array = new JSONArray(info);
                    for (int j = 0; j < array.length(); j++) {
                        TEduBoardController.TEduBoardFileInfo boardFileInfo = getTEduBoardFileInfo(array.getJSONObject(j));
                        Log.i(TAG, "GetFileInfoList " + boardFileInfo.toString());
                        fileinfolist.add(boardFileInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileinfolist;
    }

    /**
     * 获取某个文件的白板列表
     *
     * @param fid 文件id
     * @return 白板id列表
     */
    public List<String> getFileBoardList(String fid) {
        // Returns null for an empty fid or when no String[] answer arrives in time.
        if(!TextUtils.isEmpty(fid)) {
            loadJs("var ret = this.board.getFileBoardList('" + fid + "');  myandroid.onGetBoardByFile(ret)");
            waitResult();
            Object result = getResult();
            if(result != null && result instanceof String[]){
                return Arrays.asList((String[])result);
            }
        } else {
            Log.e(TAG, "getFileBoardList parameter error");
        }

        return null;
    }

    /**
     * 清空文件上的涂鸦
     *
     * @param fid 涂鸦所在文件ID
     */
    public void clearFileDraws(final String fid) {
        // Calls the page's global clearFileDraws, not this.board; an empty fid does nothing, not
        // even a log.
        if(!TextUtils.isEmpty(fid)){
            evaluateJs("clearFileDraws(\'" + fid + "\')", null);
        }
    }

    /**
     * 添加已转码完成的文件
     *
     * @param title             文件标题（显示标题）
     * @param thumbnailPath     文件分辨率
     * @param resultpath        文件转码结果地址
     * @param pageCount        文件total页数
     * @return 文件id，失败时为空字符串
     */
    public String addTranscodeFile(String title, String thumbnailPath,
                                 String resultpath, int pageCount) {

        // Refuses empty strings and negative page counts by returning "", so 0 pages is accepted.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(thumbnailPath) || TextUtils.isEmpty(resultpath)
                || pageCount < 0){
                Log.e(TAG, "addTranscodeFile parameter error");
                return "";
        }

        String str = "";
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("title", title);
            // Fields are renamed for the page: thumbnailPath goes out as resolution, resultpath as
            // url and pageCount as pages.
            dataObj.put("resolution", thumbnailPath);
            dataObj.put("url", resultpath);
            dataObj.put("pages", pageCount);

            str = dataObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(str)) {
            loadJs("var ret = this.board.addTranscodeFile(" + str + ");  myandroid.onAddTranscodeFile(ret)");
            waitResult();
            Object result = getResult();
            if(result != null && result instanceof  String){
                Log.i(TAG, "addTranscodeFile : " + result);
                return (String)result;
            } else {
                Log.e(TAG, "addTranscodeFile error");
            }
        }

        return "";
    }

    /** 添加图片图元
     * @param fileUrl 图片URL地址
     */
    public void addImageElement(String fileUrl) {
        // Local files and assets are encoded on mWorkThread and added later on the main looper;
        // any other text goes to this.board.addImageElement as a quoted URL at once.
        if(!TextUtils.isEmpty(fileUrl)){
            File file = new File(fileUrl);
            if (fileUrl.startsWith(ASSETS_PATH_HEAD) || (file.exists() && file.isFile())) {
                Base64WorkRunnable runnable = new Base64WorkRunnable(this, fileUrl, 0, Base64WorkRunnable.ACTION_ADD_IMG_ELEMENT, null);
                mWorkHandler.post(runnable);
            } else {
                String cmd = BOARD_OBJ + "addImageElement" + "(\'" + fileUrl + "\')";
                evaluateJs(cmd, null);
            }
        } else{
            LogBridge.logWarn(TAG, "TEduBoardController: addImageElement parameter error");
        }
    }

    /**
     * 获取同步时间
     *
     * @return 同步时间
     */
    public long getSyncTime() {
        // String(ret) makes the time cross the bridge as text; Long.valueOf parses it, and a
        // missing or non-numeric answer gives 0.
        loadJs("var ret = this.board.getSyncTime();  myandroid.onGetSyncTime(String(ret))");
        waitResult();
        Object result = getResult();
        long ret = 0;
        if(result != null && result instanceof  String){
            String s = (String)result;
            try {
                ret = Long.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 同步远端的时间系统
     *
     * @param uid        远端用户uid
     * @param curTime    远端的系统时间
     */
    public void syncRemoteTime(String uid, long curTime) {
        // uid goes in single quotes and curTime as a number; the callback only logs the script's
        // return value.
        evaluateJs("this.board.syncRemoteTime(\'" + uid + "\'," + curTime + ")", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                Log.i(TAG, "onReceiveValue o" + value);

            }
        });
    }

    /**
     * 收到白板尺寸有变更，通知白板把当前内容的尺寸变动适配一下
     */
    public void resize() {
        // Call after the view's size changes so the page refits its current content.
        evaluateJs("this.board.resize()", null);
    }

    /**
     * 获取文档缩略图列表
     *
     * @param fid 文件id
     * @return 文档缩略图列表
     */
    public List<String> getThumbnailImages(String fid) {
        // Returns null for an empty fid or when no String[] answer arrives in time.
        if(!TextUtils.isEmpty(fid)){
            loadJs("var ret = this.board.getThumbnailImages('" + fid + "');  myandroid.onGetThumbnailImages(ret)");
            waitResult();
            Object result = getResult();
            if(result != null && result instanceof String[]){
                return Arrays.asList((String[])result);
            }
        } else{
            LogBridge.logWarn(TAG, "getThumbnailImages parameter error");
        }

        return null;
    }

    /**
     * 设置自定义鼠标图标
     *
     * @param type 自定义鼠标样式
     * @param info 图标url及偏移
     * @see TEduBoardController.TEduBoardCursorIcon
     */
    public void setCursorIcon(int type, TEduBoardController.TEduBoardCursorIcon info) {
        // A null info is refused with a warning; type goes as the first argument and the icon
        // fields as one JSON object.
        if (info != null) {
            String str = "";
            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("cursor", info.cursor);
                dataObj.put("url", info.url);
                dataObj.put("offsetX", info.offsetX);
                dataObj.put("offsetY", info.offsetY);
                str = dataObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(str)) {
                evaluateJs("this.board.setCursorIcon(" + type + "," + str + ")", null);
            }
        } else {
            LogBridge.logWarn(TAG, "setCursorIcon parameter error");
        }
    }

    /**
     * 设置可操作白板的用户列表
     *
     * @param userList 用户id列表
     */
    public void setAccessibleUsers(List<String> userList) {
        // JSONArray turns the ids into a quoted array literal such as ["u1","u2"]; an empty list
        // sends [] and a null list is only logged.
        String str = "";
        if (userList != null) {
            JSONArray array = new JSONArray(userList);
            str = array.toString();
            if (!TextUtils.isEmpty(str)) {
                evaluateJs("this.board.setAccessibleUsers(" + str + ")", null);
            }
        } else {
            LogBridge.logWarn(TAG, "setAccessibleUsers error");
        }
    }

    /**
     * fileUrl goes in single quotes; unlike addBoard, a missing or late answer returns "" rather
     * than null.
     */
    public String addVideoFile(String fileUrl) {
        loadJs("var ret = this.board.addVideoFile('" + fileUrl + "');  myandroid.onAddVideoFile(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof  String){
            LogBridge.logDebug(TAG, "addVideoFile : " + result);
            return (String)result;
        } else {
            LogBridge.logWarn(TAG, "addVideoFile error");
            return "";
        }
    }

    public void showVideoControl(boolean show) {
        evaluateJs("this.board.showVideoControl(" + show + ")", null);
    }

    public void playVideo() {
        evaluateJs("this.board.playVideo()", null);
    }

    public void pauseVideo() {
        evaluateJs("this.board.pauseVideo()", null);
    }

    /**
     * The float is concatenated as Java prints it, so 12.5f sends seekVideo(12.5).
     */
    public void seekVideo(float second) {
        evaluateJs("this.board.seekVideo(" + second + ")", null);
    }

    public void setSyncVideoStatusEnable(boolean enable) {
        evaluateJs("this.board.setSyncVideoStatusEnable(" + enable + ")", null);
    }

    public void startSyncVideoStatus(String controlUrl) {
        evaluateJs("this.board.startSyncVideoStatus('" + controlUrl + "')", null);
    }

    public void stopSyncVideoStatus() {
        evaluateJs("this.board.stopSyncVideoStatus()", null);
    }

    /**
     * Same pattern as addVideoFile: the file id on success, "" when no string answer arrives in
     * time.
     */
    public String addH5File(String fileUrl) {
        loadJs("var ret = this.board.addH5File('" + fileUrl + "');  myandroid.onAddH5File(ret)");
        waitResult();
        Object result = getResult();
        if(result != null && result instanceof  String){
            LogBridge.logDebug(TAG, "addH5File : " + result);
            return (String)result;
        } else {
            LogBridge.logWarn(TAG, "addH5File error");
            return "";
        }
    }

    ////////////////TIMSDK数据回调//////////////////////////
    @Override
    public void onRecieveMessage(String sender, String groupId, String content) {
        // Messages for other groups are ignored: the group id must equal the room id as text, so
        // room 1234 accepts only group "1234". Line breaks are stripped and the record goes to
        // addSyncData, which drops it if the page has not finished loading.
        if (!TextUtils.isEmpty(groupId) && groupId.equals(String.valueOf(mRoomId))) {
            content = content.replaceAll("(\r\n|\r|\n|\n\r)", "");//过滤回车符
            if (!TextUtils.isEmpty(content)) {
                addSyncData(content);
            }
        }
    }

    @Override
    public void onSendMessageFailed(int code, String errMsg) {
        // A failed IM send reaches listeners as warning 2, with the code and message joined by a
        // colon.
        notifyCallback_onTEBWarning(2, code + ":" + errMsg);
    }
    ////////////////////////////////////////////////////

    ////////////////////////////////JS事件处理/////////////////////////////////////////////////
    public void onJSEvent_real_time_data(String data) {
        // Runs on the main looper via on_real_time_data. With timSync and a non-null mIM, the data
        // goes out as bytes in the platform default charset, UTF-8 on Android, keyed by the room
        // id text. Otherwise the app gets it through onTEBSyncData and must deliver it to the
        // other clients, which pass it to addSyncData.
        if (mInitPara.timSync && mIM != null) {
            String key = String.valueOf(mRoomId);
            mIM.sendWhiteboardMessage(key, data.getBytes());
        } else {
            notifyCallback_onTEBSyncData(data);
        }
    }

    //////////////////////////////  回调事件通知//////////////////////////////////////
    private void notifyCallback_onTEBError(int errorCode, String errorMsg) {
        // Every notifier iterates over a copy of callbacks, so a listener that adds or removes
        // callbacks during the event does not disturb the loop; entries whose listener was
        // collected are skipped but stay in the list.
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            LogBridge.logDebug(TAG, "notifyCallback_onTEBError " + errorCode + "|" + cb);
            if (cb != null) {
                cb.onTEBError(errorCode, errorMsg);
            }
        }
    }

    private void notifyCallback_onTEBWarning(int warningCode, String warningMsg) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBWarning(warningCode, warningMsg);
            }
        }
    }

    private void notifyCallback_onTEBInit() {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            LogBridge.logDebug(TAG, "notifyCallback_onTEBInit " + cb);
            if (cb != null) {
                cb.onTEBInit();
            }
        }
    }

    private void notifyCallback_onTEBHistroyDataSyncCompleted() {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBHistroyDataSyncCompleted();
            }
        }
    }

    private void notifyCallback_onTEBSyncData(String data) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBSyncData(data);
            }
        }
    }

    private void notifyCallback_onTEBUndoStatusChanged(boolean canUndo) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBUndoStatusChanged(canUndo);
            }
        }
    }

    private void notifyCallback_onTEBRedoStatusChanged(boolean canRedo) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBRedoStatusChanged(canRedo);
            }
        }
    }

    private void notifyCallback_onTEBImageStatusChanged(String boardId, String fileUrl,
                                                        int status) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBImageStatusChanged(boardId, fileUrl, status);
            }
        }
    }

    private void notifyCallback_onTEBSetBackgroundImage(String fileUrl, String userData) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        // An empty userData is replaced by fileUrl before dispatch, so listeners get the URL when
        // the page sends no userData.
        if(userData.length() == 0){
            userData = fileUrl;
        }
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBSetBackgroundImage(userData);
            }
        }
    }

    private void notifyCallback_onTEBAddImageElement(String fileUrl, String userData) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        // Same substitution as for background images: an empty userData is reported as fileUrl.
        if(userData.length() == 0){
            userData = fileUrl;
        }
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBAddImageElement(userData);
            }
        }
    }

    private void notifyCallback_onTEBBackgroundH5StatusChanged(String boardId, String fileUrl,
                                                               int status) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBBackgroundH5StatusChanged(boardId, fileUrl, status);
            }
        }
    }

    private void notifyCallback_onTEBAddBoard(List<String> boardList, String curFid) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBAddBoard(boardList, curFid);
            }
        }
    }

    private void notifyCallback_onTEBDeleteBoard(List<String> boardList, String curFid) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBDeleteBoard(boardList, curFid);
            }
        }
    }

    private void notifyCallback_onTEBGotoBoard(String boardId, String curFid) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBGotoBoard(boardId, curFid);
            }
        }
    }

    private void notifyCallback_onTEBAddTranscodeFile(String curFid) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBAddTranscodeFile(curFid);
            }
        }
    }

    private void notifyCallback_onTEBDeleteFile(String curFid) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBDeleteFile(curFid);
            }
        }
    }

    private void notifyCallback_onTEBSwitchFile(String curFid) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBSwitchFile(curFid);
            }
        }
    }

    private void notifyCallback_onTEBFileUploadProgress(String filePath, int current, int total,
                                                        int speed, float progress) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBFileUploadProgress(filePath, current, total, speed, progress);
            }
        }
    }

    private void notifyCallback_onTEBFileUploadStatus(String fidOrFileUrl, int status, int code,
                                                      String message) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBFileUploadStatus(fidOrFileUrl, status, code, message);
            }
        }
    }

    /**
     * Parses the page's JSON into a TEduBoardTranscodeFileResult, with code and message passed
     * separately and userData passed as the file path. Example:
     * {"status":"PROCESSING","progress":40,"userData":"/sdcard/a.pptx"} gives status 5 and
     * progress 40 for path /sdcard/a.pptx. A parse error keeps whatever was filled so far, and
     * listeners are still called.
     */
    private void notifyCallback_onTEBTransCodeProgress(String data) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        TEduBoardController.TEduBoardTranscodeFileResult m = new TEduBoardController.TEduBoardTranscodeFileResult();
        String errcode = "";
        String message = "";
        String filepath = "";
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("code")) {
                errcode = json.getString("code");
            }
            if (json.has("message")) {
                message = json.getString("message");
            }
            if(json.has("status")) {
                String status = json.getString("status");
                // Status text not in transfile_code maps to 0.
                int code = transfile_code.containsKey(status) ? transfile_code.get(status) : 0;
                m.status = code;
            }
            if (json.has("taskId")) {
                m.taskid = json.getString("taskId");
            }
            if (json.has("pages")) {
                m.pages = json.getInt("pages");
            }
            if (json.has("progress")) {
                m.progress = json.getInt("progress");
            }
            if (json.has("resolution")) {
                m.resolution = json.getString("resolution");
            }
            if (json.has("resultUrl")) {
                m.url = json.getString("resultUrl");
            }
            if (json.has("thumbnailResolution")) {
                m.thumbnailResolution = json.getString("thumbnailResolution");
            }
            if (json.has("thumbnailUrl")) {
                m.thumbnailUrl = json.getString("thumbnailUrl");
            }
            if (json.has("title")) {
                m.title = json.getString("title");
            }
            if (json.has("userData")) {
                filepath = json.getString("userData");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBFileTranscodeProgress(filepath, errcode, message, m);
            }
        }
    }

    private void notifyCallback_onTEBGotoStep(int curPage, int totalPage) {
        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBGotoStep(curPage, totalPage);
            }
        }
    }

    private void notifyCallback_onTEBVideoStatusChanged(String data) {
        // Missing fields or unparseable text leave fileId "", status 0 and both times 0; progress
        // and duration arrive as doubles and are narrowed to float.
        String fileId = "";
        int status = 0;
        float duration = 0.0f;
        float progress = 0.0f;

        try {
            JSONObject json = new JSONObject(data);
            fileId = json.has("fileId") ? json.getString("fileId") : "";
            status = json.has("status") ? json.getInt("status") : 0;
            progress = json.has("progress") ? (float)json.getDouble("progress") : 0;
            duration = json.has("duration") ? (float)json.getDouble("duration") : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBVideoStatusChanged(fileId, status, progress, duration);
            }
        }
    }

    private void notifyCallback_onTEBH5FileStatusChanged(String data) {
        String fileId = "";
        // Status defaults to 1, not 0, when the key is missing or the text cannot be parsed.
        int status = 1;
        try {
            JSONObject json = new JSONObject(data);
            fileId = json.has("fileId") ? json.getString("fileId") : "";
            status = json.has("status") ? json.getInt("status") : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogBridge.logInfo(TAG, "notifyCallback_onTEBH5FileStatusChanged: "+fileId+"|"+status);

        ArrayList<WeakReference<TEduBoardController.TEduBoardCallback>> clone = new ArrayList<>(callbacks);
        for (WeakReference<TEduBoardController.TEduBoardCallback> next : clone) {
            TEduBoardController.TEduBoardCallback cb = next.get();
            if (cb != null) {
                cb.onTEBH5FileStatusChanged(fileId, status);
            }
        }
    }

    ////////////////////////JS基础能力函数接口////////////////////////////////////////////////

    private void loadJs(final String script) {
        // Starts a query script without waiting; the caller follows with waitResult and getResult.
        // loadUrl returns nothing, so the answer can only come back through a myandroid callback.
        if (mWebView == null) {
            Log.i(TAG, "loadJs error: " + script);
            return;
        }

        // The javascript: scheme makes loadUrl run the text as script in the current page instead
        // of navigating away.
        String str = "javascript:" + script;
        LogBridge.logDebug(TAG, "loadJs : " + str);
        // every loadJs is a query: drop an answer that came too late for the one before
        synchronized (mSemaphore) {
            mJsResult = null;
        }
        mWebView.loadUrl(str);
    }

    /**
     * Runs a script without waiting on the Java side. On API 19 and above evaluateJavascript
     * passes the script's value to callback, which may be null; on older systems the script goes
     * through loadUrl and callback is never called.
     */
    private void evaluateJs(final String script, ValueCallback callback) {
        if (mWebView == null) {
            Log.i(TAG, "loadJs error: " + script);
            return;
        }

        String str = "javascript:" + script;
        LogBridge.logDebug(TAG, "evaluateJs : " + str);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(str, callback);
        } else {
            LogBridge.logDebug(TAG, "android sdk is too old, use loadurl");
            mWebView.loadUrl(str);
        }
    }

    /**
     * Blocks the calling thread on mSemaphore until notifyResult calls notify or msWait
     * milliseconds pass; an interrupt ends the wait early and is only printed. An answer that
     * arrives before the wait starts stays in mJsResult, so getResult still finds it after the
     * timeout. Any wait over DEFAULT_WAIT_MILLI is logged, including getFileInfoList waits between
     * 1000 and 1500 ms.
     */
    private void waitResult(int msWait) {
        long startTime = System.currentTimeMillis();
        synchronized (mSemaphore) {
            try {
                mSemaphore.wait(msWait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        long endTime = System.currentTimeMillis();
        long msWatched = endTime - startTime;
        if (msWatched > DEFAULT_WAIT_MILLI) {
            Log.e(TAG, " wait too long");
        }
    }

    private void waitResult() {
        waitResult(DEFAULT_WAIT_MILLI);
    }

    /**
     * Takes the answer and clears it under the lock, so each answer is read once and a later
     * getter cannot see it.
     */
    private Object getResult() {
        synchronized (mSemaphore) {
            Object temp = mJsResult;
            mJsResult = null;
            return temp;
        }
    }

    /**
     * Called on the thread the WebView uses for bridge calls; stores the answer and wakes one
     * thread waiting on mSemaphore, matching a getter that waits for exactly one answer.
     */
    private void notifyResult(Object result) {
        synchronized (mSemaphore) {
            mJsResult = result;
            try {
                mSemaphore.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
