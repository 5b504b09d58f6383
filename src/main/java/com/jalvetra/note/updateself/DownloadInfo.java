package com.jalvetra.note.updateself;

/**
 * The pending update download: its address and its state (1 recorded, 2 partly downloaded, 4 done).
 */
public class DownloadInfo {

    public String url;
    public int state;
}
