package com.renvanex.libuniverse.appUpdate.download;

public interface DownloadListener {
    /**
     * Sizes are in bytes; downloadSize counts everything saved, including bytes kept from an
     * earlier download.
     */
    void onProgress(int downloadSize, int totalSize);

    void onSuccess();

    void onError(int errCode, String msg);
}
