/*
 * Collects a contact and a suggestion and posts them to a URL read from the activity's meta-data.
 * A submit click copies both inputs into instance strings and validates them. Only then does it
 * start a background thread that posts them. That thread hands its outcome to the UI thread, where
 * a callback clears the form, shows a toast and finishes the activity.
 */
package com.prilevo.happyreader;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solroria.reader.BaseActivity;
import com.normeren.xxreader.R;

import org.apache.http.message.BasicNameValuePair;
import org.geometerplus.android.util.AndroidInfoUtils;
import org.geometerplus.android.util.MyHttpClient;

public class FeedBackActivity extends BaseActivity {
	private ImageButton btn_back = null;
	private Button btn_submit = null;
	private EditText edit_contact_info = null;
	private EditText edit_suggest_content = null;
	private TextView text_official_info = null;

	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout. The
	 * official-info text is the resource format string filled with the integer meta-data value
	 * stored under officialInfo.
	 */
	private void InitView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edit_contact_info = (EditText) findViewById(R.id.contact_info);
		edit_suggest_content = (EditText) findViewById(R.id.suggest_content);
		text_official_info = (TextView) findViewById(R.id.official_info);

		String official_info = String.format(getResources().getString(
				R.string.feedback_official_info), AndroidInfoUtils.getActivityMetaDataInt(this,"officialInfo"));
		text_official_info.setText(official_info);

		btn_back.setOnClickListener(new BtnBackClickListener());
		btn_submit.setOnClickListener(new BtnSubmitClickListener());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feed_back);

		InitView();
	}

	private class BtnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}

	}

	private class BtnSubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onClickedBtnSubmit();
		}
	}

	private boolean checkInputContent() {
		if (contact_info.isEmpty()) {
			Toast.makeText(this, "请输入联系方式。", Toast.LENGTH_SHORT).show();
			edit_contact_info.requestFocus();
		} else if (suggest_content.isEmpty()) {
			Toast.makeText(this, "请输入意见内容。", Toast.LENGTH_SHORT).show();
			edit_suggest_content.requestFocus();
		} else {
			String email_regex = "^\\w+([-+.]\\w+)*@([a-z0-9]*[-_]?[a-z0-9]+)+[\\.][a-z]{2,3}([\\.][a-z]{2})?$";
			String qq_regex = "^\\d{5,11}$";
			if (contact_info.matches(qq_regex)
					|| contact_info.matches(email_regex))
				return true;
			else {
				Toast.makeText(this, "请输入正确的Email或QQ号。", Toast.LENGTH_SHORT)
						.show();
				edit_contact_info.requestFocus();
			}
		}

		return false;
	}

	private String contact_info = "";
	private String suggest_content = "";

	private void onClickedBtnSubmit() {
		// The copies must be taken before validation and before the thread starts, because
		// checkInputContent and the posting thread read these fields, not the views.
		contact_info = edit_contact_info.getText().toString();
		suggest_content = edit_suggest_content.getText().toString();

		if (checkInputContent()) {
			new Thread(new SubmitSuggestThread()).start();
		}
	}

	private class SubmitSuggestCallbackThread implements Runnable {
		private boolean success = false;

		public SubmitSuggestCallbackThread(boolean b) {
			success = b;
		}

		@Override
		public void run() {
			submitSuggestCallback(success);
		}

	}

	private class SubmitSuggestThread implements Runnable {
		@Override
		public void run() {
			// Runs off the UI thread. Any exception from the meta-data lookup or from the post
			// counts as failure. Both outcomes go through runOnUiThread because the callback
			// touches views.
			try {
				String url = AndroidInfoUtils.getActivityMetaData(
						FeedBackActivity.this, "suggestURL");

				MyHttpClient.post(url,
						AndroidInfoUtils.getCommonInfos(FeedBackActivity.this),
						new BasicNameValuePair("WORD", suggest_content),
						new BasicNameValuePair("CONTACT", contact_info));

				runOnUiThread(new SubmitSuggestCallbackThread(true));
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new SubmitSuggestCallbackThread(false));
			}
		}
	}

	/**
	 * Clears the inputs and the cached strings, then finishes the activity whether or not the post
	 * succeeded.
	 */
	private void submitSuggestCallback(boolean success) {
		edit_contact_info.setText("");
		edit_suggest_content.setText("");
		contact_info = "";
		suggest_content = "";

		Toast.makeText(this, success ? "意见反馈发送成功。" : "意见反馈发送失败。",
				Toast.LENGTH_SHORT).show();

		finish();
	}
}
