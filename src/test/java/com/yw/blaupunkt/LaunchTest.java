/*
 * Checks that the app's launcher entry opens Login, and that Login builds its two tabs and both
 * text fields. The launch intent comes from the package manager, so the manifest decides which
 * activity it names. That same intent then starts Login under Robolectric, so the check runs
 * through the normal startup path.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.yw.blaupunkt.activity.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensLoginWithTabsAndFields() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // Matches on the full class name, so the test fails if the launcher entry is moved to
        // another activity, even one with the same simple name.
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, postCreate and resume, so the tabs and
        // views exist before they are looked up.
        Activity login = Robolectric.buildActivity(Login.class, launch).setup().get();
        // Robolectric's TabActivity keeps the tabs in its shadow TabHost rather than in views.
        ShadowTabHost tabs = shadowOf(((Login) login).getTabHost());
        // The tags must equal the ones Login registers; a renamed tab makes getSpecByTag return
        // null and fails here.
        assertNotNull(tabs.getSpecByTag("tab_username"));
        assertNotNull(tabs.getSpecByTag("tab_plate"));
        assertNotNull((EditText) login.findViewById(R.id.EditText01));
        assertNotNull((EditText) login.findViewById(R.id.EditText02));
    }
}
