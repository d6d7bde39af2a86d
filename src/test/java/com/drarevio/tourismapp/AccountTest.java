/*
 * Drives the account pages end to end against the stub server. The user page opens the login page,
 * whose form is filled and submitted; the test then waits until the page either finishes or shows
 * a new toast. One test registers, checks the masked phone, logs out through the settings dialog
 * and logs back in. The other walks the form's error toasts, a duplicate registration and the
 * forgot-password flow.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevio.tourismapp.fragment.MyLoginFragment;
import com.drarevio.tourismapp.ui.LoginRegisterActivity;
import com.drarevio.tourismapp.ui.SettingActivity;
import com.drarevio.tourismapp.ui.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, change password, log out; the masked phone on the user page. */
public class AccountTest extends AppTest {

    /**
     * Each call starts a fresh UserManager from the main activity's user button.
     */
    private UserManager openUser() {
        click(main, R.id.main_user);
        return next(main, UserManager.class);
    }

    private static LoginRegisterActivity openLogin(UserManager user) {
        click(user, R.id.login);
        return next(user, LoginRegisterActivity.class);
    }

    private static String loginText(UserManager user) {
        return ((TextView) user.findViewById(R.id.login)).getText().toString();
    }

    /** Fills the form, presses the button and returns the toast it answers with, or null when the page closed. */
    private static String send(LoginRegisterActivity a, String phone, String password, int button) {
        ((EditText) a.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        // The toast count taken before the click lets the wait tell a new answer from an older
        // toast with the same text.
        int toasts = ShadowToast.shownToastCount();
        click(a, button);
        waitFor("answer", () -> a.isFinishing() || ShadowToast.shownToastCount() > toasts);
        // A finishing page means the server accepted the form.
        return a.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersShowsMaskedPhoneLogsOutAndIn() {
        UserManager user = openUser();
        LoginRegisterActivity login = openLogin(user);
        assertNull(send(login, "13812345678", "secret1", R.id.register_btn));
        // The finished login page's result is handed back under request code 2. The user page's
        // label then shows the phone with its middle four digits masked, so 13812345678 becomes
        // 138****5678.
        giveResult(login, user, 2);
        assertEquals("138****5678", loginText(user));
        // A newly opened user page shows the same mask, so the login outlives the page that
        // received it.
        assertEquals("138****5678", loginText(openUser()));

        click(user, R.id.set_btn);
        SettingActivity settings = next(user, SettingActivity.class);
        View logout = settings.findViewById(R.id.setting_tuichu);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Once the dialog is confirmed, the logout entry hides itself and a new user page shows
        // the logged-out label.
        assertEquals(View.GONE, logout.getVisibility());
        user = openUser();
        assertEquals("登陆/注册", loginText(user));

        login = openLogin(user);
        assertNull(send(login, "13812345678", "secret1", R.id.login_btn));
        giveResult(login, user, 2);
        assertEquals("138****5678", loginText(user));
    }

    @Test
    public void loginAnswersAndPasswordChange() {
        LoginRegisterActivity login = openLogin(openUser());
        // Each bad form gets its own toast while the page stays open: empty password, a letter in
        // the phone, a 5-character password and an unregistered phone. Registering that phone then
        // closes the page.
        assertEquals("请输入手机号和密码", send(login, "13800000022", "", R.id.register_btn));
        assertEquals("手机号格式不正确", send(login, "1380000002a", "secret2", R.id.login_btn));
        assertEquals("密码必须大于等于6位", send(login, "13800000022", "12345", R.id.login_btn));
        assertEquals("登录失败，手机号或密码错误", send(login, "13800000022", "secret2", R.id.login_btn));
        assertNull(send(login, "13800000022", "secret2", R.id.register_btn));

        login = openLogin(openUser());
        assertEquals("注册失败，该手机号已注册", send(login, "13800000022", "other22", R.id.register_btn));
        // forgot password sets a new one for the phone typed
        click(login, R.id.forget_pwd);
        EditText pwd = (EditText) login.findViewById(R.id.register_password);
        pwd.setText("12345");
        click(login, R.id.register);
        assertEquals("密码必须大于等于6位", ShadowToast.getTextOfLatestToast());
        pwd.setText("newpass2");
        click(login, R.id.register);
        waitFor("changed", () -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.getFragmentManager().findFragmentById(R.id.container) instanceof MyLoginFragment);
        assertEquals("登录失败，手机号或密码错误", send(login, "13800000022", "secret2", R.id.login_btn));
        assertNull(send(login, "13800000022", "newpass2", R.id.login_btn));
    }
}
