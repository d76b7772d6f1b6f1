/*
 * Robolectric tests of GCM registration and push handling. start stores a registration id and app
 * version, signs in and opens NavigationMain. The tests then check which device calls the back end
 * got: register when the stored id is missing or from another version, enable when it matches, and
 * disable on logout. push sends GCM's broadcast, runs the service it starts and checks the
 * notification and its share action. The post and event tests then open the activity from the
 * notification's tap intent.
 */
package br.com.eldalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.eldalio.activity.EventActivity;
import br.com.eldalio.activity.LoginActivity;
import br.com.eldalio.activity.PostActivity;
import br.com.eldalio.gcm.GcmIntentService;

/** Issue 12: GCM registration, device enable/disable/update on the back end, post and event pushes. */
public class PushTest extends AppCase {

    private NavigationMain start(String storedId, int version) {
        // With storedId null nothing is stored, so the app starts with no registration id. The
        // version is stored together with the id, and the tests treat 1 as the current one.
        if (storedId != null) prefs().edit().putString("registration_id", storedId).putInt("appVersion", version).commit();
        signIn();
        return AppStart.open(NavigationMain.class, null);
    }

    @Test
    public void firstSignedInStartRegistersWithGcmAndTheBackEnd() {
        // With no stored id, there is one register call with a new token and no enable call, and
        // the token and version 1 are saved.
        start(null, 0);
        waitUntil(() -> server.devicePosts("register").size() == 1);
        Map<String, String> device = server.device("device-1");
        assertTrue(device.get("token").startsWith("YOUR_GCM_SENDER_ID:"));
        assertEquals("1", device.get("enabled"));
        waitUntil(() -> device.get("token").equals(prefs().getString("registration_id", "")));
        assertEquals(1, prefs().getInt("appVersion", 0));
        assertTrue(server.devicePosts("enable").isEmpty());
    }

    @Test
    public void laterStartEnablesTheDeviceAndLogoutDisablesIt() {
        // "id-7" with version 1 matches, so the device is only enabled with the stored token and
        // not registered again.
        NavigationMain main = start("id-7", 1);
        waitUntil(() -> server.devicePosts("enable").size() == 1);
        assertEquals("id-7", server.device("device-1").get("token"));
        assertEquals("1", server.device("device-1").get("enabled"));
        assertTrue(server.devicePosts("register").isEmpty());

        // Logging out opens LoginActivity and disables the device on the back end with the same
        // token, which sets enabled to "0".
        main.findViewById(R.id.btnLogout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> server.devicePosts("disable").size() == 1);
        assertEquals("id-7", server.devicePosts("disable").get(0).get("token"));
        assertEquals("0", server.device("device-1").get("enabled"));
    }

    @Test
    public void storedIdOfAnotherAppVersionCountsAsMissing() {
        // Version 0 differs from the current 1, so "old-id" is discarded and a new token is
        // registered in its place.
        start("old-id", 0);
        waitUntil(() -> server.devicePosts("register").size() == 1);
        String token = server.device("device-1").get("token");
        assertNotEquals("old-id", token);
        waitUntil(() -> token.equals(prefs().getString("registration_id", "")));
        assertEquals(1, prefs().getInt("appVersion", 0));
        assertTrue(server.devicePosts("enable").isEmpty());
    }

    /** GCM's broadcast, delivered to the manifest receiver; runs the service it starts; returns the notification. */
    private Notification push(String type, String id, String link) {
        // The text after the last '/'. For example, "evento/feira-do-livro" gives
        // "feira-do-livro", and a link without '/' is kept whole.
        String share = link.substring(link.lastIndexOf('/') + 1);
        // A stored, current id, so the start does not register again and the device record ends up
        // with "id-7".
        prefs().edit().putString("registration_id", "id-7").putInt("appVersion", 1).commit();
        signIn();
        context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("br.com.eldalio")
                .putExtra("type", type).putExtra("ticker", "Novidade").putExtra("message", "Aviso " + id)
                .putExtra("post_id", id).putExtra("share", share).putExtra("img", "foto.jpg")
                .putExtra("featured", "foto.jpg").putExtra("comments", "2"));
        // Delivers the broadcast to the receiver in the manifest.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The receiver only starts the service, so the test builds GcmIntentService with that
        // intent and runs handleIntent itself.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Aviso " + id, shadowOf(n).getContentText());
        assertEquals("Novidade", n.tickerText);
        assertEquals("Compartilhar", n.actions[0].title);
        Intent send = shadowOf(n.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Aviso " + id + " http://news-portal.example/" + link, send.getStringExtra(Intent.EXTRA_TEXT));

        waitUntil(() -> server.device("device-1") != null);
        Map<String, String> device = server.device("device-1");
        assertEquals("id-7", device.get("token"));
        // The device record holds the stored token, user id "1" and app version "1.0".
        assertEquals("1", device.get("userId"));
        assertEquals("1.0", device.get("version"));
        return n;
    }

    @Test
    public void postPushShowsNotificationThatOpensThePost() {
        Notification n = push("post", "101", "prefeitura-anuncia-obras-no-centro");
        // Tapping the notification opens PostActivity, and opening it with that intent loads the
        // post, whose HTML has the title.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PostActivity.class.getName(), tap.getComponent().getClassName());
        PostActivity post = AppStart.open(PostActivity.class, tap);
        WebView web = (WebView) post.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Prefeitura anuncia obras no centro"));
    }

    @Test
    public void eventPushShowsNotificationThatOpensTheEvent() {
        Notification n = push("event", "201", "evento/feira-do-livro");
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventActivity.class.getName(), tap.getComponent().getClassName());
        EventActivity event = AppStart.open(EventActivity.class, tap);
        WebView web = (WebView) event.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Feira do Livro"));
    }
}
