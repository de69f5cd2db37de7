/*
 * Robolectric smoke tests, extending BackendTest, for the app's entry points. One test resolves
 * the package's launch intent to its activity and checks the login form's widgets and default
 * country. The other reads every activity from the manifest and starts each one with the same set
 * of string extras, then requires a toolbar and an activity that is still running.
 */
package com.zalnetor.halgat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends BackendTest {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalnetor.halgat");
        // The launch component is known only as a class name, so it is loaded by reflection and
        // narrowed to Activity before setup() runs it through its whole start-up.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Spinner country = activity.findViewById(R.id.spinner);
        assertEquals("Saudi Arabia (+966)", country.getSelectedItem().toString());
        for (int id : new int[]{R.id.editText1, R.id.editText2, R.id.editText3, R.id.layout1, R.id.layout2}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    /** Every activity in the manifest starts with the extras its callers give. */
    @Test
    public void everyActivityStarts() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.zalnetor.halgat", PackageManager.GET_ACTIVITIES).activities;
        // This is a floor rather than an exact count, so adding activities keeps the test passing
        // while losing some from the manifest fails it.
        assertTrue(activities.length >= 23);
        Bundle extras = new Bundle();
        // Every extra that any caller passes is set, each to "1". The four keys after the loop get
        // values of a specific form instead.
        for (String key : new String[]{"teacherId", "teacherName", "id", "name", "classId", "className", "number",
                "classNumber", "studentId", "studentName", "messageId", "senderId", "receiverId", "subject", "body",
                "senderName", "mobileNumber", "email", "password", "longitude", "latitude"}) {
            extras.putString(key, "1");
        }
        extras.putString("countryCode", "966");
        extras.putString("date", "2026-12-18");
        extras.putString("replyTo", "N");
        extras.putString("isTeacher", "Y");
        for (ActivityInfo info : activities) {
            // A fresh Intent is made for each activity, and putExtras copies the shared bundle's
            // entries into it.
            Intent intent = new Intent().putExtras(extras);
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                    .setup().get();
            assertNotNull(info.name, activity.findViewById(R.id.toolbar));
            // isFinishing catches an activity that closes itself during setup, and info.name tells
            // which activity failed.
            assertFalse(info.name, activity.isFinishing());
        }
    }
}
