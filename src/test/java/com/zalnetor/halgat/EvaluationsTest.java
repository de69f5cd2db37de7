/*
 * Robolectric tests for a student's evaluation list, the three forms that add an evaluation, and
 * the records screen with its attendance, memorization and revision tabs, run against the backend
 * that BackendTest's helpers reach. Before each test, App's service calls create a teacher, a
 * numbered class and a member student, and load the chapter names in order into chapters. Tests
 * seed data through the same calls, build screens from intents that carry the ids, and drive their
 * views. They read rows back by asking each list's adapter to draw them. Expected texts are built
 * by range(...) from the chapter list, with each level shown as its spinner position plus one, and
 * lists page twenty rows at a time behind a trailing loader row.
 */
package com.zalnetor.halgat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.zalnetor.halgat.activity.AddGeneralEvaluationActivity;
import com.zalnetor.halgat.activity.AddRevisionEvaluationActivity;
import com.zalnetor.halgat.activity.EvaluateStudentActivity;
import com.zalnetor.halgat.activity.RecordsActivity;
import com.zalnetor.halgat.activity.StepperActivity;
import com.zalnetor.halgat.model.Chapter;
import com.zalnetor.halgat.model.Evaluation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EvaluationsTest extends BackendTest {
    /** Evaluation row: status, Hijri date, memorization range and level, revision range and level. */
    private static final int[] ROW = {R.id.presentation, R.id.date, R.id.value2, R.id.value, R.id.value4, R.id.value3};
    /**
     * LINE reads one-line rows: attendance rows and the loader row. LINES reads the two lines of
     * memorization and revision rows, joined as "date and level|range".
     */
    private static final int[] LINE = {R.id.itemAccountdetails}, LINES = {R.id.itemAccountdetails, R.id.itemAccountdetailsTwo};
    /**
     * Memorization ids in the order range(View, ...) fills them: from chapter, its verse, to
     * chapter, its verse, level.
     */
    private static final int[] M = {R.id.spinner_from, R.id.aya, R.id.spinner_to, R.id.aya1, R.id.spinner_level};
    /**
     * The revision part's five ids, in the same order as M.
     */
    private static final int[] R_ = {R.id.spinner_from_revision, R.id.aya_revision, R.id.spinner_to_revision,
            R.id.aya1_revision, R.id.spinner_level_revision};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Today's Hijri date, taken when the test instance is built. Forms default to it and show it
     * followed by " 00:00:00".
     */
    private final String today = HijriCalendar.getSimpleDate(Calendar.getInstance());
    /**
     * Chapter names in the order findChapters returns them, so chapters.get(i) is the text at
     * spinner position i, as chapterSpinnersFillFromFindChapters checks.
     */
    private final List<String> chapters = new ArrayList<>();
    private String teacherId, classId, number, studentId;

    @Before
    public void classWithStudent() throws Exception {
        teacherId = teacher(newMobile(), "Teacher").getId();
        // The generated number is stored in the class and passed to every screen as the
        // classNumber extra; the evaluation calls take it too.
        number = App.generateClassNumber(app).generateClassNumber(teacherId).execute().body().getNumber();
        classId = App.addClass(app).addClass(teacherId, "46.7", "24.7", "Class", number).execute().body().getId();
        studentId = student();
        // Filled for each test instance, so the list starts empty every time and ends with one
        // name per spinner position.
        for (Chapter chapter : App.findChapters(app).findChapters(-1).execute().body()) chapters.add(chapter.getName());
    }

    /**
     * Registers another member of the class under a fresh mobile, which is reused in its mail
     * address, and returns its id. Tests call it both for the main student and for other students
     * whose records must stay out of the lists.
     */
    private String student() throws Exception {
        String mobile = newMobile();
        return App.registerStudent(app).registerStudent("966", mobile, "secret", "Student", mobile + "@mail.test", "Y",
                "Y", classId, "Y").execute().body().getId();
    }

    /** The evaluations screen with the extras ManageClassActivity gives it. */
    private EvaluateStudentActivity evaluate() {
        // setup() takes the screen through create, start and resume, so tests can await its list
        // straight after.
        return Robolectric.buildActivity(EvaluateStudentActivity.class, new Intent().putExtra("name", "Student")
                .putExtra("id", studentId).putExtra("classId", classId).putExtra("classNumber", number)
                .putExtra("teacherId", teacherId)).setup().get();
    }

    /** A form with the extras EvaluateStudentActivity gives the stepper. */
    private <T extends Activity> T form(Class<T> type) {
        // formsShowRefusalAndStayOpen sets studentId to null first, so the studentId extra then
        // carries null.
        return Robolectric.buildActivity(type, new Intent().putExtra("classId", classId).putExtra("studentId", studentId)
                .putExtra("studentName", "Student").putExtra("classNumber", number)).setup().get();
    }

    private static ListView awaitRows(View list, int count) {
        // The adapter can still be unset before the first page arrives, so it is checked before
        // the count. The count includes the loader row, e.g. 21 for a full page.
        await(() -> ((ListView) list).getAdapter() != null && ((ListView) list).getCount() == count);
        return (ListView) list;
    }

    /** The texts of a row as its adapter draws it, joined by "|". */
    private static String row(ListView list, int position, int... ids) {
        // A null convertView makes the adapter build a fresh row, so the texts are what it draws
        // for that position now. In the paging tests, drawing the loader row this way is what asks
        // for the next page.
        View v = list.getAdapter().getView(position, null, list);
        return Arrays.stream(ids).mapToObj(id -> ((TextView) v.findViewById(id)).getText()).collect(Collectors.joining("|"));
    }

    /** Fills a range part (ids: from chapter, its verse, to chapter, its verse, level) once the chapters are in. */
    private static void range(View form, int[] ids, int from, int to, int level) {
        Spinner fromChapter = form.findViewById(ids[0]);
        // Waits until the spinner holds all 114 chapter names, so setSelection has an item to
        // select.
        await(() -> fromChapter.getCount() == 114);
        // The verses typed are from + 1 and to + 5. For example, from 0 and to 1 give verses 1 and
        // 6, which range(0, 1) renders.
        fromChapter.setSelection(from);
        ((EditText) form.findViewById(ids[1])).setText("" + (from + 1));
        ((Spinner) form.findViewById(ids[2])).setSelection(to);
        ((EditText) form.findViewById(ids[3])).setText("" + (to + 5));
        ((Spinner) form.findViewById(ids[4])).setSelection(level);
    }

    /** A range as rows show it, with the verses range(...) gives. */
    private String range(int from, int to) {
        // For example, range(0, 1) gives "<chapter 0>(1)-<chapter 1>(6)", matching the verses
        // range(View, ...) typed.
        return chapters.get(from) + "(" + (from + 1) + ")-" + chapters.get(to) + "(" + (to + 5) + ")";
    }

    private void awaitSaved(Activity form) {
        // The success dialog is confirmed, and only then must the form be finishing. On a refusal,
        // formsShowRefusalAndStayOpen expects it to stay open.
        clickOk(awaitDialog(app.getString(R.string.success_join)));
        assertTrue(form.isFinishing());
    }

    /** Picks 1447-9-10 at 9:05 in the form's Hijri date and time pickers; returns its date spinner. */
    private static Spinner pickHijriDay(Activity form) {
        Spinner date = form.findViewById(R.id.spinner_date);
        // A touch-up on the date spinner opens the Hijri picker, which is then fetched as the
        // latest dialog.
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view holds the year, month and day pickers as its children 0, 1 and 2.
        ViewGroup fields = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) fields.getChildAt(0)).setValue(1447);
        ((NumberPicker) fields.getChildAt(1)).setValue(9);
        ((NumberPicker) fields.getChildAt(2)).setValue(10);
        // Confirming the day leads to a time dialog. The idle lets it show before it is fetched as
        // the latest dialog.
        picker.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:05. The revision form's spinner shows this as "9:5:00".
        time.updateTime(9, 5);
        time.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return date;
    }

    /** The Gregorian time of that pick. */
    private static Date pickedHijriDay() {
        // Calendar months count from zero, so 8 is the ninth month the picker was set to.
        // Milliseconds are zeroed so the value can equal a saved date.
        Calendar picked = new UmmalquraCalendar(1447, 8, 10, 9, 5, 0);
        picked.set(Calendar.MILLISECOND, 0);
        return picked.getTime();
    }

    private static RecordsActivity records(EvaluateStudentActivity evaluate) {
        // Tapping layout2 starts the records screen. Building it from the captured intent keeps
        // the extras the evaluate screen gave.
        tap(evaluate, R.id.layout2);
        return Robolectric.buildActivity(RecordsActivity.class, awaitStarted(evaluate)).setup().get();
    }

    private static ListView tab(RecordsActivity records, int tab) {
        ((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // The idle lets the pager create the page just selected.
        shadowOf(getMainLooper()).idle();
        // The tag follows the support FragmentPagerAdapter naming "android:switcher:<pager
        // id>:<position>". Tabs 0, 1 and 2 hold the attendance, memorization and revision lists.
        return records.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)
                .getView().findViewById(R.id.listview);
    }

    @Test
    public void listsEvaluationsNewestFirstTwentyAPage() throws Exception {
        // 26 evaluations, dated 1 to 26 January. Day 0's goes to another student, so this student
        // has 25, Day 1 to Day 25, each named by its status field.
        for (int day = 0; day <= 25; day++) {
            App.addEvaluation(app).addEvaluation(day == 0 ? student() : studentId, classId, number, "Day " + day, "",
                    "", "", "", "", "", "", "", "", "", "", "", "2026-1-" + (day + 1) + " 10:0:00").execute();
        }
        // Newest first: position 0 is Day 25, position 19 is Day 25 - 19 = Day 6, and position 20
        // is the loader row.
        ListView list = awaitRows(evaluate().findViewById(R.id.listview), 21);
        assertEquals("Day 25", ((Evaluation) list.getItemAtPosition(0)).getStatus());
        assertEquals("Day 6", ((Evaluation) list.getItemAtPosition(19)).getStatus());
        // Drawing the loader row shows the loading text and asks for the next page.
        assertEquals(app.getString(R.string.loading), row(list, 20, LINE));
        row(list, 20, LINE); // drawn again while the next page is on its way: asked for once
        awaitRows(list, 25);
        // The wait and idle would let a duplicate request add rows. The count must stay 25, with
        // Day 1 last.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(25, list.getCount());
        assertEquals("Day 1", ((Evaluation) list.getItemAtPosition(24)).getStatus());
    }

    /** The teacher's menu there only refreshes; the evaluation also shows in the three follow-up tabs. */
    @Test
    public void newEvaluationInStepsIsListedAfterSyncAndInRecordTabs() {
        EvaluateStudentActivity evaluate = evaluate();
        // The teacher's menu holds the sync item and nothing else.
        Menu menu = shadowOf(evaluate).getOptionsMenu();
        assertEquals(1, menu.size());
        assertNotNull(menu.findItem(R.id.sync));
        tap(evaluate, R.id.newevaluation);
        // The stepper is built from the intent that the newevaluation tap started.
        StepperActivity stepper = Robolectric.buildActivity(StepperActivity.class, awaitStarted(evaluate)).setup().get();
        ViewGroup steps = stepper.findViewById(R.id.steps);
        // The date spinner defaults to today at midnight.
        assertEquals(today + " 00:00:00", ((Spinner) stepper.findViewById(R.id.spinner_date)).getSelectedItem());
        // Each layout1 tap moves one step on, and the fourth tap saves. Follow-up position 2 is
        // listed as "Late".
        tap(stepper, R.id.layout1);
        ((Spinner) stepper.findViewById(R.id.nice_spinner_followup)).setSelection(2);
        type(stepper, R.id.comment_followup, "Came late");
        tap(stepper, R.id.layout1);
        // Memorization step: level position 4 shows as "5" in the list and as "5/5" in the records
        // tab.
        range(steps.getChildAt(2), M, 0, 1, 4);
        tap(stepper, R.id.layout1);
        // Revision step: level position 1 shows as "2" and "2/5".
        range(steps.getChildAt(3), M, 2, 3, 1);
        tap(stepper, R.id.layout1);
        awaitSaved(stepper);

        // The list was loaded before the save, so only this sync brings in the new evaluation.
        evaluate.onOptionsItemSelected(new RoboMenuItem(R.id.sync));
        ListView list = awaitRows(evaluate.findViewById(R.id.listview), 1);
        // ROW joins status, date, memorization range, its level, revision range and its level.
        assertEquals("Late|" + today + " 00:00:00|" + range(0, 1) + "|5|" + range(2, 3) + "|2", row(list, 0, ROW));
        assertEquals("Came late", ((Evaluation) list.getItemAtPosition(0)).getComment());

        RecordsActivity records = records(evaluate);
        ListView attendance = awaitRows(tab(records, 0), 1);
        assertEquals(today + " 00:00:00 - Late", row(attendance, 0, LINE));
        // Clicking an attendance row that has a comment shows that comment in a dialog.
        attendance.performItemClick(null, 0, 0);
        clickOk(awaitDialog("Came late"));
        // Memorization and revision rows start with the date, the level label and the level out of
        // 5.
        String level = " 00:00:00 - " + app.getString(R.string.moustawa_itiqan) + " ";
        assertEquals(today + level + "5/5|" + range(0, 1), row(awaitRows(tab(records, 1), 1), 0, LINES));
        assertEquals(today + level + "2/5|" + range(2, 3), row(awaitRows(tab(records, 2), 1), 0, LINES));
    }

    @Test
    public void stepperTakesPickedHijriDayAndTime() throws Exception {
        StepperActivity stepper = form(StepperActivity.class);
        // In the stepper, the picked day shows without its time.
        assertEquals("1447-9-10", pickHijriDay(stepper).getSelectedItem());
        // Four taps pass every step without filling anything and then save.
        for (int step = 0; step < 4; step++) tap(stepper, R.id.layout1);
        awaitSaved(stepper);

        // First page of 20, newest first, so get(0) is the evaluation just saved.
        Evaluation saved = App.findEvaluation(app).findEvaluation(studentId, number, 0, 20, "-date").execute().body().get(0);
        assertEquals("1447-9-10", saved.getDateHijri());
        // The saved Gregorian date equals the Umm al-Qura conversion of the pick, time included.
        assertEquals(pickedHijriDay(), saved.getDate());
    }

    @Test
    public void newEvaluationInOneFormIsListed() {
        AddGeneralEvaluationActivity form = form(AddGeneralEvaluationActivity.class);
        assertEquals("Student", ((TextView) form.findViewById(R.id.title)).getText().toString());
        ((Spinner) form.findViewById(R.id.nice_spinner_followup)).setSelection(1);
        type(form, R.id.comment_followup, "Ill");
        // Follow-up position 1 is listed as "Absent". Both range parts sit in the one window:
        // memorization level 3 shows as "4", and revision level 0 shows as "1".
        range(form.getWindow().getDecorView(), M, 4, 5, 3);
        range(form.getWindow().getDecorView(), R_, 6, 7, 0);
        tap(form, R.id.evaluatestudent);
        awaitSaved(form);

        ListView list = awaitRows(evaluate().findViewById(R.id.listview), 1);
        assertEquals("Absent|" + today + " 00:00:00|" + range(4, 5) + "|4|" + range(6, 7) + "|1", row(list, 0, ROW));
        assertEquals("Ill", ((Evaluation) list.getItemAtPosition(0)).getComment());
    }

    @Test
    public void revisionOnPickedHijriDayIsListedInRevisionTab() {
        AddRevisionEvaluationActivity form = form(AddRevisionEvaluationActivity.class);
        range(form.getWindow().getDecorView(), M, 1, 2, 3);
        // This form's spinner shows the picked time after the day.
        assertEquals("1447-9-10 9:5:00", pickHijriDay(form).getSelectedItem());
        tap(form, R.id.evaluatestudent);
        awaitSaved(form);

        // The revision tab row starts with the Hijri day, without the time the form showed.
        ListView revision = awaitRows(tab(records(evaluate()), 2), 1);
        assertEquals("1447-9-10 - " + app.getString(R.string.moustawa_itiqan) + " 4/5|" + range(1, 2),
                row(revision, 0, LINES));
        assertEquals(pickedHijriDay(), ((Evaluation) revision.getItemAtPosition(0)).getDate());
    }

    @Test
    public void recordTabsListTheStudentsRecordsAndShowAComment() throws Exception {
        // Two attendance records for this student, one with the comment "Sick".
        App.addAttendance(app).addAttendance(studentId, classId, "Absent", "Sick", "2026-3-1 8:0:00").execute();
        App.addAttendance(app).addAttendance(studentId, classId, "Present", "", "2026-3-2 8:0:00").execute();
        // An attendance record for another student, which the lists must leave out.
        App.addAttendance(app).addAttendance(student(), classId, "Late", "", "2026-3-3 8:0:00").execute();
        // Verses "1" and "6" make this row match range(0, 1). Level "5" shows as 5/5.
        App.addMemorization(app).addMemorization(studentId, classId, chapters.get(0), chapters.get(1), "1", "6", "5",
                "2026-3-1 8:0:00").execute();
        // Verses "2" and "7" make this row match range(1, 2). Level "3" shows as 3/5.
        App.addRevision(app).addRevision(studentId, classId, chapters.get(1), chapters.get(2), "2", "7", "3",
                "2026-3-2 8:0:00").execute();
        // The same evaluation goes to this student and to another. Only this student's copy is
        // listed, and it adds a row to each of the three tabs.
        for (String student : new String[]{studentId, student()}) {
            App.addEvaluation(app).addEvaluation(student, classId, number, "Late", "Traffic", chapters.get(3), "4",
                    chapters.get(4), "9", "2", chapters.get(5), "6", chapters.get(6), "11", "1", "", "2026-3-3 8:0:00").execute();
        }
        // GregorianCalendar months count from zero, so 2 is March, matching the "2026-3-n" dates
        // seeded above.
        String third = HijriCalendar.getSimpleDate(new GregorianCalendar(2026, 2, 3));
        String first = HijriCalendar.getSimpleDate(new GregorianCalendar(2026, 2, 1));
        String second = HijriCalendar.getSimpleDate(new GregorianCalendar(2026, 2, 2));
        String level = " - " + app.getString(R.string.moustawa_itiqan) + " ";
        RecordsActivity records = records(evaluate());

        ListView attendance = awaitRows(tab(records, 0), 3);
        // The evaluation on the third day shows as "Late" in the attendance tab, above the
        // attendance records, newest first.
        assertEquals(third + " - Late", row(attendance, 0, LINE));
        assertEquals(second + " - Present", row(attendance, 1, LINE));
        assertEquals(first + " - Absent", row(attendance, 2, LINE));
        // The Present record has an empty comment, and clicking it opens no dialog.
        attendance.performItemClick(null, 1, 1);
        assertNull(ShadowDialog.getLatestDialog());
        attendance.performItemClick(null, 2, 2);
        clickOk(awaitDialog("Sick"));
        ListView memorization = awaitRows(tab(records, 1), 2);
        // The evaluation's memorization part: verses 4 and 9, level "2" shown as 2/5, listed above
        // the older memorization record.
        assertEquals(third + level + "2/5|" + chapters.get(3) + "(4)-" + chapters.get(4) + "(9)", row(memorization, 0, LINES));
        assertEquals(first + level + "5/5|" + range(0, 1), row(memorization, 1, LINES));
        ListView revision = awaitRows(tab(records, 2), 2);
        assertEquals(third + level + "1/5|" + chapters.get(5) + "(6)-" + chapters.get(6) + "(11)", row(revision, 0, LINES));
        assertEquals(second + level + "3/5|" + range(1, 2), row(revision, 1, LINES));
    }

    /** A records page that fails or comes back as an error is asked for again when its loader row shows next. */
    @Test
    public void failedRecordPageIsAskedForAgain() throws Exception {
        // An offscreen limit of 2 keeps all three tab fragments alive, so the three lists exist
        // together while failures are counted.
        RecordsActivity records = records(twentyOneDaysOfRecords());
        ((ViewPager) records.findViewById(R.id.viewpager)).setOffscreenPageLimit(2);
        ListView[] lists = {awaitRows(tab(records, 0), 21), awaitRows(tab(records, 1), 21), awaitRows(tab(records, 2), 21)};
        // failedLoaderCalls reports six failed page calls across the three lists. Afterwards, row
        // 20 of each list must still be a loader, so its next showing asks again.
        assertEquals(6, failedLoaderCalls(lists));
        for (ListView list : lists) assertEquals("loader", ((Evaluation) list.getItemAtPosition(20)).getPagingValue());
    }

    @Test
    public void chapterSpinnersFillFromFindChapters() {
        // The stepper's range parts are its steps 2 and 3.
        ViewGroup steps = form(StepperActivity.class).findViewById(R.id.steps);
        View general = form(AddGeneralEvaluationActivity.class).getWindow().getDecorView();
        View revision = form(AddRevisionEvaluationActivity.class).getWindow().getDecorView();
        int checked = 0;
        for (View form : new View[]{steps.getChildAt(2), steps.getChildAt(3), general, revision}) {
            for (int id : new int[]{M[0], M[2], R_[0], R_[2]}) {
                Spinner spinner = form.findViewById(id);
                // A form without a given spinner skips it. The total of 10 confirms how many
                // spinners were found and checked.
                if (spinner == null) continue;
                await(() -> spinner.getCount() == 114);
                // Each position holds the chapter name at the same index in chapters.
                for (int c = 0; c < 114; c++) assertEquals(chapters.get(c), spinner.getItemAtPosition(c));
                checked++;
            }
        }
        assertEquals(10, checked);
    }

    /** Each form shows the backend's refusal and stays open. */
    @Test
    public void formsShowRefusalAndStayOpen() {
        // A null student id is sent, and the backend refuses with the message awaited below.
        studentId = null;
        for (Activity form : new Activity[]{form(StepperActivity.class), form(AddGeneralEvaluationActivity.class),
                form(AddRevisionEvaluationActivity.class)}) {
            boolean stepper = form instanceof StepperActivity;
            // The stepper needs four layout1 taps to reach its save, while the one-page forms save
            // on a single evaluatestudent tap.
            for (int step = 0; step < (stepper ? 4 : 1); step++) tap(form, stepper ? R.id.layout1 : R.id.evaluatestudent);
            clickOk(awaitDialog("studentId is required."));
            assertFalse(form.isFinishing());
        }
    }

    /** Sync with the next page on its way lists page 0 alone; a failed next page is asked for again. */
    @Test
    public void syncDropsThePendingPageAndAFailedPageIsAskedForAgain() throws Exception {
        // 21 evaluations: one full page of 20, plus one row for the next page.
        for (int day = 1; day <= 21; day++) {
            App.addEvaluation(app).addEvaluation(studentId, classId, number, "Day " + day, "", "", "", "", "", "", "",
                    "", "", "", "", "", "2026-1-" + day + " 10:0:00").execute();
        }
        EvaluateStudentActivity evaluate = evaluate();
        ListView list = awaitRows(evaluate.findViewById(R.id.listview), 21);
        // Drawing the loader row sends the request for the next page.
        row(list, 20, LINE);
        // The sync is made while that request is still on its way.
        evaluate.onOptionsItemSelected(new RoboMenuItem(R.id.sync));
        awaitRows(list, 21);
        settle();
        // The list still shows page 0 with its loader row; the rows of the dropped request are not
        // appended.
        assertEquals(21, list.getCount());
        // Two failed calls are counted, and the loader row stays in place to ask again.
        assertEquals(2, failedLoaderCalls(list));
        assertEquals("loader", ((Evaluation) list.getItemAtPosition(20)).getPagingValue());
    }

    /** A first page that comes back as an error says so. */
    @Test
    public void firstPageErrorSaysSo() throws Exception {
        // failedCalls counts calls that fail while the block runs. Here exactly one fails, the
        // first page request, and the failure dialog must follow.
        assertEquals(1, failedCalls(() -> {
            evaluate();
            settle();
        }));
        awaitDialog(R.string.failed);
    }

    /** A day picked but its time cancelled is dropped: the form sends the day it still shows. */
    @Test
    public void cancelledTimeKeepsTheShownDay() throws Exception {
        AddGeneralEvaluationActivity form = form(AddGeneralEvaluationActivity.class);
        // A day is set directly, which opens the time dialog; cancelling that dialog drops the
        // day.
        form.onDateSet(1447, 8, 10);
        ShadowDialog.getLatestDialog().cancel();
        tap(form, R.id.evaluatestudent);
        awaitSaved(form);
        Calendar now = Calendar.getInstance();
        // The saved date is today at local midnight, the day the form still showed, not 1447-9-10.
        assertEquals(new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE)).getTime(),
                App.findEvaluation(app).findEvaluation(studentId, number, 0, 20, "-date").execute().body().get(0).getDate());
    }

    /** Each records tab shows 20 rows and the loader row, then the rest. */
    @Test
    public void recordTabsPageTwentyAtATime() throws Exception {
        RecordsActivity records = records(twentyOneDaysOfRecords());
        for (int tab = 0; tab < 3; tab++) {
            // 21 records of each kind give 20 rows plus the loader row.
            ListView list = awaitRows(tab(records, tab), 21);
            assertEquals(app.getString(R.string.loading), row(list, 20, LINE));
            // An empty paging value means the loader row has been replaced by the 21st record, so
            // the count stays 21.
            await(() -> ((Evaluation) list.getItemAtPosition(20)).getPagingValue().isEmpty());
            assertEquals(21, list.getCount());
            // The last row is the oldest record. GregorianCalendar month 3 is April, matching
            // "2026-4-1".
            assertTrue(row(list, 20, LINE).startsWith(HijriCalendar.getSimpleDate(new GregorianCalendar(2026, 3, 1)) + " - "));
        }
    }

    /** Adds an attendance, memorization and revision record on each of 21 days; returns the evaluate screen. */
    private EvaluateStudentActivity twentyOneDaysOfRecords() throws Exception {
        for (int day = 1; day <= 21; day++) {
            // One date for each of 1 to 21 April.
            String date = "2026-4-" + day + " 8:0:00";
            App.addAttendance(app).addAttendance(studentId, classId, "Present", "", date).execute();
            App.addMemorization(app).addMemorization(studentId, classId, "a", "b", "1", "2", "3", date).execute();
            App.addRevision(app).addRevision(studentId, classId, "a", "b", "1", "2", "3", date).execute();
        }
        // The evaluate screen is opened only after seeding, so records() opens the records screen
        // from it.
        return evaluate();
    }
}
