package com.renvanex.libuniverse.appUpdate.utils;

/**
 * What DownloadActivity's caller hears: a dialog button, and the patch's status per version.
 */
public interface UpdateListener {
    void onButtonClick(int which);

    /**
     * version names the patch the status is about, so one listener can follow several.
     */
    void onPatchApkStatus(String version, int status);
}
