/*
 * Builds absolute paths under the app's external files folder, its external cache folder and the
 * public DCIM folder, and creates the needed directories so callers can write to them at once.
 * Most getters reach the base folder through SettingManager.GetContext(), while those taking a
 * Context use that Context instead. Next to the path builders sit a recursive delete, a free-space
 * check and three temporary PNG helpers tied together by the "SendWork" name prefix: one creates
 * the file, one writes a bitmap into it and one removes all such files from the cache folder.
 */
package com.melraro.android.syrefen.lib.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.melraro.android.syrefen.lib.settings.SettingManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppStorage {
    static final String DOWNLOAD_CONTENTS_FILE = "/content.zip";
    static final String DOWNLOAD_CONTENTS_FOLDER = "/download_content";
    /**
     * Subfolder of the external files folder that getPathContent returns and getPathContentFile
     * resolves against.
     */
    public static final String BOOK_CONTENTS_FOLDER = "book_contents";


    public static String getPathContentRoot() {
        File dire = SettingManager.GetContext().getExternalFilesDir(null);
        StringBuilder sb = new StringBuilder(dire.getAbsolutePath());

        String path = sb.toString();
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path;
    }



    public static String getPathContent() {
        File dire = SettingManager.GetContext().getExternalFilesDir(null);
        StringBuilder sb = new StringBuilder(dire.getAbsolutePath());
        sb.append("/");
        sb.append(BOOK_CONTENTS_FOLDER);
        String path = sb.toString();
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path;
    }
    /**
     * Per-language, per-content folder: language "en" and key "k1" give <files>/content/en/k1,
     * where <files> is the external files folder; both arguments are joined as given, so a "/"
     * inside one adds further levels.
     */
    public static String getPathContent(String language, String content_key) {
        File dire = SettingManager.GetContext().getExternalFilesDir(null);
        String path = dire.getAbsolutePath() + "/content" + "/" + language + "/" + content_key;
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path;
    }


    /**
     * Joins a path onto the book contents folder and adds a "/" only when the path lacks one, so
     * "a/b.png" and "/a/b.png" both give <files>/book_contents/a/b.png; only the contents folder
     * is created, not the file's own parent folders.
     */
    public static String getPathContentFile(String path) {
        String dest_path_file_name = AppStorage.getPathContent();

        if (path.startsWith("/"))
            dest_path_file_name += path;
        else
            dest_path_file_name += "/" + path;
        return dest_path_file_name;
    }

    public static String getPathDownloadContent() {
        File dire = SettingManager.GetContext().getExternalFilesDir(null);
        String path = dire.getAbsolutePath() + DOWNLOAD_CONTENTS_FOLDER;
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path;
    }

    public static String getPathTemp(Context context) {
        File dire = context.getExternalFilesDir(null);
        String path = dire.getAbsolutePath() + "/" + "temp";
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path;
    }

    /**
     * Builds <files>/temp/<language>/<content_key>/voice/<voice_key> whether or not voice_key
     * starts with "/", and treats the last segment as a file name rather than a folder.
     */
    public static String getPathTempVoiceFile(String language, String content_key, String voice_key) {
        File dire = SettingManager.GetContext().getExternalFilesDir(null);
        String path;

        if (voice_key.startsWith("/")) {
            path = dire.getAbsolutePath() + "/temp/" + language + "/" + content_key + "/voice" + voice_key;
        } else {
            path = dire.getAbsolutePath() + "/temp/" + language + "/" + content_key + "/voice/" + voice_key;
        }

        // Make sure the folder holding the voice file exists
        File voiceFile = new File(path);
        File file = voiceFile.getParentFile();
        if(file.exists() == false) file.mkdirs();

        return path;
    }

    /**
     * Creates <files>/image/cover/<language> and returns the path of <content_key>.png inside it;
     * the PNG itself is not written here.
     */
    public static String getPathImageCoverFile(String language, String content_key) {
        File dire = SettingManager.GetContext().getExternalFilesDir(null);
        String path = dire.getAbsolutePath() + "/image" + "/cover" + "/" + language;
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path + "/" + content_key + ".png";
    }

    public static String getPathImageProfile(Context context)
    {
        File dire = context.getExternalFilesDir(null);
        String path = dire.getAbsolutePath() + "/image" + "/mypage";
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path + "/profile.png";
    }

    /**
     * Unlike the other getters, this folder lies in the shared DCIM directory rather than
     * app-specific storage, so deleteAllData does not reach it.
     */
    public static String getPathCameraImage(Context context)
    {
        File dire = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String path = dire.getAbsolutePath() + "/ub_talk";
        File file = new File(path);
        if(file.exists() == false) file.mkdirs();

        return path;
    }

    /**
     * Depth-first delete: a file is removed directly, while a directory has each child deleted
     * recursively before itself, because File.delete fails on a non-empty directory; a path that
     * does not exist is ignored.
     */
    public static void deleteDirectory(String path){
        File file = new File(path);
        if(file.exists()) {
            if(file.isFile()) file.delete();
            if(file.isDirectory()){
                if(path.endsWith("/")==false)path += "/";
                String[] filelist = file.list();
                for(int i=0; i<filelist.length; i++){
                    deleteDirectory(path + filelist[i]);
                }

                file.delete();
            }
        }
    }

    /**
     * Removes the external files folder together with everything in it; the getters above recreate
     * their folders through mkdirs when next called.
     */
    public static void deleteAllData(Context context)
    {
        File dire = context.getExternalFilesDir(null);
        String path = dire.getAbsolutePath();
        deleteDirectory(path);
    }

    /**
     * Returns false below the threshold; e.g. 51,200 available blocks of 4,096 bytes give
     * 209,715,200 bytes, which the two divisions by 1024 turn into exactly 200, so the check
     * passes. The cast to long comes before the multiply so the byte count cannot overflow an int.
     */
    public static boolean checkSpace(Context context)
    {
        File dire = context.getExternalFilesDir(null);
        String path = dire.getAbsolutePath();

        // Free space in megabytes; at least 200 MB is required
        StatFs sf =  new StatFs(path);
        long mb = ((long) sf.getBlockSize() * sf.getAvailableBlocks()) / 1024 / 1024;

        if (mb < 200) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Creates an empty file named "SendWork", a generated middle part and ".png" in the external
     * cache folder; the prefix is what deleteTemporaryImageFile matches on.
     */
    public static File GetTemporaryImageFile(Context context) throws IOException {
        return File.createTempFile("SendWork", ".png", context.getExternalCacheDir());
    }

    /**
     * PNG is lossless, so the quality argument of 0 does not lower fidelity; the finally block
     * closes the stream even when compress throws.
     */
    public static void WriteTemporaryImageFile(Bitmap bitmap, File output_file) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(output_file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
        } finally {
            if (out != null)
                out.close();
        }
    }

    /**
     * Deletes each file in the external cache folder whose name starts with "SendWork", that is,
     * those made by GetTemporaryImageFile; other cache files are kept.
     */
    public static void deleteTemporaryImageFile(Context context) {
        File dire = context.getExternalCacheDir();
        File[] files = dire.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.getName().startsWith("SendWork"))
                    return true;
                else
                    return false;
            }
        });

        for (File file: files)
            file.delete();
    }
}
