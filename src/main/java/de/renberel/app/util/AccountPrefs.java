/*
 * Holds the user's login (email, password and remember choice) in memory and in a private
 * SharedPreferences file. It also shows the login and unauthorized dialogs and builds the
 * credential string sent with requests. The constructor loads the stored values and reverses the
 * XOR transform when the password was stored encoded. update trims and normalizes input, rewrites
 * storage, restarts the session timer and notifies the currency preferences. The show methods keep
 * the Repeatable, view and dialog in fields, and the click and cancel callbacks read and then
 * clear them. After a non-empty save, the waiting request is repeated.
 */
package de.renberel.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.interfaces.Repeatable;
import de.renberel.app.views.FocusableTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AccountPrefs
	implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, View.OnClickListener {

	public enum AccountCredentialState {
		CORRECT, BAD_CREDENTIALS, NOT_AVAILABLE
	}
	
	private static final String ACCOUNT_PREFS_NAME = "AccountPrefs";
	private static final String ACCOUNT_PREFS_KEY_EMAIL = "email";
	private static final String ACCOUNT_PREFS_KEY_PASSWORD = "pwd";
	private static final String ACCOUNT_PREFS_KEY_PWD_VER = "pwdver";
	private static final String ACCOUNT_PREFS_KEY_PWD_ENC = "pwdenc";
	private static final String ACCOUNT_PREFS_KEY_PWD_HEX = "pwdhex";
	/**
	 * 10*60*1000 = 600000 ms.
	 */
	private static final long SESSION_EXPIRATION_PERIOD = 10*60*1000; // 10 mns
	
	/**
	 * update always writes this version, which selects the creation-date key; a stored version
	 * other than 2, including the default 0, selects the IMEI key.
	 */
	private static final int PASSWORD_VERSION = 2;

	public AccountCredentialState mAccountCredentialState = AccountCredentialState.NOT_AVAILABLE;
	public String mEmailAddress;
	public String mPassword;
	public boolean mRemember;

	/**
	 * Starts at 0, so extendActiveSession returns false until update has run once.
	 */
	private long mSessionTouchTime;
	/**
	 * Set by showDialog and cleared by update when credentials are incomplete; it limits
	 * showDialogIfRequiredAndNotShown to one automatic prompt.
	 */
	private boolean mShownOnce;
	private Repeatable mAccountPrefsRepeatable;
	private View mAccountPrefsView;
	private AlertDialog mAccountPrefsDialog;
	private AlertDialog mUnauthorizedDialog;
	private Context mUnauthorizedDialogContext;
	private Repeatable mUnauthorizedDialogRepeatable;
	private final RenbeRelApp mApp;
	private FocusableTextView accountDataRegister;
	private FocusableTextView accountDataForgotPassword;

	public AccountPrefs(RenbeRelApp app) {
		mApp = app;

		/* load from preferences */
		SharedPreferences settings = app.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		mEmailAddress = settings.getString(ACCOUNT_PREFS_KEY_EMAIL, null);
		if (mEmailAddress != null)
			mEmailAddress = mEmailAddress.trim();

		String secret = settings.getString(ACCOUNT_PREFS_KEY_PASSWORD, null);
		final boolean pwdEnc = settings.getBoolean(ACCOUNT_PREFS_KEY_PWD_ENC, false);
		final boolean pwdHex = settings.getBoolean(ACCOUNT_PREFS_KEY_PWD_HEX, false);
		final int pwdver = settings.getInt(ACCOUNT_PREFS_KEY_PWD_VER, 0);
		// Without a stored email the stored password is ignored; a missing or unencoded secret is
		// used as stored.
		if (mEmailAddress == null || mEmailAddress.length() <= 0)
			mPassword = null;
		else if (secret == null || !pwdEnc)
			mPassword = secret;
		else {
			// password encrypted in the preferences
			String pwdKey = createPasswordKey(mEmailAddress, pwdver, mApp.mPreferences.mCreationDate, mApp.mIMEI);
			// encrypt is its own inverse, because XOR with the same key twice restores the input.
			// pwdHex says whether the stored form is the space-separated hex text from toHex.
			mPassword = encrypt(pwdHex ? fromHex(secret) : secret, pwdKey); // decrypt
		}

		// The remember flag itself is not stored; it is inferred from whether anything was stored.
		mRemember = mEmailAddress != null || mPassword != null;
		mAccountCredentialState = (mEmailAddress == null && mPassword == null ? 
				AccountCredentialState.NOT_AVAILABLE : AccountCredentialState.CORRECT);
	}

	public void showDialog(Context context, final Repeatable repeatable) {
		showDialog(context, repeatable, mEmailAddress, mPassword, mRemember);
	}
	
	public void showDialog(Context context, final Repeatable repeatable,
			String emailAddress, String password, boolean remember) {
		mAccountPrefsRepeatable = repeatable;
		// A new view is inflated per call and kept in a field so the click callbacks can read its
		// fields.
		mAccountPrefsView = View.inflate(context, R.layout.account_data, null);
		
		// register link
		accountDataRegister = (FocusableTextView)mAccountPrefsView.findViewById(R.id.accountDataRegister);
		accountDataRegister.setUnderlinedWhenNotFocused(true);
		accountDataRegister.setOnClickListener(this);
		
		// forgot password
		accountDataForgotPassword = (FocusableTextView)mAccountPrefsView.findViewById(R.id.accountDataForgotPassword);
		accountDataForgotPassword.setUnderlinedWhenNotFocused(true);
		accountDataForgotPassword.setOnClickListener(this);
		
		// pre-fill fields
		((EditText) mAccountPrefsView.findViewById(R.id.accountDataEmail)).setText(emailAddress);
		((EditText) mAccountPrefsView.findViewById(R.id.accountDataPassword)).setText(password);
		((CheckBox) mAccountPrefsView.findViewById(R.id.accountDataRemember)).setChecked(remember);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.ad_title);
		alert.setView(mAccountPrefsView);
		alert.setPositiveButton(R.string.button_save, this);
		alert.setNegativeButton(R.string.button_cancel, this);
		alert.setOnCancelListener(this);
		mAccountPrefsDialog = alert.show();
		mShownOnce = true;
	}
	
	public boolean showDialogIfRequired(Context context, final Repeatable repeatable) {
		// The dialog is shown when either value is missing, and the caller gets the result back.
		boolean shown = (mEmailAddress == null || mPassword == null);
		if (shown) {
			showDialog(context, repeatable);
		}
		return shown;
	}

	public void showDialogIfRequiredAndNotShown(Context context, final Repeatable repeatable) {
		if ((mEmailAddress == null || mPassword == null) && !mShownOnce) {
			showDialog(context, repeatable);
		}
	}

	public void showUnauthorizedDialog(boolean checkLoginBeforeAsking, Context context, final Repeatable repeatable) {
		// && binds tighter than ||, so the login dialog opens directly when the check is off or
		// when both email and password are empty; otherwise a Yes/No prompt comes first.
		if (!checkLoginBeforeAsking || 
			(mEmailAddress == null || mEmailAddress.length() <= 0) &&
			(mPassword == null || mPassword.length() <= 0)) {
			showDialog(context, repeatable);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(R.string.unauthorized_title);
			alert.setMessage(R.string.unauthorized_prompt);
			alert.setPositiveButton(R.string.quit_yes, this);
			alert.setNegativeButton(R.string.quit_no, this);
			mUnauthorizedDialogContext = context;
			mUnauthorizedDialogRepeatable = repeatable;
			mUnauthorizedDialog = alert.show();
		}
	}

	public String getRequestParam(boolean urlEscaped) {
		// Builds "email:" followed by the 40 lowercase hex digits of the SHA-1 of the password
		// bytes in the platform default charset. It returns an empty string when either value is
		// missing.
		if (mEmailAddress == null || mPassword == null) return "";
		
		/* get credentials */
		StringBuilder cred = new StringBuilder();
		cred.append(mEmailAddress);
		cred.append(':');
		try {
			MessageDigest digest = MessageDigest.getInstance("sha-1");
			digest.update(mPassword.getBytes());
			byte[] dpwd = digest.digest();
			for (int i = 0; i < dpwd.length; i++) {
				StringBuilder tmp = new StringBuilder();
				tmp.append(Integer.toHexString(dpwd[i] & 0xff));
				// Pads single-digit bytes: byte 0x0a gives "a", written as "0a", which keeps each
				// byte at two digits.
				if (tmp.length() < 2) {
					cred.append('0');
				}
				cred.append(tmp);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		String cred_str = cred.toString();
		if (urlEscaped) {
			try {
				// With escaping, ':' becomes %3A and '@' becomes %40; if UTF-8 were unsupported
				// the unescaped string would be returned.
				cred_str = URLEncoder.encode(cred_str, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// nothing
			}
		}
		return cred_str;
	}

	public boolean extendActiveSession() {
		long now = System.currentTimeMillis();
		// Sliding window: a touch at time t and a call at t+9 min returns true and moves the limit
		// to t+19 min. After 10 minutes it returns false and does not renew; only update renews
		// the session.
		boolean stillActive = (now - mSessionTouchTime < SESSION_EXPIRATION_PERIOD);
		if (stillActive)
			mSessionTouchTime = now;
		return stillActive;
	}
	
	public boolean isLoginSpecified() {
		return mEmailAddress != null && mEmailAddress.length() > 0 && mPassword != null && mPassword.length() > 0;
	}
	
	public void setPassword(final String password) {
		update(mEmailAddress, password, mRemember);
	}
	
	/**
	 * Updates the credentials and stores them if they should be remembered.
	 */
	public void update(String emailAddress, String password, final boolean remember) {
		/* save parameters */
		if (emailAddress != null)
			emailAddress = emailAddress.trim();
		// A blank email after trimming and an empty password both become null, so the null checks
		// elsewhere treat them as absent.
		mEmailAddress = (emailAddress == null || emailAddress.length() == 0 ? 
				null : emailAddress);
		mPassword = (password == null || password.length() == 0 ? 
				null : password); 
		mRemember = remember;
		
		/* store */
		SharedPreferences settings = mApp.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Remembering stores the hex of the XORed password with the enc, hex and version flags.
		// Forgetting clears only email and password, which the constructor then reads as no
		// credentials.
		if (mRemember) {
			String encryptedPassword = null;
			if (mPassword != null) {
				String pwdKey = createPasswordKey(mEmailAddress, PASSWORD_VERSION, 
						mApp.mPreferences.mCreationDate, mApp.mIMEI);
				encryptedPassword = toHex(encrypt(mPassword, pwdKey)); // encrypt
			}
			editor.putString(ACCOUNT_PREFS_KEY_EMAIL, mEmailAddress);
			editor.putString(ACCOUNT_PREFS_KEY_PASSWORD, encryptedPassword);
			editor.putBoolean(ACCOUNT_PREFS_KEY_PWD_ENC, true);
			editor.putBoolean(ACCOUNT_PREFS_KEY_PWD_HEX, true);
			editor.putInt(ACCOUNT_PREFS_KEY_PWD_VER, PASSWORD_VERSION);
		} else {
			editor.putString(ACCOUNT_PREFS_KEY_EMAIL, null);
			editor.putString(ACCOUNT_PREFS_KEY_PASSWORD, null);
		}
		editor.commit();
		
		if (mEmailAddress == null || mPassword == null) 
			mShownOnce = false; 
		
		// Every update, including setPassword, starts a new session window.
		mSessionTouchTime = System.currentTimeMillis();
		
		// Called after every credential change, whether or not it was remembered.
		mApp.mPreferences.disableCurrencySpinner();
		mApp.mPreferences.fireOnCurrencyChange();
	}

	private String createPasswordKey(String emailAddress, final int pwdver, long creationStamp, String imeiStamp) {
		// Version 2 uses creation stamp + "-" + email, for example 1000 and a@b give "1000-a@b".
		// Other versions use the IMEI stamp in place of the creation stamp. The "-" means the key
		// is never empty.
		return (pwdver == 2 ? new StringBuilder().
				append(creationStamp).
				append("-").
				append(emailAddress).
				toString() :
			new StringBuilder().
				append(imeiStamp).
				append("-").
				append(emailAddress).
				toString());
	}
	
	/* "encryption" of the password in SharedPreferences */
	private static String toHex(String arg) {
		// Writes each char as unpadded lowercase hex separated by spaces: "AB" gives "41 42", and
		// "" gives "".
		StringBuilder hexed = new StringBuilder();
		for (int i = 0, len = arg.length(); i < len; i++) {
			char ch = arg.charAt(i);
			String hex = Integer.toHexString(ch);
			if (hexed.length() > 0)
				hexed.append(' ');
			hexed.append(hex);
		}
		return hexed.toString();
	}
	
	private static String fromHex(String arg) {
		StringBuilder result = new StringBuilder();
		// Reverses toHex; any token that does not parse, including the single empty token from "",
		// makes the whole result null.
		String hexes[] = arg.split(" ");
		for (int i = 0, len = hexes.length; i < len; i++) {
			try {
				char ch = (char) Integer.parseInt(hexes[i], 16);
				result.append(ch);
			} catch (Exception e) {
				return null;
			}
		}
		return result.toString();
	}
	
	private String encrypt(String arg, String key) {

		StringBuffer result = new StringBuffer(arg);

		// XORs each char with the key char at the same position mod the key length: with a key of
		// length 3, chars 0-4 use key chars 0,1,2,0,1. The result may hold any char value, which
		// is why update stores it as hex.
		for (int i = 0, j = 0, l = arg.length(); i < l;) {
			if (j >= key.length())
				j = 0;

			int c1 = arg.charAt(i);
			int c2 = key.charAt(j);
			char c3 = (char) (c1 ^ c2);

			result.setCharAt(i, c3);

			i++;
			j++;
		}

		return result.toString();
	}

	@Override
	public void onClick(View v) {
		// The register link cancels the login dialog and starts registration with the same
		// Repeatable; the forgot-password link passes the email field so the reset can use its
		// contents.
		if (v.equals(accountDataRegister)) {
			mAccountPrefsDialog.cancel();
			Registration reg = new Registration(mApp, null);
			reg.start(v.getContext(), mAccountPrefsRepeatable);
		} else if (v.equals(accountDataForgotPassword)) {
			EditText emailField = (EditText) mAccountPrefsView.findViewById(R.id.accountDataEmail);
			PasswordReset passwordReset = new PasswordReset(mApp);
			passwordReset.start(v.getContext(), emailField);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// One listener serves both dialogs, so identity with the stored dialog fields tells which
		// one was clicked.
		if (dialog == mAccountPrefsDialog) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				String emailAddress = ((EditText) mAccountPrefsView.findViewById(R.id.accountDataEmail)).getText().toString();
				String password = ((EditText) mAccountPrefsView.findViewById(R.id.accountDataPassword)).getText().toString();
				boolean remember = ((CheckBox) mAccountPrefsView.findViewById(R.id.accountDataRemember)).isChecked();
				update(emailAddress, password, remember);
				
				// repeat the request only if credentials are not empty
				if ((emailAddress != null && emailAddress.length() > 0 ||
					password != null && password.length() > 0
					) && mAccountPrefsRepeatable != null)
					mAccountPrefsRepeatable.repeatRequest();
			}
			// Cleared after either button, so a later callback cannot reuse this dialog's state.
			mAccountPrefsRepeatable = null;
			mAccountPrefsDialog = null;
			mAccountPrefsView = null;
		} else if (dialog == mUnauthorizedDialog) {
			if (which == DialogInterface.BUTTON_POSITIVE)
				showDialog(mUnauthorizedDialogContext, mUnauthorizedDialogRepeatable);
			mUnauthorizedDialogContext = null;
			mUnauthorizedDialogRepeatable = null;
			mUnauthorizedDialog = null;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Clears the state of both dialogs no matter which one was cancelled.
		mAccountPrefsRepeatable = null;
		mAccountPrefsView = null;
		mAccountPrefsDialog = null;
		mUnauthorizedDialogContext = null;
		mUnauthorizedDialogRepeatable = null;
		mUnauthorizedDialog = null;
	}

}
