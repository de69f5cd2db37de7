package com.zalnetor.halgat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalnetor.halgat.model.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.RingsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once per test class on a
 * free port; App reads its address from the app.globalUrl property when each test creates it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    private static final AtomicInteger numbers = new AtomicInteger(500000);
    protected static RingsServer server;

    @BeforeClass
    public static void startServer() {
        server = RingsServer.start(0);
        System.setProperty("app.globalUrl", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A mobile number no other test uses. */
    protected static String newMobile() {
        return "5" + numbers.incrementAndGet();
    }

    /** Runs the main looper until the condition holds (the answers arrive on it), for 10 s at most. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idleAndWait();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper, then gives the network threads 25 ms. */
    private static void idleAndWait() {
        shadowOf(getMainLooper()).idle();
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for half a second, for answers that change nothing to be seen. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            idleAndWait();
        }
    }

    /**
     * Stops the stand-in and runs the step with nothing on its port, so calls fail; then runs it again
     * with a server there that answers every call with HTTP 500 and no body, and returns how many
     * calls that one got. An empty stand-in takes the port afterwards.
     */
    protected static int failedCalls(Runnable step) throws IOException {
        int port = server.port();
        server.stop();
        step.run();
        AtomicInteger calls = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        failing.createContext("/", ex -> {
            calls.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        step.run();
        failing.stop(0);
        server = RingsServer.start(port);
        return calls.get();
    }

    /** failedCalls for showing each list's last row, its loader row, twice. */
    protected static int failedLoaderCalls(ListView... lists) throws IOException {
        return failedCalls(() -> {
            for (int i = 0; i < 2; i++) {
                for (ListView list : lists) list.getAdapter().getView(list.getCount() - 1, null, list);
                settle();
            }
        });
    }

    /** Waits for a shown dialog with the given message. */
    protected static Dialog awaitDialog(String message) {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static void awaitDialog(int messageId) {
        awaitDialog(RuntimeEnvironment.getApplication().getString(messageId));
    }

    protected static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void clickOk(Dialog dialog) {
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    /** Waits for the activity to start another and returns that intent. */
    protected static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Registers a teacher through the app's own service and logs in; returns the login answer. */
    protected static User teacher(String mobile, String name) throws Exception {
        User registered = App.teacherRegister(RuntimeEnvironment.getApplication())
                .registerTeacher("966", mobile, "secret", name, mobile + "@mail.test", "Y", "Y").execute().body();
        assertEquals("200", registered.getErrorCode());
        return App.login(RuntimeEnvironment.getApplication()).login("966", mobile, "secret").execute().body();
    }
}
