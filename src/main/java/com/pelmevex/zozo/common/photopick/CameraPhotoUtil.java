package com.pelmevex.zozo.common.photopick;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraPhotoUtil {

    /**
     * A new, not yet existing jpg file under the shared Pictures folder, as a file:// uri. The
     * camera or the crop screen writes into it.
     */
    public static Uri getOutputMediaFileUri() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "zozo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + timeStamp + ".jpg");
        return Uri.fromFile(file);
    }
}
