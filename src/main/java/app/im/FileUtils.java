/*
 * Thin wrappers over java.io.File, used to prepare and check paths in the file cache.
 */
package app.im;

import java.io.File;

/**
 * File helpers of the IM file cache.
 */
public class FileUtils {

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean mkdirs(String dirPath) {
        File dir = getFile(dirPath);
        // mkdirs returns false when the directory already exists, so isDirectory turns that case
        // into true; a plain file at the path still gives false.
        return dir.mkdirs() || dir.isDirectory();
    }

    public static boolean exists(String filePath) {
        return getFile(filePath).exists();
    }

    public static File getFile(String filePath) {
        return new File(filePath);
    }
}
