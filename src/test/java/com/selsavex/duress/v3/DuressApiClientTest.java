package com.selsavex.duress.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selsavex.duress.standin.DuressServerStandIn;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client's status handling against the server stand-in, and the readiness rules. */
@RunWith(RobolectricTestRunner.class)
public class DuressApiClientTest {
    /**
     * All tests share this server, so enrolled PCs and events pile up across tests; assertions
     * pick out their own ids rather than counting everything.
     */
    static DuressServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DuressServerStandIn.start(0);
        server.useTrustStore();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static String connect() {
        // Connects with an empty token and three bytes, requires a 200, then takes the token from
        // the reply.
        HttpReply reply = new DuressApiClient(server.baseUrl(), "").connect(new byte[] {1, 2, 3});
        assertEquals(200, reply.code);
        return DuressApiClient.connectToken(reply);
    }

    static String confirmBody(JSONObject qr, String pin) throws Exception {
        return new JSONObject().put("enroll_id", qr.getString("enroll_id")).put("pin", pin).put("name", "").toString();
    }

    @Test
    public void bindByQrAnswersEachStatusAndFollowsNoRedirect() throws Exception {
        DuressApiClient api = new DuressApiClient(server.baseUrl(), connect());
        JSONObject qr = new JSONObject(server.openEnrollment("Office PC", Arrays.asList("veracrypt")));
        // Chooses a PIN that is sure to differ from the real one: 000001 if the real PIN is
        // 000000, else 000000.
        String wrongPin = qr.getString("pin").equals("000000") ? "000001" : "000000";

        // A redirect is its own answer: the confirm behind it is not sent.
        HttpReply moved = api.post("/enroll/confirm/", confirmBody(qr, qr.getString("pin")));
        assertEquals(308, moved.code);
        assertFalse(moved.isSuccess());

        assertEquals(403, api.post("/enroll/confirm", confirmBody(qr, wrongPin)).code);
        HttpReply bound = api.post("/enroll/confirm", confirmBody(qr, qr.getString("pin")));
        assertEquals(200, bound.code);
        assertTrue(bound.isOk());
        String deviceId = new JSONObject(bound.body).getString("device_id");
        assertEquals("Office PC", new JSONObject(bound.body).getString("name"));
        // A second confirm with the right PIN gets 409 once the enrollment is bound.
        assertEquals(409, api.post("/enroll/confirm", confirmBody(qr, qr.getString("pin"))).code);
        // A well-formed id that was never opened gets 404.
        JSONObject unknown = new JSONObject(qr.toString()).put("enroll_id", "0123456789abcdef0123456789abcdef");
        assertEquals(404, api.post("/enroll/confirm", confirmBody(unknown, "123456")).code);

        ArrayList<Device> devices = api.getDevices();
        assertEquals(1, devices.stream().filter(d -> d.id.equals(deviceId)).count());

        // Too many wrong PINs lock the enrollment, even for the right one.
        JSONObject qr2 = new JSONObject(server.openEnrollment("Second PC", Collections.emptyList()));
        String wrong2 = qr2.getString("pin").equals("000000") ? "000001" : "000000";
        // Five wrong PINs each get 403; the sixth try gets 429 even with the right PIN.
        for (int i = 0; i < 5; i++) assertEquals(403, api.post("/enroll/confirm", confirmBody(qr2, wrong2)).code);
        assertEquals(429, api.post("/enroll/confirm", confirmBody(qr2, qr2.getString("pin"))).code);
    }

    @Test
    public void unknownPhoneAndUnreachableServerFail() throws Exception {
        // An unknown token gets 401 on a post, null from every list and event getter, and false
        // from revoke.
        DuressApiClient stranger = new DuressApiClient(server.baseUrl(), "not-a-token");
        assertEquals(401, stranger.post("/unbind/resolve", "{}").code);
        assertNull(stranger.getDevices());
        assertNull(stranger.getUnbinds());
        assertNull(stranger.getEvent("0123456789abcdef0123456789abcdef"));
        assertFalse(stranger.revoke("0123456789abcdef0123456789abcdef"));

        // Starting and stopping a server gives the URL of a closed port; a failed connection shows
        // up as code 0.
        DuressServerStandIn gone = DuressServerStandIn.start(0);
        String goneUrl = gone.baseUrl();
        gone.stop();
        DuressApiClient offline = new DuressApiClient(goneUrl, "t");
        assertEquals(0, offline.post("/enroll/confirm", "{}").code);
        assertNull(offline.getDevices());
        // Plain http is never spoken.
        assertEquals(0, new DuressApiClient("http://localhost:1", "t").post("/enroll/confirm", "{}").code);
    }

    @Test
    public void unbindRequestIsListedAndResolvedOnce() throws Exception {
        DuressApiClient api = new DuressApiClient(server.baseUrl(), connect());
        String pc = server.addPc("Laptop", Arrays.asList("google_drive"));
        // The request stays open for 120 seconds; expiresAt is taken from the listed entry itself,
        // so the check does not rest on the server's clock.
        String unbindId = server.openUnbind(pc, 120);
        ArrayList<UnbindV3> open = api.getUnbinds();
        assertTrue(open.contains(new UnbindV3(unbindId, pc, "Laptop", open.stream()
                .filter(u -> u.unbindId.equals(unbindId)).findFirst().get().expiresAt)));
        String deny = new JSONObject().put("unbind_id", unbindId).put("decision", "deny").toString();
        assertTrue(api.post("/unbind/resolve", deny).isOk());
        // A second resolve of the same request gets 404, so a request is resolved only once.
        assertEquals(404, api.post("/unbind/resolve", deny).code);
        // Denying fires Duress at the PC; its receipt shows up in the device list.
        String eventId = server.pendingEvents(pc).get(0).getString("id");
        server.postReceipt(eventId, "done", "simulated");
        JSONObject event = api.getEvent(eventId);
        assertEquals("duress", event.getString("kind"));
        assertEquals("unbind_denied", event.getString("source"));
        Device laptop = api.getDevices().stream().filter(d -> d.id.equals(pc)).findFirst().get();
        assertEquals("done", laptop.lastEvent.state);
    }

    @Test
    public void readinessVerdicts() throws Exception {
        // The fixed clock puts the report's receipt 60 seconds in the past.
        long now = Instant.parse("2025-01-01T12:00:00Z").getEpochSecond();
        JSONObject json = new JSONObject("{\"received_at\":\"2025-01-01T11:59:00Z\",\"mode\":\"live\",\"checks\":["
                + "{\"provider\":\"local_agent\",\"state\":\"ok\"},{\"provider\":\"veracrypt\",\"state\":\"ok\"},"
                + "{\"provider\":\"google_drive\",\"state\":\"error\",\"code\":\"token_expired\"}]}");
        ReadinessReport report = ReportParser.parseReadiness(json);
        assertNull(ReportParser.parseReadiness(null));
        assertEquals("token_expired", ((MonitorStep) report.checks.get(2)).code);
        HashSet<String> vera = new HashSet<>(Arrays.asList("veracrypt"));
        // With only the provider whose check is ok required, the verdict is verified; requiring
        // the provider in error gives error, and two hours later (now + 7200) the same report is
        // stale.
        assertEquals("verified", ReportParser.evaluateReadiness(report, vera, now).state);
        assertEquals("error", ReportParser.evaluateReadiness(report, new HashSet<>(Arrays.asList("google_drive")), now).state);
        assertEquals("stale", ReportParser.evaluateReadiness(report, vera, now + 7200).state);
        assertEquals("none", ReportParser.evaluateReadiness(null, vera, now).state);
        // A mode other than live yields its own name as the verdict, whatever the checks say.
        assertEquals("simulated", ReportParser.evaluateReadiness(
                new ReadinessReport(report.receivedAt, "simulated", report.checks), vera, now).state);
        assertEquals("disabled", ReportParser.evaluateReadiness(
                new ReadinessReport(report.receivedAt, "disabled", report.checks), vera, now).state);
        // A report that lacks the local_agent check is unverified even when the required provider
        // is ok.
        ArrayList<MonitorStep> noAgent = new ArrayList<>(Arrays.asList(new MonitorStep("veracrypt", "ok", null)));
        assertEquals("unverified", ReportParser.evaluateReadiness(
                new ReadinessReport(report.receivedAt, "live", noAgent), vera, now).state);
        assertNotNull(ReportParser.evaluateReadiness(report, vera, now).label);
    }
}
