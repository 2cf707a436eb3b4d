package com.oracle.pgbu.teammember.tasks;

import com.oracle.pgbu.teammember.AppTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * The stand-in server for the task tests: started once per class, back to its starting data and a new app process
 * before each test. Spinners select as on a device: Robolectric's otherwise calls the item-selected listener inside
 * setSelection, and the task screen selects again from that listener.
 */
abstract class TaskJobTest {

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
