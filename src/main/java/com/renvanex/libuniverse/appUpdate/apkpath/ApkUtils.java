package com.renvanex.libuniverse.appUpdate.apkpath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Rebuilds the new APK from the installed one and a bsdiff patch, and asks to install it.
 */
public class ApkUtils {
    public static final int PATCH_OK = 1;
    public static final int ERROR_READ_INSTALLED_APK = -1;
    public static final int ERROR_READ_PATCH = -3;
    public static final int ERROR_APPLY_PATCH = -5;
    public static final int ERROR_WRITE_APK = -6;

    /**
     * Where the rebuilt APK goes: the app's files.
     */
    public static String getApkPath(Context context) {
        // Every rebuild writes to this same file, replacing the last one.
        return new File(context.getFilesDir(), "update.apk").getAbsolutePath();
    }

    /**
     * Applies the patch to the installed APK, writing newApkPath; PATCH_OK or a negative ERROR_ code.
     */
    public static int apkpath(Context context, String newApkPath, String patchPath) {
        byte[] installed;
        byte[] patch;
        try {
            // Both files are read whole into memory, so memory needed is about the size of the old
            // APK plus the patch.
            installed = read(context.getApplicationInfo().sourceDir);
        } catch (IOException e) {
            return ERROR_READ_INSTALLED_APK;
        }
        try {
            patch = read(patchPath);
        } catch (IOException e) {
            return ERROR_READ_PATCH;
        }
        OutputStream out;
        try {
            out = new FileOutputStream(newApkPath);
        } catch (IOException e) {
            return ERROR_WRITE_APK;
        }
        try {
            // The old APK bytes must be exactly those the patch was made from, or applying it
            // fails.
            Patch.patch(installed, patch, out);
            return PATCH_OK;
        } catch (Exception e) {
            return ERROR_APPLY_PATCH;
        } finally {
            // A return in finally wins, so a failed close gives ERROR_WRITE_APK even after a
            // successful patch.
            try {
                out.close();
            } catch (IOException e) {
                return ERROR_WRITE_APK;
            }
        }
    }

    private static byte[] read(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // The cast to int limits the file to about 2 GB.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } finally {
            file.close();
        }
    }

    /**
     * Starts the package installer on the APK: from API 24, which refuses file Uris, through a
     * content Uri of this app's FileProvider; below it, through a file Uri.
     */
    public static void installApk(Context context, String path) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".updateprovider", new File(path))
                : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri; NEW_TASK lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
