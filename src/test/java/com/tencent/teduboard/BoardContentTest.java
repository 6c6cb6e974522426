/*
 * Tests the controller's content calls on a board that startLoaded has already loaded. Each
 * command is checked by the exact javascript it hands to the page. Each query is checked by the
 * value the page answers through a myandroid callback, set up beforehand with answerWhenAsked.
 * Local files are read on mWorkThread before their script is sent, so those cases run finishWork
 * first. Empty or invalid input must send nothing, and the tests show that by finding the previous
 * script still last.
 */
package com.tencent.teduboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.MimeTypeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Pages, images, files, video and H5 files. */
public class BoardContentTest extends BoardTestBase {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterward, so the files below do
     * not leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Lets the work thread encode the file, then the main thread send it. */
    private static void finishWork(TEduBoardControllerImpl board) {
        // The work thread is drained first; idling only the main looper would find no script
        // queued yet.
        shadowOf(board.mWorkThread.getLooper()).idle();
        idle();
    }

    @Test
    public void pagesAreAddedListedAndTurned() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        // The answer is set before the call, and addBoard returns the page's answer b2, not the id
        // it was given.
        answerWhenAsked(() -> page(board).onGetAddBoard("b2"));
        assertEquals("b2", board.addBoard("b1"));
        // Queries go out as a loaded javascript URL whose script hands its result to the myandroid
        // bridge.
        assertEquals("javascript:var ret = this.board.addBoard('b1'); myandroid.onGetAddBoard(ret)", loaded(board));
        answerWhenAsked(() -> page(board).onGetBoardList(new String[]{"b1", "b2"}));
        assertEquals(Arrays.asList("b1", "b2"), board.getBoardList());
        answerWhenAsked(() -> page(board).onGetCurrentBoard("b2"));
        assertEquals("b2", board.getCurrentBoard());

        assertEvaluates(board, () -> board.deleteBoard("b2"), "this.board.deleteBoard('b2')");
        // A null id drops the argument instead of sending null.
        assertEvaluates(board, () -> board.deleteBoard(null), "this.board.deleteBoard()");
        assertEvaluates(board, () -> board.prevBoard(true), "this.board.prevBoard(true)");
        assertEvaluates(board, () -> board.nextBoard(false), "this.board.nextBoard(false)");
        assertEvaluates(board, board::prevStep, "this.board.prevStep()");
        assertEvaluates(board, board::nextStep, "this.board.nextStep()");
        assertEvaluates(board, () -> board.gotoBoard("b1", false), "this.board.gotoBoard('b1',false)");
        assertEvaluates(board, board::reset, "this.board.reset()");
        assertEvaluates(board, () -> board.clear(true), "this.board.clear(true)");
        assertEvaluates(board, () -> board.clear(true, false), "this.board.clear(true,false)");
        assertEvaluates(board, board::undo, "this.board.undo()");
        assertEvaluates(board, board::redo, "this.board.redo()");
        assertEvaluates(board, board::resize, "this.board.resize()");
        // An empty id sends nothing, so the last evaluated script is still the resize from the
        // step before.
        board.gotoBoard("", true);
        assertEquals("javascript:this.board.resize()", evaluated(board));
    }

    @Test
    public void localImagesAreSentAsDataUrlsAndUrlsAsTheyAre() throws Exception {
        // Without this mapping the data URL could not carry image/png for the .png file.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File image = folder.newFile("pic.png");
        // The bytes 1, 2, 3 form the bits 000000 010000 001000 000011, which encode in base64 as
        // AQID.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        TEduBoardControllerImpl board = startLoaded(1, false);

        board.addImageElement(image.getPath());
        finishWork(board);
        // A local image is sent as an object holding a data URL, the file name, and the full path
        // as userData.
        assertEquals("javascript:this.board.addImageElement({data:'data:image/png;base64,AQID',name:'pic.png',userData:'"
            + image.getPath() + "'})", evaluated(board));

        board.setBackgroundImage(image.getPath(), 2);
        finishWork(board);
        // A local background goes to a page-level setBackgroundImage function rather than to
        // this.board.
        assertEquals("javascript:setBackgroundImage('data:image/png;base64,AQID','pic.png',2,'" + image.getPath() + "')",
            evaluated(board));

        // http URLs are passed through as quoted strings with no trip to the work thread.
        assertEvaluates(board, () -> board.addImageElement("https://x/a.png"), "this.board.addImageElement('https://x/a.png')");
        assertEvaluates(board, () -> board.setBackgroundImage("https://x/b.png", 1), "this.board.setBackgroundImage('https://x/b.png',1)");
        assertEvaluates(board, () -> board.setBackgroundH5("https://x/h5"), "this.board.setBackgroundH5('https://x/h5')");
        // The empty and null inputs send nothing, so setBackgroundH5 with the URL stays the last
        // script.
        board.addImageElement("");
        board.setBackgroundImage(null, 1);
        board.setBackgroundH5("");
        assertEquals("javascript:this.board.setBackgroundH5('https://x/h5')", evaluated(board));
    }

    @Test
    public void filesAreTranscodedAddedAndSwitched() throws Exception {
        File doc = folder.newFile("a.pdf");
        Files.write(doc.toPath(), new byte[]{1, 2, 3});
        TEduBoardControllerImpl board = startLoaded(1, false);

        // A null config is sent as the default TEduBoardTranscodeConfig, with its empty strings
        // and false.
        board.applyFileTranscode(doc.getPath(), null);
        finishWork(board);
        // No mapping is registered for pdf, so only the prefix and suffix around the MIME type are
        // pinned.
        assertTrue(evaluated(board), evaluated(board).startsWith("javascript:this.board.applyFileTranscode({\"data\":\"data:"));
        // The JSON encoder escapes "/" as "\/", so the expected path is escaped the same way.
        assertTrue(evaluated(board), evaluated(board).endsWith(";base64,AQID\",\"name\":\"a.pdf\",\"userData\":\""
            + doc.getPath().replace("/", "\\/") + "\"},{\"minResolution\":\"\",\"isStaticPPT\":false,\"thumbnailResolution\":\"\"})"));

        answerWhenAsked(() -> page(board).onAddTranscodeFile("f1"));
        assertEquals("f1", board.addTranscodeFile("doc", "960x540", "https://x/doc", 3));
        // The URL's slashes are escaped here as well, and the two spaces before myandroid are part
        // of the exact script.
        assertEquals("javascript:var ret = this.board.addTranscodeFile({\"title\":\"doc\",\"resolution\":\"960x540\","
            + "\"url\":\"https:\\/\\/x\\/doc\",\"pages\":3});  myandroid.onAddTranscodeFile(ret)", loaded(board));
        answerWhenAsked(() -> page(board).onGetCurrentFile("f1"));
        assertEquals("f1", board.getCurrentFile());
        answerWhenAsked(() -> page(board).onGetBoardByFile(new String[]{"f1-1"}));
        // Array answers come back as lists in the same order.
        assertEquals(Arrays.asList("f1-1"), board.getFileBoardList("f1"));
        answerWhenAsked(() -> page(board).onGetThumbnailImages(new String[]{"https://x/1.png"}));
        assertEquals(Arrays.asList("https://x/1.png"), board.getThumbnailImages("f1"));

        // The task id is wrapped in an object under taskId.
        assertEvaluates(board, () -> board.getFileTranscodeProgress("t1"), "this.board.getFileTranscodeProgress({taskId:'t1'})");
        assertEvaluates(board, () -> board.switchFile("f1"), "this.board.switchFile('f1')");
        assertEvaluates(board, () -> board.switchFile("f1", "f1-1", 0), "this.board.switchFile('f1','f1-1',0)");
        assertEvaluates(board, () -> board.deleteFile("f1"), "this.board.deleteFile('f1')");
        assertEvaluates(board, () -> board.clearFileDraws("f1"), "clearFileDraws('f1')");
    }

    @Test
    public void badFileInputIsRefused() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        // This valid call is the marker: after everything below is refused, it must still be the
        // last script.
        board.clearFileDraws("f0");
        // An empty title or a negative page count gives "" instead of a file id.
        assertEquals("", board.addTranscodeFile("", "960x540", "https://x/doc", 3));
        assertEquals("", board.addTranscodeFile("doc", "960x540", "https://x/doc", -1));
        assertNull(board.getFileBoardList(""));
        assertNull(board.getThumbnailImages(null));
        board.applyFileTranscode("", null);
        // A path that does not exist gives no script, even after the work thread has run.
        board.applyFileTranscode("/no/such/file.pdf", null);
        board.getFileTranscodeProgress("");
        board.clearFileDraws("");
        finishWork(board);
        assertEquals("javascript:clearFileDraws('f0')", evaluated(board));
        // The refused queries loaded no javascript URL, so the last load is still an https one.
        assertTrue(loaded(board).startsWith("https://"));
    }

    @Test
    public void fileInfosAreParsedFromThePagesJson() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        // The second board entry is empty, which exercises the defaults for every missing field.
        String info = "{\"fid\":\"f1\",\"title\":\"doc\",\"downloadURL\":\"https://x/doc\",\"pageCount\":2,\"currentPageIndex\":1,"
            + "\"boardInfoList\":[{\"boardId\":\"f1-1\",\"backgroundUrl\":\"https://x/1.png\",\"backgroundColor\":\"rgba(0,0,255,1)\"},{}]}";

        answerWhenAsked(() -> page(board).onGetFileInfo(info));
        TEduBoardController.TEduBoardFileInfo file = board.getFileInfo("f1");
        assertEquals(Arrays.asList("f1", "doc", "https://x/doc", 2, 1), Arrays.asList(file.fid, file.title, file.downloadURL,
            file.pageCount, file.currentPageIndex));
        assertEquals("f1-1", file.boardInfoList.get(0).boardId);
        assertEquals("https://x/1.png", file.boardInfoList.get(0).backgroundUrl);
        // Alpha 1 in the page's rgba is read as 255, so it prints back as 1.0.
        assertEquals("rgba(0,0,255,1.0)", file.boardInfoList.get(0).backgroundColor.toRGBA());
        // A missing boardId becomes "" and a missing color becomes opaque white.
        assertEquals("", file.boardInfoList.get(1).boardId);
        assertEquals("rgba(255,255,255,1.0)", file.boardInfoList.get(1).backgroundColor.toRGBA());

        // Each string is a JSON array of files; the empty string adds none, so the result is 2 + 0
        // + 1 = 3 files.
        answerWhenAsked(() -> page(board).onGetAllFileInfo(new String[]{"[" + info + ",{\"fid\":\"f2\"}]", "", "[{\"fid\":\"f3\"}]"}));
        List<TEduBoardController.TEduBoardFileInfo> files = board.getFileInfoList();
        // The list query calls a page-level getFileInfoList function.
        assertEquals("javascript:getFileInfoList();", loaded(board));
        assertEquals(3, files.size());
        assertEquals("f2", files.get(1).fid);
        // A file with only fid gets "" for its title.
        assertEquals("", files.get(1).title);
        assertEquals("f3", files.get(2).fid);

        // An answer that is not JSON makes getFileInfo return null.
        answerWhenAsked(() -> page(board).onGetFileInfo("not json"));
        assertNull(board.getFileInfo("f9"));
    }

    @Test
    public void videoAndH5FilesAreAddedAndControlled() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        answerWhenAsked(() -> page(board).onAddVideoFile("v1"));
        assertEquals("v1", board.addVideoFile("https://x/v.mp4"));
        // Video queries use the same call-then-bridge form as board queries, including the two
        // spaces.
        assertEquals("javascript:var ret = this.board.addVideoFile('https://x/v.mp4');  myandroid.onAddVideoFile(ret)", loaded(board));
        answerWhenAsked(() -> page(board).onAddH5File("h1"));
        assertEquals("h1", board.addH5File("https://x/h5"));

        assertEvaluates(board, () -> board.showVideoControl(true), "this.board.showVideoControl(true)");
        assertEvaluates(board, board::playVideo, "this.board.playVideo()");
        assertEvaluates(board, board::pauseVideo, "this.board.pauseVideo()");
        // The float is written with its decimal point, so 1.5f becomes 1.5.
        assertEvaluates(board, () -> board.seekVideo(1.5f), "this.board.seekVideo(1.5)");
        assertEvaluates(board, () -> board.setSyncVideoStatusEnable(true), "this.board.setSyncVideoStatusEnable(true)");
        assertEvaluates(board, () -> board.startSyncVideoStatus("https://x/c"), "this.board.startSyncVideoStatus('https://x/c')");
        assertEvaluates(board, board::stopSyncVideoStatus, "this.board.stopSyncVideoStatus()");
    }
}
