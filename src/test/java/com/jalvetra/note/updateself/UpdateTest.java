/*
 * Checks that a connectivity broadcast makes the self-update code start or resume a pending
 * download described by the saved DownloadInfo. A local HttpServer serves a 50,000-byte generated
 * payload and records each request's Range header. It answers 206 with the remaining bytes when a
 * range is given, and 200 with everything otherwise. Wi-Fi is set to connected before each test.
 * The download helper waits until the saved state reaches 4 and then requires the file to equal
 * the payload.
 */
package com.jalvetra.note.updateself;

import static com.jalvetra.note.Host.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = new byte[50_000];
    /**
     * The server handler thread appends while the test thread reads, hence a thread-safe list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private File file;

    @Before
    public void serveTheUpdateAndConnectWifi() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            // A varying byte pattern, so a range served from the wrong offset shows up in the
            // final comparison.
            apk[i] = (byte) (i * 31 + i / 256);
        }
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/note.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Takes the start offset from a header such as "bytes=25000-", giving 25000; with no
            // header the offset is 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            if (range != null) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            }
            // Length is the bytes left from the offset, for example 50000 - 25000 = 25000 for a
            // resumed request.
            ex.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            ex.getResponseBody().write(apk, from, apk.length - from);
            ex.close();
        });
        server.start();
        // The partial file lives where the update code expects the download, under external
        // storage plus Custom.UPDATE_DIR_PATH.
        file = new File(Environment.getExternalStorageDirectory() + Custom.UPDATE_DIR_PATH, "note.apk");
        file.getParentFile().mkdirs();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi is set up so the connectivity change is seen as a usable network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        // Port 0 in stop means the server shuts down without waiting for open exchanges.
        server.stop(0);
        file.delete();
        file.getParentFile().delete();
    }

    /** A pending download in this state with this partial file; then the network changes. */
    private void download(int state, byte[] partial) throws Exception {
        Files.write(file.toPath(), partial);
        DownloadInfo info = new DownloadInfo();
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/note.apk";
        info.state = state;
        Util.saveDownloadInfo(app, info);
        // The download runs off the main thread, so after the broadcast and idle the loop polls up
        // to 500 times 20 ms, about 10 seconds, for state 4.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        for (int i = 0; i < 500 && Util.getDownloadInfo(app).state != 4; i++) {
            Thread.sleep(20);
        }
        assertEquals(4, Util.getDownloadInfo(app).state);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void connectivityChangeResumesOrStartsThePendingDownload() throws Exception {
        // State 2 with the first half already on disk resumes at byte 25000, so one ranged request
        // is sent.
        download(2, Arrays.copyOf(apk, apk.length / 2));
        assertEquals(Arrays.asList("bytes=25000-"), ranges);

        // State 1 ignores the zero-filled half file and requests the whole payload with no Range
        // header, replacing the zeros. The list keeps the earlier entry, hence the expected two
        // items.
        download(1, new byte[apk.length / 2]);
        assertEquals(Arrays.asList("bytes=25000-", null), ranges);
    }
}
