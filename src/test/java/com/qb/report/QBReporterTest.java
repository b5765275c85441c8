/*
 * Exercises the reporter against a local BackendServer whose "track" log holds what the client
 * uploads. setUp points backend.url at the server, sets app id and channel, and initialises
 * ReportCore and QBReporter again for each test's application. serverConfig seeds the report
 * config answer, and records filters the track log by one field's string value. Uploads happen on
 * background threads, so both tests wait with Await instead of asserting at once.
 */
package com.qb.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quateno.utils.EventReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QBReporterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("backend.url", server.url());
        Properties.setProperty("$appId", "test-app");
        Properties.setProperty("$channel", "test");
        // the component is a process singleton: each test's application gets it set up afresh
        ReportCore.getInstance().preInit(context, false);
        QBReporter.init(context, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Replaces the whole "report" object, so each call overrides the open flag set by an earlier
     * call.
     */
    private void serverConfig(boolean open) {
        JsonObject config = new JsonObject();
        config.addProperty("open", open);
        config.addProperty("internal", 15);
        config.addProperty("batch", 1);
        JsonObject report = new JsonObject();
        report.add("config", config);
        server.state().data().add("report", report);
    }

    /**
     * Entries without the field are skipped. Values are compared as strings, so a field is matched
     * by its text.
     */
    private List<JsonObject> records(String field, String value) {
        return server.state().logs("track").stream()
                .filter(r -> r.has(field) && value.equals(r.get(field).getAsString()))
                .collect(Collectors.toList());
    }

    @Test
    public void loginSendsUserRecordWithDeviceFields() throws Exception {
        // Waits for a non-empty device id, because the user record is expected to carry it as pId.
        String did = Await.until(() -> DeviceConfigure.getImei(context).isEmpty() ? null : DeviceConfigure.getImei(context));
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action_type", "1");
        // Both are passed as strings, but the record must hold them as JSON numbers.
        properties.put("register_time", "1700000000000");

        QBReporter.onLogin("u42", properties);

        // Waits until an upload carrying user_id u42 appears in the track log.
        JsonObject user = Await.until(() -> records("user_id", "u42").stream().findFirst().orElse(null));
        assertEquals("user", user.get("type").getAsString());
        assertEquals(1, user.get("action_type").getAsInt());
        assertEquals(1700000000000L, user.get("register_time").getAsLong());
        JsonObject ids = user.getAsJsonObject("extra_props");
        assertEquals(did, ids.get("pId").getAsString());
        assertEquals(DeviceConfigure.getAndroidID(context), ids.get("pId2").getAsString());
        JsonObject common = user.getAsJsonObject("common");
        assertEquals("u42", common.get("$user_id").getAsString());
        assertEquals("android", common.get("$os").getAsString());
        assertFalse(common.get("$model").getAsString().isEmpty());
    }

    @Test
    public void selfEventReachesServerOnlyWhileConfigOpen() throws Exception {
        // The first login fetches a closed config. The wait makes sure isRemoteOpen is false
        // before the first event is sent.
        serverConfig(false);
        QBReporter.onLogin("u7", null);
        Await.until(() -> !records("user_id", "u7").isEmpty() && !ReportCore.getInstance().isRemoteOpen());

        EventReporter.onEventSelf("main_show_2");

        // A second login re-reads the now open config. The wait until isRemoteOpen is true comes
        // before the second event.
        serverConfig(true);
        QBReporter.onLogin("u7", null);
        Await.until(ReportCore.getInstance()::isRemoteOpen);

        EventReporter.onEventSelf("main_show_2");

        JsonObject event = Await.until(() -> records("event", "main_show_2").stream().findFirst().orElse(null));
        assertEquals("event", event.get("type").getAsString());
        assertEquals("u7", event.getAsJsonObject("common").get("$user_id").getAsString());
        // Leaves time for a late copy of the first event to arrive. Exactly one logged main_show_2
        // shows the event sent while closed was never uploaded.
        Thread.sleep(200);
        assertEquals(1, records("event", "main_show_2").size());
    }
}
