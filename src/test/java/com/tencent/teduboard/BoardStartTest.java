/*
 * Checks a board's life cycle. Init loads the board page and, only after the page reports
 * finished, evaluates one initBoard script carrying the auth, room and default styles as JSON.
 * Init is refused without auth or with a negative room, and a load error is reported only for the
 * board page's own URL. Uninit destroys the board in the page and the view, stops the work thread,
 * and drops the callbacks and IM.
 */
package com.tencent.teduboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, shut down, version. */
public class BoardStartTest extends BoardTestBase {

    @Test
    public void initLoadsThePageAndInitialisesTheBoardOnceWhenItHasLoaded() throws Exception {
        TEduBoardControllerImpl board = start(1001, false);

        assertTrue(board.getBoardRenderView() instanceof com.tencent.smtt.sdk.WebView);
        assertTrue(loaded(board).startsWith("https://resources-tiw.qcloudtrtc.com/board/2.4.1/TEduBoard_Android.html?v="));
        assertTrue(page(board) != null);
        // Nothing is evaluated before the page has finished loading.
        assertNull(evaluated(board));

        pageFinished(board);
        String script = evaluated(board);
        assertTrue(script, script.startsWith("javascript:initBoard({") && script.endsWith("})"));
        // The JSON argument is cut out between "javascript:initBoard(" and the closing
        // parenthesis.
        JSONObject param = new JSONObject(script.substring("javascript:initBoard(".length(), script.length() - 1));
        assertEquals(1001, param.getInt("classId"));
        assertEquals(1400000001, param.getInt("sdkAppId"));
        assertEquals("teacher", param.getString("userId"));
        assertEquals("sig", param.getString("userSig"));
        assertEquals(TEduBoardControllerImpl.getVersion(), param.getString("nativeVersion"));
        assertEquals("16:9", param.getString("ratio"));
        assertEquals("rgba(255,0,0,1.0)", param.getString("brushColor"));
        assertEquals("rgba(255,255,255,1.0)", param.getString("globalBackgroundColor"));

        // A second finished report must not send initBoard again: the last script stays the
        // setter's.
        board.setBrushThin(5);
        pageFinished(board);
        assertEquals("javascript:this.board.setBrushThin(5)", evaluated(board));
    }

    @Test
    public void initIsRefusedWithoutAuthOrWithANegativeRoom() {
        TEduBoardControllerImpl board = new TEduBoardControllerImpl(RuntimeEnvironment.getApplication());
        // Neither call creates a render view, and uninit on a board that never started must not
        // throw.
        board.init(null, 1, null);
        board.init(new TEduBoardController.TEduBoardAuthParam(1, "u", "s"), -1, null);
        assertNull(board.getBoardRenderView());
        board.uninit();
    }

    @Test
    public void aLoadErrorOfTheBoardPageIsReportedAndOtherPagesAreNot() {
        TEduBoardControllerImpl board = start(1, false);
        WebView web = web(board);
        // Errors for other URLs the page loads, such as images, are ignored; only the board URL
        // gives error 3.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "https://other.example/x.png");
        assertTrue(events.isEmpty());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", board.mBoardUrl);
        assertEquals("[onTEBError[3, load board error]]", events.toString());
    }

    @Test
    public void uninitDestroysPageThreadCallbacksAndView() throws Exception {
        TEduBoardControllerImpl board = startLoaded(1, true);
        WebView web = web(board);

        board.uninit();

        assertEquals("javascript:this.board.destroy()", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(shadowOf(web).wasDestroyCalled());
        // join waits at most one second for the work thread to end before its state is checked.
        board.mWorkThread.join(1000);
        assertFalse(board.mWorkThread.isAlive());
        assertTrue(board.callbacks.isEmpty());
        assertNull(board.getBoardRenderView());
        assertNull(board.mIM);
    }

    @Test
    public void versionIsTheSdkVersion() {
        assertEquals("2.4.1.5", TEduBoardControllerImpl.getVersion());
    }
}
