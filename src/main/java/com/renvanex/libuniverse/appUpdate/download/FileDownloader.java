package com.renvanex.libuniverse.appUpdate.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one version's file into saveDir from the first of its URLs that answers. The
 * constructor sizes the file (network: call it off the main thread); a partial file left by an
 * earlier download is resumed with a Range request.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    public static final int ERROR_DOWNLOAD = -3;

    private final ArrayList<String> urls;
    private final DownloadListener listener;
    private final File saveFile;
    private int urlIndex;
    private int fileSize;
    private long totalTime;

    public FileDownloader(Context context, ArrayList<String> urls, File saveDir, DownloadListener listener,
                          String version) throws IOException {
        this.urls = urls;
        this.listener = listener;
        saveDir.mkdirs();
        // The name depends only on version, so a later run for the same version finds and resumes
        // the same file.
        saveFile = new File(saveDir, "patch_" + version);
        // urlIndex stays at the first URL that answers, so startDownload begins there.
        for (urlIndex = 0; urlIndex < urls.size(); urlIndex++) {
            try {
                HttpURLConnection connection = open(urls.get(urlIndex));
                connection.setRequestMethod("HEAD");
                // A URL counts only with HTTP 200 and a positive length, which becomes fileSize;
                // unanswered or unsized URLs are skipped.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && connection.getContentLength() > 0) {
                    fileSize = connection.getContentLength();
                    connection.disconnect();
                    return;
                }
                connection.disconnect();
            } catch (IOException e) {
                Log.i(TAG, urls.get(urlIndex) + " does not answer: " + e);
            }
        }
        throw new IOException("no URL answers");
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 s, so a stalled server throws instead of blocking forever.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * The bytes already saved.
     */
    public int getDownLoadSize() {
        // The cast keeps sizes as int, like fileSize.
        return (int) saveFile.length();
    }

    /**
     * How long startDownload took, in ms.
     */
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Downloads what is missing, from the URL that answered and then the ones after it.
     */
    public void startDownload() {
        long start = System.currentTimeMillis();
        String error = "no URL answers";
        // On failure the next URL resumes from the bytes already on disk, not from zero.
        for (; urlIndex < urls.size(); urlIndex++) {
            try {
                download(urls.get(urlIndex));
                // The time includes the URLs that failed before this one.
                totalTime = System.currentTimeMillis() - start;
                listener.onSuccess();
                return;
            } catch (IOException e) {
                error = urls.get(urlIndex) + ": " + e;
                Log.i(TAG, error);
            }
        }
        totalTime = System.currentTimeMillis() - start;
        listener.onError(ERROR_DOWNLOAD, error);
    }

    private void download(String url) throws IOException {
        int saved = getDownLoadSize();
        // A file already complete counts as a successful download without any request.
        if (saved >= fileSize) {
            return;
        }
        HttpURLConnection connection = open(url);
        // For example, with 1000 of 5000 bytes saved this asks for "bytes=1000-".
        connection.setRequestProperty("Range", "bytes=" + saved + "-");
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            // A 200 means the server ignored the range and sends the whole file, so it is
            // rewritten from the start.
            saved = 0;
        } else if (code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        // Appends only when resuming; otherwise the file is overwritten.
        FileOutputStream out = new FileOutputStream(saveFile, saved > 0);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                saved += n;
                listener.onProgress(saved, fileSize);
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        // A stream that ends early throws, leaving the partial file for the next URL or download
        // to resume.
        if (saved < fileSize) {
            throw new IOException("ended at " + saved + " of " + fileSize);
        }
    }
}
