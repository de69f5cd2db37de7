/*
 * Runs the teacher's class-management screens against the server that BackendTest starts. Each
 * test registers a fresh teacher and class through App's services, opens ManageClassActivity from
 * TeacherManagerActivity's manageclass view, and then adds, registers, edits and deletes students
 * and answers join requests. The teacher and cls fields are set by manageNewClass and read by
 * newClass, member and the tests, so manageNewClass runs first wherever they are used. Server
 * answers arrive asynchronously, so steps that depend on one wait through await, awaitDialog or
 * awaitStarted.
 */
package com.zalnetor.halgat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalnetor.halgat.activity.AddStudentActiviy;
import com.zalnetor.halgat.activity.ManageClassActivity;
import com.zalnetor.halgat.activity.RegisterAddStudentActivity;
import com.zalnetor.halgat.activity.RegisterStudentActivity;
import com.zalnetor.halgat.activity.TeacherManagerActivity;
import com.zalnetor.halgat.activity.UpdateStudentActivity;
import com.zalnetor.halgat.model.Country;
import com.zalnetor.halgat.model.JoinRequests;
import com.zalnetor.halgat.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class ClassStudentsTest extends BackendTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by manageNewClass; newClass reads teacher, so it only works after that call.
     */
    private User teacher;
    private User cls;
    /** Positions in the country spinners (countries.dat). */
    private static final int EGYPT = 59, SAUDI = 180;
    /** The student form's mobile, password, name and email fields. */
    private static final int[] FIELDS = {R.id.editText1, R.id.editText3, R.id.editText, R.id.editText2};

    /**
     * Asks the server for a fresh class number for teacher, then adds a class under that number
     * named "Class <number>". The returned answer supplies the id that member joins students to
     * and the number that studentRequest and studentLogin use.
     */
    private User newClass() throws Exception {
        String number = App.generateClassNumber(app).generateClassNumber(teacher.getId()).execute().body().getNumber();
        return App.addClass(app).addClass(teacher.getId(), "46.7", "24.7", "Class " + number, number).execute().body();
    }

    /** A teacher with one class; returns the ManageClassActivity that TeacherManagerActivity's manageclass opens. */
    private ActivityController<ManageClassActivity> manageNewClass() throws Exception {
        // Each call makes a new teacher with a fresh mobile, so no test sees another test's
        // classes.
        teacher = teacher(newMobile(), "Teacher");
        cls = newClass();
        Intent intent = new Intent().putExtra("teacherId", teacher.getId()).putExtra("teacherName", teacher.getName());
        TeacherManagerActivity manager = Robolectric.buildActivity(TeacherManagerActivity.class, intent).setup().get();
        Spinner classes = manager.findViewById(R.id.nice_spinner);
        // The class list arrives asynchronously; waiting for exactly one entry ensures manageclass
        // opens the class just created.
        await(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 1);
        tap(manager, R.id.manageclass);
        return Robolectric.buildActivity(ManageClassActivity.class, awaitStarted(manager)).setup();
    }

    /** Registers a student straight into a class. */
    private void member(String mobile, String code, String name, User into) throws Exception {
        // The answer is not checked; a failed registration shows up later as a missing name in the
        // list.
        App.registerStudent(app).registerStudent(code, mobile, "pw", name, mobile + "@mail.test", "", "Y",
                into.getId(), "Y").execute();
    }

    private static List<String> items(Activity activity, int id) {
        Adapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
        List<String> items = new ArrayList<>();
        // A list with no adapter yet reads as empty, so await keeps polling instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            items.add(item instanceof JoinRequests ? ((JoinRequests) item).getStudentName() : item.toString());
        }
        return items;
    }

    /** Reloads ManageClassActivity as coming back to it does, and waits for the students list to be these names. */
    private static void reload(ActivityController<ManageClassActivity> manage, String... names) {
        manage.pause().resume();
        // The match is exact and ordered: an extra or missing name keeps the wait going until
        // await's time limit fails the test.
        await(() -> items(manage.get(), R.id.listview).equals(Arrays.asList(names)));
    }

    /** Builds a screen with a country spinner and waits until the countries are in. */
    private static <T extends Activity> T fill(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        // Countries are read from countries.dat off the main thread, and spinner positions such as
        // EGYPT are valid only once they are in.
        await(() -> spinner.getAdapter().getCount() > 0);
        return activity;
    }

    private static AddStudentActiviy openAdd(ActivityController<ManageClassActivity> manage) {
        tap(manage.get(), R.id.layout1);
        return fill(AddStudentActiviy.class, awaitStarted(manage.get()));
    }

    private static void search(AddStudentActiviy add, int countryPosition, String mobile) {
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(countryPosition);
        type(add, R.id.editText1, mobile);
        // The country is selected before the tap because the search uses the selected country's
        // code together with the mobile. The same mobile under SAUDI and under EGYPT gives
        // different answers.
        tap(add, R.id.layout1);
    }

    private static int code(Activity activity) {
        return ((Country) ((Spinner) activity.findViewById(R.id.spinner)).getSelectedItem()).getCountryCode();
    }

    /** Fills name, email and password of a registration form and sends it. */
    private void register(Activity form, String name) {
        // The mobile is not typed here: RegisterAddStudentActivity arrives with it filled in, and
        // the menu test types it first.
        type(form, R.id.editText, name);
        type(form, R.id.editText2, "r@mail.test");
        type(form, R.id.editText3, "pw");
        tap(form, R.id.layout1);
        clickOk(awaitDialog(app.getString(R.string.success_register)));
    }

    /** Waits for a shown list dialog and taps its row. */
    private static void pick(String label, int row) {
        // Waits until the latest dialog is a shown AlertDialog with a list, as the student chooser
        // and the row-action menu are.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        if (label != null) assertEquals(label, list.getAdapter().getItem(row).toString());
        // The row index doubles as the item id. The view comes from the dialog's own adapter, so
        // the click goes through the list's listener.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a row of the students list and one of its actions (0 evaluate, 1 edit, 2 delete). */
    private static void studentAction(Activity manage, int row, int action) {
        ListView list = manage.findViewById(R.id.listview);
        // Opens the row's action list, then picks the action by its position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        pick(null, action);
    }

    @Test
    public void classListsItsApprovedStudentsOnly() throws Exception {
        ActivityController<ManageClassActivity> manage = manageNewClass();
        // Three students: one in this class, one only asking to join it by class number, and one
        // in a second class of the same teacher. Only the first may appear in the students list.
        member(newMobile(), "966", "Member", cls);
        App.studentRequest(app).studentRequest("966", newMobile(), "pw", "Pending", "p@mail.test", cls.getNumber()).execute();
        member(newMobile(), "966", "Elsewhere", newClass());
        reload(manage, "Member");
        // The pending request appears in the requests list, not among the students.
        await(() -> items(manage.get(), R.id.requests).equals(Collections.singletonList("Pending")));
    }

    @Test
    public void addExistingStudentByMobileAndCountry() throws Exception {
        ActivityController<ManageClassActivity> manage = manageNewClass();
        String mobile = newMobile();
        // Registered under code 20 with an empty class id, so only a search by that code and
        // mobile finds the student.
        App.registerStudent(app).registerStudent("20", mobile, "pw", "Known", "k@mail.test", "", "Y", "", "Y").execute();
        AddStudentActiviy add = openAdd(manage);
        search(add, SAUDI, mobile);
        clickOk(awaitDialog(app.getString(R.string.not_registered))); // registered under Egypt only
        search(add, EGYPT, mobile);
        // The chooser row reads "Known-<mobile>"; picking it joins the student to the class.
        pick("Known-" + mobile, 0);
        awaitDialog(R.string.success_join);
        reload(manage, "Known");
    }

    @Test
    public void unknownMobileRegistersIntoTheClass() throws Exception {
        ActivityController<ManageClassActivity> manage = manageNewClass();
        String mobile = newMobile();
        AddStudentActiviy add = openAdd(manage);
        search(add, EGYPT, mobile);
        // The positive button of the not-registered dialog leads to RegisterAddStudentActivity.
        click(awaitDialog(app.getString(R.string.not_registered)), DialogInterface.BUTTON_POSITIVE);
        RegisterAddStudentActivity form = fill(RegisterAddStudentActivity.class, awaitStarted(add));
        // The form keeps the searched country, Egypt with code 20, and the searched mobile.
        assertEquals(20, code(form));
        assertEquals(mobile, ((EditText) form.findViewById(R.id.editText1)).getText().toString());
        register(form, "Newcomer");
        assertTrue(form.isFinishing());
        reload(manage, "Newcomer");
        // The new student can log in to this class by its number, so the registration also joined
        // the class.
        assertEquals("200", App.studentLogin(app).studentLogin("20", mobile, cls.getNumber(), "pw").execute().body().getErrorCode());
    }

    @Test
    public void registerFromMenuMakesAStudentThatAddFinds() throws Exception {
        ActivityController<ManageClassActivity> manage = manageNewClass();
        String mobile = newMobile();
        // A second manager screen, given only teacherId, is used just for its registerStudent menu
        // item.
        TeacherManagerActivity manager = Robolectric.buildActivity(TeacherManagerActivity.class,
                new Intent().putExtra("teacherId", teacher.getId())).setup().get();
        manager.onOptionsItemSelected(new RoboMenuItem(R.id.registerStudent));
        RegisterStudentActivity form = fill(RegisterStudentActivity.class, awaitStarted(manager));
        // With no country chosen, the form starts on 966.
        assertEquals(966, code(form));
        type(form, R.id.editText1, mobile);
        register(form, "Free");
        // The student registered under 966 is found by the add search under SAUDI.
        search(openAdd(manage), SAUDI, mobile);
        pick("Free-" + mobile, 0);
    }

    @Test
    public void editStudentShowsValuesAndSaves() throws Exception {
        ActivityController<ManageClassActivity> manage = manageNewClass();
        String mobile = newMobile();
        // Registered under 44 with password "pw" and email <mobile>@mail.test, which the edit form
        // must show.
        member(mobile, "44", "Old Name", cls);
        reload(manage, "Old Name");
        studentAction(manage.get(), 0, 1);
        UpdateStudentActivity update = fill(UpdateStudentActivity.class, awaitStarted(manage.get()));
        assertEquals(44, code(update));
        String[] values = {mobile, "pw", "Old Name", mobile + "@mail.test"};
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(values[i], ((EditText) update.findViewById(FIELDS[i])).getText().toString());
        }
        type(update, R.id.editText, "New Name");
        tap(update, R.id.layout1);
        clickOk(awaitDialog(app.getString(R.string.sucessful_update)));
        assertTrue(update.isFinishing());
        reload(manage, "New Name");
    }

    @Test
    public void deleteAsksAndNoKeepsYesRemoves() throws Exception {
        ActivityController<ManageClassActivity> manage = manageNewClass();
        member(newMobile(), "966", "Leaving", cls);
        reload(manage, "Leaving");
        studentAction(manage.get(), 0, 2);
        // Here the negative button means No, so the student must still be listed after the reload.
        click(awaitDialog(app.getString(R.string.delete_message)), DialogInterface.BUTTON_NEGATIVE);
        reload(manage, "Leaving");
        studentAction(manage.get(), 0, 2);
        click(awaitDialog(app.getString(R.string.delete_message)), DialogInterface.BUTTON_POSITIVE);
        awaitDialog(R.string.delete_success);
        await(() -> items(manage.get(), R.id.listview).isEmpty());
    }

    @Test
    public void joinRequestsApproveAndDeny() throws Exception {
        ActivityController<ManageClassActivity> manage = manageNewClass();
        String yes = newMobile(), no = newMobile();
        for (String mobile : new String[]{yes, no}) {
            App.studentRequest(app).studentRequest("966", mobile, "pw", "S" + mobile, mobile + "@mail.test",
                    cls.getNumber()).execute();
        }
        ListView list = manage.pause().resume().get().findViewById(R.id.requests);
        await(() -> items(manage.get(), R.id.requests).size() == 2);
        // Row views are built once and clicked directly; the toggles change these instances, so
        // assertToggles reads their current drawables.
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertToggles(first, R.drawable.approveoff, R.drawable.denyoff);
        first.findViewById(R.id.approve).performClick();
        assertToggles(first, R.drawable.approveon, R.drawable.denyoff);
        second.findViewById(R.id.approve).performClick();
        // Deny after approve on the same row leaves approve off, so the two toggles exclude each
        // other.
        second.findViewById(R.id.deny).performClick();
        assertToggles(second, R.drawable.approveoff, R.drawable.denyon);
        // layout2 sends every row's choice at once: the approved student joins the students list,
        // and both requests leave the requests list.
        tap(manage.get(), R.id.layout2);
        awaitDialog(R.string.success_join);
        await(() -> items(manage.get(), R.id.requests).isEmpty()
                && items(manage.get(), R.id.listview).equals(Collections.singletonList("S" + yes)));
        assertEquals("200", App.studentLogin(app).studentLogin("966", yes, cls.getNumber(), "pw").execute().body().getErrorCode());
        // The denied student gets errorCode 500 when logging in to this class.
        assertEquals("500", App.studentLogin(app).studentLogin("966", no, cls.getNumber(), "pw").execute().body().getErrorCode());
    }

    private static void assertToggles(View row, int approve, int deny) {
        // Compares the resource id the shown drawable was created from, as Robolectric's shadow
        // records it.
        assertEquals(approve, shadowOf(((ImageView) row.findViewById(R.id.approve)).getDrawable()).getCreatedFromResId());
        assertEquals(deny, shadowOf(((ImageView) row.findViewById(R.id.deny)).getDrawable()).getCreatedFromResId());
    }

    /** A tap before the countries are read leaves no progress up; forms without a country code still fill. */
    @Test
    public void tapBeforeCountriesAreReadSendsNothing() throws Exception {
        List<Runnable> reads = new ArrayList<>();
        // AsyncTask work is queued in reads instead of being run, so the country reads stay
        // pending until reads are run below.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        Activity add = Robolectric.buildActivity(AddStudentActiviy.class, new Intent().putExtra("classId", "1")).setup().get();
        Activity form = Robolectric.buildActivity(RegisterAddStudentActivity.class,
                new Intent().putExtra("mobileNumber", newMobile())).setup().get();
        // Built with no extras, so no countryCode is given to preselect a country.
        Activity update = Robolectric.buildActivity(UpdateStudentActivity.class).setup().get();
        type(add, R.id.editText1, newMobile());
        for (int field : FIELDS) type(form, field, "x");
        tap(add, R.id.layout1);
        tap(form, R.id.layout1);
        // With the spinners still empty, neither tap showed any dialog, whether progress or
        // message.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Runs the held reads; their results reach the spinners through the main looper that await
        // idles.
        reads.forEach(Runnable::run);
        for (Activity screen : new Activity[]{add, form, update}) {
            // Each screen ends up with a selected country, including the update screen that had no
            // countryCode extra.
            await(() -> ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItem() != null);
        }
        tap(add, R.id.layout1);
        // Now the same tap runs the search, and the unused mobile is reported as not registered.
        awaitDialog(R.string.not_registered);
    }

    @Test
    public void emptyFieldsAreRefusedInOrder() throws Exception {
        AddStudentActiviy add = fill(AddStudentActiviy.class, new Intent().putExtra("classId", "1"));
        tap(add, R.id.layout1);
        clickOk(awaitDialog(app.getString(R.string.mobile_no_required)));

        UpdateStudentActivity update = fill(UpdateStudentActivity.class, new Intent().putExtra("countryCode", "966"));
        int[] refusals = {R.string.mobile_no_required, R.string.password_required, R.string.fullname_required,
                R.string.email_required};
        // Each tap names the first field still empty, and then that field is filled. With all
        // fields empty the tap gives mobile_no_required; after the mobile it gives
        // password_required, then fullname_required, then email_required.
        for (int i = 0; i < FIELDS.length; i++) {
            tap(update, R.id.layout1);
            clickOk(awaitDialog(app.getString(refusals[i])));
            type(update, FIELDS[i], "x");
        }
    }
}
