/*
 * Compound view that inflates a time line, a weekday and a month/day date into itself and
 * refreshes them every ten seconds while updates run. startUpdates posts tickRunnable at once, and
 * each run schedules the next on the same handler. stopUpdates removes the pending run, so it must
 * be called to end the loop.
 */
package com.brinedor.keyboard.emoji.locksceen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;

import java.util.Calendar;
import java.util.Locale;

public class CustomClock extends LinearLayout{
	
	private TextView 			timeText;
	private TextView 			dateText;
	private TextView 			dateNumText;
	
	private final Handler 		handler = new Handler();
	
	public CustomClock(Context context) {
		super(context);
		initViews(context);
	}

	public CustomClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated layout to this LinearLayout, so the
		// lookups below search its children.
		View thisLayout = inflater.inflate(R.layout.custom_clock,this);
		
		timeText = (TextView) thisLayout.findViewById(R.id.textview_time);
		dateText = (TextView) thisLayout.findViewById(R.id.textview_date);
		dateNumText = (TextView) thisLayout.findViewById(R.id.textview_date_num);
		
	}
	
	public void startUpdates() {
		
		// A second call before stopUpdates starts a second self-repeating chain; removeCallbacks
		// clears all of them.
		handler.post(tickRunnable);
	}
	
	public void stopUpdates() {
		
		handler.removeCallbacks(tickRunnable);
		
	}
	
	private final Runnable tickRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			Calendar calendar = Calendar.getInstance();
		    String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

			// Uses a 24-hour clock: 9:05 pm gives "21:05".
			String hourStr = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			timeText.setText(hourStr);
			
			dateText.setText(dayOfWeek + ", ");
			
			// Calendar.MONTH counts from zero, hence the +1: 5 July has MONTH 6 and prints
			// "07/05".
			String dateNumStr = String.format("%02d/%02d", calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			dateNumText.setText(dateNumStr);
			
			// With a ten-second period, the minute shown can lag the real time by up to ten
			// seconds.
			handler.postDelayed(this, 1000 * 10);
		}
		
	};

}
