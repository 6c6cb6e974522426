/*
 * Shared Robolectric base for the board tests. start builds a board with the recording proxy added
 * before init and keeps it, so uninitBoards ends it after each test. The static helpers reach into
 * the WebView's shadow to read what was loaded or evaluated, fire onPageFinished, and fetch the
 * myandroid object the tests call as the page. Page calls run on their own thread, and idle()
 * drains the main looper, where callbacks are expected to arrive.
 */
package com.tencent.teduboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Joins boards as an app does and plays the board page's part: it reads what the controller
 * loaded or evaluated in the system WebView, reports the page finished, and answers through
 * the registered myandroid object.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardTestBase {

    /** "method[args]" of each callback, in order */
    protected final List<String> events = new ArrayList<>();
    /**
     * Set once any callback runs off the main looper and never reset, so one stray call fails the
     * check for the whole test.
     */
    protected boolean callbackOffMainThread;
    /**
     * Arguments of the most recent callback, for tests that inspect objects the event string can't
     * show.
     */
    protected Object[] lastArgs;

    /**
     * A dynamic proxy records every TEduBoardCallback method, so no implementation of each one is
     * needed. equals, hashCode and toString are answered by identity, so the proxy can be compared
     * and found in collections.
     */
    protected final TEduBoardController.TEduBoardCallback recorder = (TEduBoardController.TEduBoardCallback)
        Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TEduBoardController.TEduBoardCallback.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "recorder";
                    default:
                        callbackOffMainThread |= Looper.myLooper() != getMainLooper();
                        lastArgs = args;
                        // A method with no arguments gets args as null, shown as []. deepToString
                        // prints nested arrays such as the board ids.
                        events.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
                        return null;
                }
            });

    private final List<TEduBoardControllerImpl> boards = new ArrayList<>();

    protected TEduBoardControllerImpl start(int roomId, boolean timSync) {
        TEduBoardControllerImpl board = new TEduBoardControllerImpl(RuntimeEnvironment.getApplication());
        boards.add(board);
        // The recorder is added before init, so events raised during start, such as load or IM
        // errors, are recorded.
        board.addCallback(recorder);
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        initParam.timSync = timSync;
        board.init(new TEduBoardController.TEduBoardAuthParam(1400000001, "teacher", "sig"), roomId, initParam);
        return board;
    }

    /** A board whose page has loaded. */
    protected TEduBoardControllerImpl startLoaded(int roomId, boolean timSync) {
        TEduBoardControllerImpl board = start(roomId, timSync);
        pageFinished(board);
        return board;
    }

    @After
    public void uninitBoards() {
        for (TEduBoardControllerImpl board : boards) {
            board.uninit();
        }
    }

    protected static WebView web(TEduBoardControllerImpl board) {
        // The render view is a container whose first child is the WebView.
        return (WebView) ((ViewGroup) board.getBoardRenderView()).getChildAt(0);
    }

    protected static void pageFinished(TEduBoardControllerImpl board) {
        WebView web = web(board);
        // Calls the client's onPageFinished directly with the board's URL, since Robolectric loads
        // no page.
        shadowOf(web).getWebViewClient().onPageFinished(web, board.mBoardUrl);
    }

    /** The last script evaluated in the page. */
    protected static String evaluated(TEduBoardControllerImpl board) {
        return shadowOf(web(board)).getLastEvaluatedJavascript();
    }

    /** The last URL loaded into the page: the board page or a javascript: query. */
    protected static String loaded(TEduBoardControllerImpl board) {
        return shadowOf(web(board)).getLastLoadedUrl();
    }

    protected static TEduBoardControllerImpl.JSCallback page(TEduBoardControllerImpl board) {
        // The JSCallback the controller registered under the name myandroid, which the page would
        // call.
        return (TEduBoardControllerImpl.JSCallback) shadowOf(web(board)).getJavascriptInterface("myandroid");
    }

    /** Runs what the page does on a thread of its own, as the WebView calls myandroid. */
    protected static void onPageThread(Runnable pageAction) throws InterruptedException {
        Thread pageThread = new Thread(pageAction);
        pageThread.start();
        // join makes the page's call complete before the test goes on; what it queued on the main
        // looper still waits for idle().
        pageThread.join();
    }

    protected static void assertEvaluates(TEduBoardControllerImpl board, Runnable call, String script) {
        call.run();
        assertEquals("javascript:" + script, evaluated(board));
    }

    protected static void idle() {
        // Runs the main looper's due tasks, so queued callbacks reach the recorder.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs answer on the page's thread once this thread waits for the page's answer. */
    protected static void answerWhenAsked(Runnable answer) {
        // The answer must arrive while the getter blocks. The helper thread spins for up to three
        // seconds until the asking thread is in TIMED_WAITING, then answers regardless, so a
        // getter that never waits just gets a late answer.
        Thread asking = Thread.currentThread();
        Thread pageThread = new Thread(() -> {
            long deadline = System.currentTimeMillis() + 3000;
            while (asking.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < deadline) {
                Thread.yield();
            }
            answer.run();
        });
        // As a daemon, a thread still spinning never keeps the test JVM alive.
        pageThread.setDaemon(true);
        pageThread.start();
    }
}
