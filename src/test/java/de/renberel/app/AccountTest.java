/*
 * Robolectric tests that drive MainActivity's account dialogs through the SettingsDialogs helpers
 * and check the results against the stub server's recorded requests, users and password resets.
 * server, startMain and waitFor come from AppTest. Tests configured with PartnerApp start with a
 * forced login form in place of normal use.
 */
package de.renberel.app;

import static de.renberel.app.SettingsDialogs.chooseMenuItem;
import static de.renberel.app.SettingsDialogs.click;
import static de.renberel.app.SettingsDialogs.idle;
import static de.renberel.app.SettingsDialogs.message;
import static de.renberel.app.SettingsDialogs.open;
import static de.renberel.app.SettingsDialogs.press;
import static de.renberel.app.SettingsDialogs.shownCount;
import static de.renberel.app.SettingsDialogs.string;
import static de.renberel.app.SettingsDialogs.text;
import static de.renberel.app.SettingsDialogs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import de.renberel.app.activities.MainActivity;
import de.renberel.app.util.AccountPrefs;
import de.renberel.stubserver.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Account data, registration, password reset and the forced partner login. */
public class AccountTest extends AppTest {

	/** The app as a partner build has it: the stored customization names a partner that must log in. */
	public static class PartnerApp extends RenbeRelApp {
		/**
		 * The customization is written before super.onCreate, so it is already stored when the
		 * app's own start-up runs.
		 */
		@Override
		public void onCreate() {
			getSharedPreferences("Customization", Context.MODE_PRIVATE).edit()
					.putBoolean("sip", true).putString("pid", "partner1").commit();
			super.onCreate();
		}
	}

	private static AlertDialog openAccountDialog(MainActivity main) {
		chooseMenuItem(main, R.string.menu_preferences);
		click(open(R.string.prefs_title), R.id.accountDataButton);
		return open(R.string.ad_title);
	}

	/**
	 * Terms and privacy must each be accepted, in that order, before the registration form opens.
	 */
	private static AlertDialog openRegistrationForm(MainActivity main) {
		click(openAccountDialog(main), R.id.accountDataRegister);
		press(open(R.string.terms_title), DialogInterface.BUTTON_POSITIVE);
		press(open(R.string.privacy_title), DialogInterface.BUTTON_POSITIVE);
		return open(R.string.reg_title);
	}

	private static void fillRegistration(AlertDialog form, String email, String password, String password2, String name) {
		type(form, R.id.regEmailAddress, email);
		type(form, R.id.regPassword, password);
		type(form, R.id.regPassword2, password2);
		type(form, R.id.regFullName, name);
		click(form, R.id.regSubmit);
	}

	/**
	 * Counts every recorded request with that query name, across the whole test so far.
	 */
	private static int requestCount(String query) {
		int count = 0;
		for (ApiServer.Request request : server.requests()) {
			if (request.query.equals(query)) {
				count++;
			}
		}
		return count;
	}

	/** Selects the Apps tab and answers the user that its query's "cred" names on the server. */
	private static String userOfNextQuery(MainActivity main) throws Exception {
		// The count is taken before the tab changes, so waitFor only passes on a new request.
		int before = requestCount("app-gar");
		main.mNavView.setSelection(1);
		waitFor(() -> requestCount("app-gar") > before);
		ApiServer.Request request = server.lastRequest("app-gar");
		// Returns null when the request carried no user.
		return request.user == null ? null : request.user.getString("email");
	}

	@Test
	public void accountDataFromPreferencesIsStoredAndSentWithLaterQueries() throws Exception {
		MainActivity main = startMain();
		AlertDialog account = openAccountDialog(main);
		type(account, R.id.accountDataEmail, "anna@example.org");
		type(account, R.id.accountDataPassword, "anna-secret");
		((CheckBox) account.findViewById(R.id.accountDataRemember)).setChecked(true);
		press(account, DialogInterface.BUTTON_POSITIVE);

		SharedPreferences stored = main.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
		// The e-mail address is checked directly in the "AccountPrefs" shared preferences.
		assertEquals("anna@example.org", stored.getString("email", null));
		assertEquals("anna@example.org", userOfNextQuery(main));
	}

	@Test
	public void queryRefusedWith401AsksToChangeTheAccountDataAndIsRepeatedWithThem() throws Exception {
		MainActivity main = startMain();
		// a login the server no longer accepts
		main.mApp.mAccountPrefs.update("lena@example.org", "her-old-secret", true);
		// Tab 3 with its recent-posts link sends a query that needs a login; the server refuses
		// the stored one, and that refusal triggers the unauthorized dialog.
		main.mNavView.setSelection(3);
		main.findViewById(R.id.linkForumRecentPosts).performClick();
		waitFor(() -> open(R.string.unauthorized_title) != null);
		assertEquals(string(R.string.unauthorized_prompt), message(open(R.string.unauthorized_title)));

		press(open(R.string.unauthorized_title), DialogInterface.BUTTON_POSITIVE);
		AlertDialog account = open(R.string.ad_title);
		assertEquals("lena@example.org", text(account, R.id.accountDataEmail));
		type(account, R.id.accountDataPassword, "lena-secret");
		press(account, DialogInterface.BUTTON_POSITIVE);
		// the end of the category update may still ask for the threads once with the old login
		waitFor(() -> server.requests().stream().anyMatch(r -> r.query.equals("forum-threads") && r.user != null
				&& r.user.optString("email").equals("lena@example.org")));
	}

	@Test
	public void registrationCreatesTheUserWhoThenLogsIn() throws Exception {
		MainActivity main = startMain();
		// The name is entered with surrounding spaces; the assertion below shows that the server
		// receives it trimmed.
		fillRegistration(openRegistrationForm(main), "nina@example.org", "nina-secret", "nina-secret", " Nina Neu ");
		waitFor(() -> open(R.string.reg_ok_title) != null);
		assertEquals("Nina Neu", server.user("nina@example.org").getString("name"));
		AlertDialog ok = open(R.string.reg_ok_title);
		assertEquals(string(R.string.reg_ok_body, "Nina Neu", "nina@example.org"), text(ok, R.id.singleTextField));

		press(ok, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog account = open(R.string.ad_title);
		assertEquals("nina@example.org", text(account, R.id.accountDataEmail));
		// After registration, the account form opens with the new address and "remember"
		// unchecked.
		assertFalse(((CheckBox) account.findViewById(R.id.accountDataRemember)).isChecked());
		press(account, DialogInterface.BUTTON_POSITIVE);
		assertEquals("nina@example.org", userOfNextQuery(main));
	}

	@Test
	public void registrationWithAnAddressInUseShowsItsMessage() throws Exception {
		MainActivity main = startMain();
		// The user count before the attempt lets the test show that no user was added.
		int users = server.users().length();
		AlertDialog form = openRegistrationForm(main);
		fillRegistration(form, "max@example.org", "other-secret", "other-secret", "Max Zwei");
		waitFor(() -> open(R.string.error) != null);
		assertEquals(string(R.string.reg_error_emailAddress_inUse), message(open(R.string.error)));
		assertTrue(form.isShowing());
		assertEquals(users, server.users().length());
	}

	@Test
	public void registrationChecksEachFieldAndSendsNothingOnError() throws Exception {
		MainActivity main = startMain();
		AlertDialog form = openRegistrationForm(main);
		int sent = requestCount("register-user");
		// Each row breaks exactly one rule: an incomplete address, a 7-character password, a
		// mismatched repeat, and a name that is only "Al" once trimmed; row i expects errors[i].
		String[][] inputs = {
			{"anna@", "long-enough", "long-enough", "Anna"},
			{"neu@example.org", "1234567", "1234567", "Anna"},
			{"neu@example.org", "long-enough", "long-enouhg", "Anna"},
			{"neu@example.org", "long-enough", "long-enough", "  Al "},
		};
		int[] errors = {R.string.reg_error_emailAddress_invalid, R.string.reg_error_password_tooShort,
				R.string.reg_error_password2_mismatch, R.string.reg_error_fullName_tooShort};
		for (int i = 0; i < inputs.length; i++) {
			fillRegistration(form, inputs[i][0], inputs[i][1], inputs[i][2], inputs[i][3]);
			assertEquals(string(errors[i]), message(open(R.string.error)));
			press(open(R.string.error), DialogInterface.BUTTON_NEUTRAL);
		}
		// Idling first lets any queued request go out before the count is compared.
		idle();
		assertEquals(sent, requestCount("register-user"));
	}

	@Test
	public void passwordResetForKnownAndUnknownAddresses() throws Exception {
		MainActivity main = startMain();
		AlertDialog account = openAccountDialog(main);
		type(account, R.id.accountDataEmail, "lena@example.org");
		click(account, R.id.accountDataForgotPassword);
		AlertDialog reset = open(R.string.reg_passwordReset_title);
		// The reset form starts with the address already typed into the account dialog.
		assertEquals("lena@example.org", text(reset, R.id.regEmailAddress));
		press(reset, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> open(R.string.reg_passwordReset_ok_title) != null);
		assertTrue(server.account.passwordResets.contains("lena@example.org"));
		assertEquals(string(R.string.reg_passwordReset_ok_body, "lena@example.org"),
				text(open(R.string.reg_passwordReset_ok_title), R.id.singleTextField));

		// The account dialog is still open and is reused for the second reset.
		click(account, R.id.accountDataForgotPassword);
		reset = open(R.string.reg_passwordReset_title);
		type(reset, R.id.regEmailAddress, "nobody@example.org");
		press(reset, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> open(R.string.error) != null);
		assertEquals(string(R.string.reg_error_emailAddress_nonExistent), message(open(R.string.error)));
		assertFalse(server.account.passwordResets.contains("nobody@example.org"));
	}

	@Test
	public void storedPasswordComesBackAtTheNextStartOnlyWhenRemembered() {
		RenbeRelApp app = (RenbeRelApp) RuntimeEnvironment.getApplication();
		// The address is stored trimmed, and the password is not stored as given, yet a new
		// AccountPrefs reads both back.
		app.mAccountPrefs.update(" lena@example.org ", "lena-sëcret", true);
		assertNotEquals("lena-sëcret", app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("pwd", null));
		AccountPrefs next = new AccountPrefs(app);
		assertEquals("lena@example.org", next.mEmailAddress);
		assertEquals("lena-sëcret", next.mPassword);
		assertTrue(next.mRemember);

		// Saving with remember false leaves a new AccountPrefs with no address and no password.
		app.mAccountPrefs.update("lena@example.org", "lena-sëcret", false);
		next = new AccountPrefs(app);
		assertNull(next.mEmailAddress);
		assertNull(next.mPassword);
	}

	private static void login(AlertDialog login, String email, String password) throws Exception {
		type(login, R.id.accountDataEmail, email);
		type(login, R.id.accountDataPassword, password);
		press(login, DialogInterface.BUTTON_POSITIVE);
		// Waits until the progress dialog has closed, so the login's answer has been handled.
		waitFor(() -> open(R.string.please_wait) == null);
	}

	@Test
	@Config(application = PartnerApp.class)
	public void forcedPartnerLoginRejectsWrongAndAdmitsValidCredentials() throws Exception {
		MainActivity main = startMain();
		// A partner build opens the login form at start-up, with the start-up intro text.
		AlertDialog form = open(R.string.ad_title);
		assertEquals(string(R.string.ad_startup_intro), text(form, R.id.ad_intro));

		login(form, "lena@example.org", "wrong-secret");
		assertEquals(string(R.string.unauthorized_msg), message(open(R.string.error)));
		// A rejected login leaves no login stored.
		assertFalse(main.mApp.mAccountPrefs.isLoginSpecified());
		press(open(R.string.error), DialogInterface.BUTTON_NEUTRAL);

		login(open(R.string.ad_title), "lena@example.org", "lena-secret");
		idle();
		assertNull(open(R.string.error));
		assertNull(open(R.string.ad_title));
		assertTrue(server.lastRequest("partner-login").user != null);
		assertTrue(main.mApp.mAccountPrefs.isLoginSpecified());
	}

	@Test
	@Config(application = PartnerApp.class)
	public void forcedPartnerLoginChecksInputAndSendsNothingOnError() throws Exception {
		startMain();
		int sent = requestCount("partner-login");
		// Empty address, incomplete address, empty password and 7-character password, each paired
		// with its error below; none of them may send "partner-login".
		String[][] inputs = {{"", "long-enough"}, {"lena@", "long-enough"}, {"lena@example.org", ""},
				{"lena@example.org", "1234567"}};
		int[] errors = {R.string.reg_error_emailAddress_missing, R.string.reg_error_emailAddress_invalid,
				R.string.reg_error_password_missing, R.string.reg_error_password_tooShort};
		for (int i = 0; i < inputs.length; i++) {
			login(open(R.string.ad_title), inputs[i][0], inputs[i][1]);
			assertEquals(string(errors[i]), message(open(R.string.error)));
			press(open(R.string.error), DialogInterface.BUTTON_NEUTRAL);
		}
		assertEquals(sent, requestCount("partner-login"));
	}

	@Test
	@Config(application = PartnerApp.class)
	public void forcedPartnerLoginExitClosesTheMainScreen() {
		MainActivity main = startMain();
		// Choosing exit on the forced login form finishes the main activity.
		press(open(R.string.ad_title), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(application = PartnerApp.class)
	public void oneTapOnTheRegisterLinkOfThePartnerLoginStartsOneRegistrationThatLeavesOneLoginForm() throws Exception {
		startMain();
		View link = open(R.string.ad_title).findViewById(R.id.accountDataRegister);
		long now = SystemClock.uptimeMillis();
		// One real tap, a down and an up 50 ms apart, must open exactly one terms dialog.
		link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
		link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		idle();
		assertEquals(1, shownCount(R.string.terms_title));
		press(open(R.string.terms_title), DialogInterface.BUTTON_POSITIVE);
		press(open(R.string.privacy_title), DialogInterface.BUTTON_POSITIVE);
		// The number of login forms shown so far, so that finishing registration can be shown to
		// add exactly one more.
		int forms = shownCount(R.string.ad_title);
		fillRegistration(open(R.string.reg_title), "nora@example.org", "nora-secret", "nora-secret", "Nora Neu");
		waitFor(() -> open(R.string.reg_ok_title) != null);
		press(open(R.string.reg_ok_title), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(forms + 1, shownCount(R.string.ad_title));
		login(open(R.string.ad_title), "nora@example.org", "nora-secret");
		idle();
		assertNull(open(R.string.ad_title));
	}
}
