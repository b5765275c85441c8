/*
 * Checks that Glide, as the app sets it up, keeps its request under a resource-id tag, stores
 * downloads in a folder named image_cache and sends the logged-in user's id and token as request
 * headers. The user values go into the USER_INFO preferences before any load. A local HTTP server
 * on a free port records the headers it receives. The download is awaited on a worker thread while
 * the test thread keeps draining the Robolectric main looper.
 */
package com.quateno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.sun.net.httpserver.HttpServer;
import com.zigan.ttdtbz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GlideConfigurationTest {

    @Test
    public void glideUsesTagIdDiskCacheAndOkHttpClientWithUserHeaders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stored before any load so the requests can carry them; the last two assertions compare
        // the received headers with u42 and t42.
        SPreferenceManager userInfo = new SPreferenceManager(context, "USER_INFO");
        userInfo.put("S_USER_PASSPORTID", "u42");
        userInfo.put("S_USER_TOKEN", "t42");
        // Written on the server's handler thread and read only after the download has finished;
        // index 0 holds the uid header, index 1 the token header.
        final String[] seen = new String[2];
        // Port 0 lets the system pick a free port, which is read back from getAddress below; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.jpg", exchange -> {
            seen[0] = exchange.getRequestHeaders().getFirst("uid");
            seen[1] = exchange.getRequestHeaders().getFirst("token");
            byte[] body = {1, 2, 3, 4};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg";
        ExecutorService waiter = Executors.newSingleThreadExecutor();
        try {
            ImageView view = new ImageView(context);
            Glide.with(context).load(url).into(view);
            // Glide must keep its request under glide_tag_id, so the plain view tag checked next
            // stays null and free for other uses.
            assertNotNull(view.getTag(R.id.glide_tag_id));
            assertNull(view.getTag());

            FutureTarget<File> target = Glide.with(context).load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            // target.get() blocks until the file is ready; running it on the executor keeps this
            // thread free to idle the main looper while it waits.
            Future<File> file = waiter.submit(() -> target.get());
            // Polls for at most 10 seconds, idling the paused main looper every 10 ms so work
            // posted to it can run; after the deadline, file.get() below blocks until the task
            // ends.
            long deadline = System.currentTimeMillis() + 10_000;
            while (!file.isDone() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The name of the downloaded file's parent directory shows which disk cache holds it.
            assertEquals("image_cache", file.get().getParentFile().getName());
            assertEquals("u42", seen[0]);
            assertEquals("t42", seen[1]);
        } finally {
            // shutdownNow interrupts a get that is still blocked, and stop(0) closes the server
            // without waiting for open exchanges.
            waiter.shutdownNow();
            server.stop(0);
        }
    }
}
