/*
 * Drives a started game through named thunks and checks what BackendBi records, or does not
 * record, for each event. Before each test, setUp clears static singletons and starts a new game
 * so the sender chain is rebuilt. The tests then reach into that chain by field names through
 * reflection, to force batch sends, run resend rounds and swap in a failing store. BackendBi's
 * record is read as JSON and polled, and it is not cleared between tests. For that reason the
 * tests tell their own messages apart by account id or by a random run id.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.message.MessageSender;
import app.message.MessageStore;
import app.plugin.PluginManager;
import app.report.strategy.DataReportStrategy;
import app.tracking.KsBiTracker;
import com.evrivel.ue4.KSASKGameActivity;
import com.evrivel.ue4.host.Backend;
import com.evrivel.ue4.host.BackendBi;
import com.evrivel.ue4.host.GameHost;
import com.evrivel.ue4.host.ShadowGameActivity;
import com.evrivel.ue4.host.ShadowNativeActivity;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import sdk.analytics.data.client.api.RoleInfo;

/** The BI pipeline: game thunks → KsBiTracker → WhaleSdk → sender chain → the collection stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {ShadowNativeActivity.class, ShadowGameActivity.class}, instrumentedPackages = {"com.evrivel.ue4"})
public class BiPipelineTest {

    // The game activity started in setUp; every thunk in the tests is sent to it.
    private KSASKGameActivity game;

    /** Singletons of an earlier sandboxed app are dropped, so this test's app start builds its own chain. */
    @Before
    public void setUp() throws Exception {
        setStatic(WhaleSdk.class, "instance", null);
        setStatic(KsBiTracker.class, "instance", null);
        setStatic(DataReportStrategy.class, "strategyMap", null);
        Backend.start();
        Backend.reset();
        // Without this, the login lookup in the first test could find a callback left by an
        // earlier run.
        ShadowGameActivity.CALLBACKS.clear();
        game = GameHost.start();
        GameHost.settle(300);
    }

    @Test
    public void everyG10ThunkReachesTheCollectionEndpointWithTheAccountIdAndToken() throws Exception {
        GameHost.thunk(game, "Login");
        GameHost.settle(1500);
        String login = ShadowGameActivity.CALLBACKS.stream().filter(c -> c.startsWith("nativeOnLoginSuccess")).findFirst().get();
        // The login callback has the form name(first, last), so this takes the text after the last
        // ", " and drops the closing parenthesis: "nativeOnLoginSuccess(u1, 42)" gives "42".
        String accountId = login.substring(login.lastIndexOf(", ") + 2, login.length() - 1);

        GameHost.thunk(game, "RoleLogin", "{\"roleId\":\"bi2-r7\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"server\":\"s1\"}");
        GameHost.thunk(game, "RoleLevelUp", "level", "5");
        GameHost.thunk(game, "TutorialBegin");
        GameHost.thunk(game, "TutorialEnd");
        GameHost.thunk(game, "PayFinish", "{\"currency\":\"USD\",\"money\":4.99,\"gameTradeNo\":\"T1\"}");
        GameHost.thunk(game, "CustomEventSimple", "boss_kill", "dragon");
        // The bi_off event is sent only while the switch is off, and the switch is turned on again
        // before the next thunk so the later events still flow.
        PluginManager.pluginSwitches.setBiLogEnabled(false);
        GameHost.thunk(game, "CustomEventSimple", "bi_off", "x");
        PluginManager.pluginSwitches.setBiLogEnabled(true);
        GameHost.thunk(game, "CustomEventJson", "quest", "{\"eventId\":\"q1\",\"eventBody\":\"done\",\"eventVal\":3}");

        // Every message after the login carries the account id the game got.
        Predicate<JSONObject> mine = m -> accountId.equals(m.optString("accountId"));
        // The mine filter keeps out messages from other users or tests, since await returns the
        // first match in record order.
        JSONObject roleLogin = await(mine.and(m -> m.optString("msgType").equals("role.login")));
        assertEquals("bi2-r7", roleLogin.getString("roleId"));
        assertEquals(3, roleLogin.getInt("roleLevel"));
        // ... and the access token the backend gave that user.
        assertEquals(Backend.tokenOf(login.substring(login.indexOf('(') + 1, login.indexOf(','))), roleLogin.getString("xgAuthToken"));
        JSONObject level = await(mine.and(m -> m.optString("msgType").equals("role.level")));
        assertEquals("bi2-r7", level.getString("roleId"));
        assertEquals(5, level.getInt("roleLevel"));
        assertEquals("TutorialBegin", await(mine.and(desc("tutorial_begin"))).getString("eventBody"));
        assertEquals("TutorialEnd", await(mine.and(desc("tutorial_end"))).getString("eventBody"));
        JSONObject pay = await(mine.and(m -> m.optString("msgType").equals("role.recharge")));
        assertEquals("USD", pay.getString("currency"));
        assertEquals(4.99, pay.getDouble("money"), 0.001);
        assertEquals("bi2-r7", pay.getString("roleId"));
        assertEquals("dragon", await(mine.and(desc("boss_kill"))).getString("eventBody"));
        JSONObject json = await(mine.and(m -> m.optString("eventId").equals("q1")));
        assertEquals("done", json.getString("eventBody"));
        assertEquals(3, json.getInt("eventVal"));
        // With the BI switch off the event went nowhere; the later one already arrived.
        assertTrue(messages(desc("bi_off")).isEmpty());
    }

    @Test
    public void aFailedPostIsKeptInSqliteAndResentAndExcludedTypesAreDropped() throws Exception {
        // A first delivery starts the resend thread, which then sleeps its 200 s interval.
        String run = UUID.randomUUID().toString();
        // The random run id makes the event body unique among all messages BackendBi has kept from
        // earlier tests.
        GameHost.thunk(game, "CustomEventSimple", "first_post", run);
        await(body("first_post", run));

        // The resend stage sits one messageSender past the batch stage that flush and the
        // store-failure test reach.
        Object resender = chain("next", "messageSender", "messageSender", "messageSender");
        MessageStore failed = (MessageStore) get(resender, "messageStore");
        BackendBi.failNext(1);
        GameHost.thunk(game, "CustomEventSimple", "failed_post", run);
        // The test polls for up to 15 s, forcing a batch send each round, until the one failed
        // post lands in the store.
        long end = System.currentTimeMillis() + 15000;
        while (failed.count() == 0 && System.currentTimeMillis() < end) {
            flush();
            Thread.sleep(200);
        }
        assertEquals(1, failed.count());
        assertTrue(messages(body("failed_post", run)).isEmpty());
        // The resend thread's own round, run now instead of after its interval.
        Method resendAll = resender.getClass().getDeclaredMethod("resendAll");
        // setAccessible lets the test call resendAll whatever its access level.
        resendAll.setAccessible(true);
        resendAll.invoke(resender);
        assertEquals(0, failed.count());
        assertEquals(1, messages(body("failed_post", run)).size());
        // A full batch whose first resend fails waits for the next round instead of being read again at once.
        for (int i = 0; i < 50; i++) {
            // Fifty stored entries with empty content make a full batch for the next round.
            failed.add("{\"content\":[]}");
        }
        BackendBi.failNext(1);
        resendAll.invoke(resender);
        // After the failed round all 50 entries are still stored; the second round sends them and
        // empties the store.
        assertEquals(50, failed.count());
        resendAll.invoke(resender);
        assertEquals(0, failed.count());

        // The strategy's exclude list, fetched the way its update thread does.
        BackendBi.setExclude("role.recharge", "custom.event.q1");
        ((DataReportStrategy) chain("next", "messageSender", "messageFilter", "strategy")).fetchStrategy();
        // Of these three events, the recharge and q1 are on the exclude list and q2 is not.
        GameHost.thunk(game, "PayFinish", "{\"currency\":\"EUR\",\"money\":2,\"gameTradeNo\":\"" + run + "\"}");
        GameHost.thunk(game, "CustomEventJson", "quest", "{\"eventId\":\"q1\",\"eventBody\":\"" + run + "\"}");
        GameHost.thunk(game, "CustomEventJson", "quest", "{\"eventId\":\"q2\",\"eventBody\":\"" + run + "\"}");
        // The test waits for q2, the one event that is let through, before checking that the two
        // excluded events never arrived.
        await(m -> m.optString("eventId").equals("q2") && m.optString("eventBody").equals(run));
        assertTrue(messages(m -> m.optString("gameTradeNo").equals(run)).isEmpty());
        assertTrue(messages(m -> m.optString("eventId").equals("q1") && m.optString("eventBody").equals(run)).isEmpty());
    }

    @Test
    public void aRoleLoginBeforeInitIsNotKeptAndAnAppIdGivenToInitKeepsTheFilesSettings() throws Exception {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r0");
        // The WhaleSdk is built directly, so it was never initialized; onRoleLogin must then leave
        // no role behind.
        WhaleSdk early = new WhaleSdk();
        early.onRoleLogin(role);
        assertNull(early.getRole());

        // The data URL read before init must match the one after it, showing that passing an app
        // id changes only the app id.
        String dataUrl = SdkConfig.getDataUrl();
        SdkConfig.init(RuntimeEnvironment.getApplication(), "app-9", null);
        try {
            assertEquals("app-9", SdkConfig.getAppId());
            assertEquals(dataUrl, SdkConfig.getDataUrl());
        } finally {
            // init runs again with null arguments even when an assertion above fails.
            SdkConfig.init(RuntimeEnvironment.getApplication(), null, null);
        }
    }

    @Test
    public void aBrokenMessageOrAStoreFailureDoesNotStopLaterMessages() throws Exception {
        ((MessageSender) chain()).send("not json");
        Object batch = chain("next", "messageSender", "messageSender");
        MessageStore store = (MessageStore) get(batch, "messageStore");
        AtomicBoolean thrown = new AtomicBoolean();
        Field f = batch.getClass().getDeclaredField("messageStore");
        f.setAccessible(true);
        // The proxy throws on the first add only (compareAndSet flips the flag once) and passes
        // every other call to the real store.
        f.set(batch, Proxy.newProxyInstance(MessageStore.class.getClassLoader(), new Class<?>[] {MessageStore.class}, (p, m, a) -> {
            if (m.getName().equals("add") && thrown.compareAndSet(false, true)) {
                throw new IllegalStateException("disk full");
            }
            return m.invoke(store, a);
        }));
        String run = UUID.randomUUID().toString();
        GameHost.thunk(game, "CustomEventSimple", "lost", run);
        // The test waits up to 50 rounds of settle(100) for the proxy to throw before sending the
        // next event.
        for (int i = 0; i < 50 && !thrown.get(); i++) {
            GameHost.settle(100);
        }
        GameHost.thunk(game, "CustomEventSimple", "kept", run);
        await(body("kept", run));
    }

    // ---- helpers

    private static Predicate<JSONObject> desc(String eventDesc) {
        return m -> m.optString("msgType").equals("custom.event") && m.optString("eventDesc").equals(eventDesc);
    }

    private static Predicate<JSONObject> body(String eventDesc, String eventBody) {
        return desc(eventDesc).and(m -> m.optString("eventBody").equals(eventBody));
    }

    // Every recorded string is parsed, so a record that is not JSON makes this throw instead of
    // being skipped.
    private static List<JSONObject> messages(Predicate<JSONObject> p) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String s : BackendBi.messages()) {
            JSONObject m = new JSONObject(s);
            if (p.test(m)) {
                found.add(m);
            }
        }
        return found;
    }

    /** Waits for a matching message, letting the batch sender's next poll send what it holds. */
    private static JSONObject await(Predicate<JSONObject> p) throws Exception {
        // Polls for up to 20 s and returns the first match in record order; on timeout, the error
        // lists every recorded message.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<JSONObject> found = messages(p);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            // The flush comes before the settle so the poll during the wait already sends the
            // partial batch.
            flush();
            GameHost.settle(200);
        }
        throw new AssertionError("no such message in " + BackendBi.messages());
    }

    /** Marks the batch sender's partial-batch timeout as passed, so its next poll (every 2 s) sends. */
    private static void flush() throws Exception {
        Object batch = chain("next", "messageSender", "messageSender");
        Field f = batch.getClass().getDeclaredField("lastSendTime");
        f.setAccessible(true);
        f.setLong(batch, 0);
    }

    /** Walks the sender chain from WhaleSdk's sender along the named fields. */
    private static Object chain(String... fields) throws Exception {
        // The null check fails with a message naming BI init, not a later NullPointerException in
        // get.
        Object o = get(WhaleSdk.getInstance(), "sender");
        assertNotNull("BI init failed", o);
        for (String name : fields) {
            o = get(o, name);
        }
        return o;
    }

    // getDeclaredField looks only at the object's runtime class, so a field declared in a
    // superclass raises NoSuchFieldException.
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // A static field takes a null receiver.
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
