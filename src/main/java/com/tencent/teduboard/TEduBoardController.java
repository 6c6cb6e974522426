/*
 * Holds the public types of the board SDK. The callback interface is implemented by the app and
 * handed to TEduBoardControllerImpl. The value classes carry authentication, init settings, colors
 * and file data between the app and the controller. The types hold data only and do no checking,
 * so every range or format rule is left to the controller that reads them.
 */
package com.tencent.teduboard;

import java.util.List;

/**
 * 白板 SDK 的公开类型：回调接口与参数，{@link TEduBoardControllerImpl} 使用
 */
public class TEduBoardController {

    /**
     * 白板事件回调，通过 TEduBoardControllerImpl.addCallback 添加，在主线程通知
     */
    public interface TEduBoardCallback {
        /**
         * Each method below is one event from the board; the example activity implements all of
         * them and only logs them.
         */
        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBInit();

        void onTEBHistroyDataSyncCompleted();

        void onTEBSyncData(String data);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBImageStatusChanged(String boardId, String url, int status);

        void onTEBSetBackgroundImage(String url);

        void onTEBAddImageElement(String url);

        void onTEBBackgroundH5StatusChanged(String boardId, String url, int status);

        void onTEBAddBoard(List<String> boardList, String fileId);

        void onTEBDeleteBoard(List<String> boardList, String fileId);

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBAddTranscodeFile(String fileId);

        void onTEBDeleteFile(String fileId);

        void onTEBSwitchFile(String fileId);

        /**
         * percent is a float, while the byte counts and speed are ints.
         */
        void onTEBFileUploadProgress(String path, int currentBytes, int totalBytes, int uploadSpeed, float percent);

        void onTEBFileUploadStatus(String path, int status, int code, String statusMsg);

        /**
         * result carries the task's status, progress and, once it is done, the pages and URLs.
         */
        void onTEBFileTranscodeProgress(String path, String errorCode, String errorMsg, TEduBoardTranscodeFileResult result);

        void onTEBGotoStep(int currentStep, int totalStep);

        void onTEBVideoStatusChanged(String fileId, int status, float progress, float duration);

        void onTEBH5FileStatusChanged(String fileId, int status);
    }

    /**
     * 颜色，各分量 0 到 255
     */
    public static class TEduBoardColor {
        /**
         * The four components are stored as given; values outside 0 to 255 are not rejected.
         */
        public int red;
        public int green;
        public int blue;
        public int alpha;

        /**
         * Delegates to set, so both paths store the values the same way.
         */
        public TEduBoardColor(int red, int green, int blue, int alpha) {
            set(red, green, blue, alpha);
        }

        public void set(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        /** rgba(r,g,b,alpha)，alpha 为 0 到 1 的小数，与白板页面的颜色格式一致 */
        public String toRGBA() {
            // alpha is divided as a float. For example, 255 gives "1.0" and 128 gives about 0.502,
            // so an opaque blue prints as rgba(0,0,255,1.0).
            return "rgba(" + red + "," + green + "," + blue + "," + (alpha / 255f) + ")";
        }
    }

    /**
     * 鉴权参数
     */
    public static class TEduBoardAuthParam {
        /**
         * The three values are stored as given, and they are passed to init together.
         */
        public int sdkAppId;
        public String userId;
        public String userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    /**
     * 白板初始化参数
     */
    public static class TEduBoardInitParam {
        /**
         * Defaults to false, so syncing over IM happens only when the app turns it on, as the
         * example activity does.
         */
        public boolean timSync = false;             // 是否使用 IM 通道同步数据
        /**
         * The ratio is a text value of the form width:height, not a number.
         */
        public String ratio = "16:9";               // 白板宽高比
        public boolean drawEnable = true;           // 是否可绘制
        public int textStyle = 0;                   // 文本样式
        public int textSize = 16;                   // 文本大小
        /**
         * The defaults are opaque black for text, opaque red for the brush and opaque white for
         * the background.
         */
        public TEduBoardColor textColor = new TEduBoardColor(0, 0, 0, 255);
        public TEduBoardColor brushColor = new TEduBoardColor(255, 0, 0, 255);
        public int brushThin = 10;                  // 画笔粗细
        public int toolType = 1;                    // 当前工具
        public TEduBoardColor globalBackgroundColor = new TEduBoardColor(255, 255, 255, 255);
        public int preloadDepth = 5;                // 预加载空白板张数
        public float smoothLevel = 0.1f;            // 数据同步平滑级别
        public boolean dataSyncEnable = true;       // 是否接受数据同步
        public int contentFitMode = 0;              // 白板内容填充类型
        public boolean progressEnable = false;      // 是否显示转码进度
    }

    /**
     * Line 画线样式
     */
    public static class TEduBoardLineStyle {
        public int lineType = 1;
        public int startArrowType = 1;
        public int endArrowType = 1;
    }

    /**
     * 文件转码配置
     */
    public static class TEduBoardTranscodeConfig {
        /**
         * Empty strings by default; the controller still writes them into the transcode request,
         * as the content test's expected JSON shows.
         */
        public String minResolution = "";
        public boolean isStaticPPT = false;
        public String thumbnailResolution = "";
    }

    /**
     * 自定义鼠标图标
     */
    public static class TEduBoardCursorIcon {
        /**
         * All four fields start as null or zero; nothing here fills them in.
         */
        public String cursor;
        public String url;
        public int offsetX;
        public int offsetY;
    }

    /**
     * 文件转码进度与结果
     */
    public static class TEduBoardTranscodeFileResult {
        /**
         * The task id that getFileTranscodeProgress takes.
         */
        public String taskid;
        public int status;
        public int progress;
        public int pages;
        public String resolution;
        public String url;
        public String thumbnailResolution;
        public String thumbnailUrl;
        public String title;
    }

    /**
     * 白板页信息
     */
    public static class TEduBoardInfo {
        public String boardId;
        public String backgroundUrl;
        /**
         * The content test shows that a board with no color in the page JSON gets opaque white
         * here.
         */
        public TEduBoardColor backgroundColor;

        public TEduBoardInfo(String boardId, String backgroundUrl, TEduBoardColor backgroundColor) {
            this.boardId = boardId;
            this.backgroundUrl = backgroundUrl;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * 文件信息
     */
    public static class TEduBoardFileInfo {
        public String fid;
        public String title;
        public String downloadURL;
        public int pageCount;
        public int currentPageIndex;
        /**
         * The list is stored by reference, so later changes the caller makes to it show through
         * this object.
         */
        public List<TEduBoardInfo> boardInfoList;

        public TEduBoardFileInfo(String fid, String title, String downloadURL, int pageCount,
                                 int currentPageIndex, List<TEduBoardInfo> boardInfoList) {
            this.fid = fid;
            this.title = title;
            this.downloadURL = downloadURL;
            this.pageCount = pageCount;
            this.currentPageIndex = currentPageIndex;
            this.boardInfoList = boardInfoList;
        }
    }
}
