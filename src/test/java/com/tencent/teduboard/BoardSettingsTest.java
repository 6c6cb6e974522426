/*
 * Checks the settings side of the controller: each setter turns its argument into one this.board
 * script evaluated in the page, and null or out-of-range values evaluate nothing. Getters load a
 * javascript: query and block until the page answers through myandroid. Unanswered or malformed
 * answers fall back to defaults, and a colour written by a setter reads back as the same rgba
 * string.
 */
package com.tencent.teduboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/** Tool and style settings, and reading them back from the page. */
public class BoardSettingsTest extends BoardTestBase {

    @Test
    public void settersEvaluateTheBoardScripts() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        TEduBoardController.TEduBoardColor color = new TEduBoardController.TEduBoardColor(10, 20, 30, 255);
        assertEvaluates(board, () -> board.setDrawEnable(false), "this.board.setDrawEnable(false)");
        assertEvaluates(board, () -> board.setToolType(2), "this.board.setToolType(2)");
        // Colours are written as rgba with alpha scaled from 0..255 to 0..1, so alpha 255 gives
        // 1.0.
        assertEvaluates(board, () -> board.setBrushColor(color), "this.board.setBrushColor('rgba(10,20,30,1.0)')");
        assertEvaluates(board, () -> board.setBrushThin(5), "this.board.setBrushThin(5)");
        assertEvaluates(board, () -> board.setTextColor(color), "this.board.setTextColor('rgba(10,20,30,1.0)')");
        assertEvaluates(board, () -> board.setTextSize(20), "this.board.setTextSize(20)");
        assertEvaluates(board, () -> board.setTextStyle(1), "this.board.setTextStyle(1)");
        assertEvaluates(board, () -> board.setGlobalBackgroundColor(color), "this.board.setGlobalBackgroundColor('rgba(10,20,30,1.0)')");
        assertEvaluates(board, () -> board.setBackgroundColor(color), "this.board.setBackgroundColor('rgba(10,20,30,1.0)')");
        assertEvaluates(board, () -> board.setOvalDrawMode(2), "this.board.setOvalDrawMode(2)");
        TEduBoardController.TEduBoardLineStyle style = new TEduBoardController.TEduBoardLineStyle();
        style.endArrowType = 2;
        // Only endArrowType was set, so lineType and startArrowType show the value 1 that a new
        // TEduBoardLineStyle holds.
        assertEvaluates(board, () -> board.setLineStyle(style), "this.board.setLineStyle({\"lineType\":1,\"startArrowType\":1,\"endArrowType\":2})");
        TEduBoardController.TEduBoardCursorIcon icon = new TEduBoardController.TEduBoardCursorIcon();
        icon.cursor = "pointer";
        icon.url = "https://x/c.png";
        // The JSON keeps the escaped slashes of the URL and zero offsets for the fields left
        // unset.
        assertEvaluates(board, () -> board.setCursorIcon(1, icon), "this.board.setCursorIcon(1,{\"cursor\":\"pointer\",\"url\":\"https:\\/\\/x\\/c.png\",\"offsetX\":0,\"offsetY\":0})");
        assertEvaluates(board, () -> board.setAccessibleUsers(Arrays.asList("u1", "u2")), "this.board.setAccessibleUsers([\"u1\",\"u2\"])");
        assertEvaluates(board, () -> board.setBoardRatio("4:3"), "this.board.setBoardRatio('4:3')");
        assertEvaluates(board, () -> board.setBoardScale(150), "this.board.setBoardScale(150)");
        assertEvaluates(board, () -> board.setBoardContentFitMode(1), "this.board.setBoardContentFitMode(1)");
        assertEvaluates(board, () -> board.setDataSyncEnable(false), "this.board.setDataSyncEnable(false)");
    }

    @Test
    public void badValuesAreRefused() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        // The one valid call sets the last evaluated script. Every refused call after it (null
        // colours, tool type -1, thin 0, size 0, style -1, empty ratio, null icon or users) must
        // leave that script in place, which the final assertion checks.
        board.setBrushThin(3);
        board.setBrushColor(null);
        board.setTextColor(null);
        board.setGlobalBackgroundColor(null);
        board.setBackgroundColor(null);
        board.setToolType(-1);
        board.setBrushThin(0);
        board.setTextSize(0);
        board.setTextStyle(-1);
        board.setBoardRatio("");
        board.setCursorIcon(1, null);
        board.setAccessibleUsers(null);
        assertEquals("javascript:this.board.setBrushThin(3)", evaluated(board));
    }

    @Test
    public void gettersReturnThePagesAnswers() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        TEduBoardControllerImpl.JSCallback page = page(board);

        // The answer is arranged before the getter is called. Its thread waits until this thread
        // is blocked in a timed wait inside the getter, then answers.
        answerWhenAsked(() -> page.onGetBrushColor("rgba(10,20,30,0.5)"));
        TEduBoardController.TEduBoardColor color = board.getBrushColor();
        // A getter loads a javascript: URL that reads the value and hands it to myandroid, rather
        // than evaluating a script.
        assertEquals("javascript:var ret = this.board.getBrushColor(); myandroid.onGetBrushColor(ret)", loaded(board));
        // The page's alpha 0.5 comes back as 127: 0.5 × 255 = 127.5, and the fraction is dropped.
        assertEquals(Arrays.asList(10, 20, 30, 127), Arrays.asList(color.red, color.green, color.blue, color.alpha));

        answerWhenAsked(() -> page.onGetIsDrawEnable("true"));
        assertTrue(board.isDrawEnable());
        answerWhenAsked(() -> page.onGetToolType("3"));
        assertEquals(3, board.getToolType());
        answerWhenAsked(() -> page.onGetBoardRatio("4:3"));
        assertEquals("4:3", board.getBoardRatio());
        answerWhenAsked(() -> page.onGetLineStyle("{\"lineType\":2,\"endArrowType\":3}"));
        TEduBoardController.TEduBoardLineStyle style = board.getLineStyle();
        // The missing startArrowType takes 1, while the two given fields are read from the JSON.
        assertEquals(Arrays.asList(2, 1, 3), Arrays.asList(style.lineType, style.startArrowType, style.endArrowType));
        answerWhenAsked(() -> page.onGetSyncTime("1700000000123"));
        // The answer is parsed as a long; this value does not fit in an int.
        assertEquals(1700000000123L, board.getSyncTime());
        answerWhenAsked(() -> page.onDataSyncEnable("false"));
        assertFalse(board.isDataSyncEnable());
    }

    @Test
    public void unansweredOrMalformedQueriesGiveTheDefaults() throws InterruptedException {
        TEduBoardControllerImpl board = startLoaded(1, false);
        // No page answers here, so the getter gives its default, 1 for the tool type.
        assertEquals(1, board.getToolType());
        // A tool-type answer sent while no getter is waiting must not turn up as the answer to the
        // next query: getBoardScale still returns its default 100.
        onPageThread(() -> page(board).onGetToolType("3"));
        assertEquals(100, board.getBoardScale());
        assertTrue(board.isDataSyncEnable());
        // A text size that is not a number gives 0.
        answerWhenAsked(() -> page(board).onGetTextSize("big"));
        assertEquals(0, board.getTextSize());
        // A colour not in rgba form gives white, rgba(255,255,255,1.0).
        answerWhenAsked(() -> page(board).onGetTextColor("#ff0000"));
        assertEquals("rgba(255,255,255,1.0)", board.getTextColor().toRGBA());
    }

    @Test
    public void aColourWrittenIsTheColourReadBack() {
        TEduBoardControllerImpl board = startLoaded(1, false);
        // Alpha steps through 0, 17, … 255, which is 16 values, so both ends of the range and the
        // scaling between 0..255 and 0..1 make the round trip.
        for (int alpha = 0; alpha < 256; alpha += 17) {
            board.setBackgroundColor(new TEduBoardController.TEduBoardColor(1, 2, 3, alpha));
            // The regex keeps the text between the quotes of the evaluated script, which is the
            // rgba string written.
            String written = evaluated(board).replaceAll(".*'(.*)'.*", "$1");
            answerWhenAsked(() -> page(board).onGetBackgroundColor(written));
            assertEquals(written, board.getBackgroundColor().toRGBA());
        }
    }
}
