/*
 * Covers starting the app, signing in by e-mail and through Facebook, Google+ and Twitter,
 * registering, and the navigation drawer, its header and logout. Most tests work on a
 * `LoginActivity` kept in `login`, opened by `open()` before the helpers that click or read it.
 * Sign-in results arrive asynchronously, so steps that must show a new dialog go through
 * `newDialog`, which waits for a showing dialog other than the previous latest one. Social sign-in
 * keeps the provider's id in preferences (`fb_id`, `gplus_id`, `tw_id`), and tests check when that
 * id is stored or dropped.
 */
package br.com.eldalio;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.eldalio.activity.LauncherActivity;
import br.com.eldalio.activity.LoginActivity;
import br.com.eldalio.activity.TwitterOAuthActivity;
import br.com.eldalio.fragment.*;

/** Start, sign-in (e-mail, Facebook, Google+, Twitter), registration, drawer, header and logout. */
public class LoginAndDrawerTest extends AppCase {

	/**
	 * The screen the helpers act on; `open()` replaces it, so a test that calls `open()` again
	 * works on the new screen from then on.
	 */
	private LoginActivity login;

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * `String.valueOf` turns a missing message into "null", so the comparison fails instead of
	 * throwing.
	 */
	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Runs the action and waits for the dialog it shows. */
	private static AlertDialog newDialog(Runnable action) {
		// The previous latest dialog is taken before the action runs, so a dialog already on
		// screen cannot satisfy the wait. The action must show a new dialog, or the wait does not
		// end with one.
		AlertDialog old = dialog();
		action.run();
		waitUntil(() -> dialog() != null && dialog() != old && dialog().isShowing());
		return dialog();
	}

	private LoginActivity open() {
		return login = AppStart.open(LoginActivity.class, null);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	private void signInWith(String email, String password) {
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		click(R.id.login_sign_in);
	}

	private boolean signedIn() {
		return login.findViewById(R.id.login_signed_in).getVisibility() == View.VISIBLE;
	}

	/** The register dialog as a user reaches it: a wrong password, then the offer to register. */
	private AlertDialog registerForm() {
		// Wrong password first; the positive button of that error dialog opens the register form,
		// which is returned.
		return newDialog(() -> newDialog(() -> signInWith("ana@example.com", "errada1"))
				.getButton(BUTTON_POSITIVE).performClick());
	}

	private static void fill(AlertDialog form, String username, String email, String password) {
		((EditText) form.findViewById(R.id.login_register_username)).setText(username);
		((EditText) form.findViewById(R.id.login_register_email)).setText(email);
		((EditText) form.findViewById(R.id.login_register_password)).setText(password);
		// Tapping positive submits the form; what follows, sign-in or an error dialog, is left to
		// the caller.
		form.getButton(BUTTON_POSITIVE).performClick();
	}

	/** Twitter's sign-in screen runs and returns; its e-mail dialog is the answer. */
	private AlertDialog twitterEmailDialog() {
		click(R.id.login_twitter);
		// The Twitter button starts `TwitterOAuthActivity` for a result. That screen is run until
		// it finishes, and only its result code is delivered back, with no data.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity twitter = AppStart.open(TwitterOAuthActivity.class, intent);
		waitUntil(twitter::isFinishing);
		return newDialog(() -> shadowOf(login).receiveResult(intent, shadowOf(twitter).getResultCode(), null));
	}

	private void twitterEmail() {
		AlertDialog d = twitterEmailDialog();
		((EditText) shadowOf(d).getView()).setText("novo@example.com");
		d.getButton(BUTTON_POSITIVE).performClick();
	}

	@Test
	public void startOpensSignInWithNothingStoredAndHomeWhenSignedIn() {
		// With nothing stored, the launcher's target home screen finishes itself and sends the
		// user to sign-in.
		Activity main = AppStart.open(NavigationMain.class, next(AppStart.open(LauncherActivity.class, null)));
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		signIn();
		// After `signIn()` the launcher goes straight to the home screen, which shows 9 drawer
		// entries, 5 tabs and the subtitle "Início".
		Intent intent = next(AppStart.open(LauncherActivity.class, null));
		assertEquals(NavigationMain.class.getName(), intent.getComponent().getClassName());
		main = AppStart.open(NavigationMain.class, intent);
		assertEquals(9, ((ListView) main.findViewById(R.id.listDrawer)).getAdapter().getCount());
		ViewPager pager = (ViewPager) main.findViewById(R.id.mPager);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Início", main.getActionBar().getSubtitle());
	}

	@Test
	public void emailSignInShowsSignedInViewAndContinuesHome() {
		open();
		signInWith("ana@example.com", "senha1234");
		waitUntil(this::signedIn);
		// The sign-in screen shows the full name, while the drawer header after continuing shows
		// the shorter "Ana Souza".
		assertEquals("Ana Maria Souza", text(login, R.id.login_signed_in_name));
		click(R.id.login_continue);
		assertTrue(prefs().getBoolean("isUserLoggedIn", false));
		assertTrue(login.isFinishing());
		Activity main = AppStart.open(NavigationMain.class, next(login));
		assertFalse(main.isFinishing());
		assertEquals("Ana Souza", text(main, R.id.tituloDrawer));
	}

	@Test
	public void signInChecksInputAndOffersRegistrationOnWrongPassword() {
		open();
		// Format checks show their dialog right away, so `dialog()` is read without waiting; only
		// the wrong password needs a server round trip.
		signInWith("ana@", "senha1234");
		assertEquals("Informe um e-mail válido.", message(dialog()));
		signInWith("ana@example.com", "");
		assertEquals(login.getString(R.string.error_signin_password), message(dialog()));
		AlertDialog error = newDialog(() -> signInWith("ana@example.com", "errada1"));
		assertEquals("E-mail ou senha inválidos.", message(error));
		assertFalse(signedIn());
		// The positive button of the wrong-password dialog opens the "Criar conta" form.
		AlertDialog form = newDialog(() -> error.getButton(BUTTON_POSITIVE).performClick());
		assertEquals("Criar conta", shadowOf(form).getTitle());
	}

	@Test
	public void registrationCreatesAccountAndSignsIn() {
		open();
		fill(registerForm(), "novo leitor", "novo@example.com", "novasenha1");
		waitUntil(this::signedIn);
		assertEquals("novo leitor", text(login, R.id.login_signed_in_name));

		// A fresh screen signs in with the new credentials, so the account was created on the
		// server and not only shown locally.
		open();
		signInWith("novo@example.com", "novasenha1");
		waitUntil(this::signedIn);
	}

	@Test
	public void registrationRulesGiveTheirMessages() {
		open();
		// Each row gives name, e-mail, password and expected message. The name must have 3 to 60
		// letters, digits or spaces, so "ab" and the underscore fail. The password must have 7 to
		// 20 letters or digits, so the six-character "curta1" and the hyphen fail. The last row
		// reuses an e-mail that is already registered.
		String[][] cases = {
				{"ab", "novo@example.com", "novasenha1", "O nome de usuário deve ter de 3 a 60 letras, números ou espaços."},
				{"novo_leitor", "novo@example.com", "novasenha1", "O nome de usuário deve ter de 3 a 60 letras, números ou espaços."},
				{"novo", "novo@", "novasenha1", "Informe um e-mail válido."},
				{"novo", "novo@example.com", "curta1", "A senha deve ter de 7 a 20 letras ou números, sem símbolos."},
				{"novo", "novo@example.com", "nova-senha1", "A senha deve ter de 7 a 20 letras ou números, sem símbolos."},
				{"novo", "ana@example.com", "novasenha1", "Este e-mail já está cadastrado."}};
		for (String[] c : cases) {
			// Each case reaches a fresh form through the wrong-password path, and none of them may
			// sign the user in.
			AlertDialog form = registerForm();
			assertEquals(c[3], message(newDialog(() -> fill(form, c[0], c[1], c[2]))));
			assertFalse(signedIn());
		}
	}

	/** Unknown identity: register, the account carries it; on a new screen the button disconnects, then signs in. */
	private void socialSignIn(int button, String key, Runnable step, String name, String disconnected) {
		// The button, then any extra provider step, must bring up the register form with no
		// further action, hence `newDialog` with an empty action. After registering, the provider
		// id is stored under `key`.
		open();
		click(button);
		step.run();
		AlertDialog form = newDialog(() -> {});
		fill(form, "novo leitor", "novo@example.com", "novasenha1");
		waitUntil(this::signedIn);
		assertEquals(name, text(login, R.id.login_signed_in_name));
		assertNotNull(prefs().getString(key, null));

		// On a new screen the first tap disconnects: the stored id is removed and the
		// `disconnected` toast is expected, where null means no toast at all.
		open();
		click(button);
		assertNull(prefs().getString(key, null));
		assertEquals(disconnected, ShadowToast.getTextOfLatestToast());
		// The second tap, with the same step, signs in without a form, because the account now
		// carries the identity.
		click(button);
		step.run();
		waitUntil(this::signedIn);
		assertEquals(name, text(login, R.id.login_signed_in_name));
	}

	@Test
	public void facebookSignIn() {
		server.setSignedIn("fb", "555", "Zé", "Novo", "ze@example.com");
		socialSignIn(R.id.login_facebook, "fb_id", () -> {}, "Zé Novo", "Disconnected from Facebook!");
	}

	@Test
	public void googlePlusSignIn() {
		server.setSignedIn("google", "777", "Gil", "Souza", "gil@example.com");
		socialSignIn(R.id.login_gplus, "gplus_id", () -> {}, "Gil Souza", "Disconnected from Google+!");
	}

	@Test
	public void twitterSignIn() {
		// The Twitter identity has an empty e-mail; the account name is the one typed into the
		// form, not the provider's name.
		server.setSignedIn("twitter", "888", "Tia", "Go", "");
		socialSignIn(R.id.login_twitter, "tw_id", this::twitterEmail, "novo leitor", null);
	}

	@Test
	public void twitterEmailDialogCancelAndBackKeyClearTheSession() {
		open();
		// Cancelling the e-mail dialog clears `tw_id` once the main looper has run.
		twitterEmailDialog().getButton(BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(prefs().getString("tw_id", null));
		// While the e-mail dialog is open the id is kept; the back key dismisses the dialog and
		// clears it.
		AlertDialog d = twitterEmailDialog();
		assertNotNull(prefs().getString("tw_id", null));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(prefs().getString("tw_id", null));
	}

	@Test
	public void socialSignInFailuresAndCancelDropTheIdentity() {
		server.setSignedIn("fb", "555", "Zé", "Novo", "ze@example.com");
		open();
		// Facebook shows a dialog that can be cancelled with its negative button; cancelling
		// leaves no `fb_id`.
		newDialog(() -> click(R.id.login_facebook)).getButton(BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(prefs().getString("fb_id", null));
		// With the server returning no identity for each provider, Facebook and Google+ show their
		// own failure messages. The Twitter screen finishes as cancelled, and none of the three
		// ids is stored.
		server.setSignedIn("fb", null, null, null, null);
		server.setSignedIn("google", null, null, null, null);
		server.setSignedIn("twitter", null, null, null, null);
		assertEquals("Não foi possível obter seus dados do Facebook.", message(newDialog(() -> click(R.id.login_facebook))));
		assertEquals("Não foi possível conectar ao Google+.", message(newDialog(() -> click(R.id.login_gplus))));
		click(R.id.login_twitter);
		Activity twitter = AppStart.open(TwitterOAuthActivity.class, next(login));
		waitUntil(twitter::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(twitter).getResultCode());
		assertNull(prefs().getString("tw_id", null));
		assertNull(prefs().getString("fb_id", null));
		assertNull(prefs().getString("gplus_id", null));
	}

	@Test
	public void drawerItemsOpenTheirScreensAndBackReturnsHome() {
		signIn();
		// The stored "counter" value appears only on Eventos, position 2; position 1 has its
		// counter view gone.
		prefs().edit().putInt("counter", 3).commit();
		NavigationMain main = AppStart.open(NavigationMain.class, null);
		ListView list = (ListView) main.findViewById(R.id.listDrawer);
		// only Eventos has a counter, and it shows the stored count
		TextView counter = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.counter);
		assertTrue(counter.getVisibility() == View.VISIBLE && counter.getText().toString().equals("3"));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.counter).getVisibility());
		// Each row gives drawer position, expected fragment and action bar subtitle. Position 3 is
		// not covered.
		Object[][] items = {{1, TabsFragment.class, "Início"}, {2, EventsFragment.class, "Eventos"},
				{4, TeamFragment.class, "Equipe"}, {5, AdvertiseFragment.class, "Anuncie"}, {6, AboutFragment.class, "Sobre"},
				{7, ContactFragment.class, "Contato"}, {8, SettingsFragment.class, "Configurações"}};
		for (Object[] item : items) {
			// The home action is clicked before each pick. Each screen other than the tabs returns
			// to `TabsFragment` and "Início" on back.
			shadowOf(main).clickMenuItem(android.R.id.home);
			shadowOf(list).performItemClick((Integer) item[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(item[1], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
			assertEquals(item[2], main.getActionBar().getSubtitle());
			if (!item[1].equals(TabsFragment.class)) {
				main.onBackPressed();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(TabsFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
				assertEquals("Início", main.getActionBar().getSubtitle());
			}
		}
		assertFalse(main.isFinishing());
		// Back on the tabs screen leaves the app: the activity finishes.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void headerShowsProfileOrGuestAndLogoutSignsOut() {
		// The logged-in flag without a profile gives the guest header.
		prefs().edit().putBoolean("isUserLoggedIn", true).commit();
		NavigationMain main = AppStart.open(NavigationMain.class, null);
		assertEquals("Olá, visitante", text(main, R.id.tituloDrawer));
		assertEquals("Entre para comentar e personalizar", text(main, R.id.subTituloDrawer));

		signIn();
		NavigationMain signedIn = AppStart.open(NavigationMain.class, null);
		assertEquals("Ana Souza", text(signedIn, R.id.tituloDrawer));
		assertEquals("ana@example.com", text(signedIn, R.id.subTituloDrawer));
		ImageView avatar = (ImageView) signedIn.findViewById(R.id.ImgDrawer);
		// Picasso draws the avatar once it loads, and a device entry "device-1" reaches the
		// server.
		waitUntil(() -> avatar.getDrawable() != null && avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		waitUntil(() -> server.device("device-1") != null);

		signedIn.findViewById(R.id.btnLogout).performClick();
		// Logout removes the flag and the profile, finishes the screen, sends the user to sign-in,
		// and marks the device disabled ("0") on the server.
		assertFalse(prefs().contains("isUserLoggedIn"));
		assertFalse(prefs().contains("profile"));
		assertTrue(signedIn.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(signedIn).getComponent().getClassName());
		waitUntil(() -> "0".equals(server.device("device-1").get("enabled")));
	}

	@Test
	public void homeLeftAfterALogoutElsewhereSendsToSignInOnReturn() {
		signIn();
		// The home screen is backgrounded, the flag is removed elsewhere, and on restart and
		// resume it must notice, finish and open sign-in.
		ActivityController<NavigationMain> home = Robolectric.buildActivity(NavigationMain.class).setup();
		home.pause().stop();
		prefs().edit().remove("isUserLoggedIn").commit();
		home.restart().resume();
		assertTrue(home.get().isFinishing());
		assertEquals(LoginActivity.class.getName(), next(home.get()).getComponent().getClassName());
	}
}
