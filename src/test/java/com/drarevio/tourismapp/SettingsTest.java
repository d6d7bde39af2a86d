/*
 * Walks the screens reached from the user screen: settings with version check, GPS link and about
 * page, then the guide pages, the user agreement served by the stub server, and the close dialog.
 * Each screen is opened by a click on its parent, fetched with next, and closed by its back
 * button, checked through isFinishing.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarevio.tourismapp.guide.GuideActivity;
import com.drarevio.tourismapp.ui.AboutActivity;
import com.drarevio.tourismapp.ui.LoginRegisterActivity;
import com.drarevio.tourismapp.ui.SettingActivity;
import com.drarevio.tourismapp.ui.UserDealActivity;
import com.drarevio.tourismapp.ui.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Settings, version, GPS settings link and about page; guide pages, user agreement and closing the app. */
public class SettingsTest extends AppTest {

    private UserManager openUser() {
        click(main, R.id.main_user);
        return next(main, UserManager.class);
    }

    @Test
    public void settingsShowVersionGpsLinkAndAbout() {
        UserManager user = openUser();
        click(user, R.id.set_btn);
        SettingActivity settings = next(user, SettingActivity.class);
        assertEquals("v 1.0", ((TextView) settings.findViewById(R.id.software_version)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_tuichu).getVisibility());
        click(settings, R.id.get_version);
        // The version check reports through a toast that this is the latest version.
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.tbtn_openGPS);
        // The GPS button starts the system location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        click(settings, R.id.about_btn);
        AboutActivity about = next(settings, AboutActivity.class);
        assertTrue(texts(about).contains(about.getString(R.string.app_name)));
        click(about, R.id.about_back);
        assertTrue(about.isFinishing());
        click(settings, R.id.setting_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void guidePagesAgreementAndClosingTheApp() throws Exception {
        UserManager user = openUser();
        click(user, R.id.guide_show);
        GuideActivity guide = next(user, GuideActivity.class);
        assertEquals(1, guide.getIntent().getIntExtra("type", 0));
        TextView page = (TextView) guide.findViewById(R.id.guide_page);
        Set<String> pages = new HashSet<String>();
        // Each click advances a page; the set rejects a repeated page text, so a guide that cycles
        // fails instead of looping, and the loop ends when the guide finishes.
        while (!guide.isFinishing()) {
            assertTrue(pages.add(page.getText().toString()));
            click(guide, R.id.guide_page);
        }
        assertEquals(3, pages.size());

        click(user, R.id.login);
        LoginRegisterActivity login = next(user, LoginRegisterActivity.class);
        click(login, R.id.user_deal);
        UserDealActivity deal = next(login, UserDealActivity.class);
        String url = shadowOf((WebView) deal.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals(startServer() + "/deal/服务条款.html", url);
        // toASCIIString percent-encodes the non-ASCII file name so the page can be requested over
        // HTTP.
        HttpURLConnection agreement = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        assertEquals(200, agreement.getResponseCode());
        // The served page must declare UTF-8 so its Chinese heading decodes as checked below.
        assertEquals("text/html; charset=utf-8", agreement.getContentType());
        assertTrue(new String(agreement.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>服务条款</h1>"));
        click(deal, R.id.usedeal_back);
        assertTrue(deal.isFinishing());
        click(login, R.id.login_title_back);
        assertTrue(login.isFinishing());

        click(user, R.id.software_close);
        Dialog close = ShadowDialog.getLatestDialog();
        close.findViewById(R.id.close_cancel).performClick();
        // Cancel only dismisses the dialog; the user screen stays open.
        assertFalse(close.isShowing());
        assertFalse(user.isFinishing());
        click(user, R.id.software_close);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_ok).performClick();
        assertTrue(user.isFinishing());
        // Confirming finishes the user screen and the main screen too.
        assertTrue(main.isFinishing());
    }
}
