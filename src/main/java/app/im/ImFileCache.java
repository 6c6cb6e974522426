/*
 * Stores message payloads as files in a per-app directory on external storage and reads them back
 * by name. Each file is named with a millisecond stamp. saveToFile returns the full path, while
 * fileExists, readFile and resolvePath take a bare file name and prefix it with the cache
 * directory, so callers pass only the last path segment when looking a file up. Read and write
 * failures give null rather than an exception.
 */
package app.im;

import app.log.LogBridge;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public class ImFileCache {

    public String packageName;
    public final String tag = ImFileCache.class.getSimpleName();
    public String cacheDir;
    /**
     * Shared by all instances, so stamps keep rising strictly within the process and file names
     * stay distinct.
     */
    private static final AtomicLong lastStamp = new AtomicLong();

    /**
     * The package name's dots become directories, so com.example.app gives
     * .../boardsdk/com/example/app/imcache/. The trailing slash lets file names be appended
     * directly.
     */
    public ImFileCache(Context context) {
        this.packageName = context.getPackageName();

        // make dir
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath());
        sb.append("/tencent/boardsdk/");
        sb.append(this.packageName.replace(".", "/"));
        sb.append("/imcache/");
        this.cacheDir = sb.toString();
        FileUtils.mkdirs(this.cacheDir);
    }

    public String resolvePath(String fileName) {
        return cacheDir + fileName;
    }

    public boolean fileExists(String fileName) {
        return FileUtils.exists(cacheDir + fileName);
    }

    public byte[] readFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String filePath = cacheDir + fileName;
        if (!FileUtils.exists(filePath)) {
            return null;
        }
        File file = FileUtils.getFile(filePath);

        // The buffer size is the file length cast to int. If reading fails, null is returned.
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            DataInputStream dis = new DataInputStream(bis);
            // readFully throws if the file is shorter than the buffer, and that case also returns
            // null.
            dis.readFully(buffer);
            dis.close();
        } catch (IOException e) {
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {

                }
            }
        }

        return buffer;
    }


    public String saveToFile(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        // use cur timestamp as id, one past the last when two saves fall in the same millisecond
        String fileName = this.cacheDir + lastStamp.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        boolean error = false;

        BufferedOutputStream bos = null;
        try {
            File file = new File(fileName);
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            DataOutputStream dos = new DataOutputStream(bos);
            dos.write(data);
            dos.close();
        } catch (IOException e) {
            error = true;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    LogBridge.logWarn(tag, "saveToFile: close BufferedOutputStream failed.");
                }
            }
        }

        // Returns the full path, not the bare name; a failed write returns null.
        return error ? null : fileName;
    }
}
