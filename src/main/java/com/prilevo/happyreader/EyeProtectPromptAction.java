/*
 * Repeatedly reminds the reader how long they have been reading: each run reschedules itself on
 * the handler after the configured number of minutes, then toasts the time elapsed since
 * base_time_. cancel only sets a flag, so the chain stops at the next scheduled run, which returns
 * without rescheduling.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.normeren.xxreader.R;

import java.util.Date;

import org.geometerplus.android.fbreader.ReaderOptions;

public class EyeProtectPromptAction implements Runnable {

	private Activity activity_;
	private Handler handler_;
	private Date base_time_;
	private boolean cancel_flag_ = false;
	
	public EyeProtectPromptAction(Activity activity,Handler handler,Date base_time){
		this.activity_ = activity;
		this.handler_ = handler;
		this.base_time_ = base_time;
	}
	
	public void cancel(){
		this.cancel_flag_ = true;
	}
	
	@Override
	public void run() {
		// 被取消了
		if(this.cancel_flag_){
			// Returning before postDelayed is what ends the self-rescheduling chain.
			return;
		}
						
		// 又过了固定长时间
		handler_.postDelayed(this,1000 * 60 * ReaderOptions.Instance.minutes_for_eye_protect.get().intValue());

		Date cur_time = new Date();
		// Whole minutes since the base time, rounded down: 135 gives the hour message with 2 and
		// 15, and 45 gives the minute message with 45.
		long minutes = (cur_time.getTime() - base_time_.getTime()) / (1000 * 60);
		String msg;
		if (minutes >= 60){
			msg = activity_.getString(R.string.eye_protect_prompt_hour,(int)(minutes / 60),(int)(minutes % 60));
		}
		else{
			msg = activity_.getString(R.string.eye_protect_prompt,(int)minutes);
		}

		Toast.makeText(activity_, msg, Toast.LENGTH_LONG).show();
	}
	
}
