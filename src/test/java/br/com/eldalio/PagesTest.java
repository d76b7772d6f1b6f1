/*
 * Robolectric tests that sign in, open NavigationMain and click a drawer item, then check the
 * fragment shown in content_frame: the team list loaded from the back end, the about page, the
 * advertise and contact forms that send mail, and the settings list that saves and uploads a
 * choice. Before each test the SMTP host and port are set and a fresh GreenMail server is started;
 * after each test it is stopped. The helpers share the fields main and mail, so open must run
 * before show, and received reads from the current mail server.
 */
package br.com.eldalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import javax.mail.internet.MimeMessage;

import org.junit.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

public class PagesTest extends AppCase {
    NavigationMain main;
    GreenMail mail;

    @Before
    public void startMail() {
        // The SMTP host and port are set before the mail server starts, so mail the app sends in a
        // test is expected to reach the server that received() reads.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "3025");
        mail = StandInServer.startMail();
    }

    @After
    public void stopMail() {
        // Also runs after mailDownKeepsTheFormsAndSaysSo, which has already stopped this server
        // itself.
        mail.stop();
    }

    /** Signed in (with the stored profile or without), opens the drawer item at pos. */
    Fragment open(int pos, boolean profile) {
        // Without a profile, only the logged-in flag is set and no name or e-mail is stored. The
        // forms then leave those fields enabled, which fill and formValidation depend on.
        if (profile) signIn();
        else prefs().edit().putBoolean("isUserLoggedIn", true).commit();
        // Sets main, which show and the menu clicks in the tests use afterwards.
        main = AppStart.open(NavigationMain.class, null);
        return show(pos);
    }

    /** Clicks the drawer item at pos and returns the fragment it shows. */
    Fragment show(int pos) {
        ListView drawer = (ListView) main.findViewById(R.id.listDrawer);
        // Clicks a newly built row view for pos, using pos as both the position and the id.
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        waitUntil(() -> true);
        // The fragment in content_frame is the one the drawer click put there.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    TextView text(Fragment f, int id) {
        return (TextView) f.getView().findViewById(id);
    }

    /** Fills the enabled fields of a form, the e-mail with email. */
    void fill(Fragment f, String email, int... ids) {
        // Disabled fields, such as a name and e-mail filled in from the profile, are skipped, so
        // they keep their values.
        for (int id : ids) if (text(f, id).isEnabled()) text(f, id).setText(id == R.id.et_email ? email : "Texto " + id);
    }

    /** Each empty field and a bad e-mail show the error; then the valid form is sent. */
    void rejectsThenSends(Fragment f, Runnable send, int... ids) {
        // Runs ids.length + 1 rejected sends. With four ids: at bad = -1 every field is filled but
        // the e-mail is "bia@example"; at bad = 0..3 the e-mail is valid and only ids[bad] is
        // blanked. Each round refills the form, so only one field is ever wrong.
        for (int bad = -1; bad < ids.length; bad++) {
            fill(f, bad < 0 ? "bia@example" : "bia@example.com", ids);
            if (bad >= 0) text(f, ids[bad]).setText("");
            // Clears earlier toasts, so the assertion checks the toast from this send only.
            ShadowToast.reset();
            send.run();
            assertEquals("Preencha todos os campos com dados válidos.", ShadowToast.getTextOfLatestToast());
        }
        // Only this last, fully valid send may produce mail; formValidation checks that two
        // messages in total arrive.
        fill(f, "bia@example.com", ids);
        send.run();
    }

    MimeMessage received(int n) {
        // Waits up to 15 seconds for n messages in total, then returns the n-th one (1-based), so
        // received(2) is the second mail of the test.
        assertTrue(mail.waitForIncomingEmail(15000, n));
        return mail.getReceivedMessages()[n - 1];
    }

    static String footer(String app) {
        // Two CRLFs, a dashed line, the device model, "Android " plus the release, then the app
        // name plus " 1.0". For example, footer("NewsApp") ends with "\r\nNewsApp 1.0".
        return "\r\n\r\n----------------\r\n" + Build.MODEL + "\r\nAndroid " + Build.VERSION.RELEASE + "\r\n" + app + " 1.0";
    }

    @Test
    public void teamListsMembersFromBackEnd() {
        // Drawer position 4 is the team page, which fills its list from the back end.
        Fragment f = open(4, true);
        assertEquals("Equipe", main.getActionBar().getSubtitle());
        ListView list = (ListView) f.getView().findViewById(R.id.team_list);
        waitUntil(() -> list.getAdapter() != null);
        // Expects three members, with the second row (index 1) checked field by field and the
        // progress bar hidden once loading ends.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Rafael Costa", ((TextView) row.findViewById(R.id.team_name)).getText().toString());
        assertEquals("Repórter de esportes.", ((TextView) row.findViewById(R.id.team_description)).getText().toString());
        assertEquals(View.GONE, f.getView().findViewById(R.id.team_progress).getVisibility());
    }

    @Test
    public void aboutShowsAboutHtml() {
        Fragment f = open(6, true);
        WebView web = (WebView) f.getView().findViewById(R.id.webView);
        // The about HTML is loaded as data with the asset folder as its base URL.
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Sobre o Eldalio</h1>"));
    }

    @Test
    public void advertiseSendsMailWithProfile() throws Exception {
        Fragment f = open(5, true);
        TextView name = text(f, R.id.et_name), email = text(f, R.id.et_email);
        assertEquals("Ana Maria Souza", name.getText().toString());
        assertEquals("ana@example.com", email.getText().toString());
        // With a stored profile, the name and e-mail fields are filled in and locked.
        assertFalse(name.isEnabled() || email.isEnabled());
        text(f, R.id.et_website).setText("http://loja.example");
        text(f, R.id.et_message).setText("Quero anunciar.");
        f.getView().findViewById(R.id.btn_send).performClick();
        MimeMessage m = received(1);
        assertEquals("Anunciar", m.getSubject());
        assertEquals("ana@example.com", m.getFrom()[0].toString());
        // The body starts with the website, then a blank line, then the message, then the footer
        // with the app name "SampleApp".
        assertEquals("Website: http://loja.example\r\n\r\nQuero anunciar." + footer("SampleApp"), GreenMailUtil.getBody(m));
        waitUntil(() -> text(f, R.id.et_message).length() == 0);
        assertEquals("Pedido enviado. Entraremos em contato em breve.", ShadowToast.getTextOfLatestToast());
        // After a successful send, only the typed fields are cleared, while the profile name
        // stays.
        assertEquals("", text(f, R.id.et_website).getText().toString());
        assertEquals("Ana Maria Souza", name.getText().toString());
    }

    @Test
    public void contactSendsMailThroughMenu() throws Exception {
        Fragment f = open(7, true);
        assertFalse(text(f, R.id.et_name).isEnabled() || text(f, R.id.et_email).isEnabled());
        text(f, R.id.et_subject).setText("Sugestão");
        text(f, R.id.et_message).setText("Gostei do app.");
        // The contact form is sent from a menu item, not a button, and it reports the result in an
        // alert dialog instead of a toast.
        shadowOf(main).clickMenuItem(R.id.send_contact);
        MimeMessage m = received(1);
        assertEquals("Sugestão", m.getSubject());
        assertEquals("ana@example.com", m.getFrom()[0].toString());
        // The contact body is only the message plus the footer, and the footer here expects
        // "NewsApp".
        assertEquals("Gostei do app." + footer("NewsApp"), GreenMailUtil.getBody(m));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Mensagem enviada. Obrigado pelo contato!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", text(f, R.id.et_subject).getText().toString());
        assertEquals("Ana Maria Souza", text(f, R.id.et_name).getText().toString());
    }

    @Test
    public void settingsChangeIsSavedAndUploaded() {
        ListFragment f = (ListFragment) open(8, true);
        ListView list = f.getListView();
        // The settings list has two rows. Row 1 is the opt-out of usage statistics, and row 0 is
        // notifications (used in backEndDown).
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Não enviar estatísticas de uso", ((TextView) row.findViewById(R.id.settings_title)).getText().toString());
        System.gc();
        row.findViewById(R.id.settings_check).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("trackingPreference", false));
        // Checking the opt-out sets the stored preference and Google Analytics' app opt-out.
        assertTrue(GoogleAnalytics.getInstance(context()).getAppOptOut());
        waitUntil(() -> server.device("device-1") != null && server.device("device-1").containsKey("trackingPreference"));
        // Both settings reach the back end as "1"/"0" strings, and notifications, which was not
        // touched, is sent as "1".
        assertEquals("1", server.device("device-1").get("trackingPreference"));
        assertEquals("1", server.device("device-1").get("notifications"));
    }

    /** Both forms: all fields required, e-mail valid; without a profile the whole form clears after sending. */
    @Test
    public void formValidation() throws Exception {
        // Opened without a profile, so name and e-mail must be typed and are checked as well.
        Fragment ad = open(5, false);
        rejectsThenSends(ad, ad.getView().findViewById(R.id.btn_send)::performClick,
                R.id.et_name, R.id.et_email, R.id.et_website, R.id.et_message);
        assertEquals("bia@example.com", received(1).getFrom()[0].toString());
        // Without a profile, the name and e-mail are cleared after sending too, unlike in
        // advertiseSendsMailWithProfile.
        waitUntil(() -> text(ad, R.id.et_name).length() == 0 && text(ad, R.id.et_email).length() == 0);
        Fragment c = show(7);
        rejectsThenSends(c, () -> shadowOf(main).clickMenuItem(R.id.send_contact),
                R.id.et_name, R.id.et_email, R.id.et_subject, R.id.et_message);
        assertEquals("bia@example.com", received(2).getFrom()[0].toString());
        waitUntil(() -> text(c, R.id.et_name).length() == 0 && text(c, R.id.et_email).length() == 0);
        // Exactly two messages arrived, so none of the rejected sends got through.
        assertEquals(2, mail.getReceivedMessages().length);
    }

    /** Mail server down: both forms keep what was typed and say that it failed, not that it was sent. */
    @Test
    public void mailDownKeepsTheFormsAndSaysSo() {
        String failed = "Erro ao comunicar com o servidor. Tente novamente mais tarde.";
        // The server is stopped before the app opens, so every send in this test fails.
        mail.stop();
        Fragment ad = open(5, true);
        text(ad, R.id.et_website).setText("http://loja.example");
        text(ad, R.id.et_message).setText("Quero anunciar.");
        ad.getView().findViewById(R.id.btn_send).performClick();
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Quero anunciar.", text(ad, R.id.et_message).getText().toString());
        // After a failure, the send button is enabled again and the typed text is kept.
        assertTrue(ad.getView().findViewById(R.id.btn_send).isEnabled());
        Fragment c = show(7);
        text(c, R.id.et_subject).setText("Sugestão");
        text(c, R.id.et_message).setText("Gostei do app.");
        shadowOf(main).clickMenuItem(R.id.send_contact);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Gostei do app.", text(c, R.id.et_message).getText().toString());
    }

    /** Back end down: the team list stops its progress bar; a settings upload shows the error. */
    @Test
    public void backEndDown() {
        signIn();
        // The back end is stopped after signing in but before NavigationMain opens.
        server.stop();
        main = AppStart.open(NavigationMain.class, null);
        Fragment f = show(4);
        waitUntil(() -> f.getView().findViewById(R.id.team_progress).getVisibility() == View.GONE);
        // With the back end down, the team list gets no adapter, but its progress bar still goes
        // away.
        assertNull(((ListView) f.getView().findViewById(R.id.team_list)).getAdapter());
        ListView list = ((ListFragment) show(8)).getListView();
        list.getAdapter().getView(0, null, list).findViewById(R.id.settings_check).performClick();
        // The preference is changed locally even though the upload then fails with the error
        // toast.
        assertFalse(prefs().getBoolean("notifications", true));
        waitUntil(() -> "Erro ao comunicar com o servidor. Tente novamente mais tarde.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
