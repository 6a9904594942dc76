/*
 * Drives the fun-test list, test detail, test result, upgrade payment and exchange success screens
 * in Robolectric, with a MockWebServer as the backend. The http.proxyHost and http.proxyPort
 * system properties route the app's HTTP traffic to that server. Each test queues or dispatches
 * canned JSON, drives a screen with clicks or direct listener calls, then checks the recorded
 * request bodies, the intents that were started and the text on screen. Replies are handled on
 * OkHttp's threads and delivered through the main looper, so waitFor idles that looper between
 * checks.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.FunTestListBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.view.CustomViewPager;
import com.google.gson.Gson;
import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The commerce screens against a backend reached through the HTTP proxy, as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceScreensTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own server, queue and
     * dispatcher.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The proxy is set before any screen is built. It is cleared in tearDown so that tests run
        // later in the same JVM are not routed to a server that has been shut down.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        J_Config.get().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times with 25 ms sleeps, about five seconds in all. Each pass idles the
        // main looper so that callbacks posted from OkHttp threads run before the condition is
        // checked again.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserting the condition once more makes a timeout fail the test here, not at a later and
        // less clear assertion.
        assertTrue(condition.call());
    }

    @Test
    public void funTestListLoadsOpensATestAndMarksItTaken() throws Exception {
        // The list reply holds two tests, mid 103 followed by mid 102, and neither has been taken
        // yet.
        server.enqueue(new MockResponse().setBody("{\"list\":[{\"mid\":103,\"type\":\"1\",\"title\":\"你是哪种司机？\",\"truth_score\":\"4.5\","
                + "\"person_time\":128,\"participated\":0},{\"mid\":102,\"type\":\"2\",\"title\":\"省油指数\",\"truth_score\":\"4.2\",\"person_time\":3,\"participated\":0}]}"));
        final FunTestListActivity activity = Robolectric.buildActivity(FunTestListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.funTest_list);

        // The list is requested when the screen is created. The first recorded request must be
        // that call, sent with cType 1 and maxId 0.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getPath().endsWith("lw4501"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(1, body.getInt("cType"));
        assertEquals(0, body.getInt("maxId"));
        // The rows come after any list headers, so the wait is for two rows beyond the header
        // count.
        waitFor(() -> list.getCount() >= 2 + list.getHeaderViewsCount());

        // row is the second data row, mid 102. For example, with one header it is position 2.
        int row = list.getHeaderViewsCount() + 1;
        // The row's view is built from the adapter so that the click carries a real view, as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(102, opened.getIntExtra("mid", 0));
        // The type extra expected here is 1, while the list entry's type is "2", so the test pins
        // down the value the screen sends.
        assertEquals(1, opened.getIntExtra("type", 0));

        // Posting the event with id 42013 must mark only the opened row as participated, which the
        // next two assertions check against its neighbour.
        BaseEvent submitted = new BaseEvent();
        submitted.setEventId(42013);
        EventBus.getDefault().post(submitted);
        assertEquals(1, ((FunTestListBean.ListBean) list.getItemAtPosition(row)).getParticipated());
        assertEquals(0, ((FunTestListBean.ListBean) list.getItemAtPosition(row - 1)).getParticipated());
    }

    @Test
    public void upgradePaymentAsksTheOrderOfTheGradeBelow() throws Exception {
        // Grade 3 is passed in, and the order request must carry ulevel 2, one grade below.
        Robolectric.buildActivity(OneBuyPaymentOrderActivity.class,
                new Intent().putExtra("grade", 3).putExtra("name", "会员").putExtra("num", 20)).setup().get()
                .findViewById(R.id.tv_confirm_payment).performClick();

        // No reply is queued because only the sent request is checked.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getPath().endsWith("lwae29"));
        assertEquals(2, new JSONObject(request.getBody().readUtf8()).getInt("ulevel"));
    }

    @Test
    public void tappingAnAnswersTextPicksItAndTheLastAnswerShowsTheResult() throws Exception {
        // There are two questions. The first has option 11 (score 5) and option 12 (score 2); the
        // second has only option 21 (score 1). The analysis bands are 0 to 2 and 3 to 9.
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"mid\":102,\"type\":1,\"title\":\"省油指数\",\"questions\":["
                + "{\"q_id\":1,\"q_content\":\"多久加一次油？\",\"options\":[{\"o_id\":11,\"o_content\":\"每周\",\"o_score\":5},{\"o_id\":12,\"o_content\":\"每月\",\"o_score\":2}]},"
                + "{\"q_id\":2,\"q_content\":\"常走高速吗？\",\"options\":[{\"o_id\":21,\"o_content\":\"常走\",\"o_score\":1}]}],"
                + "\"small_pg_code\":\"\",\"analysis\":[{\"a_id\":1,\"lower_limit\":0,\"top_limit\":2,\"a_content\":\"很省油\"},"
                + "{\"a_id\":2,\"lower_limit\":3,\"top_limit\":9,\"a_content\":\"一般\"}]}"));
        final TestDetailActivity activity = Robolectric.buildActivity(TestDetailActivity.class,
                new Intent().putExtra("mid", 102).putExtra("type", 1)).setup().get();
        final CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.view_pager);
        // The pager gets its pages only after the detail reply has been handled.
        waitFor(() -> pager.getChildCount() > 0);

        ListView answers = (ListView) pager.getChildAt(0).findViewById(R.id.list);
        // Position 1 on the first page is option 12.
        TextView text = (TextView) answers.getAdapter().getView(1, null, answers).findViewById(R.id.tv_title);
        assertEquals("每月", text.getText().toString());
        ((View) text.getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Only one answer has been given at this point, so the map's first value is the chosen
        // option.
        assertEquals(12, activity.getQoMap().values().iterator().next().getO_id());

        // the last answer ends the test: the result of the scores (2 + 1) is shown and sent
        ListView last = (ListView) pager.getChildAt(1).findViewById(R.id.list);
        ((View) last.getAdapter().getView(0, null, last).findViewById(R.id.tv_title).getParent()).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        // A user with a name and an empty head image is set before the result screen is built from
        // the intent the detail screen started.
        J_Usr usr = new J_Usr();
        usr.setName("路友七");
        usr.setHead_img("");
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"person_time\":129,\"truth_score\":\"4.5\"}"));
        TestResultActivity shown = Robolectric.buildActivity(TestResultActivity.class, result).setup().get();
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().endsWith("lw4504")); // the test asked
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().endsWith("lw4506"));
        // The scores add up to 3, which falls in the 3 to 9 band, so its text is shown and not the
        // 0 to 2 band's.
        assertEquals("一般", ((TextView) shown.findViewById(R.id.test_ResultT)).getText().toString());
    }

    @Test
    public void aRatingTheServerFailsIsToldAsARatingFailure() throws Exception {
        // The test detail is put straight into TestDetailEntity instead of being loaded. The
        // answer map is built by hand with option 11 (score 5), which falls in the only band, 3 to
        // 9.
        TestDetailEntity test = new Gson().fromJson("{\"result\":0,\"mid\":102,\"type\":1,\"title\":\"省油指数\",\"questions\":["
                + "{\"q_id\":1,\"q_content\":\"多久加一次油？\",\"options\":[{\"o_id\":11,\"o_content\":\"每周\",\"o_score\":5}]}],"
                + "\"small_pg_code\":\"\",\"analysis\":[{\"a_id\":2,\"lower_limit\":3,\"top_limit\":9,\"a_content\":\"一般\"}]}", TestDetailEntity.class);
        TestDetailEntity.setTestDetailEntity(test);
        HashMap<TestDetailEntity.Question, TestDetailEntity.Option> map = new HashMap<>();
        map.put(test.getQuestions().get(0), test.getQuestions().get(0).getOptions().get(0));
        J_Usr usr = new J_Usr();
        usr.setName("路友七");
        usr.setHead_img("");
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        // A dispatcher answers by path rather than by queue order, so the rating request fails
        // whatever order the result screen sends its requests in.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the answers are taken, the rating (lw4507) fails at the server
                return request.getPath().endsWith("lw4507") ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody("{\"result\":0,\"person_time\":129,\"truth_score\":\"4.5\"}");
            }
        });
        TestResultActivity shown = Robolectric.buildActivity(TestResultActivity.class, new Intent().putExtra("mid", 102)
                .putExtra("analysis", test.getAnalysis().get(0)).putExtra("map", map)).setup().get();
        final TextView participants = (TextView) shown.findViewById(R.id.test_participants);
        // 129 appearing in the participants view shows that the result screen's first reply was
        // handled before the rating is given.
        waitFor(() -> "129".equals(participants.getText().toString()));

        RatingBar stars = (RatingBar) shown.findViewById(R.id.test_ratingBar);
        // The listener is called directly with fromUser true, as a touch would report it. A rating
        // set from code would report false.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        // The text is read from Robolectric's record of the latest toast shown.
        waitFor(() -> "评分、分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exchangeSuccessLeadsToTheExchangeRecords() {
        ExchangeSuccessActivity activity = Robolectric.buildActivity(ExchangeSuccessActivity.class).setup().get();

        activity.findViewById(R.id.exchangeSuccess_log).performClick();

        assertEquals(ExchangeLogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that the screen closes itself after starting the records screen.
        assertTrue(activity.isFinishing());
    }
}
