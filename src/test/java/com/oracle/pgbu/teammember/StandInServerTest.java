package com.oracle.pgbu.teammember;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * The stand-in server for a test class: started once per class, back to its starting data and a new app process
 * before each test, and each test's requests answered before the next begins. Spinners select as on a device:
 * Robolectric's otherwise calls the item-selected listener inside setSelection, and the task, approval and settings
 * screens select again from that listener.
 */
public abstract class StandInServerTest {

    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    @BeforeClass
    public static void startServer() {
        System.setProperty(REAL_SPINNER_SELECTION, "true");
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
        System.clearProperty(REAL_SPINNER_SELECTION);
    }

    @Before
    public void newProcess() throws Exception {
        StubServer.reset();
        AppTestSupport.newProcess();
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }
}
