/*
 * Runs DownloadHelper against a local HTTP server and records the messages that DLManager posts
 * for one download. Each download gets a fresh tag. A main-looper handler keeps only the messages
 * whose file info carries that tag, storing their codes, progress values and last file info. The
 * test thread polls the looper until a done or failed code appears, then checks the message
 * sequence and the file on disk.
 */
package com.common.android.library_common.devDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    /**
     * The 100 KiB body is large enough to be read in several chunks, which should produce more
     * than one progress message.
     */
    private final byte[] image = new byte[100 * 1024];
    private HttpServer server;
    private String baseUrl;
    /**
     * Message codes in arrival order, filtered to the current tag.
     */
    private final List<Integer> whats = new ArrayList<>();
    /**
     * Progress of the task at each recorded message, parallel to whats.
     */
    private final List<Long> progress = new ArrayList<>();
    /**
     * File info from the last recorded message, used to find the written file.
     */
    private DLFileInfo lastInfo;
    private String tag;

    @Before
    public void setUp() throws Exception {
        // Byte i gets the low eight bits of i, so a dropped or reordered chunk changes the file
        // contents.
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; HttpServer answers any other path with 404, which the failure
        // test relies on. The query string is not part of the path match.
        server.createContext("/files/pic.jpg", exchange -> {
            // Sending the exact length gives the client a Content-Length to measure progress
            // against.
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void download(String url) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The nanoTime part makes the tag unique per call. Messages from earlier downloads on the
        // shared DLManager therefore fail the extra check in the handler.
        tag = "page" + System.nanoTime() + "false";
        // The handler runs on the main looper, so its messages only arrive when the loop below
        // idles that looper.
        DLManager.getInstance(context).addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DLTask task = (DLTask) msg.obj;
                if (task.getFileInfo().getExtra().equals(tag)) {
                    whats.add(msg.what);
                    progress.add(task.getProgress());
                    lastInfo = task.getFileInfo();
                }
            }
        });
        DownloadHelper.download(context, url, "jpg", DownloadHelper.getDownloadDir(context, "wallpager"), tag);
        // Gives up after ten seconds, so a download that never ends fails the assertions instead
        // of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!whats.contains(DLManager.MSG_DONE) && !whats.contains(DLManager.MSG_FAILED)
                && System.currentTimeMillis() < deadline) {
            // Sleeping lets the download thread make progress; idling then delivers what it
            // posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadReachesFileWithProgressThenDone() throws Exception {
        download(baseUrl + "/files/pic.jpg?size=big");

        // Message codes are compared as raw numbers, both the final code and the one before it.
        assertEquals(36865, (int) whats.get(whats.size() - 1));
        assertEquals(36864, (int) whats.get(whats.size() - 2));
        // The last progress value must be 100 once the download has finished.
        assertEquals(100L, (long) progress.get(progress.size() - 1));
        assertEquals("jpg", lastInfo.getFileType());
        File file = new File(lastInfo.getDirPath(), lastInfo.getFileName());
        assertEquals("pic.jpg", file.getName());
        // The saved file must match the served bytes exactly.
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failingUrlSendsFailed() throws Exception {
        download(baseUrl + "/files/missing.jpg");

        // A missing file must produce a single message, with no progress messages before it.
        assertEquals(1, whats.size());
        assertEquals(36872, (int) whats.get(0));
        // Nothing may be left on disk for the failed download.
        assertFalse(new File(lastInfo.getDirPath(), lastInfo.getFileName()).exists());
    }
}
