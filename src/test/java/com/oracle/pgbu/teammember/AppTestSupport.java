package com.oracle.pgbu.teammember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.oracle.pgbu.teammember.activities.LoginActivity;
import com.oracle.pgbu.teammember.activities.SSOWebViewActivity;
import com.oracle.pgbu.teammember.activities.SummaryActivity;
import com.oracle.pgbu.teammember.model.LicenseAgreementManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Shared steps of the tests that run the app against the stand-in server (stubs/server): start it, log a user in
 * through the login screen's own code and follow the screens the app starts. Test classes that use it run with
 * {@code @ConscryptMode(ConscryptMode.Mode.OFF)}, so that the JDK's TLS trusts the stand-in's certificate, and
 * call {@link #newProcess()} from {@code @Before}.
 */
public final class AppTestSupport {

    public static final String PASSWORD = "welcome1";

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in with its starting data on a free port and returns its base URL. Call it from
     * {@code @BeforeClass}: the app builds its TLS setup at its first https call.
     */
    public static String startServer() {
        return StubServer.start();
    }

    /**
     * Makes the test's application a new process, as on a device: Robolectric gives each test a new application
     * but keeps the static fields, and the app's singletons (services, REST clients, the version store) keep the
     * application and preferences they were made with. Every static field of an app class that holds an instance of
     * that class is cleared, the application sets itself up again, and WorkManager (started on a device by the
     * manifest's startup provider, which Robolectric does not run) gets this application. The app's server calls
     * are counted from then on (see {@link #settle()}). Call it from {@code @Before}.
     */
    public static void newProcess() throws Exception {
        ClassLoader loader = TeamMemberApplication.class.getClassLoader();
        Path classes = Paths.get(loader.getResource("com/oracle/pgbu/teammember/TeamMemberApplication.class").toURI())
                .getParent().getParent().getParent().getParent().getParent();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes.resolve("com/oracle/pgbu/teammember"))) {
            files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            Class<?> type = Class.forName(classes.relativize(file).toString().replace('/', '.')
                    .replaceAll("\\.class$", ""), false, loader);
            if (type == TeamMemberApplication.class || type.isInterface()) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() != Object.class
                        && field.getType().isAssignableFrom(type)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        TeamMemberApplication app = (TeamMemberApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // the app's background work still runs on AsyncTask's serial executor, as on a device
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Server calls (the app's AsyncTasks) started and not yet done. */
    private static final AtomicInteger running = new AtomicInteger();

    /**
     * Lets the app finish the server calls it has under way, and those their answers start (a screen's load chain,
     * a save that refreshes the screen), so that the test goes on from a loaded screen and no answer reaches the
     * next test's application. The calls that coroutines make are not AsyncTasks: for them it waits until the
     * stand-in server has been quiet for a moment. Call it after opening such a screen, and from {@code @After}.
     */
    public static void settle() {
        waitFor("the app's server calls", () -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                && StubServer.quietFor(300));
    }

    /**
     * Runs the main looper until the condition holds; the REST calls answer on background threads. It waits up to a
     * minute: a call that answers in a second alone can take many times that while other builds load the machine.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another screen and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a screen after " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen the intent names, after checking that it names that screen. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app as the launcher does, with the licence agreement accepted (the app asks for it once, before the
     * first login), and returns the login screen it sends a logged-out user to.
     */
    public static LoginActivity openLogin() {
        LicenseAgreementManager licence = TeamMemberApplication.getAppFactory().getLicenseAgreementManager();
        licence.getLicenseAgreementFlag();
        licence.setLicenseAgreementFlag(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SummaryActivity.class);
        SummaryActivity start = Robolectric.buildActivity(SummaryActivity.class, launcher).setup().get();
        return open(LoginActivity.class, nextStarted(start));
    }

    /**
     * Types the server URL and leaves the field, as a user does: the login screen then fetches the databases of
     * the server (/dbList) and takes the default one, or the one saved from a scanned QR code.
     */
    public static void enterServerUrl(LoginActivity login, String url) {
        EditText urlField = login.findViewById(R.id.url);
        urlField.setText(url);
        urlField.getOnFocusChangeListener().onFocusChange(urlField, false);
        Spinner databases = login.findViewById(R.id.dbSpinner);
        waitFor("the database list", () -> databases.getAdapter() != null);
    }

    /** Types the user and password and presses the login button (performClick would press a disabled one too). */
    public static void enterCredentials(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        Button logon = login.findViewById(R.id.btnLogon);
        assertTrue("the login button is enabled", logon.isEnabled());
        logon.performClick();
    }

    /** A native login on the login screen: the server URL, then the user and password. */
    public static void enterLogin(LoginActivity login, String url, String user, String password) {
        ((Switch) login.findViewById(R.id.ssoSwitch)).setChecked(false);
        enterServerUrl(login, url);
        enterCredentials(login, user, password);
    }

    /**
     * Logs the user in on the login screen against the running stand-in, lets SummaryActivity load the data and
     * returns the intent of the screen the app opens for that user.
     */
    public static Intent logIn(String user) {
        LoginActivity login = openLogin();
        enterLogin(login, StubServer.baseUrl(), user, PASSWORD);
        SummaryActivity summary = open(SummaryActivity.class, nextStarted(login));
        return nextStarted(summary);
    }

    /** The newest dialog on screen that shows a message (the loader shows none), or null. */
    public static Dialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && message != null && message.getText().length() > 0) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for an alert and returns its message. */
    public static String alertText() {
        waitFor("an alert", () -> alert() != null);
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Logs the user in by SSO on the login screen and returns the intent of the screen it then opens
     * (SummaryActivity). Robolectric's WebView loads nothing, so the test plays the browser: it posts the sign-in
     * form of the page SSOWebViewActivity opens, keeps the session cookie, and hands the app the page's HTML through
     * the console, where the app looks for it. The user takes the default database.
     */
    public static Intent ssoLogIn(String user) throws IOException {
        LoginActivity login = openLogin();
        ((Switch) login.findViewById(R.id.ssoSwitch)).setChecked(true);
        ((EditText) login.findViewById(R.id.url)).setText(StubServer.baseUrl());
        login.findViewById(R.id.btnLogon).performClick();
        Intent ssoIntent = shadowOf(login).getNextStartedActivity();
        // on a device the WebView allows the app's CookieSyncManager.getInstance(); Robolectric's does not
        CookieSyncManager.createInstance(login);
        SSOWebViewActivity page = open(SSOWebViewActivity.class, ssoIntent);
        WebView web = page.findViewById(R.id.webview);
        String authUrl = StubServer.baseUrl() + "/auth";
        assertEquals(authUrl, shadowOf(web).getLastLoadedUrl());

        HttpURLConnection signIn = (HttpURLConnection) new URL(authUrl).openConnection();
        signIn.setDoOutput(true);
        try (OutputStream out = signIn.getOutputStream()) {
            out.write(("username=" + user + "&password=" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        }
        String html;
        try (InputStream in = signIn.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        CookieManager.getInstance().setCookie(StubServer.baseUrl(), signIn.getHeaderField("Set-Cookie"));
        shadowOf(web).getWebViewClient().onPageFinished(web, authUrl);
        shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("SSOAUTH" + html, authUrl, 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // back on the login screen: two databases, so the user confirms the choice with Next
        shadowOf(login).receiveResult(ssoIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Button next = login.findViewById(R.id.btnLogon);
        waitFor("the database choice", () -> next.getText().toString().equals(login.getString(R.string.next)));
        next.performClick();
        return nextStarted(login);
    }
}
