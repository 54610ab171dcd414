/*
 * Lets the user pick a gallery image, decodes a QR or other barcode from it with ZXing, and passes
 * the decoded text to ResultActivity as a URL. The target path it passes is derived from the last
 * path segment of that URL. Local paths that ResultActivity reports back are collected in
 * lstDownload. Pressing back, either on screen or with the hardware key, returns that list to the
 * caller as "downloadfile" with RESULT_OK.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.RGBLuminanceSource;

import java.io.File;
import java.util.ArrayList;

public class AlbumQRcodeActivity extends Activity {
	private static final String TAG = AlbumQRcodeActivity.class
			.getSimpleName();
	/**
	 * Request code for the image picker; ResultActivity launches use 2001.
	 */
	private static final int REQUEST_CODE = 100;
	/**
	 * Local paths reported by ResultActivity during this activity's life. They are returned to the
	 * caller under "downloadfile" when back is pressed.
	 */
	ArrayList<String> lstDownload = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_qrcode);

		View view = findViewById(R.id.ib_back);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Routes the on-screen back button through onKeyDown, so it returns the same
				// result as the hardware back key.
				AlbumQRcodeActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK,
						new KeyEvent(KeyEvent.KEYCODE_BACK, 0));
			}
		});
		
		view = findViewById(R.id.btn_choose_qrcode);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectQrcode();
			}
		});
	}
	
	private void selectQrcode(){
		Intent intent = null;
		intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*"); //相片类型 
		// Wrapping the pick intent in a chooser lets the user choose which gallery app supplies
		// the image; the escaped string is the chooser title.
		Intent wrapperIntent=Intent.createChooser(intent, "\u9009\u62e9\u4e8c\u7ef4\u7801\u56fe\u7247");
		startActivityForResult(wrapperIntent, REQUEST_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				try {
					Uri uri = intent.getData();
					// A null path or an image without a readable code ends in the catch below,
					// which shows invalid_qrcode instead of starting a download.
					String path = getRealPathFromURI(uri);
					MultiFormatReader multiFormatReader = new MultiFormatReader();
					
					BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(path)));
					Result result = multiFormatReader.decodeWithState(bitmap);
					String textString = result.getText();
					startDownload(textString);
				} catch (Exception e) {
					Toast.makeText(this, R.string.invalid_qrcode, Toast.LENGTH_SHORT)
							.show();
					Log.e(TAG, e.toString());
				}
			}
			break;
		}
		// Result from ResultActivity. The result code is not checked, so any returned intent with
		// a non-empty localfile is recorded.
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
	
	/**
	 * Looks up the file path of a picked image through the MediaStore DATA column. Returns null
	 * when the query finds no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
	
	private void startDownload(String rawResult){
		Intent intent = new Intent(AlbumQRcodeActivity.this,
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
					// mkdir creates only the xxReader directory itself, not any missing parents.
					dir.mkdir();
				}
				
				String strLocalfile = downloadDir + File.separator + fn;
				intent.putExtra("localfile", strLocalfile);
				
				startActivityForResult(intent, 2001);				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key-down of a press acts; auto-repeat events from a held key fall
			// through to the default handling.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("downloadfile", lstDownload);
				AlbumQRcodeActivity.this.setResult(RESULT_OK, intent);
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
