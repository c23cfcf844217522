/*
 * Runs one API request off the main thread and keeps a shared progress view and busy flag in step
 * with it. run calls update, which clears the old warning and posts a show-animation task, asks
 * the communicator for the JSON at the subclass's URL with its POST params, then passes the JSON
 * to handleResult. HTTP status 304 goes to handleNotModified, 401 goes to handleUnauthorized, and
 * any other status goes to handleError. A generic warning is set when handleError returns false.
 * Whatever happens, run's finally posts hide-animation when a controller exists and resets the
 * shared flag to false.
 */
package de.renberel.app.util;

import android.os.Handler;
import android.util.Log;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.controllers.ProgressViewController;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AbsCommAsync implements Runnable {

	private final String mTag = this.getClass().getSimpleName();
	
	protected final Preferences mPreferences;
	protected final AccountPrefs mAccountPrefs;

	private final Handler mHandler;
	private final ProgressViewController mProgressViewController;
	/**
	 * Shared with the caller and reset to false in run's finally on success and on failure alike.
	 */
	private final AtomicBoolean mUpdatingFlag;
	private final Communicator mCommunicator;
	
	protected final String mLanguage;
	
	protected boolean mDontStopHideAnimationOnSuccess = false;
	
	public AbsCommAsync(
			RenbeRelApp app, Handler h, ProgressViewController pvc, AtomicBoolean af) {
		// Captured once here, so a language change after construction does not affect this
		// request's URL or params.
		mLanguage = app.mPreferences.mLanguage;
		mHandler = h;
		mProgressViewController = pvc;
		mUpdatingFlag = af;
		mAccountPrefs = app.mAccountPrefs;
		mPreferences = app.mPreferences;
		mCommunicator = app.mCommunicator;
	}

	@Override
	public void run() {
		try {
			update();
		} catch (Exception e) {
			if (mProgressViewController != null) {
				mProgressViewController.setWarning(e);
			}
			Log.e(mTag, "run -- Error while accessing API", e);
		} finally {
			// hide the busy animation
			if (mProgressViewController != null)
				mHandler.post(new MainThreadTaskRunner(
						MainThreadTaskRunner.HIDE_REFRESH_ANIMATION, mProgressViewController));
			
			if (mUpdatingFlag != null)
				mUpdatingFlag.set(false);
		}
	}

	private void update() throws Exception {
		// Warning reset and show-animation happen only when both the handler and the controller
		// are present.
		if (mHandler != null && mProgressViewController != null) {
			mProgressViewController.resetWarning();
			// show the busy animation
			mHandler.post(new MainThreadTaskRunner(
					MainThreadTaskRunner.SHOW_REFRESH_ANIMATION, mProgressViewController));
		}
		
		try {
			// open URL
			JSONObject jobj = mCommunicator.executeQuery(
					createQueryForURL(mLanguage), getPostParams(mLanguage));
			
			// handle
			handleResult(jobj);
		} catch (HttpResponseException e) {
			Log.e(mTag, "Error while sending", e);
			
			int status = e.getStatusCode();
			if (status == HttpStatus.SC_NOT_MODIFIED) {
				handleNotModified();
			} else if (status == HttpStatus.SC_UNAUTHORIZED) {
				handleUnauthorized();
			} else if (!handleError(status)) {
				if (mProgressViewController != null)
					mProgressViewController.setWarning(e);
			}
		}
	}
	
	protected void addSelectedCurrency(ArrayList<NameValuePair> params) {
		// Adds the pair selcur=<currency code from Preferences> to the list the caller passes in.
		params.add(new BasicNameValuePair("selcur", 
				mPreferences.getCurrencyCode()));
	}
	
	/**
	 * Null by default, meaning no POST params; subclasses that need a body override it.
	 */
	protected ArrayList<NameValuePair> getPostParams(String lang) {
		return null;
	}
	
	protected abstract String createQueryForURL(String lang);
	
	protected abstract void handleResult(JSONObject jobj) throws Exception;
	
	protected void handleNotModified() {
		// do nothing
	}
	
	protected void handleUnauthorized() {
		// Throwing propagates out of update into run's catch, so by default a 401 ends up as a
		// warning on the progress view.
		throw new RuntimeException("Unauthorized");
	}
	
	protected boolean handleError(int status) {
		// Subclasses return true to mark a status as handled, which suppresses the generic warning
		// in update.
		return false;
	}

}
