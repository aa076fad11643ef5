package utils;

import android.os.Environment;

import com.fentafen.athome.MobileApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Files the app creates for the camera. */
public final class FileUtils {
    private FileUtils() {
    }

    /** A new, empty JPEG file in the app's pictures folder, named by the current time. */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = MobileApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = MobileApplication.getAppContext().getFilesDir();
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }
}
