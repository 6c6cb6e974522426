/*
 * Checks how board data travels between the page and other boards. Without timSync, the page's
 * data goes to the app through onTEBSyncData and the app's data is evaluated into the page. With
 * timSync, boards started with the same room id exchange it as IM group custom messages: inline
 * below 7000 characters and as a cached file from 7000 up. Group messages are delivered within the
 * process, so two boards in one test act as two clients. Failed sends surface as warnings, and no
 * IM instance makes init fail.
 */
package com.tencent.teduboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import app.im.ImFileCache;

import com.tencent.imsdk.TIMManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** Board data synced by the app, or over IM group messages. */
public class BoardSyncTest extends BoardTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void realTimeData(TEduBoardControllerImpl board, String data) throws InterruptedException {
        onPageThread(() -> page(board).on_real_time_data(data));
        idle();
    }

    private static String received(String data) {
        // Received data is evaluated as onRecvBoardMessage with the text quoted as a JSON string.
        return "javascript:onRecvBoardMessage(" + JSONObject.quote(data) + ")";
    }

    private static int cachedFiles(TEduBoardControllerImpl board) {
        // File.list gives null when the directory does not exist, which is counted as 0.
        String[] names = new File(board.mIM.fileCache.cacheDir).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void withoutTimSyncTheAppCarriesTheData() throws Exception {
        TEduBoardControllerImpl board = start(1, false);
        // Data added before the page has loaded is not evaluated.
        board.addSyncData("early");
        assertNull(evaluated(board));
        pageFinished(board);

        realTimeData(board, "{\"seq\":1}");
        assertEquals("[onTEBSyncData[{\"seq\":1}]]", events.toString());
        board.addSyncData("{\"seq\":2}");
        assertEquals(received("{\"seq\":2}"), evaluated(board));
        // Empty data is ignored, so the last script is still the one before.
        board.addSyncData("");
        assertEquals(received("{\"seq\":2}"), evaluated(board));
        board.syncRemoteTime("u2", 123);
        assertEquals("javascript:this.board.syncRemoteTime('u2',123)", evaluated(board));
    }

    @Test
    public void boardsInOneRoomExchangeDataOverImInlineOrAsAFile() throws Exception {
        TEduBoardControllerImpl sender = startLoaded(7, true);
        TEduBoardControllerImpl receiver = startLoaded(7, true);
        int files = cachedFiles(sender);

        // 6991 x's plus the 8 characters of {"d":""} make 6999, one below the file threshold.
        String small = "{\"d\":\"" + "x".repeat(6991) + "\"}";
        assertEquals(6999, small.length());
        realTimeData(sender, small);
        assertEquals(received(small), evaluated(receiver));
        // Inline sending writes no file to the sender's cache.
        assertEquals(files, cachedFiles(sender));

        String large = "{\"d\":\"" + "y".repeat(6992) + "\"}";
        assertEquals(7000, large.length());
        // At 7000 characters the data goes as a file: the cache gains one file, yet the receiver
        // sees the same script.
        realTimeData(sender, large);
        assertEquals(received(large), evaluated(receiver));
        assertEquals(files + 1, cachedFiles(sender));
        // With timSync the data goes over IM instead of onTEBSyncData, so neither board records a
        // callback.
        assertTrue(events.isEmpty());
    }

    @Test
    public void aFileNotInTheReceiversCacheIsDownloaded() throws Exception {
        TEduBoardControllerImpl sender = startLoaded(7, true);
        TEduBoardControllerImpl receiver = startLoaded(7, true);
        // The receiver's cache now points at an empty folder, so the file is not found there and
        // is downloaded into it; that is the one file counted below.
        receiver.mIM.fileCache.cacheDir = folder.getRoot().getPath() + "/";

        String large = "{\"d\":\"" + "z".repeat(8000) + "\"}";
        realTimeData(sender, large);
        assertEquals(received(large), evaluated(receiver));
        assertEquals(1, folder.getRoot().list().length);
    }

    @Test
    public void messagesOfAnotherRoomOrWithoutTheMarkerAreIgnored() throws Exception {
        TEduBoardControllerImpl sender = startLoaded(7, true);
        TEduBoardControllerImpl otherRoom = startLoaded(8, true);
        // otherRoom's last script is its initBoard, and it must stay that after the sender sends
        // in room 7.
        String init = evaluated(otherRoom);

        realTimeData(sender, "{\"seq\":1}");
        assertEquals(init, evaluated(otherRoom));

        TEduBoardControllerImpl sameRoom = startLoaded(7, true);
        init = evaluated(sameRoom);
        // A custom message sent straight to group 7 with the marker argument "OtherExt" must be
        // ignored by a board in that room.
        sender.mIM.sendGroupCustomMessage("7", "{\"seq\":2}".getBytes(), "OtherExt");
        idle();
        assertEquals(init, evaluated(sameRoom));
    }

    /** The page hands over data that goes as a file, and the file is gone before the upload. */
    private static void sendWhoseUploadFails(TEduBoardControllerImpl sender, String large) throws InterruptedException {
        onPageThread(() -> page(sender).on_real_time_data(large));
        // runOneTask runs only the first main-looper task, which leaves the file in the cache;
        // deleting it then makes the later upload fail.
        shadowOf(getMainLooper()).runOneTask();
        for (File file : new File(sender.mIM.fileCache.cacheDir).listFiles()) {
            assertTrue(file.delete());
        }
    }

    @Test
    public void aFailedSendIsAWarning() throws Exception {
        TEduBoardControllerImpl sender = startLoaded(7, true);
        String large = "{\"d\":\"" + "x".repeat(8000) + "\"}";
        sendWhoseUploadFails(sender, large);
        idle();
        // The failed upload gives one onTEBWarning with code 2, whose text starts with the IM
        // error code -1 and the IM message.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("onTEBWarning[2, -1:upload failed"));

        sendWhoseUploadFails(sender, large);
        // The board is uninitialised before the failure is delivered, so no second warning is
        // recorded.
        sender.uninit();
        idle();
        assertEquals(1, events.size());
    }

    /**
     * Robolectric shadow that makes TIMManager.getInstance() return null. The Config below
     * instruments com.tencent.imsdk so the shadow applies.
     */
    @Implements(TIMManager.class)
    public static class NoImSdk {
        @Implementation
        protected static TIMManager getInstance() {
            return null;
        }
    }

    @Test
    @Config(instrumentedPackages = "com.tencent.imsdk", shadows = NoImSdk.class)
    public void withoutTheImSdkInitReportsTimFailed() {
        start(7, true);
        idle();
        // With timSync on and no IM instance, init reports error 5.
        assertEquals("[onTEBError[5, TIM Failed]]", events.toString());
    }

    @Test
    public void theFileCacheSavesAndReadsFiles() {
        ImFileCache cache = new ImFileCache(RuntimeEnvironment.getApplication());
        // The cache directory sits under tencent/boardsdk, then the package name with dots turned
        // into slashes, then imcache.
        assertTrue(cache.cacheDir, cache.cacheDir.endsWith("/tencent/boardsdk/"
            + RuntimeEnvironment.getApplication().getPackageName().replace(".", "/") + "/imcache/"));
        byte[] data = "board data".getBytes();

        String path = cache.saveToFile(data);
        String name = new File(path).getName();
        // saveToFile returns the full path, and resolvePath turns the bare file name back into
        // that path.
        assertEquals(cache.resolvePath(name), path);
        assertTrue(cache.fileExists(name));
        assertArrayEquals(data, cache.readFile(name));

        // Empty data saves nothing and returns null; a missing or empty name reads as null.
        assertNull(cache.saveToFile(new byte[0]));
        assertFalse(cache.fileExists("missing"));
        assertNull(cache.readFile("missing"));
        assertNull(cache.readFile(""));
        assertTrue(new File(cache.cacheDir).isDirectory());
    }
}
