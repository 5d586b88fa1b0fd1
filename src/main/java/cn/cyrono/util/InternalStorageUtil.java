/*
 * File helpers over the app's cache directory: copying a bundled asset there once, and writing or
 * reading text on background threads. Each async call creates its own single-thread executor, runs
 * one task on it and shuts it down. Separate calls are therefore not ordered against each other,
 * and callbacks arrive on that worker thread, not the main thread.
 */
package cn.cyrono.util;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 内部存储工具
 */
public class InternalStorageUtil {

    static final String LOG_TAG = "InternalStorageUtil";

    /**
     * Returns the path of the cached copy, copying the asset only when no earlier copy seems
     * present. Returns null if the file cannot be created or any IOException occurs.
     */
    public static String copyAssetToCache(Activity activity, String assetFilepath) {
        try {
            File cache = activity.getCacheDir();
            if (!cache.exists()) {
                cache.mkdirs();
            }

            // The asset path is used as a relative path under the cache directory, and only that
            // directory itself is created. For a path with subfolders that do not yet exist,
            // createNewFile throws and the method returns null.
            File outFile = new File(cache, assetFilepath);
            if (!outFile.exists()) {
                boolean res = outFile.createNewFile();
                if (!res) {
                    return null;
                }
            } else {
                // A file longer than 10 bytes counts as a finished earlier copy and is reused as
                // it is, even if the asset has since changed. A file of 10 bytes or fewer is
                // written again.
                if (outFile.length() > 10)// 表示已经写入一次
                    return outFile.getPath();
            }

            InputStream is = activity.getAssets().open(assetFilepath);
            FileOutputStream fos = new FileOutputStream(outFile);
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
            return outFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface WriteCallback {
        void onWritten(String path, String absolutePath, String canonicalPath);

        void onError(Exception e);
    }

    /**
     * Writes content to a file of that name in the cache directory, replacing any earlier file,
     * then reports the three path forms of the written file, or the exception, through the
     * callback.
     */
    public static void writeFileAsync(Context context, String fileName, String content, WriteCallback callback) {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(() -> {
            try {
                File file = calcFilePath(context, fileName);
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    // String.getBytes uses the platform default charset.
                    outputStream.write(content.getBytes());
                    // If getCanonicalPath throws, the file is already written but onError is
                    // reported.
                    callback.onWritten(file.getPath(), file.getAbsolutePath(), file.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError(e);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e);
            }
        });
        // shutdown lets the queued task finish and then ends the thread, so no executor is left
        // running.
        singleThreadExecutor.shutdown();
    }

    private static File calcFilePath(Context context, String fileName) {
        LogUtil.log(LOG_TAG, String.format("createFileAndGetPath path=%s fileName:%s", context.getFilesDir(), fileName));
        File parent = context.getCacheDir();
        File file = new File(parent, fileName);
        LogUtil.log(LOG_TAG, "createFileAndGetPath file path:" + file.getAbsolutePath());
        // An existing file is deleted first, so the write starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    public interface ReadCallback {
        void onSuccess(String result);

        void onError(Exception e);
    }

    /**
     * Reads a text file by absolute path and passes the whole content to onSuccess. A missing file
     * gives onError with "file not exist".
     */
    public static void readFileAsync(String localFileUrl, ReadCallback callback) {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(() -> {
            File file = new File(localFileUrl);
            if (!file.exists()) {
                callback.onError(new Exception("file not exist"));
                return;
            }
            try (final FileInputStream inputStream = new FileInputStream(file);
                 InputStreamReader isr = new InputStreamReader(inputStream);
                 BufferedReader bufferedReader = new BufferedReader(isr)) {
                StringBuilder sb = new StringBuilder();
                String receiveString;
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Every line, the last included, gets a trailing "\n": a file "a\nb" gives
                    // "a\nb\n", "\r\n" endings become "\n", and an empty file gives "".
                    sb.append(receiveString).append("\n");
                }
                callback.onSuccess(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(e);
            }
        });
        singleThreadExecutor.shutdown();
    }
}
