/*
 * Shows a paged list of forum threads for the category in mThreadsCategory, fetched from the
 * service 20 at a time and appended to one adapter. Scrolling to the bottom while idle asks for
 * the next page, while refresh, language change and log-in change reset the page counter, adapter
 * and seen-id set, then fetch page 0. mNextPage, mIsLoading, mHasMoreResults and mThreadsSet are
 * shared between the scroll listener and the network callbacks. The menu refreshes through the
 * event bus, marks all threads read after a confirm dialog, and starts a new thread by chaining
 * the category chooser, the post screen and the thread screen through activity results.
 */
package de.renberel.ui.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import de.renberel.Constants;
import de.renberel.app.R;
import de.renberel.io.events.ErrorEvent;
import de.renberel.io.events.ForumPostPostedEvent;
import de.renberel.io.events.ForumRefreshedEvent;
import de.renberel.io.model.ForumThread;
import de.renberel.io.model.ForumThreadsResponse;
import de.renberel.ui.AbstractErrorHandlingListFragment;
import de.renberel.ui.BaseActivity;
import de.renberel.ui.account.ManageAccountActivity;
import de.renberel.ui.adapters.ForumThreadsArrayAdapter;
import de.renberel.util.IOUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base forum thread list fragment.
 */
public abstract class AbstractThreadListFragment extends
		AbstractErrorHandlingListFragment {

	@SuppressWarnings("unused")
	private static final String TAG = AbstractThreadListFragment.class
			.getName();

	private ForumThreadsArrayAdapter mAdapter;
	/**
	 * Starts true so the first scroll to the end may load, then is set from the size of each page
	 * received.
	 */
	protected boolean mHasMoreResults = true;
	/**
	 * Keeps a scroll from starting a second page request while one is in flight.
	 */
	private boolean mIsLoading;
	/**
	 * Holds the last page requested, not the next one, since loadNextPage pre-increments it.
	 */
	protected int mNextPage;
	protected int mThreadsCategory;
	/**
	 * Ids of threads already in the adapter, so a thread returned on two pages is shown once.
	 */
	private Set<Integer> mThreadsSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
		mThreadsSet = new HashSet<Integer>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here but only attached to the list once the first page arrives in
		// showThreads.
		mAdapter = new ForumThreadsArrayAdapter(mActivity, false, this, mTheme);
		final ListView listView = getListView();
		// The fragment is its own scroll listener, which is what drives paging in
		// onScrollStateChanged.
		listView.setOnScrollListener(this);
		listView.setDrawSelectorOnTop(true);
		listView.setSelector(getResources().getDrawable(R.drawable.card_selector));
		listView.setItemsCanFocus(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forum search section
		mRenbeRelApp.setSearchSection(2);
	}

	@Override
	protected void onLanguageChanged() {
		startRefresh();
	}

	@Override
	protected void onLogInStatusChanged() {
		// An error screen left by an earlier failed load is hidden so the reloaded list can be
		// seen.
		mContent.setVisibility(View.VISIBLE);
		mErrorScreenView.setVisibility(View.GONE);
		startRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterEventBus();
	}

	@Override
	protected void restartLoader() {
		// mLogInStatus 0 means logged out, and it gates subscribed and own thread lists,
		// mark-all-read and new threads.
		mLogInStatus = (IOUtils.checkLogInMode(
				mRenbeRelApp.getAccountPrefs(), getActivity()));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_options_menu, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.action_refresh) {
			// No true is returned here, so this case also falls through to the superclass handler.
			mRenbeRelApp.getBus().post(new ForumRefreshedEvent(this));
		} else if (id == R.id.action_mark_all_read) {
	    	if (mLogInStatus != 0) {
	    		int theme;
				// Theme value 2 on the activity selects the dark dialog style.
				if (((BaseActivity)mActivity).mTheme.intValue() == 2) {
					theme = R.style.ReportCommentDialog_DarkTheme;
				} else {
					theme = R.style.ReportCommentDialog;
				}
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
	    		builder.setMessage(R.string.forum_prevent_read_all);
	    		builder.setPositiveButton(R.string.button_yes, 
	    				new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				markAllThreadsAsReadTask();
	    			}
	    		})
	    		.setNegativeButton(R.string.button_cancel, 
	    				new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) { }
	    		});
	    		final AlertDialog dialog = builder.create();
	    		dialog.show();
	    	} else {
	    		startActivity(new Intent(getActivity(), ManageAccountActivity.class));
	    	}
			return true;
		} else if (item.getItemId() == R.id.action_new_thread) {
			if (mLogInStatus != 0) {
				startActivityForResult(ForumChooseCategoryActivity.getStartIntent(getActivity(), 0), Constants.REQUEST_CODE_REQUEST_FORUM_CATEGORY);
			} else {
				startActivity(new Intent(getActivity(), ManageAccountActivity.class));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final ForumThread thread = mAdapter.getItem(position);
		// A thread with unread posts opens at its first unread post and loses its flag locally;
		// others open at the start.
		if (thread.updated) {
			thread.updated = false;
			mAdapter.notifyDataSetChanged();
			ForumThreadActivity.showForumThread(getActivity(), thread.categoryId, thread,
					thread.firstUnreadPostId, thread.firstUnreadPostIndexInThread, false);
		} else {
			ForumThreadActivity.showForumThread(getActivity(), thread.categoryId, thread, 0, 0, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the footer view, so with 20 threads and a footer the count is 21 and
		// seeing position 20 loads more.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mIsLoading && mHasMoreResults
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			loadNextPage();
		}
	}
	
	/**
	 * Only the first thread with a matching id is updated, as the seen-id set keeps ids unique in
	 * the adapter.
	 */
	protected void postWasPosted(ForumPostPostedEvent event) {
		final int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final ForumThread thread = mAdapter.getItem(i);
			if (thread.id == event.threadId) {
				thread.lastPostId = event.lastPostId;
				thread.lastPostIndexInThread = event.lastPostIndexInThread;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void loadNextPage() {
		// After page 0 this requests page 1, which becomes start index 20 in getThreadsForum.
		fetchForumThreadsTask(++mNextPage);
	}

	@Override
	public void startRefresh() {
		super.startRefresh();
		mLoadingView.setVisibility(View.VISIBLE);
		refresh();
	}

	protected void refresh() {
		mNextPage = 0;
		mAdapter.clear();
		// Detaching the adapter lets showThreads add the footer again and reattach the adapter on
		// the first page.
		setListAdapter(null);
		mThreadsSet.clear();
		// The list stays hidden until stopRefresh runs after the first page arrives.
		getListView().setVisibility(View.INVISIBLE);
		fetchForumThreadsTask(mNextPage);
	}

	@Override
	protected void onErrorEvent(ErrorEvent event) {
		// Types 3 and 4 come from 401 and 431 responses and are always passed on; other errors are
		// passed on only when nothing is listed, otherwise 0 is sent.
		if (mAdapter.isEmpty() || event.type == 3
				|| event.type == 4 ) {
			mHandler.sendEmptyMessage(event.type);
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void stopRefresh() {
		super.stopRefresh();
		// Callbacks may arrive after the fragment has left its activity, so the list is only
		// touched while attached.
		if (isAdded() && getListView() != null) {
			getListView().setVisibility(View.VISIBLE);
		}
	}

	protected void fetchForumThreadsTask(final int page) {
		// When mLogInStatus is 0, the subscribed and own threads are never fetched. mIsLoading
		// then stays false and the loading state is not cleared here.
		if (mLogInStatus != 0) {
			getThreadsForum(page);
		} else if (mThreadsCategory != Constants.CATEGORY_SUBSCRIBED_THREADS
				&& mThreadsCategory != Constants.CATEGORY_MY_THREADS) {
			getThreadsForum(page);
		}
	}
	
	protected void showThreads(final ForumThread[] threads) {
		for (ForumThread thread: threads) {
			if (!mThreadsSet.contains(thread.id)) {
				mAdapter.add(thread);
				mThreadsSet.add(thread.id);
			}
		}
		if (isResumed()) {
			// The footer is added only while no adapter is set, that is for the first page after a
			// refresh.
			if (mHasMoreResults && getListAdapter() == null) {
				getListView().addFooterView(mFooterView, null, false);
			}
			if (!mHasMoreResults) {
				// A short page means the end was reached, so the loading footer goes away.
				getListView().removeFooterView(mFooterView);
			}
		}
		if (getListAdapter() == null) {
			setListAdapter(mAdapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The category chooser's result leads to the post screen, whose result opens the newly
		// posted thread. Any other OK result reloads the list.
		if (requestCode == Constants.REQUEST_CODE_REQUEST_FORUM_CATEGORY && resultCode == Activity.RESULT_OK) {
			final Intent intent = new Intent(getActivity(), ForumPostActivity.class);
			if (data != null) {
				// The chosen category travels as "cid", with 0 when the chooser returns no value.
				intent.putExtra("cid", data.getIntExtra("categoryId", 0));
			}
			startActivityForResult(intent, Constants.REQUEST_CODE_CREATE_THREAD);
		} else if (requestCode == Constants.REQUEST_CODE_CREATE_THREAD && resultCode == Activity.RESULT_OK) {
			final Intent intent = new Intent(getActivity(), ForumThreadActivity.class);
			if (data != null) {
				intent.putExtras(data.getExtras());
			}
			startActivity(intent);
		} else if (resultCode == Activity.RESULT_OK) {
			startRefresh();
		}
	}

	private void getThreadsForum(final int page) {
		// Pages are 20 threads wide, so page 2 sends si=40 and max=20.
		final int startIndex = page * 20;
		mIsLoading = true;

		final View emptyView = mListView.getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}

		final View fragmentView = getView();
		if (fragmentView != null) {
			final View loadingView = fragmentView.findViewById(R.id.loading_spinner);
			// The full spinner shows only for an empty list, so later pages show just the footer.
			if (loadingView != null && mAdapter != null && mAdapter.getCount() == 0) {
				loadingView.setVisibility(View.VISIBLE);
			}
		}
		
		final Map<String, String> map = new HashMap<String, String>();
		map.put("si", String.valueOf(startIndex));
		map.put("max", String.valueOf(20));
		// The show-unread-only preference is sent as a boolean string.
		map.put("supo", String.valueOf(mRenbeRelApp.getPreferences().showUnreadPostsOnly()));
		mRenbeRelApp.getService().getThreadsForum(mThreadsCategory, map, new Callback<ForumThreadsResponse>() {

			@Override
			public void success(ForumThreadsResponse response, Response rawResponse) {
				final ForumThread[] result = response.getThreads(); 
				// A full page of 20 means more may follow; a final page of exactly 20 causes one
				// further request that comes back short.
				mHasMoreResults = result.length >= 20;
				showThreads(result);
				stopRefresh();
				mIsLoading = false;
				// The view is only looked up while resumed, as getView may be null otherwise.
				if (isResumed()) {
					final View fragmentView = getView();
					final View loadingView = fragmentView.findViewById(R.id.loading_spinner);
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Cleared before error handling, and the counter set back, so a later scroll
				// retries the page.
				mIsLoading = false;
				mNextPage = page - 1;
				// A 401 maps to type 3, 431 to type 4, any other HTTP status to type 2, and no
				// response at all to type 1.
				if (error.getResponse() != null) {
					final int status = error.getResponse().getStatus();
					if (status == 401) {
						onErrorEvent(new ErrorEvent(3, ""));
					} else if (status == 431) {
						onErrorEvent(new ErrorEvent(4, ""));
					} else {
						onErrorEvent(new ErrorEvent(2, ""));
					}	
				} else {
					onErrorEvent(new ErrorEvent(1, ""));
				}
			}
		});
	}

	void markAllThreadsAsReadTask() {
		mRenbeRelApp.getService().postAllThreadsAsRead(new Callback<de.renberel.io.model.Response>() {

			@Override
			public void success(de.renberel.io.model.Response response, Response rawResponse) {
				// On success the unread flags are cleared locally instead of reloading the list.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					mAdapter.getItem(i).updated = false;
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				// A 401 goes through the error handler like a failed list load, and other failures
				// show a toast only while attached.
				if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
					onErrorEvent(new ErrorEvent(3, ""));
				} else if (isAdded()) {
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.error_wrong), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
