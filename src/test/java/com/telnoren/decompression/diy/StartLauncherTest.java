/*
 * Robolectric tests that run LauncherActivity against a loopback HTTP server, which records each
 * request's method and body and either answers with the JSON in answer or closes without answering
 * when it is null. setUp points RxHttp's default domain at that server, so every launch reaches
 * it. launch resets the request log and captured logs, then waits until the launcher has started
 * MainActivity and finished. The tests check the request sent, the ad flags each answer leaves,
 * and how often a silent server is asked.
 */
package com.telnoren.decompression.diy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;
import com.telnoren.decompression.diy.activity.*;
import com.telnoren.decompression.diy.ad.AppFlags;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.*;

import rxhttp.RxHttpPlugins;

/** The launcher against a local config server that counts requests and answers as told (null: closes unanswered). */
@RunWith(RobolectricTestRunner.class)
public class StartLauncherTest {
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so the handler threads see the answer the test thread set last.
     */
    private volatile String answer;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/queryConfigByKey", ex -> {
            asked.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes()));
            if (answer != null) {
                byte[] out = answer.getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
            // With no answer set, the exchange is closed before any response headers, so the
            // client gets no reply.
            ex.close();
        });
        server.start();
        RxHttpPlugins.setDefaultDomain("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the launcher and waits until it has opened the main screen and closed itself. */
    private void launch(String json) {
        answer = json;
        asked.clear();
        ShadowLog.clear();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        TestSupport.started(launcher, MainActivity.class);
        assertTrue(launcher.isFinishing());
    }

    /** Each answer is asked for once; skipped ads open the main screen directly, others through the ad SDK. */
    @Test
    public void answerDecidesAdsThenMainOpens() {
        String[] answers = {"{code:200,obj:{huawei:'1.1'}}", "{code:200,obj:{huawei:'1.2',meizu:'4',baidu:'6'}}",
                "{code:200,obj:{huawei:'1.2',meizu:'x',baidu:''},closeAd:0}",
                "{code:200,obj:{status:'0',huawei:'1.2'},closeAd:0}", "{code:500,closeAd:1}", "{code:500}"};
        // The value AppFlags.skipAds must have after each answer, e.g. the first answer must leave
        // it false.
        boolean[] skip = {false, true, false, true, true, false};
        for (int i = 0; i < skip.length; i++) {
            // Preset to the opposite of the expected value, so the check below proves the launcher
            // set it.
            AppFlags.skipAds = !skip[i];
            launch(answers[i]);
            assertEquals(Arrays.asList("POST key=decompression_diy"), asked);
            assertEquals(answers[i], skip[i], AppFlags.skipAds);
            // Ad SDK work logs under this tag only when ads are not skipped.
            assertEquals(answers[i], skip[i], ShadowLog.getLogsForTag("广告TAG").isEmpty());
        }
        // These are the values of the second answer; the later 'x', empty or absent entries leave
        // them unchanged.
        assertEquals(4, AppFlags.meizuAdPosition);
        assertEquals(6, AppFlags.baiduAdPosition);
    }

    @Test
    public void silentServerIsAskedThreeTimes() {
        launch(null);
        // A server that never answers gets three requests from one launch.
        assertEquals(3, asked.size());
    }
}
