/*
 * Runs a login dialog for a partner account and sends the login request on a background thread.
 * start stores the context and shows the form, prefilled from mApp.mAccountPrefs. The save button
 * copies the fields back into those prefs and calls login, which validates locally and reopens the
 * form with an error on any failure. A valid entry shows a modal progress dialog and queues a
 * LoginSender on Controller.THREAD_POOL. The sender records any failure in httpErrorStatus and
 * httpErrorMsg, then dismisses the progress dialog; its dismiss listener reads that shared state,
 * reports it, clears the saved account and reopens the form.
 */
package de.renberel.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.activities.MainActivity;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.views.FocusableTextView;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class PartnerLogin implements DialogInterface.OnClickListener {

    protected final RenbeRelApp mApp;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object; error runners from the dismiss listener go through it.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Replaced on every showLoginForm call, so the sender's success path and the register link
     * hide whichever dialog was shown last.
     */
    protected Dialog mLoginDialog;
    protected Context mContext;

    protected String mEmailAddress;
    protected String mPassword;
    protected boolean mRemember;

    /**
     * Holds the most recently inflated form; onClick reads the entered values back from it.
     */
    protected View mAccountPrefsView;

    // -1 means no pending error
    protected int httpErrorStatus = -1;
    /**
     * Written by the background LoginSender and read in the progress dialog's dismiss listener.
     */
    protected String httpErrorMsg;

    /**
     * Finished when the user presses the exit button.
     */
    protected MainActivity mainActivity;

    private static final int PASSWORD_MIN_LENGTH = 8;

    public PartnerLogin(
            RenbeRelApp app,
            MainActivity mainActivity
    ) {
        this.mApp = app;
        this.mainActivity = mainActivity;
    }

    public void start(Context context) {
        this.mContext = context;

        this.showLoginForm();
    }

    public void showLoginForm() {

        // A fresh view is inflated each time and prefilled from the prefs below; onClick saves the
        // typed values there before login, so a form reopened after a local validation error shows
        // them again.
        mAccountPrefsView = View.inflate(this.mContext, R.layout.account_data, null);
        FocusableTextView accountDataRegister = (FocusableTextView) mAccountPrefsView.findViewById(R.id.accountDataRegister);
        accountDataRegister.setUnderlinedWhenNotFocused(true);
        accountDataRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login dialog is only hidden, and this PartnerLogin is passed to
                // Registration.
                mLoginDialog.hide();

                Registration registration = new Registration(mApp, PartnerLogin.this);
                registration.start(v.getContext(), null);
            }
        });

        final TextView adIntro = (TextView) mAccountPrefsView.findViewById(R.id.ad_intro);
        adIntro.setText(R.string.ad_startup_intro);

        final EditText emailView = (EditText) mAccountPrefsView.findViewById(R.id.accountDataEmail);
        emailView.setText(mApp.mAccountPrefs.mEmailAddress);

        final EditText passwordView = (EditText) mAccountPrefsView.findViewById(R.id.accountDataPassword);
        passwordView.setText(mApp.mAccountPrefs.mPassword);

        final CheckBox rememberView = (CheckBox) mAccountPrefsView.findViewById(R.id.accountDataRemember);
        rememberView.setChecked(mApp.mAccountPrefs.mRemember);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this.mContext);

        alert.setTitle(R.string.ad_title);
        alert.setView(mAccountPrefsView);
        // Both buttons route to onClick below, which tells them apart by its which argument.
        alert.setPositiveButton(R.string.button_save, this);
        alert.setNegativeButton(R.string.button_exit, this);

        this.mLoginDialog = alert.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            final EditText emailView = (EditText) this.mAccountPrefsView.findViewById(R.id.accountDataEmail);
            final EditText passwordView = (EditText) this.mAccountPrefsView.findViewById(R.id.accountDataPassword);
            final CheckBox rememberView = (CheckBox) this.mAccountPrefsView.findViewById(R.id.accountDataRemember);
            this.mEmailAddress = emailView.getText().toString();
            this.mPassword = passwordView.getText().toString();
            this.mRemember = rememberView.isChecked();

            // Saves the entered values before they are validated, so invalid input is stored in
            // the prefs as well.
            this.mApp.mAccountPrefs.update(this.mEmailAddress, this.mPassword, this.mRemember);

            this.login();
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            // Choosing exit on the login form closes the main activity.
            this.mainActivity.finish();
        }
    }

    void login() {

        final Handler handler = this.mHandler;

        // Each check stops at the first failure, rebuilds the form with showLoginForm and shows an
        // error dialog over it; the email is trimmed before the format check, but the password is
        // not.
        if (this.mEmailAddress == null || this.mEmailAddress.trim().length() == 0) {
            this.showLoginForm();
            this.showError(R.string.reg_error_emailAddress_missing);
        } else {
            this.mEmailAddress = this.mEmailAddress.trim();
            if (!EmailValidator.isValid(this.mEmailAddress)) {
                this.showLoginForm();
                this.showError(R.string.reg_error_emailAddress_invalid);
            } else {
                if (this.mPassword == null || this.mPassword.length() == 0) {
                    this.showLoginForm();
                    this.showError(R.string.reg_error_password_missing);
                } else {
                    // Example: a 7-character password is rejected here, while an 8-character one
                    // passes.
                    if (this.mPassword.length() < PASSWORD_MIN_LENGTH) {
                        this.showLoginForm();
                        this.showError(R.string.reg_error_password_tooShort);
                    } else {
                        final ProgressDialog progressDialog = new ProgressDialog(this.mContext);
                        progressDialog.setTitle(R.string.please_wait);
                        progressDialog.setMessage(this.mContext.getResources().getString(R.string.ad_submitting));
                        progressDialog.setIndeterminate(true);
                        // Not cancelable, so it stays up until the sender's finally block
                        // dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Set before the sender is queued below, so the dismiss that the sender
                        // triggers always finds this listener in place.
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                String extraError = null;

                                // -1 means the sender succeeded; handleResult has then already
                                // hidden the login dialog, so nothing is shown here.
                                if (httpErrorStatus >= 0) {
                                    showLoginForm();

                                    // Status 0 is set when the server answers with logged false;
                                    // 401 comes from a rejected HTTP request; both show the
                                    // unauthorized message.
                                    if (httpErrorStatus == 0 || httpErrorStatus == HttpStatus.SC_UNAUTHORIZED) {
                                        showError(R.string.unauthorized_msg);
                                    } else if (httpErrorStatus == HttpStatus.SC_CONFLICT) {
                                        showError(R.string.reg_error_emailAddress_inUse);
                                    } else if (httpErrorStatus == 1) {
                                        extraError = mContext.getResources().getString(R.string.http_error, httpErrorMsg);
                                        handler.post(new MainThreadTaskRunner(mContext, extraError));
                                    } else {
                                        extraError = mContext.getString(R.string.http_error_with_code, httpErrorStatus, httpErrorMsg);
                                        handler.post(new MainThreadTaskRunner(mContext, extraError));
                                    }

                                    // Resets the marker so a later successful attempt is not
                                    // reported as an error, and clears the saved account after
                                    // every failure.
                                    httpErrorStatus = -1;
                                    mApp.mAccountPrefs.update(null, null, false);
                                }

                            }

                        });

                        Controller.THREAD_POOL.execute(new LoginSender(progressDialog, mainActivity));
                    }
                }
            }
        }
    }

    void showError(int message_id) {
        final AlertDialog.Builder b = new AlertDialog.Builder(this.mContext);
        b.setTitle(R.string.error);
        b.setMessage(message_id);
        b.setNeutralButton(R.string.button_close, null);
        b.show();
    }

    /**
     * Runs on a pool thread and reports back to the outer object only through httpErrorStatus,
     * httpErrorMsg, the login dialog and the progress dialog.
     */
    private class LoginSender implements Runnable {

        private final String mTag = this.getClass().getSimpleName();
        private final Dialog mProgressDialog;
        private final Communicator mCommunicator;

        public LoginSender(
                ProgressDialog progressDialog,
                Activity activity
        ) {
            this.mProgressDialog = progressDialog;
            final RenbeRelApp app = (RenbeRelApp) activity.getApplication();
            // Uses the Communicator held by the given activity's application object.
            this.mCommunicator = app.mCommunicator;
        }

        protected String createQueryForURL() {
            return "partner-login";
        }

        protected void handleResult(final JSONObject result) throws Exception {

            // getBoolean throws if "logged" is missing or not a boolean, and run's generic catch
            // turns that into status 1.
            final boolean success = result.getBoolean("logged");

            if (success) {
                mLoginDialog.hide();
            } else {
                httpErrorStatus = 0;
            }
        }

        @Override
        public void run() {
            try {
                // Exceptions from the request or from handleResult land in the catches below;
                // HttpResponseException is caught first so that its status code is kept.
                final JSONObject result = this.mCommunicator.executeQuery(this.createQueryForURL(), null);
                this.handleResult(result);
            } catch (HttpResponseException ex) {
                Log.e(this.mTag, "Error while sending", ex);
                httpErrorStatus = ex.getStatusCode();
                httpErrorMsg = ex.getMessage();
            } catch (Exception ex) {
                httpErrorStatus = 1;
                httpErrorMsg = ex.getMessage();
                Log.e(this.mTag, "Error while sending", ex);
            } finally {
                // The finally block always dismisses, on success or failure, and that fires the
                // dismiss listener set in login.
                if (this.mProgressDialog != null) {
                    this.mProgressDialog.dismiss();
                }
            }
        }

    }

}
