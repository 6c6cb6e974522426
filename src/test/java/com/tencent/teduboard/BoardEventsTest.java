/*
 * Checks that calls the page makes on its myandroid object, from a thread of its own, come out as
 * the app's TEduBoardCallback calls on the main looper, once each and in order, and stop after the
 * callback is removed. It also feeds JSON status strings for transcoding, video and H5 files and
 * checks the parsed fields, including what comes out for an unknown status or text that is not
 * JSON.
 */
package com.tencent.teduboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The page's events reach the app's callbacks on the main thread. */
public class BoardEventsTest extends BoardTestBase {

    @Test
    public void pageEventsReachEachCallbackOnceOnTheMainThread() throws Exception {
        TEduBoardControllerImpl board = startLoaded(1, false);
        board.addCallback(recorder);
        TEduBoardControllerImpl.JSCallback page = page(board);

        // The calls are made off the main thread, as a WebView makes them; idle() then runs what
        // was queued on the main looper, so the event list is complete before the assertion.
        onPageThread(() -> {
            page.on_init();
            page.on_can_undo(true);
            page.on_add_board(new String[]{"b1", "b2"}, "#DEFAULT");
            page.on_switch_board("b2", "#DEFAULT");
            // Of the three arguments only the second, the full URL, reaches
            // onTEBSetBackgroundImage, as the expected string shows.
            page.on_setbackgroundimage("a.png", "https://x/a.png", "");
            page.on_error(7, "bad");
        });
        idle();

        assertEquals("[onTEBInit[], onTEBUndoStatusChanged[true], onTEBAddBoard[[b1, b2], #DEFAULT],"
            + " onTEBGotoBoard[b2, #DEFAULT], onTEBSetBackgroundImage[https://x/a.png], onTEBError[7, bad]]",
            events.toString());
        assertFalse(callbackOffMainThread);

        // After removal the redo event must not be recorded, so the count stays at the six events
        // above.
        board.removeCallback(recorder);
        onPageThread(() -> page.on_can_redo(true));
        idle();
        assertEquals(6, events.size());
    }

    @Test
    public void statusJsonOfTranscodeVideoAndH5IsParsed() throws Exception {
        TEduBoardControllerImpl board = startLoaded(1, false);
        TEduBoardControllerImpl.JSCallback page = page(board);

        onPageThread(() -> page.on_transcode_progress("{\"status\":\"PROCESSING\",\"progress\":40,\"taskId\":\"t1\","
            + "\"pages\":3,\"title\":\"a.pptx\",\"userData\":\"/sdcard/a.pptx\",\"code\":\"\",\"message\":\"\"}"));
        idle();
        // lastArgs holds the arguments of the most recent callback: index 0 is the userData path
        // and index 3 the parsed result.
        TEduBoardController.TEduBoardTranscodeFileResult result = (TEduBoardController.TEduBoardTranscodeFileResult) lastArgs[3];
        assertEquals("/sdcard/a.pptx", lastArgs[0]);
        // The status string PROCESSING comes back as the number 5; an unrecognised status comes
        // back as 0 below.
        assertEquals(5, result.status);
        assertEquals(40, result.progress);
        assertEquals("t1", result.taskid);
        assertEquals(3, result.pages);

        onPageThread(() -> page.on_transcode_progress("{\"status\":\"UNKNOWN\"}"));
        idle();
        assertEquals(0, ((TEduBoardController.TEduBoardTranscodeFileResult) lastArgs[3]).status);

        onPageThread(() -> {
            page.on_video_status_changed("{\"fileId\":\"v1\",\"status\":3,\"progress\":1.5,\"duration\":60}");
            page.on_h5file_status_changed("{\"fileId\":\"h1\",\"status\":2}");
            // Text that is not JSON still yields a callback, with an empty file id and status 1,
            // the third expected string.
            page.on_h5file_status_changed("not json");
        });
        idle();
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList(
            "onTEBVideoStatusChanged[v1, 3, 1.5, 60.0]", "onTEBH5FileStatusChanged[h1, 2]", "onTEBH5FileStatusChanged[, 1]")));
    }
}
