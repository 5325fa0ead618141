/*
 * Shared setup and helpers for the app's Robolectric tests. A static block starts the server once
 * per JVM on a port the system picks and publishes its address through a system property. Before
 * each test the server is reset and the app signed out; after each test the AsyncTask pool is
 * drained. Every helper builds on waitFor, which alternates running the main looper with short
 * sleeps. run executes a task and collects its callback, signIn chains the token and church tasks,
 * and openFeed and follow step through activities by the intents they start.
 */
package org.mivaro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import org.mivaro.stubserver.StubApiServer;
import org.mivaro.activity.LauncherActivity;
import org.mivaro.activity.MainFeedActivity;
import org.mivaro.activity.WebActivity;
import org.mivaro.auth.Authorization;
import org.mivaro.content.Church;
import org.mivaro.content.Oauth2Token;
import org.mivaro.task.CallbackAsyncTask;
import org.mivaro.task.ChurchesForUserTask;
import org.mivaro.task.Oauth2TokenTask;
import org.mivaro.utils.BaseApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/**
 * Base of the app's tests: the stand-in API server runs in-process on a free port, and the app is
 * pointed at it before any class of the app reads its base address.
 */
public abstract class AppTest {
    /**
     * Static and shared by every test class in the JVM; the before hook resets its data instead of
     * starting a new server.
     */
    protected static final StubApiServer server;

    static {
        try {
            // Port 0 lets the system pick a free port; getBaseUrl then gives the address actually
            // chosen.
            server = StubApiServer.start(0);
        } catch (java.io.IOException e) {
            // A server that cannot start fails this class's initialisation, so no test runs.
            throw new IllegalStateException(e);
        }
        // Set in the static initialiser, which runs as this class loads, before any test touches
        // the app.
        System.setProperty("mivaro.api.base", server.getBaseUrl());
    }

    /**
     * Each test starts signed out, as a fresh install would, with no web page marked open, against
     * the server's seed data.
     */
    @Before
    public void signedOut() throws java.io.IOException {
        // Restores the server's seed data, so posts from one test do not show up in the next.
        server.reset();
        BaseApplication.logout();
        // Cleared through a static call, since that state would otherwise outlast the test that
        // set it.
        WebActivity.setWebActivityIsOpen(false);
    }

    /** Tasks still running would report into the next test, so each test waits for them. */
    @After
    public void tasksDone() {
        // The cast relies on THREAD_POOL_EXECUTOR being a ThreadPoolExecutor, which gives access
        // to the active count and the queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both checks are needed: a queued task is not yet active, and an active task is no longer
        // queued.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs the callbacks that the finished tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, while the app's tasks work on their own threads, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // 15 seconds from now; after that the test fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling delivers the results that tasks post back to the main thread, which is
            // usually what the condition waits for.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets worker threads and the server make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs one of the app's tasks as its screens do and waits for its outcome: {result, error}. */
    @SafeVarargs
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static <P> Object[] run(CallbackAsyncTask<P, ?, ?> task, P... params) {
        // Slot 0 holds the result, slot 1 the error and slot 2 a done marker; the separate marker
        // lets a null result still count as finished.
        Object[] outcome = new Object[3];
        ((CallbackAsyncTask) task).setOnTaskCompletableListener(result -> { outcome[0] = result; outcome[2] = true; });
        ((CallbackAsyncTask) task).setOnErrorListener((result, e) -> { outcome[0] = result; outcome[1] = e; outcome[2] = true; });
        // Both listeners are set before execute, so a task that finishes quickly is not missed.
        task.execute(params);
        // Returns only after one of the two listeners has run; on error, slot 0 holds whatever
        // result the task passed along.
        waitFor(() -> outcome[2] != null);
        return outcome;
    }

    /**
     * Signs in as SignInActivity does (token kept, then the member's churches, the first one made
     * the current account) and marks the walkthrough as seen. Returns the token, or null.
     */
    @SuppressWarnings("unchecked")
    protected static Oauth2Token signIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the launcher reads the flag at once;
        // first_run false skips the walkthrough.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_run", false).commit();
        // Not asserted here; callers check the token that is returned.
        Oauth2Token token = (Oauth2Token) run(new Oauth2TokenTask(context.getResources(), email, password, null))[0];
        if (token != null) {
            // The token is stored before ChurchesForUserTask runs, so that request is made while
            // signed in.
            Authorization.getInstance(context).setToken(token);
            List<Church> churches = (List<Church>) run(new ChurchesForUserTask())[0];
            // Assumes the member has at least one church; an empty list throws here.
            BaseApplication.setCurrentAccount(churches.get(0));
        }
        return token;
    }

    /** Signs in, then opens the app at LauncherActivity and follows it to the loaded main feed. */
    protected static MainFeedActivity openFeed(String email, String password) {
        signIn(email, password);
        // setup() takes the activity through create, start and resume, so its startup work begins
        // now.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Without a push id the launcher registers the device first.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // follow launches MainFeedActivity from the intent the launcher started.
        MainFeedActivity feed = follow(launcher, MainFeedActivity.class);
        // isActionBarEnabled serves as the sign that the feed has finished loading.
        waitFor(feed::isActionBarEnabled);
        // One more idle lets the callbacks queued by loading run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return feed;
    }

    /** The next activity that the given one started, launched as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one for another activity, fails with what was actually started,
        // e.g. "expected MainFeedActivity but got null".
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " but got " + next);
        }
        // The started intent is passed to the new activity, so its extras reach it as they would
        // from the system.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
