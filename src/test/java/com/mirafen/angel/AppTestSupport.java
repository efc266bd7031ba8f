/*
 * Gives each test a backend on the port the app already calls, plus a cleared app state. Its
 * helpers drive Robolectric's main looper while requests answer on other threads, log in through
 * the real API, alter a single order-list reply, and start activities and check what they start
 * next.
 */
package com.mirafen.angel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mirafen.angel.base.BaseApplication;
import com.mirafen.angel.bean.login.LoginReq;
import com.mirafen.angel.bean.login.LoginRes;
import com.mirafen.angel.bean.order.OrderListRes;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiService;
import com.mirafen.angel.util.AgreementPrefs;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.util.crypto.Md5Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import backend.BackendServer;
import io.reactivex.Observable;

/**
 * Shared set-up for the job tests: the backend replacement runs from its seed, nothing is stored
 * in the app's preferences, and the agreement is already accepted (its own test clears that).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void resetAppAndBackend() {
        // the backend listens where the app's base_url setting points
        int port = Uri.parse(BaseApplication.getAppContext().getString(R.string.base_url)).getPort();
        // Set before start so the port is in place when the backend comes up.
        System.setProperty("backend.port", String.valueOf(port));
        BackendServer.start();
        // Returns the backend to its seed, undoing whatever an earlier test changed.
        BackendServer.reset();
        // These five keys are removed, among them the member id, token and mobile that login
        // stores, so each test starts logged out.
        for (String key : new String[]{"sp_memberId", "sp_token", "sp_mobile", "sp_verify_login", "text.fontscale"}) {
            PrefsStore.remove(key);
        }
        AgreementPrefs.getInstance().setAgreementVersion(BaseApplication.getInstance().getVersionCode());
        // Cleared so showedToast only sees toasts raised during this test.
        ShadowToast.reset();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Ten seconds at most, checked every 10 ms; between checks the main looper runs whatever
        // the replies posted.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more idle runs work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for the app's delayed posts. */
    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Logs in through the app's own API and stores what LoginActivity stores. */
    protected static void login(String mobile, String password) {
        LoginReq req = new LoginReq();
        req.setMobile(mobile);
        // Hashed with MD5 first, as LoginReq expects.
        req.setPassword(Md5Utils.md5(password));
        // blockingFirst subscribes on the test thread and waits there for the reply, since the
        // Observable runs on the subscribing thread.
        LoginRes res = ApiClient.getInstance().getApiService().login(req).blockingFirst();
        PrefsStore.putString("sp_mobile", mobile);
        PrefsStore.putLong("sp_memberId", res.getObject().getMemberId());
        PrefsStore.putString("sp_token", res.getObject().getToken());
    }

    /** Passes the app's next order-list request through the change (a network failure, a late reply). */
    @SuppressWarnings("unchecked")
    protected static void alterNextOrderList(UnaryOperator<Observable<OrderListRes>> change) {
        ApiClient client = ApiClient.getInstance();
        ApiService real = ReflectionHelpers.getField(client, "apiService");
        // Every call on the proxy goes to the real service. The first getOrderList puts the real
        // service back before the change applies, so only that one request is altered.
        ReflectionHelpers.setField(client, "apiService", Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, (proxy, method, args) -> {
                    Object result = method.invoke(real, args);
                    if (!"getOrderList".equals(method.getName())) return result;
                    ReflectionHelpers.setField(client, "apiService", real);
                    // The real call has only built a cold Observable, so a change that returns an
                    // error without subscribing sends nothing to the backend. For instance, o ->
                    // Observable.error(new IOException()) makes ApiObserver show its network error
                    // toast.
                    return change.apply((Observable<OrderListRes>) result);
                }));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one asked to start next, checked to be of the given class. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        // Removes the intent from the shadow's queue, so a second call looks at the start after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }
}
