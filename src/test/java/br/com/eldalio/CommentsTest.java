/*
 * Exercises the comments screen end to end against the test server: opening a post's comments,
 * replying, posting as the signed-in user and posting through a Disqus account. Helpers open the
 * screen, read the rendered list back as text, fill and submit the comment field, and wait for the
 * toast or dialog a step should show. Every post ends with `approvedAfterPosting`, which has the
 * server approve all pending comments and then reopens the game thread. Disqus tokens live in
 * preferences under `disqus_access_token`, and several tests seed or tamper with that entry before
 * submitting.
 */
package br.com.eldalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.eldalio.activity.CommentsActivity;
import br.com.eldalio.activity.DisqusOAuthActivity;

/** Reading comments, replying, posting as the signed-in user or through Disqus (sign-in, token refresh). */
public class CommentsTest extends AppCase {
    /**
     * `GAME` is the slug of the thread with seeded comments; `DISQUS_FAILED` is the dialog text
     * expected for each failed Disqus sign-in or refresh.
     */
    static final String GAME = "campeonato-estadual-termina-com-festa", DISQUS_FAILED = "Não foi possível entrar no Disqus. Tente novamente.";

    /**
     * Wraps the slug in the same `{"Post":{...}}` JSON the screen receives, with a fixed ID. The
     * method returns only once the progress view is no longer visible, so callers read a finished
     * list.
     */
    static CommentsActivity open(String name) {
        Intent i = new Intent(context(), CommentsActivity.class).putExtra("post", "{\"Post\":{\"ID\":\"114\",\"post_name\":\"" + name + "\"}}");
        CommentsActivity a = AppStart.open(CommentsActivity.class, i);
        waitUntil(() -> a.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return a;
    }

    /** Each comment shown, a line "indent|author|text|date". */
    static String shown(CommentsActivity a) {
        // One line per child of the comment list. The child's left margin serves as the indent, so
        // a top-level comment gives 0 and a reply gives 40.
        StringBuilder b = new StringBuilder();
        ViewGroup list = (ViewGroup) a.findViewById(R.id.viewComments);
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            b.append(((LinearLayout.LayoutParams) c.getLayoutParams()).leftMargin).append('|').append(text(c, R.id.author))
                    .append('|').append(text(c, R.id.message)).append('|').append(text(c, R.id.date)).append('\n');
        }
        return b.toString();
    }

    /**
     * Reads a `TextView`'s text under `v` by id. It is used on list rows and on the activity's
     * decor view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Types the message into the comment field and taps the post button, as a user would;
     * everything after the tap is left to the activity.
     */
    static void submit(CommentsActivity a, String message) {
        ((TextView) a.findViewById(R.id.edtComment)).setText(message);
        a.findViewById(R.id.btnPostComment).performClick();
    }

    static void awaitToast(String text) {
        // Compares only the latest toast, so an earlier toast with the same text also satisfies
        // the wait.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Told the comment awaits approval, the field cleared; once approved, the comments shown. */
    String approvedAfterPosting(CommentsActivity a) {
        // The post is first acknowledged as pending approval, and the field must already be empty
        // by then. The list is read only after `approveAll`, from a fresh screen on `GAME`, not
        // from `a`.
        awaitToast("Comentário enviado. Ele aparecerá assim que for aprovado.");
        assertEquals("", text(a.getWindow().getDecorView(), R.id.edtComment));
        server.approveAll();
        return shown(open(GAME));
    }

    static void awaitDialog(String message) {
        // Only a dialog that is still showing counts.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        });
        // Dismissing the matched dialog means a later call needs a new dialog to be shown. Without
        // this, the old one would still satisfy `isShowing`.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** Stores a token of the Disqus user leitor_ana as the app keeps it (expires_in: when it runs out, in ms). */
    String storeToken(long expires) throws Exception {
        // Starts from the server's token JSON for leitor_ana and overwrites `expires_in` with the
        // caller's absolute time in ms. For example, `now - 1000` stores an already expired token.
        JSONObject t = new JSONObject(server.disqusToken("leitor_ana")).put("expires_in", expires);
        prefs().edit().putString("disqus_access_token", t.toString()).commit();
        return t.getString("access_token");
    }

    /**
     * Parses the JSON stored under `key`.
     */
    static JSONObject stored(String key) throws Exception {
        return new JSONObject(prefs().getString(key, null));
    }

    /** The Disqus sign-in that a started: the person there signs in as leitor_ana (password null: declines); the outcome goes back to a. */
    void signInAtDisqus(CommentsActivity a, String password) throws Exception {
        // Submitting without a usable token must have started `DisqusOAuthActivity`; that intent
        // is also what the result is later matched against.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DisqusOAuthActivity.class.getName(), started.getComponent().getClassName());
        DisqusOAuthActivity auth = AppStart.open(DisqusOAuthActivity.class, started);
        // The sign-in screen's content is its `WebView`, and the `redirect_uri` of the page it
        // loaded is where the outcome must be sent.
        WebView web = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        String back = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // A null password simulates the person declining: `?error=access_denied` is appended to
        // the redirect address.
        if (password == null) {
            back += "?error=access_denied";
        } else {
            // Otherwise the credentials are posted straight to the server's authorize endpoint,
            // with redirects off so the 302 and its `Location`, the redirect carrying the outcome,
            // can be read.
            HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/api/oauth/2.0/authorize/").openConnection();
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.getOutputStream().write(("username=leitor_ana&password=" + password + "&redirect_uri=" + URLEncoder.encode(back, "UTF-8")).getBytes());
            assertEquals(302, c.getResponseCode());
            back = c.getHeaderField("Location");
        }
        // Handing the redirect URL to the `WebView` client is how the sign-in screen learns the
        // outcome. It is then expected to finish, and its result code and data are delivered to
        // `a` as an activity result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        waitUntil(auth::isFinishing);
        shadowOf(a).receiveResult(started, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    @Test
    public void showsApprovedCommentsWithRepliesIndented() {
        // Expected order and indent: leitor_ana's comment, torcedor_beto's reply to it indented
        // 40, then Marcos at top level. The dates are rendered as weekday, day, month and year.
        assertEquals("0|leitor_ana|Que jogo! A torcida estava incrível.|Sunday, 07 Dec 2014\n"
                + "40|torcedor_beto|Concordo, melhor final dos últimos anos.|Sunday, 07 Dec 2014\n"
                + "0|Marcos|Faltou transporte público depois do jogo.|Monday, 08 Dec 2014\n", shown(open(GAME)));
    }

    @Test
    public void signedInUserPostsUnderOwnName() {
        // With an app account signed in, submitting first offers a choice of identity; item 0
        // names the account.
        signIn();
        CommentsActivity a = open(GAME);
        submit(a, "Precisa sim.");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Comentar como Ana Maria Souza", choice.getListView().getAdapter().getItem(0));
        shadowOf(choice).clickOnItem(0);
        // The leading newline requires the new comment to follow another line with indent 0, so it
        // is not the first entry and is not a reply.
        assertTrue(approvedAfterPosting(a).contains("\n0|Ana Maria Souza|Precisa sim.|"));
    }

    @Test
    public void replyIsPostedUnderItsComment() {
        signIn();
        CommentsActivity a = open(GAME);
        ((ViewGroup) a.findViewById(R.id.viewComments)).getChildAt(2).findViewById(R.id.reply).performClick();
        assertEquals("Responder", text(a.getWindow().getDecorView(), R.id.btnPostComment));
        submit(a, "Também achei.");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The reply must come right after Marcos's line, which ends with his date, and be indented
        // 40.
        assertTrue(approvedAfterPosting(a).contains("Monday, 08 Dec 2014\n40|Ana Maria Souza|Também achei.|"));
    }

    @Test
    public void disqusSignInStoresTokenAndPosts() throws Exception {
        // Nothing is signed in and no token is stored, so this submit starts the Disqus sign-in.
        CommentsActivity a = open(GAME);
        submit(a, "Entrei pelo Disqus.");
        signInAtDisqus(a, "disqus123");
        assertTrue(approvedAfterPosting(a).contains("\n0|leitor_ana|Entrei pelo Disqus.|"));
        // expires_in arrives in seconds (30 days) and is kept in ms
        assertTrue(stored("disqus_access_token").getLong("expires_in") > System.currentTimeMillis() + 86400000L);
        // The sign-in also keeps the Disqus profile, checked here by its username.
        assertEquals("leitor_ana", stored("disqus_profile").getString("username"));
    }

    @Test
    public void expiredTokenIsRefreshedFirst() throws Exception {
        // A token that ran out a second ago must be refreshed before posting. The new
        // `access_token` differs from the old one, and the new expiry is again more than a day
        // ahead.
        String old = storeToken(System.currentTimeMillis() - 1000);
        CommentsActivity a = open(GAME);
        submit(a, "Com token novo.");
        assertTrue(approvedAfterPosting(a).contains("\n0|leitor_ana|Com token novo.|"));
        assertNotEquals(old, stored("disqus_access_token").getString("access_token"));
        assertTrue(stored("disqus_access_token").getLong("expires_in") > System.currentTimeMillis() + 86400000L);
    }

    /** Rule: a token still valid is sent as it is (the three-value form), without refresh or sign-in. */
    @Test
    public void unexpiredTokenIsSentAsIs() throws Exception {
        // A token valid for another 60 s is used directly: it is stored unchanged and no activity
        // is started.
        String token = storeToken(System.currentTimeMillis() + 60000);
        CommentsActivity a = open(GAME);
        submit(a, "Sem renovar.");
        assertTrue(approvedAfterPosting(a).contains("\n0|leitor_ana|Sem renovar.|"));
        assertEquals(token, stored("disqus_access_token").getString("access_token"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void disqusErrorsAreShown() throws Exception {
        storeToken(System.currentTimeMillis() + 60000);
        // "sem-thread" is a slug for which the server has no thread.
        CommentsActivity a = open("sem-thread");
        submit(a, " ");
        // A blank comment is rejected before any request, so the toast can be checked at once
        // without waiting.
        assertEquals("Escreva seu comentário.", ShadowToast.getTextOfLatestToast());
        submit(a, "Oi");
        // The server's error text is shown to the user as it is.
        awaitToast("Invalid argument, 'thread': Unable to find thread 'sem-thread'");
        // Only `access_token` is replaced, keeping the future expiry, so no refresh happens and
        // the server rejects the token.
        prefs().edit().putString("disqus_access_token", stored("disqus_access_token").put("access_token", "falso").toString()).commit();
        a = open(GAME);
        submit(a, "Oi");
        awaitToast("Invalid access token");
        // With the server stopped, a generic message appears, and the comment stays in the field
        // so it is not lost.
        server.stop();
        submit(a, "Oi");
        awaitToast("Erro ao comunicar com o servidor. Tente novamente mais tarde.");
        assertEquals("Oi", text(a.getWindow().getDecorView(), R.id.edtComment));
    }

    @Test
    public void signInErrorsAreShown() throws Exception {
        CommentsActivity a = open(GAME);
        submit(a, "Oi");
        // Declining at Disqus ends in the failure dialog.
        signInAtDisqus(a, null);
        awaitDialog(DISQUS_FAILED);
        // Request code 20 with an access token the server does not know also ends in the failure
        // dialog.
        a.onActivityResult(20, CommentsActivity.RESULT_OK, new Intent().putExtra("accessToken", "{\"access_token\":\"desconhecido\"}"));
        awaitDialog(DISQUS_FAILED);
        // `expires_in` of 1 ms after the epoch is long past, so submitting tries a refresh with a
        // refresh token the server rejects.
        prefs().edit().putString("disqus_access_token", "{\"access_token\":\"a\",\"refresh_token\":\"gasto\",\"expires_in\":1}").commit();
        submit(a, "Oi");
        awaitDialog(DISQUS_FAILED);
        server.stop();
        // A good token delivered while the server is down gives the communication-error toast. The
        // progress view must be gone afterwards, not left spinning.
        a.onActivityResult(20, CommentsActivity.RESULT_OK, new Intent().putExtra("accessToken", server.disqusToken("leitor_ana")));
        awaitToast("Erro ao comunicar com o servidor. Tente novamente mais tarde.");
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
    }
}
