/*
 * Runs the board SDK in the order an app needs. onCreate builds a TEduBoardControllerImpl,
 * registers mCallback, calls init with the auth and init parameters, and then makes the board's
 * render view the activity's content. onDestroy calls uninit before the activity is torn down.
 * mCallback only writes each board event and its arguments to the log under TAG, so a run shows
 * what the board reported. The controller and the callback are fields, so both stay reachable for
 * as long as the activity does.
 */
package com.tencent.teduboard.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.teduboard.TEduBoardController;
import com.tencent.teduboard.TEduBoardControllerImpl;

import java.util.List;

/**
 * The SDK as an app uses it: create the controller, listen, init, show the board view, uninit.
 */
public class ExampleActivity extends Activity {

    /**
     * Tag for every line this activity logs, so a single log filter shows the whole run.
     */
    private static final String TAG = "BoardExample";

    /**
     * Created in onCreate and released in onDestroy; no other method sets it.
     */
    private TEduBoardControllerImpl mBoard;

    // The controller holds callbacks weakly: the activity keeps this one.
    private final TEduBoardController.TEduBoardCallback mCallback = new TEduBoardController.TEduBoardCallback() {
        // Each override only logs; none of them acts on the board, so app logic can replace them
        // one at a time.
        @Override public void onTEBError(int code, String msg) { Log.i(TAG, "onTEBError " + code + " " + msg); }
        @Override public void onTEBWarning(int code, String msg) { Log.i(TAG, "onTEBWarning " + code + " " + msg); }
        @Override public void onTEBInit() { Log.i(TAG, "onTEBInit"); }
        @Override public void onTEBHistroyDataSyncCompleted() { Log.i(TAG, "onTEBHistroyDataSyncCompleted"); }
        @Override public void onTEBSyncData(String data) { Log.i(TAG, "onTEBSyncData " + data); }
        @Override public void onTEBUndoStatusChanged(boolean canUndo) { Log.i(TAG, "onTEBUndoStatusChanged " + canUndo); }
        @Override public void onTEBRedoStatusChanged(boolean canRedo) { Log.i(TAG, "onTEBRedoStatusChanged " + canRedo); }
        @Override public void onTEBImageStatusChanged(String boardId, String url, int status) { Log.i(TAG, "onTEBImageStatusChanged " + boardId + " " + url + " " + status); }
        @Override public void onTEBSetBackgroundImage(String url) { Log.i(TAG, "onTEBSetBackgroundImage " + url); }
        @Override public void onTEBAddImageElement(String url) { Log.i(TAG, "onTEBAddImageElement " + url); }
        @Override public void onTEBBackgroundH5StatusChanged(String boardId, String url, int status) { Log.i(TAG, "onTEBBackgroundH5StatusChanged " + boardId + " " + url + " " + status); }
        @Override public void onTEBAddBoard(List<String> boardList, String fileId) { Log.i(TAG, "onTEBAddBoard " + boardList + " " + fileId); }
        @Override public void onTEBDeleteBoard(List<String> boardList, String fileId) { Log.i(TAG, "onTEBDeleteBoard " + boardList + " " + fileId); }
        @Override public void onTEBGotoBoard(String boardId, String fileId) { Log.i(TAG, "onTEBGotoBoard " + boardId + " " + fileId); }
        @Override public void onTEBAddTranscodeFile(String fileId) { Log.i(TAG, "onTEBAddTranscodeFile " + fileId); }
        @Override public void onTEBDeleteFile(String fileId) { Log.i(TAG, "onTEBDeleteFile " + fileId); }
        @Override public void onTEBSwitchFile(String fileId) { Log.i(TAG, "onTEBSwitchFile " + fileId); }
        // Only the path and percent are logged; the byte counts and upload speed are dropped.
        @Override public void onTEBFileUploadProgress(String path, int currentBytes, int totalBytes, int uploadSpeed, float percent) { Log.i(TAG, "onTEBFileUploadProgress " + path + " " + percent); }
        @Override public void onTEBFileUploadStatus(String path, int status, int code, String statusMsg) { Log.i(TAG, "onTEBFileUploadStatus " + path + " " + status + " " + code + " " + statusMsg); }
        // Only status and progress are read from result, and the two error strings are not logged.
        @Override public void onTEBFileTranscodeProgress(String path, String errorCode, String errorMsg, TEduBoardController.TEduBoardTranscodeFileResult result) { Log.i(TAG, "onTEBFileTranscodeProgress " + path + " " + result.status + " " + result.progress); }
        @Override public void onTEBGotoStep(int currentStep, int totalStep) { Log.i(TAG, "onTEBGotoStep " + currentStep + "/" + totalStep); }
        @Override public void onTEBVideoStatusChanged(String fileId, int status, float progress, float duration) { Log.i(TAG, "onTEBVideoStatusChanged " + fileId + " " + status + " " + progress + "/" + duration); }
        @Override public void onTEBH5FileStatusChanged(String fileId, int status) { Log.i(TAG, "onTEBH5FileStatusChanged " + fileId + " " + status); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getVersion is static, so it is logged before any controller exists.
        Log.i(TAG, "board SDK " + TEduBoardControllerImpl.getVersion());

        mBoard = new TEduBoardControllerImpl(this);
        // The callback is added before init, so the listener is already in place for whatever init
        // reports.
        mBoard.addCallback(mCallback);

        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        // The init parameters keep their defaults except timSync, which the field's own note ties
        // to syncing board data over the IM channel.
        initParam.timSync = true;
        // The auth parameter takes sdkAppId, userId and userSig in that order.
        mBoard.init(new TEduBoardController.TEduBoardAuthParam(1400000001, "example_user", "example_user_sig"), 1001, initParam);

        // The controller supplies the view, so the activity has no layout of its own.
        setContentView(mBoard.getBoardRenderView());
        Log.i(TAG, "board view shown: " + mBoard.getBoardRenderView());
    }

    @Override
    protected void onDestroy() {
        // uninit runs before super.onDestroy, while the activity the controller was built with is
        // still alive.
        mBoard.uninit();
        Log.i(TAG, "board uninit");
        super.onDestroy();
    }
}
