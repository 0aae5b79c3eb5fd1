/*
 * Keeps downloaded MP3s in one folder and maps each url to a file there by its last path segment.
 * init must run first, because it configures the shared DownloadManager with that folder. download
 * queues a url only when no matching file exists yet. getFileFromLoacal lets the player use the
 * local copy when there is one.
 */
package com.selmelia.renronex_android.sessioninfo.materialMp3;

import android.os.Environment;
import android.text.TextUtils;

import com.selmelia.renronex_android.base.TutorApp;
import com.ralbevo.baseframeworklibrary.common.TraceLog;
import com.ralbevo.baseframeworklibrary.common.download.DownloadConfig;
import com.ralbevo.baseframeworklibrary.common.download.DownloadManager;
import com.ralbevo.baseframeworklibrary.common.download.DownloadTask;
import com.ralbevo.baseframeworklibrary.common.download.Env;
import com.ralbevo.baseframeworklibrary.common.download.IDCreator;

import java.io.File;

public class Mp3DownLoader {

    public static void init() {
        DownloadManager downloadManager = DownloadManager.getInstance();
        DownloadConfig.Builder builder = new DownloadConfig.Builder(TutorApp.getInstance());
        String DownloadPath;
        // Uses the external root when external storage is mounted, and otherwise a folder for this
        // package under the internal root.
        boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (hasSDCard) {
            DownloadPath = Env.ROOT_DIR + File.separator
                    + "download";

        } else {
            DownloadPath = Env.INTERL_ROOT_DIR + File.separator
                    + "data" + File.separator + TutorApp.getInstance().getPackageName() + File.separator
                    + "download";
        }

        File downloadFolder = new File(DownloadPath);
        // Creates the folder when it is missing, and throws an error if it cannot be made.
        if (!downloadFolder.isDirectory()
                && !downloadFolder.mkdirs())
            throw new IllegalAccessError(" cannot create download folder");


        builder.setDownloadSavePath(DownloadPath);

        // Allows at most three downloads at once.
        builder.setMaxDownloadThread(3);
        builder.setDownloadTaskIDCreator(new IDCreator());
        downloadManager.init(builder.build());

    }

    public static void download(String url) {
        if (TextUtils.isEmpty(url)) {
            TraceLog.w(" download  url is empty");
            return;
        }
        if (!TextUtils.isEmpty(getFileFromLoacal(url))) {
            TraceLog.i(" download has file");
            return;
        }
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setUrl(url);
        downloadTask.setName(getFileName(url));
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.addDownloadTask(downloadTask);
    }

    public static String getFileFromLoacal(String url) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        // The file name keeps its leading slash, so it joins the save path with no extra
        // separator; a url ending in /b.mp3 maps to the save path followed by /b.mp3.
        String path = downloadManager.getConfig().getDownloadSavePath() + getFileName(url);
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        // Returns an empty string, not null, when the file is absent; callers check for this with
        // TextUtils.isEmpty.
        return "";
    }

    private static String getFileName(String url) {
        // Takes everything from the last slash on, slash included; for a url with no slash,
        // lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
        String fileName = url.substring(url.lastIndexOf("/"), url.length());
        return fileName;
    }

}
