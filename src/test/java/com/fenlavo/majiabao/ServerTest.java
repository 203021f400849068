package com.fenlavo.majiabao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs each test against a fresh server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        AppPreferences.getInstance().putString("base_url", server.baseUrl());
        AppPreferences.getInstance().putString("socket_url", server.wsUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs a new user in, as a finished login leaves it stored. */
    protected Map<String, Object> signIn(String phone) {
        Map<String, Object> user = server.store().newUser(phone, null);
        UserPrefs.getInstance().putString("user_token", (String) user.get("token"));
        UserPrefs.getInstance().putString("user_uid", (String) user.get("uid"));
        return user;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
