/*
 * Drives the login, registration, device and password screens the way a user would: it types into
 * fields, clicks buttons, and then checks the toasts shown, the next screen started, and what was
 * stored in AppSettings or Application. The helpers build each screen fresh, and started consumes
 * one started intent per call. Each test relies on the server's fixed data, such as the demo
 * account with six devices and device 101 selected first.
 */
package com.yw.blaupunkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.blaupunkt.activity.AddId;
import com.yw.blaupunkt.activity.Home;
import com.yw.blaupunkt.activity.Login;
import com.yw.blaupunkt.activity.Main;
import com.yw.blaupunkt.activity.NewUser;
import com.yw.blaupunkt.activity.Password;
import com.yw.blaupunkt.activity.UserInfo;
import com.yw.blaupunkt.util.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import app.support.AppSettings;

/** Login, NewUser, AddId, Main, Password and UserInfo against the stand-in server. */
public class AccountsTest extends ServerTestBase {
    /**
     * Reads the same AppSettings singleton that the screens write.
     */
    private AppSettings settings() {
        return AppSettings.getInstance(Application.getInstance());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and waits for a new toast with the given text. */
    private static void clickToast(Activity a, int id, int message) {
        // The count is taken before the click, so an older toast with the same text cannot satisfy
        // the wait.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static Class<?> started(Activity a) throws Exception {
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // consumes that intent, so each call returns the next screen started.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return Class.forName(next[0].getComponent().getClassName());
    }

    /**
     * Tab 0 is the account login and tab 1 the device login; the fields are typed after switching
     * because each tab keeps its own values.
     */
    private static Login login(int tab, String name, String pass, boolean remember) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.getTabHost().setCurrentTab(tab);
        type(login, R.id.EditText01, name);
        type(login, R.id.EditText02, pass);
        ((CheckBox) login.findViewById(R.id.CheckBox01)).setChecked(remember);
        return login;
    }

    private static Login loggedIn(int tab, String name, String pass, boolean remember) throws Exception {
        Login login = login(tab, name, pass, remember);
        login.findViewById(R.id.button01).performClick();
        // An account login opens Main and a device login opens Home.
        assertEquals(tab == 0 ? Main.class : Home.class, started(login));
        return login;
    }

    private static NewUser register(String name, String pass, String again) {
        NewUser newUser = Robolectric.buildActivity(NewUser.class).setup().get();
        type(newUser, R.id.editTextName, name);
        type(newUser, R.id.editTextPsw, pass);
        type(newUser, R.id.editTextPsw2, again);
        return newUser;
    }

    @Test
    public void accountLoginLoadsDevicesOpensMainAndIsRemembered() throws Exception {
        loggedIn(0, "demo", "123456", true);
        assertEquals(6, Application.getDeviceList().length());
        assertEquals(1, settings().getUserId());
        assertEquals(101, settings().getSelectedDeviceId());

        // A new Login screen fills in the remembered name and password because the login above had
        // remember checked.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("demo", text(next, R.id.EditText01));
        assertEquals("123456", text(next, R.id.EditText02));
    }

    @Test
    public void loginChecksFieldsCountsFailuresAndLocksOut() throws Exception {
        Login login = login(1, "", "", false);
        clickToast(login, R.id.button01, R.string.notification_PleaseInsertPlate_title);
        type(login, R.id.EditText01, "358511020001010");
        clickToast(login, R.id.button01, R.string.notification_PleaseInsertPassword_title);
        type(login, R.id.EditText02, "000000");
        clickToast(login, R.id.button01, R.string.title_PlateLoginFail);

        // Tab 0 shows its own empty fields, so the name check fires again.
        login.getTabHost().setCurrentTab(0);
        clickToast(login, R.id.button01, R.string.notification_InsertYourUserName_title);
        type(login, R.id.EditText01, "demo");
        type(login, R.id.EditText02, "wrong");
        clickToast(login, R.id.button01, R.string.title_LoginFail);
        clickToast(login, R.id.button01, R.string.title_LoginFail);
        // after three failures even the right password only shows the lockout
        type(login, R.id.EditText02, "123456");
        clickToast(login, R.id.button01, R.string.title_TryAgainLater);
        // Even the right password starts no screen while the lockout lasts.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void showPasswordAndTabsKeepEachTabsFields() {
        Login login = login(0, "demo", "123456", false);
        TextView password = login.findViewById(R.id.EditText02);
        ((CheckBox) login.findViewById(R.id.CheckBox03)).setChecked(true);
        // The show-password box switches the input type between visible and hidden password and
        // keeps the text class.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        ((CheckBox) login.findViewById(R.id.CheckBox03)).setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // The device tab starts empty and shows its own hint, and switching back and forth brings
        // each tab's values back.
        login.getTabHost().setCurrentTab(1);
        assertEquals("", text(login, R.id.EditText01));
        assertEquals(login.getString(R.string.login_tabplate), ((TextView) login.findViewById(R.id.EditText01)).getHint());
        type(login, R.id.EditText01, "358511020001010");
        type(login, R.id.EditText02, "888888");
        login.getTabHost().setCurrentTab(0);
        assertEquals("demo", text(login, R.id.EditText01));
        assertEquals("123456", text(login, R.id.EditText02));
        login.getTabHost().setCurrentTab(1);
        assertEquals("358511020001010", text(login, R.id.EditText01));
        assertEquals("888888", text(login, R.id.EditText02));
    }

    @Test
    public void deviceLoginOpensHomeWithThatDevice() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so the stored time zone should read 5:30. The old default is
        // restored in finally so later tests run in their usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            loggedIn(1, "358511020001010", "888888", false);
        } finally {
            TimeZone.setDefault(zone);
        }
        // A device login stores login type 1 together with the device's id, name, model and
        // recharge link.
        assertEquals(1, settings().getLoginType());
        assertEquals(101, settings().getSelectedDeviceId());
        assertEquals("Lili", settings().getSelectedDeviceName());
        assertEquals(156, settings().getDeviceModel());
        assertEquals("5:30", settings().getTimeZone());
        assertEquals("https://pay.tracking.example/101", settings().getRechargeUrl());
    }

    @Test
    public void accountWithoutDevicesGoesToAddId() throws Exception {
        NewUser newUser = register("nodevice", "abcdef", "abcdef");
        newUser.findViewById(R.id.button_reg).performClick();
        // This consumes the screen that registration opened, so the next check sees only what
        // Login starts.
        started(newUser);
        Login login = login(0, "nodevice", "abcdef", false);
        login.findViewById(R.id.button01).performClick();
        assertEquals(AddId.class, started(login));
        // An account with no devices is sent to AddId, with a no-data toast.
        assertEquals(login.getString(R.string.notification_NoDataFound_errormsg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registering after a device login switches the session to the new account: user id 2 and
     * login type 0.
     */
    @Test
    public void registerStoresUserAndOpensAddIdAsAnAccount() throws Exception {
        loggedIn(1, "358511020001010", "888888", false);
        NewUser newUser = register("newbie", "abcdef", "abcdef");
        clickToast(newUser, R.id.button_reg, R.string.loginsucess);
        assertEquals(AddId.class, started(newUser));
        assertEquals(2, settings().getUserId());
        assertEquals(0, settings().getLoginType());
    }

    @Test
    public void registerRejectsMismatchAndTakenName() {
        NewUser newUser = register("demo", "abcdef", "abcdeg");
        // The password mismatch is reported before the name is checked, so the taken name only
        // shows once both passwords match.
        clickToast(newUser, R.id.button_reg, R.string.password_no_correct);
        type(newUser, R.id.editTextPsw2, "abcdef");
        clickToast(newUser, R.id.button_reg, R.string.username_exist);
    }

    @Test
    public void addDeviceReloadsListAndOpensMainOnceWithIt() throws Exception {
        NewUser newUser = register("newbie", "abcdef", "abcdef");
        newUser.findViewById(R.id.button_reg).performClick();
        started(newUser);
        AddId addId = Robolectric.buildActivity(AddId.class).setup().get();
        type(addId, R.id.imei_input, "358511020001070");
        type(addId, R.id.phone_input, "+36301110107");
        type(addId, R.id.device_nickname_input, "Watch");
        addId.findViewById(R.id.tianjia).performClick();
        assertEquals(Main.class, started(addId));
        // After the add, the device list is reloaded and holds just the new device, which also
        // becomes the selected one.
        assertEquals(1, Application.getDeviceList().length());
        assertEquals(107, settings().getSelectedDeviceId());
        assertEquals("Watch", settings().getSelectedDeviceName());
        // Letting pending work run once more shows that no second Main is started and that AddId
        // is closing.
        waitFor(() -> true);
        assertNull(shadowOf(addId).getNextStartedActivity());
        assertTrue(addId.isFinishing());
    }

    @Test
    public void addDeviceReportsFirstEmptyFieldAndRefusals() throws Exception {
        loggedIn(0, "demo", "123456", false);
        AddId addId = Robolectric.buildActivity(AddId.class).setup().get();
        // Fields are checked in order: IMEI, then phone, then nickname. A nickname made only of
        // spaces counts as empty.
        clickToast(addId, R.id.tianjia, R.string.input_imei);
        type(addId, R.id.imei_input, "358511020001010");
        type(addId, R.id.device_nickname_input, "Lili");
        clickToast(addId, R.id.tianjia, R.string.input_phone_3);
        type(addId, R.id.phone_input, "+36301110101");
        type(addId, R.id.device_nickname_input, "  ");
        clickToast(addId, R.id.tianjia, R.string.input_rename);
        type(addId, R.id.device_nickname_input, "Lili");
        // An IMEI that is already on the account is refused with its own message; an unknown IMEI
        // gives the general add failure.
        clickToast(addId, R.id.tianjia, R.string.id_exist);
        type(addId, R.id.imei_input, "999");
        clickToast(addId, R.id.tianjia, R.string.add_fail);
    }

    @Test
    public void mainListsDevicesAndTapSelectsAndOpensHome() throws Exception {
        loggedIn(0, "demo", "123456", false);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.findViewById(R.id.device_list);
        // The list shows one name per device; tapping position 3 selects device 104 and opens
        // Home.
        assertEquals(6, list.getCount());
        assertEquals("Car", list.getItemAtPosition(3));
        list.performItemClick(null, 3, 3);
        assertEquals(104, settings().getSelectedDeviceId());
        assertEquals("Car", settings().getSelectedDeviceName());
        assertEquals(Home.class, started(main));
        assertEquals(View.GONE, main.findViewById(R.id.no_devices).getVisibility());

        // The empty list is stored before building a new Main, because Main reads the device list
        // when it is created.
        Application.getInstance().setDeviceList(new JSONArray(), "");
        Main empty = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_devices).getVisibility());
    }

    private static Password password(String old, String pass, String again) {
        Password password = Robolectric.buildActivity(Password.class).setup().get();
        type(password, R.id.editText_oldPsw, old);
        type(password, R.id.editText_newPsw, pass);
        type(password, R.id.editText_confrimPsw, again);
        return password;
    }

    @Test
    public void changePasswordStoresItWhenRemembered() throws Exception {
        loggedIn(0, "demo", "123456", true);
        Password password = password("123456", "abcdef", "abcdef");
        // Because the login was remembered, the new password replaces the saved one.
        clickToast(password, R.id.button_save, R.string.modify_success);
        assertTrue(password.isFinishing());
        assertEquals("abcdef", settings().getSavedPassword());
    }

    @Test
    public void changePasswordChecksFieldsAndUsesTheDeviceMethod() throws Exception {
        loggedIn(1, "358511020001010", "888888", false);
        Password password = password("", "", "");
        // Checks run in order: old password empty, new password empty, new password too short,
        // confirmation mismatch, and then the server's rejection of a wrong old password.
        clickToast(password, R.id.button_save, R.string.oldpsw_no_empty);
        type(password, R.id.editText_oldPsw, "123456");
        clickToast(password, R.id.button_save, R.string.new_psw);
        type(password, R.id.editText_newPsw, "abc");
        clickToast(password, R.id.button_save, R.string.new_psw2);
        type(password, R.id.editText_newPsw, "999999");
        clickToast(password, R.id.button_save, R.string.password_no_correct);
        type(password, R.id.editText_confrimPsw, "999999");
        // 123456 is the account's password, not the device's
        clickToast(password, R.id.button_save, R.string.modfiy_fail);
        type(password, R.id.editText_oldPsw, "888888");
        clickToast(password, R.id.button_save, R.string.modify_success);
        // A login that was not remembered keeps the saved password empty, even after a change.
        assertEquals("", settings().getSavedPassword());
        // Logging in again with the new password shows the device's password really changed.
        loggedIn(1, "358511020001010", "999999", false);
    }

    @Test
    public void userInfoShowsTheAccount() throws Exception {
        loggedIn(0, "demo", "123456", false);
        UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
        // The fields are filled from a server reply, so the test waits for the name before
        // checking the rest.
        waitFor(() -> text(info, R.id.textView_name).equals("Demo Family"));
        assertEquals("demo@example.com", text(info, R.id.textView_email));
        assertEquals("Fo utca 1, Budapest", text(info, R.id.textView_address));
    }
}
