/*
 * Walks a user through sign-up as a chain of dialogs: terms, privacy policy, a form, then a
 * confirmation. The object listens to every dialog itself, and mStep records which dialog is
 * current so the shared onClick can pick the next one. The form is validated locally, then a
 * RegistrationSender posts it on Controller.THREAD_POOL behind a non-cancelable progress dialog.
 * The sender's callbacks post back through mHandler to show either the success dialog or an
 * email-in-use message. After success or a Cancel press, control passes to partnerLogin's login
 * form when one was given; without it, success opens the account preferences dialog.
 */
package de.renberel.app.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.Controller;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.interfaces.Repeatable;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Registration
implements DialogInterface.OnClickListener, View.OnClickListener, Runnable {
   private static final int PASSWORD_MIN_LENGTH = 8;
   
   /**
    * Created with the object, so it is bound to the Looper of the constructing thread. The
    * worker's posts of the success and error tasks run on that thread, which must be the UI thread
    * for the dialogs to show.
    */
   protected final Handler mHandler = new Handler();
   protected final RenbeRelApp mApp; 
   
   protected Context mContext;
   protected Dialog mRegistrationDialog;
   protected String mEmailAddress;
   protected String mPassword;
   protected String mFullName;
   protected PartnerLogin partnerLogin;
   
   /**
    * 1 is terms, 2 is the privacy policy, 3 is the form and 4 is the success dialog. Only
    * onClick(DialogInterface, int) reads it, to route a positive or neutral button.
    */
   private int mStep;
   private Button mSubmitButton;
   private Button mCancelButton;
   private Repeatable mAccountPrefsRepeatable;
   
   
   /**
    * partnerLogin may be null. In that case Cancel presses only close dialogs, and success leads
    * to the account preferences dialog instead of a login form.
    */
   public Registration(final RenbeRelApp app, PartnerLogin partnerLogin) {
      mApp = app;
      this.partnerLogin = partnerLogin;
   }
   
   /**
    * Entry point. The context and repeatable kept here are used by every later dialog and by the
    * success hand-off, so this must run before any other step.
    */
   public void start(final Context context, final Repeatable accountPrefsRepeatable) {
      mContext = context;
      mAccountPrefsRepeatable = accountPrefsRepeatable;
      
      showTermsAndConditions();
   }
   
   private void showTermsAndConditions() {
      mStep = 1;
      final View view = View.inflate(mContext, R.layout.single_text, null);
      final TextView textView = (TextView)view.findViewById(R.id.singleTextField);
      textView.setText(R.string.terms_body);
      
      final Builder alert = new Builder(mContext);
      alert.setTitle(R.string.terms_title);
      alert.setView(view);
      alert.setPositiveButton(R.string.button_accept, this);
      alert.setNegativeButton(R.string.button_cancel, this);
      alert.show();
   }
   
   private void showPrivacyPolicy() {
      mStep = 2;
      final View view = View.inflate(mContext, R.layout.single_text, null);
      final TextView textView = (TextView)view.findViewById(R.id.singleTextField);
      textView.setText(R.string.privacy_body);
      
      final Builder builder = new Builder(mContext);
      builder.setTitle(R.string.privacy_title);
      builder.setView(view);
      builder.setPositiveButton(R.string.button_accept, this);
      builder.setNegativeButton(R.string.button_cancel, this);
      builder.show();
      
   }
   
   /**
    * Submit and Cancel are views inside the layout with View listeners, not dialog buttons, so a
    * click does not dismiss the dialog. A failed validation therefore leaves the form open with
    * its input.
    */
   private void showRegistrationForm() {
      mStep = 3;
      final Builder builder = new AlertDialog.Builder(mContext);
      final View registrationView = View.inflate(mContext, R.layout.registration, null);
      
      mSubmitButton = (Button)registrationView.findViewById(R.id.regSubmit);
      mSubmitButton.setOnClickListener(this);
      mCancelButton = (Button)registrationView.findViewById(R.id.regCancel);
      mCancelButton.setOnClickListener(this);
      
      builder.setTitle(R.string.reg_title);
      builder.setView(registrationView);
      // Kept so register() can read the fields, and so both Cancel and a successful result can
      // close it.
      mRegistrationDialog = builder.create();
      mRegistrationDialog.show();
   }
   
   /**
    * Checks run in field order and stop at the first failure, showing one error dialog over the
    * still-open form. Nothing is sent unless every check passes.
    */
   private void register() {
      mEmailAddress = ((EditText)mRegistrationDialog
            .findViewById(R.id.regEmailAddress)).getText().toString();
      mPassword = ((EditText)mRegistrationDialog
            .findViewById(R.id.regPassword)).getText().toString();
      final String password2 = ((EditText)mRegistrationDialog
            .findViewById(R.id.regPassword2)).getText().toString();
      mFullName = ((EditText)mRegistrationDialog
            .findViewById(R.id.regFullName)).getText().toString();
      
      // check email address
      if (mEmailAddress == null || mEmailAddress.trim().length() == 0) {
         showError(R.string.reg_error_emailAddress_missing);
         return;
      }
      
      // Trimmed only after the blank check, so the address that is stored and sent has no
      // surrounding spaces.
      mEmailAddress = mEmailAddress.trim();
      
      if (!EmailValidator.isValid(mEmailAddress)) {
         showError(R.string.reg_error_emailAddress_invalid);
         return;
      }
      
      // check password
      if (mPassword == null || mPassword.length() == 0) {
         showError(R.string.reg_error_password_missing);
         return;
      }
      
      // The password is not trimmed, so spaces count: "abc 1234" is 8 characters and passes, while
      // "abc1234" is 7 and fails.
      if (mPassword.length() < PASSWORD_MIN_LENGTH) {
         showError(R.string.reg_error_password_tooShort);
         return;
      }
      
      // check second password
      if (password2 == null || password2.length() == 0) {
         showError(R.string.reg_error_password2_missing);
         return;
      }
      
      // Exact comparison with no trimming, so a trailing space in only one field gives the
      // mismatch error.
      if (!password2.equals(mPassword)) {
         showError(R.string.reg_error_password2_mismatch);
         return;
      }
      
      // check full name
      if (mFullName == null || mFullName.trim().length() == 0) {
         showError(R.string.reg_error_fullName_missing);
         return;
      }
      
      mFullName = mFullName.trim();
      
      // Length is taken after trimming: "  Al " becomes "Al", which is 2 characters and fails.
      if (mFullName.length() < 3) {
         showError(R.string.reg_error_fullName_tooShort);
         return;
      }
      
      // ok, try to register this user
      final ProgressDialog progressDialog = new ProgressDialog(mContext);
      progressDialog.setTitle(R.string.please_wait);
      progressDialog.setMessage(mContext.getResources().getString(R.string.reg_submitting));
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.show();
      
      // The network call runs off the UI thread; the success and error dialogs come back through
      // mHandler posts.
      Controller.THREAD_POOL.execute(new RegistrationSender(progressDialog));
   }
   
   private void showError(int str_id) {
      Builder alert = new Builder(mContext);
      alert.setTitle(R.string.error);
      alert.setMessage(str_id);
      alert.setNeutralButton(R.string.button_close, null);
      alert.show();
   }
   
   /**
    * Setting step 4 makes the Close button's neutral click route to the login or account step in
    * onClick.
    */
   protected void showSuccessMessage() {
      mStep = 4;
      String body = mContext.getResources().getString(R.string.reg_ok_body, 
            mFullName, mEmailAddress);
      
      View view = View.inflate(mContext, R.layout.single_text, null);
      TextView textView = (TextView)view.findViewById(R.id.singleTextField);
      textView.setText(body);
      
      Builder alert = new Builder(mContext);
      alert.setTitle(R.string.reg_ok_title);
      alert.setView(view);
      alert.setNeutralButton(R.string.button_close, this);
      alert.show();
   }
   
   /**
    * Routes by button and mStep: Accept on terms opens the privacy policy, Accept there opens the
    * form, and Close on the success dialog hands off. Anything else that reaches here falls to the
    * last branch. Error dialogs pass a null listener, so they never arrive here.
    */
   public void onClick(DialogInterface dialog, int which) {

      if (which == DialogInterface.BUTTON_POSITIVE) {
         if (mStep == 1) {
            showPrivacyPolicy();
         }
         else if (mStep == 2) {
            showRegistrationForm();
         }
      }
      else if (which == DialogInterface.BUTTON_NEUTRAL && mStep == 4) {
         if (partnerLogin != null) {
            partnerLogin.showLoginForm();
         }
         else {
            // Without a partner login, the account preferences dialog opens prefilled with the
            // address and password just registered.
            mApp.mAccountPrefs.showDialog(mContext, mAccountPrefsRepeatable, mEmailAddress, mPassword, false);
         }
      }
      else {
         // Cancel on the terms or privacy dialog lands here. With a partner login its form
         // reappears; otherwise the flow simply ends.
         if (partnerLogin != null) {
            partnerLogin.showLoginForm();
         }
      }
   }

   /**
    * Buttons are matched by identity against the ones found in showRegistrationForm.
    */
   public void onClick(View v) {
      if (v == mSubmitButton) {
         register();
      }
      else if (v == mCancelButton) {
         if (partnerLogin != null) {
            partnerLogin.showLoginForm();
         }
         mRegistrationDialog.cancel();
      }
   }

   /**
    * RegistrationSender.handleResult posts this to mHandler, so the success dialog is built on the
    * handler's thread.
    */
   public void run() {
      showSuccessMessage();
   }
   
   /**
    * Inner class, so it reads the validated fields of the enclosing Registration at the moment the
    * request is built.
    */
   private class RegistrationSender extends AbsCommSync {
      
      public RegistrationSender(final ProgressDialog progressDialog) {
         super(progressDialog, mApp, mHandler);
      }
      
      @Override
      protected String createQueryForURL() {
         return "register-user";
      }
      
      @Override
      protected ArrayList<NameValuePair> getPostParams() {
         final ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
         // Sends the trimmed address, the untrimmed password and the trimmed name under the short
         // keys e, p and n.
         postParams.add(new BasicNameValuePair("e", mEmailAddress));
         postParams.add(new BasicNameValuePair("p", mPassword));
         postParams.add(new BasicNameValuePair("n", mFullName));
         return postParams;
      }
      
      @Override
      protected void handleResult(final JSONObject json) throws Exception {
         // On success the form closes, and the confirmation is queued as a separate step on the
         // handler.
         mRegistrationDialog.cancel();
         mHandler.post(Registration.this);
      }

      @Override
      protected boolean handleError(final int error) {
         boolean error_handled = false;
         
         // Only HTTP 409 (conflict), reported as an email address already in use, counts as
         // handled; every other status returns false.
         if (error == HttpStatus.SC_CONFLICT) {
            mHandler.post(new MainThreadTaskRunner(mContext, 
                  mContext.getResources().getString(R.string.reg_error_emailAddress_inUse)));
            error_handled = true;
         }
         
         return error_handled;
      }

      public void repeatRequest() {
         // don't repeat this one
      }
   }

}
