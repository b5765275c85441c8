/*
 * Runs the hybrid activation against a local BackendServer. The server is seeded with a report
 * secret and label, and the tt* properties supply identity, role, key and site id. preInit and
 * init are called before startHybrid. After the callback fires, the test checks the stored label,
 * the hybrid mode and the first logged "hybrid" request.
 */
package com.qb.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HybridEventTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activationIsSignedAndTheAnsweredLabelStored() throws Exception {
        server = BackendServer.start(0);
        // Points the backend.url system property at the server started just above.
        System.setProperty("backend.url", server.url());
        JsonObject report = new JsonObject();
        report.addProperty("hybridSecret", "s3cret");
        report.addProperty("hybridLabel", 1);
        server.state().data().add("report", report);
        Properties.setProperty("$appId", "test-app");
        Properties.setProperty("ttIdentity", "ident");
        Properties.setProperty("ttRoleid", "role");
        // Matches the hybridSecret seeded into the server's report data.
        Properties.setProperty("ttSecuritykey", "s3cret");
        Properties.setProperty("ttSiteid", "5001");
        ReportCore.getInstance().preInit(context, false);
        QBReporter.init(context, false);
        AtomicBoolean called = new AtomicBoolean();

        ReportCore.getInstance().startHybrid(0, () -> called.set(true));

        // Idles the main looper on each poll so a callback delivered there can set the flag.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return called.get();
        });
        // The label is served as the number 1 and read back from preferences as the string "1".
        assertEquals("1", ReportPrefs.get("hybrid_label").get());
        assertEquals(1, ReportCore.getInstance().getHybridMode());
        // the stand-in keeps only requests whose signature checked out with the shared secret
        JsonObject request = server.state().logs("hybrid").get(0);
        assertEquals("active", request.get("event_type").getAsString());
        // The context field arrives as a JSON string, so it is parsed again to reach app.site_id.
        // That value must be the number 5001 taken from ttSiteid.
        JsonObject app = JsonParser.parseString(request.get("context").getAsString()).getAsJsonObject().getAsJsonObject("app");
        assertEquals(5001, app.get("site_id").getAsInt());
    }
}
