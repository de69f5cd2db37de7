/*
 * Robolectric tests of notes between a teacher and a member student: sending from the evaluation
 * screen, both sides' inbox and outbox tabs, single mailbox lists, thread screens, read marks,
 * replies, validation and paging. Before each test, App's service calls create a teacher, a class
 * and a registered student. Most tests seed notes with send(...), whose date strings fix the order
 * in which lists show them. They then open screens from intents, follow each intent a screen
 * starts with awaitStarted, and read rows through the list adapters. Server-side state, such as
 * read flags and sent fields, is checked through findMessage and the mailbox calls.
 */
package com.zalnetor.halgat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetor.halgat.activity.DetailsActivity;
import com.zalnetor.halgat.activity.DetailsStudentActivity;
import com.zalnetor.halgat.activity.EvaluateStudentActivity;
import com.zalnetor.halgat.activity.SendNoteActivity;
import com.zalnetor.halgat.activity.StudentDetailsMailboxActivity;
import com.zalnetor.halgat.activity.StudentInboxOutboxActivity;
import com.zalnetor.halgat.activity.StudentMailboxActivity;
import com.zalnetor.halgat.activity.TeacherDetailsMailboxActivity;
import com.zalnetor.halgat.activity.TeacherInboxOutboxActivity;
import com.zalnetor.halgat.activity.TeacherMailboxActivity;
import com.zalnetor.halgat.activity.TeacherManagerActivity;
import com.zalnetor.halgat.fragment.StudentInboxFragment;
import com.zalnetor.halgat.fragment.StudentOutboxFragment;
import com.zalnetor.halgat.fragment.TeacherInboxFragment;
import com.zalnetor.halgat.fragment.TeacherOutboxFragment;
import com.zalnetor.halgat.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Notes between a teacher and a member student: sending, mailboxes, threads and paging. */
public class NotesTest extends BackendTest {
    /**
     * Ids from the setup that send(...) uses as sender and receiver.
     */
    private String teacherId, classId, studentId;

    @Before
    public void teacherClassAndStudent() throws Exception {
        teacherId = teacher(newMobile(), "Teacher").getId();
        // A fresh value from newMobile() is passed as the class number.
        classId = App.addClass(getApplication())
                .addClass(teacherId, "46.7", "24.7", "Class", newMobile()).execute().body().getId();
        String mobile = newMobile();
        studentId = App.registerStudent(getApplication()).registerStudent("966", mobile, "secret",
                "Student", mobile + "@mail.test", "Y", "Y", classId, "Y").execute().body().getId();
    }

    @Test
    public void teacherSendsNoteFromEvaluationToStudentsInbox() throws Exception {
        // The evaluation screen as the teacher opens it.
        Activity student = start(EvaluateStudentActivity.class, new Intent().putExtra("name", "Student")
                .putExtra("id", studentId).putExtra("classId", classId).putExtra("teacherId", teacherId));
        tap(student, R.id.sendnote);
        // The note form is built from the intent the sendnote tap started.
        Activity note = start(SendNoteActivity.class, awaitStarted(student));
        // The subject mixes two scripts and the body has digits and a plus sign; both are checked
        // to arrive unchanged.
        type(note, R.id.editText, "واجب Homework");
        type(note, R.id.editText1, "Revise 2 pages + 1 verse");
        tap(note, R.id.layout1);
        clickOk(awaitDialog(note.getString(R.string.send_success)));
        assertTrue(note.isFinishing());
        // The note the student received must be the same message as the newest in the teacher's
        // outbox.
        Message got = App.findStudentInboxMessages(getApplication())
                .findStudentInboxMessages(classId, studentId, 0, 20, "-date").execute().body().get(0);
        assertEquals(got.getId(), teacherOutbox().get(0).getId());
        // replyTo "N" is the value send(...) passes for notes that start a thread, and isRead
        // starts as "N".
        assertEquals(Arrays.asList("واجب Homework", "Revise 2 pages + 1 verse", teacherId, "Teacher", "N", "N"),
                Arrays.asList(got.getSubject(), got.getMessage(), got.getSenderId(), got.getSenderName(),
                        got.getReplyTo(), got.getIsRead()));
    }

    @Test
    public void teacherMailboxMarksReadRepliesToRootAndShowsThread() throws Exception {
        // A teacher's root note, then two student replies whose dates run opposite to the order
        // they are sent in.
        String root = send(true, "Root", "2026-01-01 08:00:00", "N");
        String late = send(false, "Late", "2026-01-03 08:00:00", root);
        String early = send(false, "Early", "2026-01-02 08:00:00", root);
        Activity manager = start(TeacherManagerActivity.class,
                new Intent().putExtra("teacherId", teacherId).putExtra("teacherName", "Teacher"));
        // The email menu item starts the teacher's inbox and outbox screen.
        manager.onOptionsItemSelected(new RoboMenuItem(R.id.email));
        AppCompatActivity box = start(TeacherInboxOutboxActivity.class, awaitStarted(manager));
        // The outbox holds only the root, and its row names "Student".
        assertEquals("Student", text(rows(tab(box, TeacherOutboxFragment.class), 1), 0, R.id.liName));
        // The inbox lists the replies newest first, with each subject in liNum, so "Late" comes
        // before "Early".
        ListView inbox = rows(tab(box, TeacherInboxFragment.class), 2);
        assertEquals("Late", text(inbox, 0, R.id.liNum));
        // Unread rows are drawn bold.
        assertTrue(bold(inbox, 0));
        click(inbox, 0);
        // Opening a row starts the details screen and unbolds the row. On the server, only that
        // message turns read.
        Activity details = start(DetailsActivity.class, awaitStarted(box));
        assertFalse(bold(inbox, 0));
        await(() -> "Y".equals(isRead(late)));
        assertEquals("N", isRead(early));
        tap(details, R.id.fab);
        Intent reply = awaitStarted(details);
        assertEquals(SendNoteActivity.class.getName(), reply.getComponent().getClassName());
        // The reply form targets the root's id, not the id of the opened reply.
        assertEquals(Arrays.asList(teacherId, studentId, "Y", root), Arrays.asList(reply.getStringExtra("senderId"),
                reply.getStringExtra("receiverId"), reply.getStringExtra("isTeacher"),
                reply.getStringExtra("replyTo")));
        // The sync1 item starts the thread screen, which lists the root first and then the
        // replies, oldest first.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.sync1));
        assertEquals(Arrays.asList(root, early, late), thread(TeacherDetailsMailboxActivity.class, details, 3));
    }

    @Test
    public void studentMailboxMarksReadAndReplyJoinsThread() throws Exception {
        String root = send(true, "Hello", "2026-01-01 08:00:00", "N");
        // The student's own note is dated before the root and shows only in the student's outbox.
        send(false, "Question", "2026-01-01 07:00:00", "N");
        // With places set to "studentLogin", the email menu leads to the student's box.
        Activity follow = start(EvaluateStudentActivity.class, new Intent().putExtra("places", "studentLogin")
                .putExtra("id", studentId).putExtra("classId", classId).putExtra("teacherId", teacherId));
        follow.onOptionsItemSelected(new RoboMenuItem(R.id.email));
        AppCompatActivity box = start(StudentInboxOutboxActivity.class, awaitStarted(follow));
        assertEquals("Question", text(rows(tab(box, StudentOutboxFragment.class), 1), 0, R.id.liNum));
        ListView inbox = rows(tab(box, StudentInboxFragment.class), 1);
        assertTrue(bold(inbox, 0));
        click(inbox, 0);
        Activity details = start(DetailsStudentActivity.class, awaitStarted(box));
        await(() -> "Y".equals(isRead(root)));
        tap(details, R.id.fab);
        Activity note = start(SendNoteActivity.class, awaitStarted(details));
        // The reply form is prefilled with the opened note's subject.
        assertEquals("Hello", ((TextView) note.findViewById(R.id.editText)).getText().toString());
        type(note, R.id.editText1, "Thank you");
        tap(note, R.id.layout1);
        awaitDialog(note.getString(R.string.send_success));
        // The teacher's newest inbox note is the reply just sent.
        Message reply = App.findTeacherInboxMessages(getApplication())
                .findTeacherInboxMessages(teacherId, 0, 20, "-date").execute().body().get(0);
        assertEquals(Arrays.asList("Hello", "Thank you", studentId, root), Arrays.asList(reply.getSubject(),
                reply.getMessage(), reply.getSenderId(), reply.getReplyTo()));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.sync1));
        // The thread holds the root and then the reply.
        assertEquals(Arrays.asList(root, reply.getId()), thread(StudentDetailsMailboxActivity.class, details, 2));
    }

    /** StudentMailboxActivity passes no replyTo: the details screen takes the opened message as the root. */
    @Test
    public void inboxListsOpenThreadWithRootFirst() throws Exception {
        // Two threads: "A" started by the teacher and "B" started by the student, each with one
        // reply.
        String toStudent = send(true, "A", "2026-01-01 08:00:00", "N");
        String studentReply = send(false, "A", "2026-01-02 08:00:00", toStudent);
        String toTeacher = send(false, "B", "2026-01-03 08:00:00", "N");
        String teacherReply = send(true, "B", "2026-01-04 08:00:00", toTeacher);
        Activity teacherList = start(TeacherMailboxActivity.class, new Intent().putExtra("teacherId", teacherId));
        // The teacher's list holds notes sent to the teacher, newest first: toTeacher (3 January),
        // then studentReply (2 January).
        ListView list = rows(teacherList.findViewById(R.id.listview), 2);
        assertEquals(Arrays.asList(toTeacher, studentReply), ids(list));
        click(list, 0);
        // Opening root toTeacher lists it first, then teacherReply.
        assertEquals(Arrays.asList(toTeacher, teacherReply), 
                thread(TeacherDetailsMailboxActivity.class, teacherList, 2));

        Activity studentList = start(StudentMailboxActivity.class,
                new Intent().putExtra("classId", classId).putExtra("studentId", studentId));
        list = rows(studentList.findViewById(R.id.listview), 2);
        // The student's list holds teacherReply (4 January), then toStudent (1 January).
        assertEquals(Arrays.asList(teacherReply, toStudent), ids(list));
        // Row 1 is toStudent, and its thread lists it first, then studentReply.
        click(list, 1);
        assertEquals(Arrays.asList(toStudent, studentReply), 
                thread(StudentDetailsMailboxActivity.class, studentList, 2));
    }

    @Test
    public void loaderRowBringsSecondPage() throws Exception {
        // 25 notes to the teacher with seconds 10 to 34, so the newest is Note 34 and the oldest
        // is Note 10.
        for (int i = 10; i < 35; i++) {
            send(false, "Note " + i, "2026-01-01 08:00:" + i, "N");
        }
        AppCompatActivity box = start(TeacherInboxOutboxActivity.class, new Intent().putExtra("teacherId", teacherId));
        ListView inbox = rows(tab(box, TeacherInboxFragment.class), 21);
        // After the first 20 notes, row 20 is the loader row.
        assertEquals("loader", ((Message) inbox.getAdapter().getItem(20)).getPagingValue());
        // Drawing the loader row asks for the next page; its 5 notes make 25 rows, with Note 10
        // last.
        inbox.getAdapter().getView(20, null, inbox);
        assertEquals("Note 10", ((Message) rows(inbox, 25).getAdapter().getItem(24)).getSubject());
    }

    @Test
    public void failedPageIsAskedForAgainWhenLoaderShowsNext() throws Exception {
        for (int i = 10; i < 35; i++) {
            // Notes go in both directions, so each of the four tabs gets 25.
            send(false, "Note " + i, "2026-01-01 08:00:" + i, "N");
            send(true, "Note " + i, "2026-01-01 08:00:" + i, "N");
        }
        AppCompatActivity box = start(TeacherInboxOutboxActivity.class, new Intent().putExtra("teacherId", teacherId));
        AppCompatActivity student = start(StudentInboxOutboxActivity.class,
                new Intent().putExtra("classId", classId).putExtra("studentId", studentId));
        ListView[] lists = {rows(tab(box, TeacherInboxFragment.class), 21),
                rows(tab(box, TeacherOutboxFragment.class), 21), rows(tab(student, StudentInboxFragment.class), 21),
                rows(tab(student, StudentOutboxFragment.class), 21)};
        // Eight failed page calls are counted across the four lists, and each list keeps its
        // loader row.
        assertEquals(8, failedLoaderCalls(lists));
        for (ListView list : lists) {
            assertEquals("loader", ((Message) rows(list, 21).getAdapter().getItem(20)).getPagingValue());
        }
    }

    @Test
    public void failedPageOfMailboxOrThreadIsAskedForAgain() throws Exception {
        String root = send(true, "Root", "2026-01-01 07:00:00", "N");
        // A root plus 21 replies each way, all on 1 January and all in the root's thread.
        for (int i = 10; i < 31; i++) {
            send(false, "Re", "2026-01-01 08:00:" + i, root);
            send(true, "Re", "2026-01-01 09:00:" + i, root);
        }
        // One intent carries every extra that the four screens read.
        Intent extras = new Intent().putExtra("teacherId", teacherId).putExtra("classId", classId)
                .putExtra("studentId", studentId).putExtra("messageId", root).putExtra("date", "2026-01-01");
        // Expected row counts including the loader row: 21 for the mailboxes and 22 for the thread
        // screens, so each loader sits at index count - 1.
        int[] counts = {21, 21, 22, 22};
        List<ListView> lists = new ArrayList<>();
        for (Class<? extends Activity> type : Arrays.asList(TeacherMailboxActivity.class, StudentMailboxActivity.class,
                TeacherDetailsMailboxActivity.class, StudentDetailsMailboxActivity.class)) {
            // counts[lists.size()] pairs each screen with its count as the list grows.
            lists.add(rows(start(type, extras).findViewById(R.id.listview), counts[lists.size()]));
        }
        assertEquals(8, failedLoaderCalls(lists.toArray(new ListView[0])));
        for (int i = 0; i < 4; i++) {
            ListView list = rows(lists.get(i), counts[i]);
            assertEquals("loader", ((Message) list.getAdapter().getItem(counts[i] - 1)).getPagingValue());
        }
    }

    @Test
    public void emptySubjectOrMessageIsRefusedAndNothingSent() throws Exception {
        Activity note = start(SendNoteActivity.class, new Intent().putExtra("classId", classId)
                .putExtra("senderId", teacherId).putExtra("receiverId", studentId).putExtra("isTeacher", "Y")
                .putExtra("replyTo", "N"));
        // An empty subject is refused first.
        type(note, R.id.editText1, "Body");
        tap(note, R.id.layout1);
        clickOk(awaitDialog(note.getString(R.string.subject_required)));
        type(note, R.id.editText, "Subject");
        // A message of only spaces is refused as well.
        type(note, R.id.editText1, "   ");
        tap(note, R.id.layout1);
        clickOk(awaitDialog(note.getString(R.string.message_required)));
        assertFalse(note.isFinishing());
        // An empty teacher outbox shows that neither attempt reached the backend.
        assertTrue(teacherOutbox().isEmpty());
    }

    private String send(boolean fromTeacher, String subject, String date, String replyTo) throws Exception {
        // fromTeacher picks the sender, the receiver and the isTeacher flag. The body is
        // "<subject> text", and the id the backend assigns is returned.
        return App.sendMessage(getApplication()).sendMessage(fromTeacher ? teacherId : studentId,
                fromTeacher ? studentId : teacherId, classId, subject, subject + " text", date, replyTo,
                fromTeacher ? "Y" : "N").execute().body().getId();
    }

    private List<Message> teacherOutbox() throws Exception {
        // First page of 20, newest first.
        return App.findTeacherOutboxMessages(getApplication())
                .findTeacherOutboxMessages(teacherId, 0, 20, "-date").execute().body();
    }

    /**
     * The IOException is rethrown unchecked, so callers, including the lambdas given to await,
     * need no throws clause.
     */
    private static String isRead(String id) {
        try {
            return App.findMessage(getApplication()).findMessage(id, -1).execute().body().get(0).getIsRead();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The ids that the thread screen the activity started lists, once it shows that many rows. */
    private static List<String> thread(Class<? extends Activity> type, Activity from, int count) {
        // Checks which screen the intent targets before starting it.
        Intent intent = awaitStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return ids(rows(start(type, intent).findViewById(R.id.listview), count));
    }

    /** The list in the tab holding that fragment, once the ViewPager has created it. */
    private static ListView tab(AppCompatActivity activity, Class<? extends Fragment> type) {
        // A one-slot array lets the lambda hand its result out. A fragment counts as found only
        // once its view exists.
        Fragment[] found = new Fragment[1];
        await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) found[0] = fragment;
            }
            return found[0] != null;
        });
        return found[0].getView().findViewById(R.id.listview);
    }

    private static ListView rows(ListView list, int count) {
        // The count includes the loader row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Message) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static boolean bold(ListView list, int row) {
        // A null typeface counts as not bold; otherwise the bold style bit decides.
        Typeface face = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.liName)).getTypeface();
        return face != null && (face.getStyle() & Typeface.BOLD) != 0;
    }

    private static void click(ListView list, int row) {
        // Passes a freshly drawn row view, with the row index used as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }
}
