/*
 * Robolectric tests of the student side: logging in with a class number, the follow-up screen of
 * evaluations, notes to the teacher, join requests, nearest-class search and refused logins. Most
 * tests first call member, which builds a teacher, a class and an approved student through App's
 * service calls and keeps their ids in fields for later steps and assertions. UI steps go through
 * LoginActivity's student button. The test then builds whichever activity was started from the
 * recorded Intent, because Robolectric records started activities rather than running them.
 * Asynchronous loads and dialogs are waited for before any assertion.
 */
package com.zalnetor.halgat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zalnetor.halgat.activity.EvaluateStudentActivity;
import com.zalnetor.halgat.activity.LoginActivity;
import com.zalnetor.halgat.activity.SendNoteActivity;
import com.zalnetor.halgat.activity.StudentInboxOutboxActivity;
import com.zalnetor.halgat.model.JoinRequests;
import com.zalnetor.halgat.model.Location;
import com.zalnetor.halgat.model.Message;
import com.zalnetor.halgat.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StudentSideTest extends BackendTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * These fields are set by member and read by the helpers and assertions. JUnit makes a fresh
     * instance per test, and nearestClassesComeNearestFirst calls member three times, overwriting
     * them each time.
     */
    private String teacherId, classId, classNumber, studentId, mobile;

    /** A teacher, a class at the given point and an approved member student, made through the app's services. */
    private void member(String lat, String lon) throws Exception {
        teacherId = teacher(newMobile(), "Teacher").getId();
        // The class number is obtained from the server before the class exists and is then passed
        // to addClass. Students log in with this number, while classId names the class in other
        // calls.
        classNumber = App.generateClassNumber(app).generateClassNumber(teacherId).execute().body().getNumber();
        // addClass takes longitude before latitude, so member(lat, lon) passes them in reverse.
        // The class name embeds the latitude, which nearestClassesComeNearestFirst checks.
        classId = App.addClass(app).addClass(teacherId, lon, lat, "Class " + lat, classNumber).execute().body().getId();
        mobile = newMobile();
        User student = App.registerStudent(app).registerStudent("966", mobile, "pw", "Student", mobile + "@mail.test",
                "Y", "Y", classId, "Y").execute().body();
        // Success is read from the body's error code. Refusals, such as an unknown class number,
        // come back as "500" with the message in getErrors.
        assertEquals("200", student.getErrorCode());
        studentId = student.getId();
    }

    private void evaluate(String status) throws Exception {
        // Every argument except status is fixed. The follow-up row later shows status, and shows
        // "1447-6-1" as its date rather than the trailing timestamp.
        assertEquals("200", App.addEvaluation(app).addEvaluation(studentId, classId, classNumber, status, "ok",
                "1", "1", "1", "7", "90", "2", "1", "2", "5", "80", "1447-6-1", "2026-12-18 10:00:00").execute().body().getErrorCode());
    }

    /**
     * All three fields are typed even when a case leaves one empty. layout2 is the student button;
     * the teacher tests use layout1 and type no class number.
     */
    private LoginActivity login(String mobile, String password, String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText1, mobile);
        type(login, R.id.editText3, password);
        type(login, R.id.editText2, number);
        tap(login, R.id.layout2);
        return login;
    }

    /** Logs the member in through the student button and opens the screen it starts. */
    private EvaluateStudentActivity followUp() {
        // Login makes a network call, so awaitStarted waits for the Intent LoginActivity starts.
        // Its extras then feed the follow-up screen built below.
        Intent started = awaitStarted(login(mobile, "pw", classNumber));
        assertEquals(EvaluateStudentActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EvaluateStudentActivity.class, started).setup().get();
    }

    /**
     * This returns null until the screen has set an adapter, which is why every wait checks for
     * null before counting rows.
     */
    private static ListAdapter rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listview)).getAdapter();
    }

    @Test
    public void studentLogsInToFollowUpListingEvaluations() throws Exception {
        member("21.4", "39.8");
        evaluate("Present");
        EvaluateStudentActivity screen = followUp();
        assertEquals(app.getString(R.string.follow_up), screen.getSupportActionBar().getTitle());
        // For a student the new-evaluation button and layout2 are hidden, while the sync and email
        // menu items remain.
        assertEquals(View.GONE, screen.findViewById(R.id.newevaluation).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout2).getVisibility());
        Menu menu = shadowOf(screen).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.sync));
        assertNotNull(menu.findItem(R.id.email));
        await(() -> rows(screen) != null && rows(screen).getCount() == 1);
        View row = rows(screen).getView(0, null, null);
        assertEquals("Present", ((TextView) row.findViewById(R.id.presentation)).getText().toString());
        assertEquals("1447-6-1", ((TextView) row.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void syncReloadsEvaluations() throws Exception {
        member("21.4", "39.8");
        evaluate("Present");
        EvaluateStudentActivity screen = followUp();
        await(() -> rows(screen) != null && rows(screen).getCount() == 1);
        // A second evaluation added on the server appears only after sync reloads the list. The
        // count rising from 1 to 2 proves the reload happened.
        evaluate("Absent");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sync));
        await(() -> rows(screen) != null && rows(screen).getCount() == 2);
    }

    @Test
    public void emailOpensTheStudentsMailboxForTheClass() throws Exception {
        member("21.4", "39.8");
        EvaluateStudentActivity screen = followUp();
        // Calling onOptionsItemSelected with a RoboMenuItem runs the same handler a menu tap
        // would.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.email));
        Intent started = awaitStarted(screen);
        assertEquals(StudentInboxOutboxActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(classId, started.getStringExtra("classId"));
        assertEquals(studentId, started.getStringExtra("studentId"));
    }

    @Test
    public void sendNoteReachesTheTeachersInbox() throws Exception {
        member("21.4", "39.8");
        EvaluateStudentActivity screen = followUp();
        tap(screen, R.id.sendnote);
        // The note screen is built from the Intent the follow-up screen started. The inbox checks
        // below show that this Intent carried the student and class ids through to the sent
        // message.
        SendNoteActivity note = Robolectric.buildActivity(SendNoteActivity.class, awaitStarted(screen)).setup().get();
        type(note, R.id.editText, "Absence");
        type(note, R.id.editText1, "I will miss Monday.");
        tap(note, R.id.layout1);
        awaitDialog(R.string.send_success);
        // The teacher was made by member for this test alone, so its inbox is expected to hold
        // exactly this one note.
        ArrayList<Message> inbox = App.findTeacherInboxMessages(app).findTeacherInboxMessages(teacherId, 0, 20, "-date")
                .execute().body();
        assertEquals(1, inbox.size());
        assertEquals("Absence", inbox.get(0).getSubject());
        assertEquals(studentId, inbox.get(0).getSenderId());
        assertEquals(classId, inbox.get(0).getClassId());
    }

    @Test
    public void joinRequestIsPendingUntilAnsweredAndUnknownNumberRefused() throws Exception {
        member("21.4", "39.8");
        String other = newMobile();
        User asked = App.studentRequest(app).studentRequest("966", other, "pw", "Newcomer", other + "@mail.test", classNumber)
                .execute().body();
        assertEquals("200", asked.getErrorCode());
        // Only the newcomer appears among the requests filtered by "N"; member's student is
        // already approved, so one entry is expected.
        ArrayList<JoinRequests> pending = App.findRequests(app).findRequests(classId, "N", -1).execute().body();
        assertEquals(1, pending.size());
        assertEquals(asked.getId(), pending.get(0).getStudentId());
        // Setting the request on and sending the list back as URL-encoded JSON approves it. The
        // login that follows succeeds only for a member, as the pending case in
        // refusedLoginsShowTheServersErrors shows.
        pending.get(0).setOn(true);
        App.approveRequest(app).approveRequest(classId, URLEncoder.encode(new Gson().toJson(pending), "UTF-8")).execute();
        assertEquals(asked.getId(), App.studentLogin(app).studentLogin("966", other, classNumber, "pw").execute().body().getId());

        // Class number "0" is expected to match no class, so the request is refused with "500" and
        // a message.
        User unknown = App.studentRequest(app).studentRequest("966", newMobile(), "pw", "Lost", "", "0").execute().body();
        assertEquals("500", unknown.getErrorCode());
        assertEquals("Unknown class number.", unknown.getErrors());
    }

    @Test
    public void nearestClassesComeNearestFirst() throws Exception {
        // Three classes lie at longitude 10.0. From the query point at latitude 60.1, their
        // distances are 0.4 for 60.5, 0.1 for 60.0 and 1.4 for 61.5, so the expected order is
        // indices 1, 0, 2.
        String[] ids = new String[3];
        String[] lats = {"60.5", "60.0", "61.5"};
        for (int i = 0; i < 3; i++) {
            member(lats[i], "10.0");
            ids[i] = classId;
        }
        // The raw body is parsed into Location objects and then turned back into a JSON tree. This
        // lets fields be read by their JSON names, such as classId and latitude.
        String body = App.findNearestClasses(app).findNearestClasses("60.1", "10.0", 3).execute().body().string();
        JsonArray found = new Gson().toJsonTree(new Gson().fromJson(body, Location[].class)).getAsJsonArray();
        assertEquals(3, found.size());
        int[] order = {1, 0, 2};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[order[i]], found.get(i).getAsJsonObject().get("classId").getAsString());
            assertEquals("Class " + lats[order[i]], found.get(i).getAsJsonObject().get("className").getAsString());
            assertEquals(lats[order[i]], found.get(i).getAsJsonObject().get("latitude").getAsString());
            assertEquals("10.0", found.get(i).getAsJsonObject().get("longitude").getAsString());
        }
    }

    /** The server's reason for a wrong password, a wrong class number and a still pending request. */
    @Test
    public void refusedLoginsShowTheServersErrors() throws Exception {
        member("21.4", "39.8");
        String pending = newMobile();
        App.studentRequest(app).studentRequest("966", pending, "pw", "Waiting", "", classNumber).execute();
        // Each case pairs the mobile, password and class number with the exact message the server
        // is expected to send back.
        String[][] cases = {{mobile, "wrong", classNumber, "Wrong mobile number or password."},
                {mobile, "pw", "0", "Unknown class number."},
                {pending, "pw", classNumber, "The student is not a member of this class."}};
        for (String[] c : cases) {
            LoginActivity login = login(c[0], c[1], c[2]);
            awaitDialog(c[3]);
            // A null next-started activity means the refusal kept the user on the login screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    /** Each empty field is named in turn, with no request sent (no progress dialog shown). */
    @Test
    public void emptyFieldsRefusedBeforeAnyRequest() {
        // No account is needed for these values, because each case is meant to be refused on the
        // device. The cases go in field order: mobile, password, then class number.
        String[][] cases = {{"", "pw", "1234"}, {"5000", "", "1234"}, {"5000", "pw", ""}};
        int[] messages = {R.string.mobile_no_required, R.string.password_required, R.string.class_number_required};
        for (int i = 0; i < 3; i++) {
            // Shown dialogs accumulate across the loop, so the count is taken again before each
            // case.
            int shown = ShadowDialog.getShownDialogs().size();
            login(cases[i][0], cases[i][1], cases[i][2]);
            awaitDialog(messages[i]);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        }
    }
}
