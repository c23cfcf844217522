/*
 * Asks for an email address in a dialog and requests a password reset for it on a background
 * thread. start remembers a caller's email field and opens the form prefilled from it. The submit
 * button validates the address; if it is valid, it shows a modal progress dialog and queues a
 * PasswordResetSender on Controller.THREAD_POOL. On a result the sender closes the form and posts
 * this object to mHandler, whose run copies the entered address back into the caller's field and
 * shows a confirmation. Replies of 404 and 400 get their own error messages.
 */
package de.renberel.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PasswordReset implements View.OnClickListener, Runnable {

    protected final RenbeRelApp mApp;
    /**
     * The no-argument constructor binds it to the creating thread's Looper; run and the error
     * runners are posted to it.
     */
    protected final Handler mHandler = new Handler();

    protected AlertDialog mPasswordResetDialog;
    protected Context mContext;
    private Button mSubmitButton;

    /**
     * The trimmed address, used both as the POST parameter and in the success message.
     */
    protected String mEmailAddress;

    private EditText mEmailField;
    private EditText mParentEmailField;

    public PasswordReset(RenbeRelApp app) {
        this.mApp = app;
    }

    public void start(Context context, EditText emailField) {
        this.mContext = context;
        // Must be non-null, because its text prefills the form and run writes the result back into
        // it.
        this.mParentEmailField = emailField;
        this.showPasswordResetForm();
    }

    private void showPasswordResetForm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        View passwordResetView = View.inflate(this.mContext, R.layout.password_reset, null);
        builder.setTitle(R.string.reg_passwordReset_title);
        builder.setView(passwordResetView);
        // No listener is set here; a custom one is attached after show(). A builder listener makes
        // AlertDialog dismiss itself, whereas an OnClickListener on the button keeps the form open
        // when validation fails. getButton returns the button only after show(), which is why the
        // order matters.
        builder.setPositiveButton(R.string.reg_passwordReset_button_submit, null);
        builder.setNegativeButton(R.string.button_cancel, null);

        this.mPasswordResetDialog = builder.create();
        this.mPasswordResetDialog.show();

        mSubmitButton = this.mPasswordResetDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        mSubmitButton.setOnClickListener(this);

        this.mEmailField = (EditText) passwordResetView.findViewById(R.id.regEmailAddress);
        this.mEmailField.setText(this.mParentEmailField.getText().toString());
    }

    private void submitReset() {
        // Reads the same view as mEmailField, before trimming.
        this.mEmailAddress = ((EditText) this.mPasswordResetDialog.findViewById(R.id.regEmailAddress)).getText().toString();

        // Checked after trimming, so an address of only spaces counts as missing.
        if (this.mEmailAddress == null || this.mEmailAddress.trim().length() == 0) {
            this.showError(R.string.reg_error_emailAddress_missing);
        } else {
            this.mEmailAddress = this.mEmailAddress.trim();
            if (!EmailValidator.isValid(this.mEmailAddress)) {
                this.showError(R.string.reg_error_emailAddress_invalid);
            } else {
                ProgressDialog progressDialog = new ProgressDialog(this.mContext);
                progressDialog.setTitle(R.string.please_wait);
                progressDialog.setMessage(this.mContext.getResources().getString(R.string.reg_submitting_passwordReset));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Validation errors above leave the form open; only handleResult closes it.
                Controller.THREAD_POOL.execute(new PasswordResetSender(progressDialog));
            }
        }

    }

    private void showError(int message_id) {
        AlertDialog.Builder b = new AlertDialog.Builder(this.mContext);
        b.setTitle(R.string.error);
        b.setMessage(message_id);
        b.setNeutralButton(R.string.button_close, null);
        b.show();
    }

    protected void showSuccessMessage() {
        // Formats the trimmed address into the confirmation text.
        final String message = this.mContext.getResources().getString(R.string.reg_passwordReset_ok_body, this.mEmailAddress);

        final View view = View.inflate(this.mContext, R.layout.single_text, null);
        final TextView text = (TextView) view.findViewById(R.id.singleTextField);
        text.setText(message);

        final AlertDialog.Builder b = new AlertDialog.Builder(this.mContext);
        b.setTitle(R.string.reg_passwordReset_ok_title);
        b.setView(view);
        b.setNeutralButton(R.string.button_close, null);
        b.show();
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitButton) {
            submitReset();
        } else {
            PasswordReset.this.mPasswordResetDialog.cancel();
        }
    }

    // Runs on the main thread after a successful reset
    @Override
    public void run() {
        // Copies the text as typed into the form, untrimmed, rather than mEmailAddress.
        this.mParentEmailField.setText(this.mEmailField.getText().toString());
        this.showSuccessMessage();
    }

    private class PasswordResetSender extends AbsCommSync {

        /**
         * Shares the outer object's handler, so the runners it posts run on the same thread as
         * run().
         */
        public PasswordResetSender(ProgressDialog progressDialog) {
            super(
                    progressDialog,
                    PasswordReset.this.mApp,
                    PasswordReset.this.mHandler
            );
        }

        @Override
        protected String createQueryForURL() {
            return "reset-password";
        }

        @Override
        protected ArrayList<NameValuePair> getPostParams() {
            final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // Sends the trimmed address as the POST parameter "e" with the "reset-password" query.
            postParams.add(new BasicNameValuePair("e", PasswordReset.this.mEmailAddress));
            return postParams;
        }

        @Override
        protected void handleResult(JSONObject result) throws Exception {
            // Any result counts as success; the result object is not read.
            PasswordReset.this.mPasswordResetDialog.cancel();
            PasswordReset.this.mHandler.post(PasswordReset.this);
        }

        @Override
        public void repeatRequest() {
        }

        @Override
        protected boolean handleError(int errorCode) {
            boolean handled = true;
            // 404 means the address has no account and 400 means it was rejected as invalid; every
            // other code returns false, marking it as not handled here.
            if (errorCode == HttpStatus.SC_NOT_FOUND) {
                PasswordReset.this.mHandler.post(new MainThreadTaskRunner(mContext, mContext.getResources().getString(R.string.reg_error_emailAddress_nonExistent)));
            } else if (errorCode == HttpStatus.SC_BAD_REQUEST) {
                PasswordReset.this.mHandler.post(
                        new MainThreadTaskRunner(
                                mContext,
                                mContext.getResources().getString(R.string.reg_error_emailAddress_invalid)
                        )
                );

            } else {
                handled = false;
            }

            return handled;
        }
    }
}
