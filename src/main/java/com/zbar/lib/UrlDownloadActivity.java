/*
 * Lets the user type a URL and hands it to ResultActivity, together with a local target path under
 * external storage. Each path ResultActivity reports back is added to lstDownload. Pressing back,
 * either on screen or with the hardware key, returns that list to the caller as "downloadfile"
 * with RESULT_OK and finishes the activity.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

public class UrlDownloadActivity extends Activity {
	ArrayList<String> lstDownload = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url);
		
		View view = findViewById(R.id.ib_back);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UrlDownloadActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK,
						new KeyEvent(KeyEvent.KEYCODE_BACK, 0));
			}
		});
		
		view = findViewById(R.id.btnDownload);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EditText etUrl = (EditText) findViewById(R.id.et_url);
				String url = etUrl.getText().toString();
				// An empty field is ignored; any other text is passed on as typed, with no
				// trimming or URL check.
				if (!url.isEmpty())
					startDownload(url);				
			}
		});
		
	}
	
	private void startDownload(String rawResult){
		Intent intent = new Intent(UrlDownloadActivity.this,
				ResultActivity.class);
		intent.putExtra("url", rawResult);
		
		String [] parts = rawResult.split("/");
		if (parts.length >= 1)
		{
			String strFile = parts[parts.length - 1];
			String [] names = strFile.split("\\?");
			if (names.length >= 1)
			{
				String fn = names[0];
				String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xxReader";
				File dir = new File(downloadDir);
				if (!dir.exists()){
					dir.mkdir();
				}
				
				String strLocalfile = downloadDir + File.separator + fn;
				intent.putExtra("localfile", strLocalfile);
				
				startActivityForResult(intent, 2001);				
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// The result code is not checked, so any returned intent with a non-empty localfile is
		// added to the list.
		case 2001: {
			if (intent != null){
				String strLocalfile = intent.getStringExtra("localfile");
				if (strLocalfile != null && !strLocalfile.isEmpty())
				{
					lstDownload.add(strLocalfile);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only a fresh press acts; repeats from a held key go to the default handler.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("downloadfile", lstDownload);
				UrlDownloadActivity.this.setResult(RESULT_OK, intent);
				finish();
				handled = true;
			}
			break;
		}
		if (handled)
			return handled;
		else
			return super.onKeyDown(keyCode, event);
	}
	
}
