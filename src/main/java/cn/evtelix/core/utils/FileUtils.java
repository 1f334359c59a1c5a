/*
 * Works out the path of a user data file on external storage, creating its directory and, if
 * absent, the empty file before returning the path. getUserInfoFilePath gets the path from
 * getUserInfoFileBySDCard, which builds the directory, then creates the file itself. A creation
 * failure is only logged, and an IOException is only printed, so the path is returned either way.
 */
package cn.evtelix.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作类
 */
public class FileUtils {

    /**
     * 用户信息(开发用户账号)文件路径
     */
    public static final String USER_INFO_DIR = "/Android/data/evtelix";
    public static final String USER_DEV_DAT = "USER_DEV.DAT";
    public static final String USER_DAT = "USER.DAT";
    public static final String USER_TEST_DAT = "USER_TEST.DAT";


    public static String getUserInfoFilePath(Context context) {

        String userInfoFile = getUserInfoFileBySDCard();
        File mFile = new File(userInfoFile);

        // createNewFile is reached only when the file does not exist, so the contents of an
        // existing file are left as they are.
        if (!mFile.exists()) {
            boolean result = false;
            try {
                result = mFile.createNewFile();
                if (!result) {
                    Logcat.e("创建用户文件失败：" + userInfoFile);
                } else {
                    Logcat.d("创建用户文件成功：" + userInfoFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return userInfoFile;
    }

    /**
     * 获取开发用户账号文件路径
     * @return String
     */
    private static String getUserInfoFileBySDCard(){

        String userInfoFileName = USER_DEV_DAT;

        File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + USER_INFO_DIR);

        if (!mFile.exists()) {
            mFile.mkdir();
        }

        // USER_INFO_DIR starts with a slash, giving for example
        // <root>/Android/data/evtelix/USER_DEV.DAT.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + USER_INFO_DIR + "/" + userInfoFileName;
    }
}
