/*
 * Runs one blocking API request while a progress dialog is open, and dismisses that dialog however
 * the request ends. Each constructor picks how the dialog is found: by id through an Activity, or
 * as a Dialog instance. run gets the subclass's URL and params, passes the returned JSON to
 * handleResult, and turns every failure into a main-thread message posted through the handler. A
 * 401 instead posts a task that carries the account prefs, the context and this object as the
 * Repeatable.
 */
package de.renberel.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.controllers.MainThreadTaskRunner;
import de.renberel.app.interfaces.Repeatable;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public abstract class AbsCommSync implements Runnable, Repeatable {

	/**
	 * Activity form: the progress dialog is known only by id and is closed with dismissDialog.
	 */
	public AbsCommSync(int progressDialogId, Activity ctx, Handler h) {
		mContext = ctx;
		mProgressDialog = null;
		mProgressDialogId = progressDialogId;
		mActivity = ctx;
		mHandler = h;

		RenbeRelApp app = (RenbeRelApp)ctx.getApplication();
		mSenderAccountPrefs = app.mAccountPrefs;
		mCommunicator = app.mCommunicator;
	}
	
	/**
	 * Dialog form: mActivity stays null, so the finally block must take the Dialog branch.
	 */
	public AbsCommSync(Dialog dialog, RenbeRelApp app, Handler h) {
		mContext = dialog.getContext();
		mProgressDialog = dialog;
		mProgressDialogId = -1;
		mActivity = null;
		mHandler = h;

		mSenderAccountPrefs = app.mAccountPrefs;
		mCommunicator = app.mCommunicator;
	}

	private final String mTag = this.getClass().getSimpleName();
	private final Handler mHandler;
	protected final Context mContext;
	private final Dialog mProgressDialog;
	private final int mProgressDialogId;
	private final Activity mActivity;
	private final Communicator mCommunicator;
	protected final AccountPrefs mSenderAccountPrefs;

	@Override
	public void run() {
		try {
			// open URL
			JSONObject jobj = mCommunicator.executeQuery(
					createQueryForURL(), getPostParams());
			
			// handle
			handleResult(jobj);
		} catch (HttpResponseException e) {
			Log.e(mTag, "Error while sending", e); 
			
			int status = e.getStatusCode();
			if (status == HttpStatus.SC_UNAUTHORIZED) {
				// Passes this object as the Repeatable together with the account prefs, so the
				// unauthorized handling can rerun this request.
				mHandler.post(new MainThreadTaskRunner(mSenderAccountPrefs, true, mContext, this));
			} else if (!handleError(status)) {
				// display generic error
				String text = mContext.getString(R.string.http_error_with_code, status, e.getMessage());
				mHandler.post(new MainThreadTaskRunner(mContext, text));
			}
		} catch (Exception e) {
			Log.e(mTag, "Error while sending", e);
			
			// display generic error
			String text = mContext.getResources().getString(R.string.http_error, e.getMessage());
			mHandler.post(new MainThreadTaskRunner(mContext, text)); 
		} finally {
			// Each constructor sets exactly one of mProgressDialog and mActivity, so one of the
			// two branches always applies.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			else
				mActivity.dismissDialog(mProgressDialogId);
		}
	}

	protected abstract String createQueryForURL();
	
	protected abstract ArrayList<NameValuePair> getPostParams();
	
	protected abstract void handleResult(JSONObject jobj) throws Exception;
	
	protected boolean handleError(int status) {
		return false;
	}

}
