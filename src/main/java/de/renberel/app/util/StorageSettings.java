/*
 * Holds how many test reports and blog entries to keep and whether each kind is cached. The values
 * are loaded from private SharedPreferences when the object is constructed and written back by
 * save(). showDialog fills one spinner and one checkbox per kind from the current values, and this
 * object handles the dialog's buttons. Save reads the controls back, persists them, calls
 * DbAdapter's delete methods, then calls updateView on each registered listener. The context and
 * view are held only while the dialog is open and are dropped on any button or cancel.
 */
package de.renberel.app.util;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import de.renberel.app.RenbeRelApp;
import de.renberel.app.R;
import de.renberel.app.db.DbAdapter;
import de.renberel.app.interfaces.Updateable;

import java.util.ArrayList;

public class StorageSettings
implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
   
   /*
    * Members
    */
   private static final String PREFERENCES_NAME  = "StorageSettings";
   /**
    * Stored keys; renaming one leaves the old value unread, and the constructor's defaults apply
    * instead.
    */
   private static final String PREFERENCES_KEY_TEST_REPORTS_NUM  = "trn";
   private static final String PREFERENCES_KEY_TEST_REPORTS_CACHE = "trc";
   private static final String PREFERENCES_KEY_BLOG_ENTRIES_NUM  = "ben";
   private static final String PREFERENCES_KEY_BLOG_ENTRIES_CACHE = "bec";
   
   private static final int DEFAULT_NUM_ARTICLES = 20;
   
   private final RenbeRelApp mApp;
   /**
    * Notified in insertion order after each Save. A listener added twice is notified twice, and
    * remove drops only one occurrence.
    */
   private final ArrayList<Updateable> mOnSaveListeners = new ArrayList<Updateable>();
   
   // settings to edit during session
   private Context mContext;
   /**
    * Non-null only between showDialog and the dialog's button press or cancel; onClick reads the
    * controls from it.
    */
   private View mView;
   
   // settings stored
   public int mTestReportsNum;
   public boolean mTestReportsCache;
   public int mBlogEntriesNum;
   public boolean mBlogEntriesCache;
   
   
   public StorageSettings(final RenbeRelApp app) {
      mApp = app;
      // Missing keys fall back to 20 articles with caching on.
      final SharedPreferences settings = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      mTestReportsNum = settings.getInt(PREFERENCES_KEY_TEST_REPORTS_NUM, DEFAULT_NUM_ARTICLES);
      mTestReportsCache = settings.getBoolean(PREFERENCES_KEY_TEST_REPORTS_CACHE, true);
      mBlogEntriesNum = settings.getInt(PREFERENCES_KEY_BLOG_ENTRIES_NUM, DEFAULT_NUM_ARTICLES);
      mBlogEntriesCache = settings.getBoolean(PREFERENCES_KEY_BLOG_ENTRIES_CACHE, true);
   }
   
   /**
    * Must precede any dialog click, since onClick reads its controls from mView. Calling it again
    * replaces the context and view of the earlier dialog.
    */
   public void showDialog(final Context context) {
      mContext = context;
      mView = View.inflate(context, R.layout.storage_settings, null);
      
      // show current settings
      // test reports num
      Spinner spinner = (Spinner)mView.findViewById(R.id.storageTestReportsSpinner);
      // Position starts at the item count, meaning "not found"; the spinner then keeps its first
      // entry, as the item count is no valid selection. Spinner items must be strings, since they
      // are compared with String.valueOf here and parsed with Integer.parseInt on save.
      int i, position = spinner.getCount(), length = position;
      String stringNum = String.valueOf(mTestReportsNum);
      for (i = 0; i < length; i++) {
         if (spinner.getItemAtPosition(i).equals(stringNum)) {
            position = i;
            break;
         }
      }
      // No match leaves the spinner on its default item. For example, a stored 25 that is absent
      // from the list shows that default, and Save would then store the default in place of 25.
      if (position < length) {
         spinner.setSelection(position);
      }
      
      // test reports cache
      CheckBox checkBox = (CheckBox)mView.findViewById(R.id.storageTestReportsCache);
      checkBox.setChecked(mTestReportsCache);
      
      // blog entries num
      spinner = (Spinner)mView.findViewById(R.id.storageBlogEntriesSpinner);
      // Same search for the blog entries spinner, reusing i, position and length.
      position = spinner.getCount();
      length = position;
      stringNum = String.valueOf(mBlogEntriesNum);
      for (i = 0; i < length; i++) {
         if (spinner.getItemAtPosition(i).equals(stringNum)) {
            position = i;
            break;
         }
      }
      if (position < length) {
         spinner.setSelection(position);
      }
      
      // blog entries cache
      checkBox = (CheckBox)mView.findViewById(R.id.storageBlogEntriesCache);
      checkBox.setChecked(mBlogEntriesCache);
      
      final Builder alert = new Builder(context);
      alert.setTitle(R.string.sts_title);
      alert.setView(mView);
      alert.setPositiveButton(R.string.button_save, this);
      alert.setNegativeButton(R.string.button_cancel, this);
      // A cancel without a button, such as the back key, saves nothing, and onCancel drops the
      // references.
      alert.setOnCancelListener(this);
      alert.show();
   }
   
   /**
    * Writes all four fields, not only the changed ones; commit writes synchronously on the calling
    * thread.
    */
   public void save() {
      final SharedPreferences settings = mApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = settings.edit();
      
      editor.putInt(PREFERENCES_KEY_TEST_REPORTS_NUM, mTestReportsNum);
      editor.putBoolean(PREFERENCES_KEY_TEST_REPORTS_CACHE, mTestReportsCache);
      editor.putInt(PREFERENCES_KEY_BLOG_ENTRIES_NUM, mBlogEntriesNum);
      editor.putBoolean(PREFERENCES_KEY_BLOG_ENTRIES_CACHE, mBlogEntriesCache);
      
      editor.commit();
      
   }
   
   public void addOnSaveListener(final Updateable listener) {
      mOnSaveListeners.add(listener);
   }
   
   public void removeOnSaveListener(final Updateable listener) {
      mOnSaveListeners.remove(listener);
   }
   
   public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
         // keep the old values for comparison
         final int oldTestReportsNum = mTestReportsNum;
         final int oldBlogEntriesNum = mBlogEntriesNum;
         
         // get settings from dialog
         // testReportsNum
         Spinner spinner = (Spinner)mView.findViewById(R.id.storageTestReportsSpinner);
         mTestReportsNum = Integer.parseInt((String)spinner.getSelectedItem());
         
         // testReportsCache
         CheckBox checkBox = (CheckBox)mView.findViewById(R.id.storageTestReportsCache);
         mTestReportsCache = checkBox.isChecked();
         
         // blogEntriesNum
         spinner = (Spinner)mView.findViewById(R.id.storageBlogEntriesSpinner);
         mBlogEntriesNum = Integer.parseInt((String)spinner.getSelectedItem());
         // blogEntriesCache
         checkBox = (CheckBox)mView.findViewById(R.id.storageBlogEntriesCache);
         mBlogEntriesCache = checkBox.isChecked();
         
         // The fields and preferences already hold the new values when the delete calls run.
         save();
         
         // delete old articles to adhere to new cache limits
         final DbAdapter dbAdapter = mApp.getDbAdapter();
         dbAdapter.deleteOldTestReports();
         dbAdapter.deleteOldBlogEntries();
         
         // trigger views to update
         for (Updateable listener : mOnSaveListeners) {
            listener.updateView();
         }
         
         // increased cache values? Tell the user
         if (mTestReportsNum > oldTestReportsNum || mBlogEntriesNum > oldBlogEntriesNum) {
            Builder alert = new Builder(mContext);
            alert.setTitle(R.string.sts_numInc_title);
            alert.setMessage(R.string.sts_numInc_body);
            alert.setNeutralButton(R.string.button_close, this);
            alert.show();
         }
      }
      
      // release context and view from this object
      mContext = null;
      mView = null;
   }

   /**
    * Cancel path without a button, so nothing is read or saved.
    */
   public void onCancel(DialogInterface dialog) {
      // release context and view from this object
      mContext = null;
      mView = null;
   }

}
