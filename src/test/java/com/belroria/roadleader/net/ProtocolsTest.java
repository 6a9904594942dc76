/*
 * Robolectric tests that set the JVM's HTTP proxy to a MockWebServer, so every plain-http protocol
 * request lands on that server whatever its host. Each test queues replies, executes the protocol
 * and reads back the recorded request. Each test also checks the events posted on the default
 * EventBus, which the Events subscriber copies into a blocking queue. Protocols that use https are
 * instead checked through the Backend rule, whose server receives the CONNECT line. setUp starts
 * the server before reading its host and port for the proxy properties, and tearDown clears those
 * properties again.
 */
package com.belroria.roadleader.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ChannelEntity;
import com.belroria.roadleader.entity.CheapChargeEntity;
import com.belroria.roadleader.entity.OneBuyJoinRecordEntity;
import com.belroria.roadleader.entity.PerSignaEntity;
import com.sd.config.J_Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One protocol of each area against a server reached through the HTTP proxy (https through the
 * backend's tunnel), as the app reaches its backend: the request it sends, and the event it posts on
 * success, on a non-zero result and on a server error.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {

    /** Answers the https requests, through the https proxy's tunnel. */
    @Rule
    public final Backend backend = new Backend();

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by the subscriber on whatever thread posts the event, which may be a network thread;
     * the blocking queue lets the test thread wait with a timeout.
     */
    private final BlockingQueue<BaseEvent> events = new LinkedBlockingQueue<>();

    public class Events {
        @Subscribe
        public void on(BaseEvent event) {
            events.add(event);
        }
    }

    private final Events subscriber = new Events();

    /**
     * The port exists only once start() has run, so the server must start before the proxy
     * properties are set; subscribing comes last so no event posted during setup is missed.
     */
    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        J_Config.get().init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(subscriber);
    }

    /**
     * Clearing the proxy properties keeps later tests in the same JVM from routing through a
     * server that has shut down.
     */
    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(subscriber);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** Answers the protocol's request with the given replies in turn: body text, or a status. */
    private BaseEvent[] run(BaseProtocol protocol, Object... replies) throws Exception {
        // One slot per reply; a slot stays null when no event arrives within 10 seconds, so a
        // later getEventId on it fails the test.
        BaseEvent[] posted = new BaseEvent[replies.length];
        for (int i = 0; i < replies.length; i++) {
            // Each reply is queued before its execution because MockWebServer answers in queue
            // order; an Integer becomes a bare status and anything else is cast to String as the
            // body. For example, ("{...}", "{\"result\":2}", 500) gives three executions whose
            // events land in posted[0..2].
            server.enqueue(replies[i] instanceof Integer
                    ? new MockResponse().setResponseCode((Integer) replies[i])
                    : new MockResponse().setBody((String) replies[i]));
            protocol.execute(false);
            posted[i] = events.poll(10, TimeUnit.SECONDS);
        }
        return posted;
    }

    /**
     * Sends the protocol over https, its replies queued; its request must ask the tunnel to hostPort
     * (past it, only the hosts that the tests' host certificate names are answered).
     */
    private void tunnels(BaseProtocol protocol, String hostPort, String... replies) throws Exception {
        // With no replies given, only the CONNECT line is checked.
        backend.https().answer(replies);
        protocol.execute(false);
        RecordedRequest connect = backend.server.takeRequest(10, TimeUnit.SECONDS);
        // Guards a missing request so the test fails on the assertion instead of throwing
        // NullPointerException.
        assertEquals("CONNECT " + hostPort + " HTTP/1.1", connect == null ? null : connect.getRequestLine());
    }

    private JSONObject sent(String requestLine) throws Exception {
        // Blocks with no timeout and takes the oldest recorded request, which is the first
        // execution in run; the body must be a JSON object or JSONException is thrown.
        RecordedRequest request = server.takeRequest();
        assertEquals(requestLine, request.getRequestLine());
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void trafficReportsBecomeLinesOfText() throws Exception {
        // A success, a non-zero result and a 500 status; both failures end in the same event id,
        // 10264.
        BaseEvent[] posted = run(new GetTrafficReportsPortocol("u1"),
                "{\"result\":0,\"list\":[{\"sr\":\"Li\"},{\"sr\":\"Wang\"}]}", "{\"result\":2}", 500);
        assertEquals("u1", sent("POST http://app.example/rooodad/lwfm02 HTTP/1.1").getString("userid"));
        assertEquals(10263, posted[0].getEventId());
        // Each "sr" name in the list becomes one sentence of text, in list order.
        assertEquals(Arrays.asList("路友：Li上报了一条路况信息", "路友：Wang上报了一条路况信息"), posted[0].getObject());
        assertEquals(10264, posted[1].getEventId());
        assertEquals(10264, posted[2].getEventId());
    }

    @Test
    public void closingTheFmLiveReportsTheServersWords() throws Exception {
        // Here rc is a string; on a non-zero rc the event carries the server's des, while on a 500
        // status it carries a fixed message.
        BaseEvent[] posted = run(new CloseFmNet("s1"),
                "{\"rc\":\"0\"}", "{\"rc\":\"9\",\"des\":\"不在直播\"}", 500);
        assertTrue(sent("POST http://sdsw.fmhost.example/rooodad/yh_cy_fmlts_close_1_0.do HTTP/1.1").has("sid"));
        assertEquals(7081, posted[0].getEventId());
        assertEquals(7082, posted[1].getEventId());
        assertEquals("不在直播", posted[1].getMsg());
        assertEquals(7082, posted[2].getEventId());
        assertEquals("关闭FM直播失败", posted[2].getMsg());
    }

    @Test
    public void anchorCommentsThatAreNoJsonReportTheFailure() throws Exception {
        // A "list" given as an object rather than an array is still a success, while an HTML body
        // counts as a failure just like a 500 status.
        BaseEvent[] posted = run(new FmAnchorCommentListNet("u1", "3", 15, 0, 0),
                "{\"result\":0,\"count\":0,\"list\":{}}", "<html>502 Bad Gateway</html>", 500);
        assertEquals("3", sent("POST http://api.example:8080/fm_lw_4002 HTTP/1.1").getString("aid"));
        assertEquals(8121, posted[0].getEventId());
        assertEquals(8122, posted[1].getEventId());
        assertEquals(8122, posted[2].getEventId());
    }

    @Test
    public void channelSearchListsTheChannelsFound() throws Exception {
        // Here rc is a number rather than a string.
        BaseEvent[] posted = run(new SearchChannelNet("高速"),
                "{\"rc\":0,\"pd\":[{\"pd_id\":\"9\",\"pd_name\":\"G4\",\"pd_ucount\":\"3\",\"pd_online\":\"1\",\"type\":\"0\"}]}",
                "{\"rc\":1}", 500);
        assertEquals("高速", sent("POST http://app.example/rooodad/hd_cspd_searchpd_1_0.do HTTP/1.1").getString("searchkey"));
        assertEquals(20004, posted[0].getEventId());
        // Unchecked cast: the event object holds a List of ChannelEntity parsed from "pd".
        List<ChannelEntity> channels = (List<ChannelEntity>) posted[0].getObject();
        assertEquals("G4", channels.get(0).getPd_name());
        assertEquals(20005, posted[1].getEventId());
        assertEquals(20005, posted[2].getEventId());
    }

    @Test
    public void cheapChargeCarriesThePaymentOrder() throws Exception {
        // The payment order id sits in a nested "result" object.
        BaseEvent[] posted = run(new CheapChargeNet("u1", "100", "0571"),
                "{\"rc\":\"0\",\"result\":{\"prepayid\":\"wx1\"}}", "{\"rc\":\"1\"}", 500);
        JSONObject body = sent("POST http://www.rechargehost.example/rooodad/appcz HTTP/1.1");
        assertEquals("100", body.getString("czje"));
        assertEquals("0571", body.getString("citycode"));
        assertEquals(7037, posted[0].getEventId());
        assertEquals("wx1", ((CheapChargeEntity) posted[0].getObject()).getResult().getPrepayid());
        assertEquals(7038, posted[1].getEventId());
        assertEquals(7038, posted[2].getEventId());
    }

    @Test
    public void oneBuyJoinRecordsPageFromTheLastId() throws Exception {
        BaseEvent[] posted = run(new GetOneBuyJoinRecordNet("u1", 5),
                "{\"result\":0,\"list\":[{\"name\":\"phone\"}]}", "{\"result\":3}", 500);
        // The last id travels as a JSON number, not a string.
        assertEquals(5, sent("POST http://app.example/rooodad/lwae09 HTTP/1.1").getInt("lastid"));
        assertEquals(10301, posted[0].getEventId());
        assertEquals(1, ((OneBuyJoinRecordEntity) posted[0].getObject()).getList().size());
        assertEquals(10302, posted[1].getEventId());
        assertEquals(10302, posted[2].getEventId());
    }

    @Test
    public void userSignaturesComeWithTheirList() throws Exception {
        BaseEvent[] posted = run(new PerSignaNet(),
                "{\"result\":0,\"signlist\":[\"一路顺风\"]}", "{\"result\":1}", 500);
        // The protocol takes no argument, yet its body carries the token "sign".
        assertEquals("sign", sent("POST http://sign.roadservice.example:8080/lw4202 HTTP/1.1").getString("token"));
        assertEquals(42003, posted[0].getEventId());
        assertEquals("一路顺风", ((PerSignaEntity) posted[0].getObject()).getSignlist().get(0));
        assertEquals(42004, posted[1].getEventId());
        assertEquals(42004, posted[2].getEventId());
    }

    @Test
    public void commentsGoOverHttps() throws Exception {
        // Only the CONNECT is checked; the tunnel target keeps the port 8080.
        tunnels(new GetCommentsNet("u1", "t1", 55, 10, 0), "if.app.example:8080");
    }

    @Test
    public void openingALiveGoesOverHttps() throws Exception {
        // A null third argument is accepted, and the tunnel target carries the https default port
        // 443.
        tunnels(new OpenLiveNet("s1", "早高峰", null), "live.roadservice.example:443");
    }

    @Test
    public void collectingMoneySendsThePriceAndTheTotal() throws Exception {
        // Empty strings, an empty object and an empty array fill the fields not under test.
        tunnels(new InsuranceCollectMoneyNet("7", "13800000009", "鲁A12345", "90", "100", "",
                new JSONObject(), new JSONArray()), "www.insurehost.example:443", "{\"rc\":\"0\"}");
        // Reads the body the backend recorded under this name.
        JSONObject body = backend.asked("gatheringForBusinessToUser");
        assertEquals("90", body.getString("price"));
        assertEquals("100", body.getString("bdzje"));
        // Not sent through run, so the success event is read from the queue directly.
        assertEquals(7045, events.poll(10, TimeUnit.SECONDS).getEventId());
    }

    @Test
    public void anEmptyRoadListIsASuccess() throws Exception {
        // An empty list still yields the success event, carrying an empty list.
        BaseEvent[] posted = run(new RoadListNet("u1"), "{\"result\":0,\"list\":[]}");
        assertEquals(7078, posted[0].getEventId());
        assertTrue(((List<?>) posted[0].getObject()).isEmpty());
    }

    @Test
    public void highwayEventsAroundAPlaceSendThePlace() throws Exception {
        BaseEvent[] posted = run(new HighEventNet("u1", "36.6666,117.0478", 5000, 0), "{\"result\":0,\"list\":[]}");
        JSONObject body = sent("POST http://app.example/rooodad/luba_gslk_eventlist HTTP/1.1");
        assertEquals("36.6666,117.0478", body.getString("location"));
        // The int radius 5000 is read back as a double, so it compares with zero tolerance.
        assertEquals(5000, body.getDouble("radius"), 0);
        assertEquals(7017, posted[0].getEventId());
    }

    @Test
    public void highwayCamerasAroundAPlaceSendThePlaceAsHighwayEventsDo() throws Exception {
        HighIndexNet index = new HighIndexNet(new LatLng(36.6666, 117.0478), 50f, "u1");
        // The constructor itself posts event 1033, so it is drained here first; otherwise it would
        // fill posted[0] in run.
        assertEquals(1033, events.poll(10, TimeUnit.SECONDS).getEventId()); // posted as it is made
        BaseEvent[] posted = run(index, "{\"result\":0,\"list\":[]}");
        JSONObject body = sent("POST http://app.example/rooodad/luba_gslk_index HTTP/1.1");
        assertEquals("36.6666,117.0478", body.getString("location"));
        assertEquals(50, body.getDouble("radius"), 0);
        assertEquals(1030, posted[0].getEventId());
    }

    @Test
    public void roomInfoIsKeptForTheCaller() throws Exception {
        // The result is read from a field rather than an event, so the reply is queued by hand.
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"back_img\":\"b.jpg\",\"is_video\":\"1\",\"zb_userid\":\"20\","
                + "\"zb_headimg\":\"h.jpg\",\"zb_nic\":\"阿杰\",\"is_gz\":\"0\",\"zb_title\":\"早高峰\",\"zb_jf\":\"0\"}"));
        GetLiveRoomInfoProtocol protocol = new GetLiveRoomInfoProtocol("20", "1");
        protocol.execute(false);
        assertEquals("20", sent("POST http://api.example/app/yh_cy_fmuser_op_1_0 HTTP/1.1").getString("lts_id"));
        // Waits up to 200 × 25 ms = 5 s for the background response to fill mJ_room.
        for (int i = 0; i < 200 && protocol.mJ_room == null; i++) Thread.sleep(25);
        // The title comes from zb_title and the host's name from zb_nic.
        assertEquals("早高峰", protocol.mJ_room.getTitle());
        assertEquals("阿杰", protocol.mJ_room.getJ_friend().getName());
    }
}
