// Stand-in for ByteDance's HumeSDK (reads the sub-channel the ad platform wrote into the APK): reads
// the installed APK's ZIP comment as the channel ("formId_aid"); null when there is no APK or no
// comment. Each call is recorded in calls().
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class HumeSDK {
    private static final List<String> calls = new ArrayList<>();

    public static String getChannel(Context context) {
        String channel = null;
        try {
            String path = context.getApplicationInfo().sourceDir;
            if (path != null && new File(path).isFile()) channel = zipComment(new File(path));
        } catch (Exception ignored) {
        }
        synchronized (HumeSDK.class) { calls.add("getChannel() -> " + channel); }
        return channel;
    }

    private static String zipComment(File apk) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long len = f.length();
            int tail = (int) Math.min(len, 22 + 65535);
            byte[] buf = new byte[tail];
            f.seek(len - tail);
            f.readFully(buf);
            for (int i = tail - 22; i >= 0; i--) {
                if (buf[i] == 0x50 && buf[i + 1] == 0x4b && buf[i + 2] == 0x05 && buf[i + 3] == 0x06) {
                    int n = (buf[i + 20] & 0xff) | ((buf[i + 21] & 0xff) << 8);
                    if (n == 0 || i + 22 + n > tail) return null;
                    String s = new String(buf, i + 22, n, "UTF-8").trim();
                    return s.isEmpty() ? null : s;
                }
            }
        }
        return null;
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }
}
