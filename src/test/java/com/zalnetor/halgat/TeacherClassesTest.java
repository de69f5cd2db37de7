/*
 * Robolectric tests of the teacher side: login, listing, creating, modifying and deleting classes,
 * and the checks made before a request is sent. Each test registers fresh teachers with
 * teacher(newMobile(), name) and adds classes directly through App's services. It then drives
 * TeacherManagerActivity, CreateClassActivity or ModifyClassActivity and compares the spinner's
 * labels with what findClasses returns. Screens the manager starts are built from the Intent it
 * recorded, and back brings the manager to the foreground again so it reloads. One test inspects
 * built requests rather than the UI, to see where passwords are placed.
 */
package com.zalnetor.halgat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnetor.halgat.activity.CreateClassActivity;
import com.zalnetor.halgat.activity.LoginActivity;
import com.zalnetor.halgat.activity.ModifyClassActivity;
import com.zalnetor.halgat.activity.TeacherManagerActivity;
import com.zalnetor.halgat.model.Teacher;
import com.zalnetor.halgat.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherClassesTest extends BackendTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Adds a class through the app's own services, as CreateClassActivity does. */
    private static void addClass(User teacher, String name) throws Exception {
        // The order follows the app's two steps: a number is generated for the teacher first, then
        // the class is added with it. The fixed coordinates are longitude 46.7 and latitude 24.7,
        // which modifiedClassIsListed reads back from the edit fields.
        String number = App.generateClassNumber(RuntimeEnvironment.getApplication())
                .generateClassNumber(teacher.getId()).execute().body().getNumber();
        assertEquals("200", App.addClass(RuntimeEnvironment.getApplication())
                .addClass(teacher.getId(), "46.7", "24.7", name, number).execute().body().getErrorCode());
    }

    /**
     * This reads the teacher's classes straight from the server. It supplies the generated number
     * for expected labels and confirms that changes made in the UI actually reached the server.
     */
    private static List<Teacher> classes(User teacher) throws Exception {
        return App.findClasses(RuntimeEnvironment.getApplication()).findClasses(teacher.getId(), -1).execute().body();
    }

    private static ActivityController<TeacherManagerActivity> manager(User teacher) {
        // Only the id and name extras are given. The title shows the name, and the class list is
        // loaded for the id.
        return Robolectric.buildActivity(TeacherManagerActivity.class, new Intent()
                .putExtra("teacherId", teacher.getId()).putExtra("teacherName", teacher.getName())).setup();
    }

    /** Waits until the manager's spinner lists exactly these labels. */
    private static void assertListed(TeacherManagerActivity activity, String... labels) {
        Spinner spinner = activity.findViewById(R.id.nice_spinner);
        // The wait polls because the list loads asynchronously. A label is number-dash-name, e.g.
        // "<number>-Morning". With no labels given, the wait still needs an adapter to be set, so
        // an empty list passes only once loading has finished.
        await(() -> {
            List<String> listed = new ArrayList<>();
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                listed.add(spinner.getAdapter().getItem(i).toString());
            }
            return spinner.getAdapter() != null && listed.equals(List.of(labels));
        });
    }

    /** Shows the manager again, as when the screen it started finishes. */
    private static void back(ActivityController<TeacherManagerActivity> manager) {
        // The full pause, stop, restart, start and resume sequence runs every callback a returning
        // screen gets, so whichever of them reloads the list is covered.
        manager.pause().stop().restart().start().resume();
    }

    /** The place picker stand-in answers with latitude 21.4 and longitude 39.8. */
    private static void pickPlace(Activity activity) {
        tap(activity, R.id.layoutPlace);
        // The picker Intent's target is never checked. receiveResult delivers the result straight
        // to the activity, as if the picker had returned.
        Intent picker = awaitStarted(activity);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 21.4).putExtra("longitude", 39.8));
        // Longitude lands in editText1 and latitude in editText2, the reverse of the order the
        // extras were put in.
        assertEquals("39.8", text(activity, R.id.editText1));
        assertEquals("21.4", text(activity, R.id.editText2));
    }

    @Test
    public void teacherLogsInAndSeesName() throws Exception {
        String mobile = newMobile();
        teacher(mobile, "Huda");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText1, mobile);
        type(login, R.id.editText3, "secret");
        // layout1 is the teacher button, so no class number is typed. The test relies on the
        // helper-made teacher having the password "secret".
        tap(login, R.id.layout1);
        Intent next = awaitStarted(login);
        assertEquals(TeacherManagerActivity.class.getName(), next.getComponent().getClassName());
        Activity manager = Robolectric.buildActivity(TeacherManagerActivity.class, next).setup().get();
        assertEquals("Huda", text(manager, R.id.title));
    }

    /** Every call that carries a password sends it in the form body, out of the address that logs keep. */
    @Test
    public void passwordsTravelInTheBodyOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each call is built but never executed, and call.request() exposes the request Retrofit
        // would send.
        for (Call<User> call : List.of(App.login(app).login("966", "5", "se cret"),
                App.studentLogin(app).studentLogin("966", "5", "1", "se cret"),
                App.teacherRegister(app).registerTeacher("966", "5", "se cret", "T", "t@mail.test", "Y", "Y"),
                App.registerStudent(app).registerStudent("966", "5", "se cret", "S", "s@mail.test", "Y", "Y", "1", "Y"),
                App.updateStudent(app).updateStudent("966", "5", "se cret", "S", "s@mail.test", "Y", "1"),
                App.studentRequest(app).studentRequest("966", "5", "se cret", "S", "s@mail.test", "1"))) {
            assertNull(call.request().url().queryParameter("password"));
            Buffer body = new Buffer();
            call.request().body().writeTo(body);
            // The body must be exactly this one field, so every other argument travels in the URL.
            // The space arriving as %20 shows the value is encoded.
            assertEquals("password=se%20cret", body.readUtf8());
        }
    }

    @Test
    public void forgotPasswordKnowsRegisteredEmails() throws Exception {
        String mobile = newMobile();
        teacher(mobile, "Amal");
        Service.ForgotPassword forgot = App.forgotPassword(RuntimeEnvironment.getApplication());
        // The test relies on the helper-made teacher having mobile + "@mail.test" as its email.
        // The "nobody" address matches no account and gets "500".
        assertEquals("200", forgot.forgotPassword(mobile + "@mail.test").execute().body().getErrorCode());
        assertEquals("500", forgot.forgotPassword("nobody" + mobile + "@mail.test").execute().body().getErrorCode());
    }

    @Test
    public void classListShowsThisTeachersClassesOnly() throws Exception {
        User teacher = teacher(newMobile(), "Sara");
        addClass(teacher, "Morning");
        // A second teacher's class also exists on the server, so a list not filtered by teacher
        // would show two entries instead of one.
        addClass(teacher(newMobile(), "Other"), "Elsewhere");
        List<Teacher> own = classes(teacher);
        assertEquals(1, own.size());
        assertListed(manager(teacher).get(), own.get(0).getNumber() + "-Morning");
    }

    @Test
    public void createdClassIsListed() throws Exception {
        User teacher = teacher(newMobile(), "Noor");
        ActivityController<TeacherManagerActivity> manager = manager(teacher);
        // The empty list is awaited first so that it is the later reload, not the first load, that
        // shows the new class.
        assertListed(manager.get());
        tap(manager.get(), R.id.createclass);
        Activity create = Robolectric.buildActivity(CreateClassActivity.class, awaitStarted(manager.get())).setup().get();
        // The create and modify screens share this button; here its text must be create_class, and
        // in modify it is update.
        assertEquals(create.getString(R.string.create_class), text(create, R.id.layout1Text));
        type(create, R.id.editText, "Evening");
        pickPlace(create);
        tap(create, R.id.layout1);
        // The create screen finishes only after OK is pressed on the success dialog.
        clickOk(awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.success_join)));
        assertTrue(create.isFinishing());
        back(manager);
        // The teacher is new and has just this one class, so index 0 is the created one.
        Teacher created = classes(teacher).get(0);
        assertListed(manager.get(), created.getNumber() + "-Evening");
        assertEquals("39.8", created.getLonitude());
    }

    @Test
    public void modifiedClassIsListed() throws Exception {
        User teacher = teacher(newMobile(), "Reem");
        addClass(teacher, "Old");
        ActivityController<TeacherManagerActivity> manager = manager(teacher);
        String number = classes(teacher).get(0).getNumber();
        assertListed(manager.get(), number + "-Old");
        tap(manager.get(), R.id.editclass);
        Activity modify = Robolectric.buildActivity(ModifyClassActivity.class, awaitStarted(manager.get())).setup().get();
        // The modify screen is prefilled from the selected class, with the name and the
        // coordinates addClass used.
        assertEquals("Old", text(modify, R.id.editText));
        assertEquals("46.7", text(modify, R.id.editText1));
        assertEquals("24.7", text(modify, R.id.editText2));
        assertEquals(modify.getString(R.string.update), text(modify, R.id.layout1Text));
        // Picking a place overwrites both coordinates before the name is changed, so the update
        // sends 39.8, 21.4 and "New" together.
        pickPlace(modify);
        type(modify, R.id.editText, "New");
        tap(modify, R.id.layout1);
        clickOk(awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.sucessful_update)));
        back(manager);
        // The class number is unchanged, so only the name part of the label differs.
        assertListed(manager.get(), number + "-New");
        assertEquals("21.4", classes(teacher).get(0).getLatitude());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        User teacher = teacher(newMobile(), "Lina");
        addClass(teacher, "Doomed");
        TeacherManagerActivity manager = manager(teacher).get();
        assertListed(manager, classes(teacher).get(0).getNumber() + "-Doomed");
        tap(manager, R.id.deleteclass);
        click(awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.delete_message)),
                DialogInterface.BUTTON_NEGATIVE);
        // The negative button must leave the class on the server, which is checked here straight
        // from findClasses.
        assertEquals(1, classes(teacher).size());
        tap(manager, R.id.deleteclass);
        click(awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.delete_message)),
                DialogInterface.BUTTON_POSITIVE);
        awaitDialog(R.string.delete_success);
        // After deletion the spinner must hold an adapter with no items, not simply have no
        // adapter.
        assertListed(manager);
        assertEquals(0, classes(teacher).size());
    }

    @Test
    public void withoutClassesActionsAskForOne() throws Exception {
        TeacherManagerActivity manager = manager(teacher(newMobile(), "Maha")).get();
        assertListed(manager);
        // With an empty list, each of the three actions that needs a selected class shows
        // choose_class. After OK is pressed, none of them starts an activity.
        for (int id : new int[]{R.id.manageclass, R.id.editclass, R.id.deleteclass}) {
            tap(manager, id);
            clickOk(awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.choose_class)));
            assertNull(shadowOf(manager).getNextStartedActivity());
        }
    }

    /** Empty mobile or password is refused before sending; a wrong password shows the server's reason. */
    @Test
    public void loginRefusals() throws Exception {
        String mobile = newMobile();
        teacher(mobile, "Dana");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.layout1);
        // Fields are filled one at a time, so each tap is refused for the next missing field:
        // mobile first, then password.
        clickOk(awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.mobile_no_required)));
        type(login, R.id.editText1, mobile);
        tap(login, R.id.layout1);
        clickOk(awaitDialog(RuntimeEnvironment.getApplication().getString(R.string.password_required)));
        type(login, R.id.editText3, "wrong");
        tap(login, R.id.layout1);
        // The expected text is fetched by making the same wrong-password login directly, so the
        // test follows whatever message the server sends.
        awaitDialog(App.login(RuntimeEnvironment.getApplication()).login("966", mobile, "wrong").execute().body().getErrors());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A reload the server fails leaves the listed classes usable. */
    @Test
    public void failedReloadKeepsTheListedClasses() throws Exception {
        User teacher = teacher(newMobile(), "Rana");
        addClass(teacher, "Kept");
        ActivityController<TeacherManagerActivity> manager = manager(teacher);
        assertListed(manager.get(), classes(teacher).get(0).getNumber() + "-Kept");
        // The reload that back triggers must be the only call counted as failed while the manager
        // returns and settles.
        assertEquals(1, failedCalls(() -> {
            back(manager);
            settle();
        }));
        // The old list still backs the spinner, since manageclass starts a screen that carries the
        // kept class's name.
        tap(manager.get(), R.id.manageclass);
        assertEquals("Kept", awaitStarted(manager.get()).getStringExtra("className"));
    }

    /** Each empty field of a new class is named and nothing reaches the server. */
    @Test
    public void createClassRefusals() throws Exception {
        User teacher = teacher(newMobile(), "Hind");
        Activity create = Robolectric.buildActivity(CreateClassActivity.class,
                new Intent().putExtra("teacherId", teacher.getId())).setup().get();
        int[] fields = {R.id.editText, R.id.editText1, R.id.editText2};
        int[] messages = {R.string.name_required, R.string.longitude_required, R.string.latitude_required};
        for (int i = 0; i < fields.length; i++) {
            // Field i gets a single space and the others get "1", so a field holding only spaces
            // counts as empty. The cases name the name, longitude and latitude fields in turn.
            for (int j = 0; j < fields.length; j++) type(create, fields[j], j == i ? " " : "1");
            tap(create, R.id.layout1);
            clickOk(awaitDialog(RuntimeEnvironment.getApplication().getString(messages[i])));
        }
        // No class reached the server. Three dialogs in all means each refusal showed only its own
        // message.
        assertEquals(0, classes(teacher).size());
        assertEquals(fields.length, ShadowDialog.getShownDialogs().size());
    }
}
