/*
 * Checks that starting MainActivity fetches a visitor id from the server that StubServerHelper
 * starts, tells each registered visitor callback once, and keeps the id so that a later
 * tryToGetVisitorId sends no request. The server starts once per class, and setUp clears the
 * static requesting flag before each test. tearDown ends the app through LoginFlows.
 */
package com.torbedor.login;

import static com.torbedor.login.LoginFlows.stub;
import static com.torbedor.login.LoginFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.torbedor.ireadercartoon.MainActivity;
import com.torbedor.login.open.ZYLoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServerHelper;

/**
 * Visitor registration (i号): the main screen of a new install asks the stand-in login server for
 * a visitor id, the visitor callbacks hear of it, and it is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    @BeforeClass
    public static void server() {
        StubServerHelper.ensureStarted();
    }

    @After
    public void tearDown() {
        LoginFlows.endApp();
    }

    @Before
    public void setUp() {
        // a request of an earlier test's app that never got its answer
        ZYLoginUtil.setRequestingVisitorId(false);
    }

    @Test
    public void newInstallGetsVisitorIdOnMainScreenAndKeepsIt() {
        List<String> heard = new ArrayList<>();
        ZYLoginUtil.VisitorCallback visitor = () -> heard.add("registered");
        ZYLoginUtil.registerVisitor(visitor);
        // With no id yet, registering did not run the callback: the single entry asserted later
        // comes from the fetch.
        assertEquals("", ZYLoginUtil.getVisitorId());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The id arrives asynchronously after setup, so waitFor polls until it is no longer empty
        // instead of reading it at once.
        waitFor("the visitor id", () -> !ZYLoginUtil.getVisitorId().isEmpty());
        String id = ZYLoginUtil.getVisitorId();
        // The server's account lookup answers for this id, so the kept id is one the server knows.
        assertNotNull(stub("/__stub/login/account?user_id=" + id));
        assertEquals(List.of("registered"), heard);
        assertFalse(ZYLoginUtil.isLogin());

        // the next start: the id is there, so no new request, and a new callback hears at once
        ZYLoginUtil.tryToGetVisitorId();
        // The flag stays false, which shows tryToGetVisitorId started no request while an id is
        // present.
        assertFalse(ZYLoginUtil.requestingVisitorId);
        List<String> next = new ArrayList<>();
        ZYLoginUtil.registerVisitor(() -> next.add("registered"));
        assertEquals(List.of("registered"), next);
        assertEquals(id, ZYLoginUtil.getVisitorId());

        // visitorCallbacks is static, so clearing it stops these lambdas from hearing events in
        // later tests.
        ZYLoginUtil.visitorCallbacks.clear();
        main.pause().stop().destroy();
    }
}
