/*
 * Represents a user comment with a rating, author, timestamp, source code and text, built from a
 * JSON object, and renders it as a vertical Android view. getCommentsFromJSONObject turns the
 * comments array into a list of instances. toView builds the layout for one comment on demand and
 * chooses text colors by skin.
 */
package de.renberel.app.vo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renberel.app.R;
import de.renberel.app.views.RatingView;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppComment implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * These layout params are static, so every view built by any instance shares the same two
	 * objects.
	 */
	private static final ViewGroup.LayoutParams WRAP_CONTENT =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private static final ViewGroup.LayoutParams FILL_PARENT_WRAP_CONTENT =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public final int id;

	public final int rating;

	public final String creatorName;

	public final Date creationDate;
	
	public final String source;

	public final String text;

	public AppComment(final JSONObject jsonComment) throws JSONException
	{
		this.id = jsonComment.getInt("id");
		this.rating = jsonComment.getInt("r");
		this.creatorName = jsonComment.getString("cb_pn");
		// The cd value is read as milliseconds since the epoch, which is what java.util.Date
		// expects.
		this.creationDate = new Date(jsonComment.getLong("cd"));
		this.source = jsonComment.getString("src");
		this.text = jsonComment.getString("txt");
	}

	public View toView(final Context context, final DateFormat df, final DateFormat tf, final boolean darkSkin)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Padding is 8 density-independent pixels converted to pixels and truncated, e.g. density
		// 1.5 gives 12 px.
		int scaledPadding =(int)(8.0f * scale);

		final LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(FILL_PARENT_WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding);

		// RatingView
		final RatingView ratingView = new RatingView(context);
		ratingView.setRating(rating);
		// Children are added top to bottom: rating, then byline, then comment text.
		container.addView(ratingView);

		final StringBuilder sb = new StringBuilder();
		sb.append(creatorName);
		sb.append(", ");
		sb.append(df.format(creationDate));
		sb.append(" ");
		sb.append(tf.format(creationDate));
		// Only the source codes ap and m add a suffix; any other source leaves the byline as name,
		// date and time.
		if (source.equals("ap")) {
			sb.append(" (via RenbeRel)");
		} else if (source.equals("m")) {
			sb.append(" (via Market)");
		}

		// TextView - creator / source
		final TextView tvCreator = new TextView(context);
		tvCreator.setLayoutParams(WRAP_CONTENT);
		tvCreator.setText(sb.toString());
		// Both text views switch between a dark and a default color resource according to
		// darkSkin.
		tvCreator.setTextColor(darkSkin ? context.getResources().getColor(
				R.color.dark_grey_dark) : context.getResources().getColor(R.color.dark_grey_default));
		container.addView(tvCreator);

		// TextView - comment text
		final TextView tvText = new TextView(context);
		tvText.setLayoutParams(WRAP_CONTENT);
		tvText.setText(text);
		tvText.setTextColor(darkSkin ? context.getResources()
				.getColor(R.color.head_text_dark) : context.getResources()
				.getColor(R.color.head_text_default));
		container.addView(tvText);

		return container;
	}

	public static ArrayList<AppComment> getCommentsFromJSONObject(final JSONObject json) throws JSONException
	{
		// A missing comments key or any bad element throws JSONException, so no partial list is
		// returned.
		final JSONArray jsonComments = json.getJSONArray("comments");
		
		int commentsCount = jsonComments.length();
		
		final ArrayList<AppComment> loadedComments = new ArrayList<AppComment>();
		for (int i = 0; i < commentsCount; i++) {
			JSONObject jsonComment = jsonComments.getJSONObject(i);
			loadedComments.add(new AppComment(jsonComment));
		}

		return loadedComments;
	}
}
