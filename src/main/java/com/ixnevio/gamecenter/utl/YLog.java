/*
 * Logging helpers. They write to logcat, show toasts on the main thread, and append to Log.txt in
 * the app's external files folder. writeLog adds timestamped lines and clears the file once it
 * reaches 1 MB. uploadLog reads the whole file, posts it with the user id through HttpConnect, and
 * deletes the file when the JSON reply has status "1". The formatter and main-thread handler are
 * shared static state.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class YLog {

    /**
     * youkia调试TAG
     */
    public static final String TAG = "ixnevio";


    /**
     * Bound to the main looper so that Toast can be called from any thread while the toast itself
     * is shown on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 15;//sd卡中日志文件的最多保存天数
    private static String MYLOGFILEName = "Log.txt";//本类输出的日志文件名称

    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日志的输出格式

    private static final SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");

    public static void Log(String msg) {
        {
            Log.d(TAG, msg);
        }
    }

    /**
     * youkia调试提示
     */
    public static void Toast(final Context context, final String msg) {
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 写入日志
     *
     * @param context 上下文
     * @param tag     TAG
     * @param text    日志文字
     */
    public static void writeLog(Context context, String tag, String text) {
        Log.d(tag + " write", text);
        //第一步定义格式
        Date nowTime = new Date();
        String time = myLogSdf.format(nowTime);

        // Each line holds the yyyy-MM-dd HH:mm:ss time, four spaces, the tag, four spaces and the
        // text.
        String timestamp = time + "    " + tag + "    " + text;

        //第二步取得日志目录
        File dir = context.getExternalFilesDir(null);

        // delLogFile and uploadLog use the same folder and file name.
        File file = new File(dir.toString() + File.separator, MYLOGFILEName);
        //文件是否存在
        if (!file.exists()) {
            try {
                //在指定的文件夹中创建文件
                boolean fileCreateResult = file.createNewFile();
                Log.d(TAG, "创建日志文件: " + fileCreateResult);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // available() on a fresh stream is taken as the file size. A 1,048,576-byte file gives
            // 1.0, which deletes the file and drops the current entry; the next call recreates an
            // empty file.
            double sdFreeMB = fis.available() / (1024.0 * 1024);
            // 日志文件达到1MB时删除，本条不再写入
            if (1 <= sdFreeMB) {
                fis.close();
                delLogFile(context);
                return;
            } else {
                fis.close();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioE) {
                ioE.printStackTrace();
            }
        }
        try {
            // The true flag opens the file in append mode, so entries accumulate until the size
            // check clears it.
            FileWriter filerWriter = new FileWriter(file, true);
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(timestamp);
            bufWriter.newLine();

            bufWriter.close();
            filerWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除日志文件
     *
     * @param context
     */
    private static void delLogFile(Context context) {
        File file = new File(context.getExternalFilesDir(null), MYLOGFILEName);
        if (file.exists()) {
            boolean delResult = file.delete();
            Log.d(TAG, "删除日志文件： " + delResult);
        }
    }

    /**
     * 上传日志
     *
     * @param context
     */
    public static void uploadLog(Context context, String userId) {
        //读取日志文件
        String fileName = context.getExternalFilesDir(null).toString() + File.separator + MYLOGFILEName;
        StringBuilder stringBuilder = new StringBuilder();
        // The whole file is read into memory with a newline after each line and a fixed end
        // marker. If the file cannot be opened, the body stays empty and is still posted.
        try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {//构造一个BufferedReader类来读取文件
            String s = null;
            while ((s = br.readLine()) != null) {//使用readLine方法，一次读一行
                stringBuilder.append(s);
                stringBuilder.append("\n");
            }
            stringBuilder.append("结束");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //上传日志
        new HttpConnect().okhttpPost(context, System.getProperty("ixnevio.log.url", "https://orderlog.example/"), URLEncoder.encode(userId), stringBuilder.toString(), new CallBack() {
            // The target comes from the ixnevio.log.url system property with a built-in fallback.
            // This callback first logs the reply through writeLog, then deletes the file on
            // success, which also removes that reply line.
            @Override
            public void callBack(String result) {
                writeLog(context, TAG, "uploadLog: " + result);

                String status = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    status = jsonObject.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that is not JSON or lacks status leaves status empty, so the file is
                // kept for a later upload.
                if ("1".equals(status)) {
                    Log.d(TAG, "日志上传成功");
                    delLogFile(context);
                }
            }
        });

    }


    /**
     * Returns true only when the external storage state is MEDIA_MOUNTED; any other state logs a
     * hint about the write permission and returns false.
     */
    boolean isExternalStorageAvailable() {
        boolean state = false;
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        } else {
            Log.d(TAG, "External Storage is not mounted and/or writable\\n\"\n"
                    + "                                    + \"Have you declared android.permission.WRITE_EXTERNAL_STORAGE \"\n"
                    + "                                    + \"in the manifest?");
        }
        return state;
    }
}
