// Stand-in for com.baidu.aip.asrwakeup3.core.util.FileUtil of the Baidu speech demo core (not
// served).
package com.baidu.aip.asrwakeup3.core.util;

import java.io.File;

public class FileUtil {

    /**
     * Makes the directory and any missing parents. Returns true when it exists afterwards.
     */
    public static boolean makeDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }
}
