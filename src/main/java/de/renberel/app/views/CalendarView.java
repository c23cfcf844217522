/*
 * Shows a day-and-month badge over an image: setCalendar turns a Calendar into a day number and an
 * upper-cased month name, and draw paints those two fields on top of whatever the ImageView itself
 * draws. Each constructor seeds the fields from the current time, so draw always has a month text
 * to measure.
 */
package de.renberel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.renberel.app.R;

import java.util.Calendar;

/**
 * Draws the current month and day of month on top of the image.
 */
public class CalendarView extends ImageView {
	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11, so entry 0 holds the first
	 * month's string.
	 */
	private static final int[] MONTH_RES_IDS = {
		R.string.month1,
		R.string.month2,
		R.string.month3,
		R.string.month4,
		R.string.month5,
		R.string.month6,
		R.string.month7,
		R.string.month8,
		R.string.month9,
		R.string.month10,
		R.string.month11,
		R.string.month12,
	};
	
	private int date;
	private String monthText;
	
	public CalendarView(Context context) {
		super(context);
		setCalendar(Calendar.getInstance());
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCalendar(Calendar.getInstance());
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCalendar(Calendar.getInstance());
	}
	
	public void setCalendar(Calendar calendar) {
		date = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		// The month name is looked up once here, not in draw; a later setCalendar call replaces
		// both fields.
		monthText = getContext().getResources().getString(MONTH_RES_IDS[month]).toUpperCase();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		final float scale = getResources().getDisplayMetrics().density;
		
		int monthY, dayY;
		Rect bounds = new Rect();
		
		Paint monthPaint = new Paint();
		monthPaint.setAntiAlias(true);
		monthPaint.setColor(0xFFFFFFFF);
		monthPaint.setTextSize(10 * scale);
		
		monthY = 11;
		monthPaint.getTextBounds(monthText, 0, monthText.length(), bounds);
		int paddingLeft = getPaddingLeft();
		int viewW = getWidth() - paddingLeft - getPaddingRight() - (int) (4 * scale);
		int paddingTop = getPaddingTop();
		// Centers the text in the padded width less a 4dp margin; a 100px view at density 1 with
		// no padding gives viewW 96, so a 30px wide month text starts at x 33.
		int x = (viewW - bounds.right) / 2 + paddingLeft;
		// The month baseline sits 11dp below the top padding and the day baseline at 37dp, both
		// converted from dp to pixels.
		int y = (int) (monthY * scale) + paddingTop;
		canvas.drawText(monthText, x, y, monthPaint);

		String dateText = String.valueOf(date);
		Paint datePaint = new Paint();
		datePaint.setAntiAlias(true);
		datePaint.setColor(0xFF999999);
		datePaint.setTextSize(22 * scale);
		dayY = 37;
		datePaint.getTextBounds(dateText, 0, dateText.length(), bounds);
		canvas.drawText(dateText, (viewW - bounds.right) / 2 + getPaddingLeft(), (int) (dayY * scale) + getPaddingTop(), datePaint);
	}
}
