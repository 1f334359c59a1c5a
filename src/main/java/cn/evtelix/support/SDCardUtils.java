package cn.evtelix.support;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SDCardUtils {

    /**
     * The app's private folder dir: on external storage (Android/data/<package>/files/dir) when it is
     * mounted, else in the internal files folder. Made when missing; returns its absolute path.
     */
    public static String getPrivatePath(Context context, String dir) {
        File base = null;
        try {
            base = context.getExternalFilesDir(dir);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (base == null) {
            base = new File(context.getFilesDir(), dir);
        }
        if (!base.exists()) {
            base.mkdirs();
        }
        return base.getAbsolutePath();
    }

    /** Bytes free to the app where {@link #getPrivatePath} puts dir. */
    public static long getFreeSpace(Context context, String dir) {
        File path = new File(getPrivatePath(context, dir));
        try {
            StatFs statFs = new StatFs(path.getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (RuntimeException e) {
            return path.getUsableSpace();
        }
    }

    /** True when file is a complete, non-empty APK (a zip file: it starts with "PK\3\4"). */
    public static boolean isApkFileExists(File file) {
        if (file == null || !file.isFile() || file.length() < 4) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] head = new byte[4];
            int n = in.read(head);
            return n == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }
}
