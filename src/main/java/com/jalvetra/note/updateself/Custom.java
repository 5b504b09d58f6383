/*
 * Holds fixed settings for the self-update feature: app and channel identifiers, the update folder
 * name and path, and the query URL returned by getUpdateQueryUrl.
 */
package com.jalvetra.note.updateself;

public class Custom {

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String UPDATE_DIR_NAME = "UpdateSelf";
    public static final String UPDATE_DIR_PATH = "/ExampleNote/UpdateSelf";

    public static final String CHANNEL_ID = "YOUR_CHANNEL_ID";

    private static final String WIDGET_UPDATE_QUERY_URL = "http://update.example:2520";

    public static String getUpdateQueryUrl() {
    	return WIDGET_UPDATE_QUERY_URL;
    }
}
