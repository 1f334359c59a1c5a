/*
 * Renders the activity's decor view into a bitmap and writes it as a PNG to the shared Pictures
 * collection, through MediaStore on API 29 and later and as a direct file on older releases.
 */
package cn.evtelix.core.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.evtelix.support.jarvis.Toast;

/**
 * 注册成功后把当前界面（账号和密码）截图保存到相册。
 */
public class ScreenshotUtil {

    /**
     * @return 保存的图片地址，失败为 null
     */
    public static Uri saveScreenshotFromActivity(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        // Width or height is 0 before the first layout pass, and createBitmap would throw on it.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            Logcat.e("截图失败，界面尚未显示");
            return null;
        }
        // ARGB_8888 uses 4 bytes a pixel, e.g. about 10 MB for a 1080 by 2340 view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The timestamp in the name keeps repeated saves from overwriting each other.
        String name = "evtelix_account_" + System.currentTimeMillis() + ".png";
        Uri uri = null;
        OutputStream out = null;
        try {
            // RELATIVE_PATH exists from API 29, so only there does the image go through
            // MediaStore; older devices write the file themselves.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = activity.getContentResolver();
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A failed insert leaves out null, which the check below turns into a null result.
                if (uri != null) {
                    out = resolver.openOutputStream(uri);
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, name);
                out = new FileOutputStream(file);
                uri = Uri.fromFile(file);
            }
            if (out == null) {
                Logcat.e("截图保存失败");
                return null;
            }
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.toastInfo(activity, "账号密码已截图保存到相册");
            return uri;
        } catch (Exception e) {
            Logcat.e("截图保存失败：" + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // Recycled in every path, after compress has finished with it.
            bitmap.recycle();
        }
    }
}
