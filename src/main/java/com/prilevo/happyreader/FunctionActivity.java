/*
 * Builds a menu screen whose rows start other activities and edit three reader options. Books can
 * come from local files, a Wi-Fi upload server, QR scanning, a QR image, or a URL download. Both
 * Wi-Fi rows go through checkWifi before starting anything. The two minute options are edited
 * through InputDialog4TimeSpan, which receives the row's view id as its callback id and reports
 * back through onDialogDone. The new value is written to ReaderOptions.Instance, and the row label
 * is then refreshed. File paths returned under request codes 1001 and 1002 are turned into books
 * and saved in the shared book collection.
 */
package com.prilevo.happyreader;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solroria.reader.BaseActivity;
import com.solroria.reader.ui.FileActivity;
import com.prilevo.download.services.DownloadService;
import com.normeren.xxreader.R;
import com.zbar.lib.AlbumQRcodeActivity;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.UrlDownloadActivity;

import java.io.File;
import java.util.ArrayList;

import org.geometerplus.android.fbreader.ReaderOptions;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

import teaonly.droideye.HttpServerActivity;
import teaonly.droideye.WifiApServerUtil;

public class FunctionActivity extends BaseActivity implements View.OnClickListener,
		OnDialogDoneListener {
	private ImageButton btn_back;
	private PopupShareProduct pop_share_product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_functionlist);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		findViewById(R.id.addbooklocal).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent_file = new Intent(FunctionActivity.this,
								FileActivity.class);
						startActivity(intent_file);
						overridePendingTransition(R.anim.activity_right_in,
								R.anim.keep_x);
					}
				});

		findViewById(R.id.addbookpc).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The upload server only starts when Wi-Fi is usable. mkdir creates just
						// the last directory level of the download path. The result, under code
						// 1001, returns the received file paths as uploadfile.
						if(checkWifi(getString(teaonly.droideye.R.string.ip_book_title)))
						{
							Intent intent_upload = new Intent(FunctionActivity.this,
									HttpServerActivity.class);
							File f = new File(DownloadService.DOWNLOAD_PATH);
							if (!f.exists()) {
								f.mkdir();
							}
							intent_upload.putExtra("uploadpath",
									DownloadService.DOWNLOAD_PATH);
							startActivityForResult(intent_upload, 1001);
						}						
					}
				});

		findViewById(R.id.addbookcode).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent_capture = new Intent(FunctionActivity.this,
								CaptureActivity.class);
						// Scanning, picking a QR image and URL download all share code 1002, so
						// onActivityResult reads each of their results as a downloadfile list.
						startActivityForResult(intent_capture, 1002);
					}
				});

		findViewById(R.id.addbookcodeimg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent_album = new Intent(FunctionActivity.this,
								AlbumQRcodeActivity.class);
						startActivityForResult(intent_album, 1002);
					}
				});		
		
		findViewById(R.id.addbookurl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent_url = new Intent(FunctionActivity.this,
								UrlDownloadActivity.class);
						startActivityForResult(intent_url, 1002);
					}
				});

		findViewById(R.id.sharemybook).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(checkWifi(getString(teaonly.droideye.R.string.share_my_book)))
						{
							ReaderUtil.StartActivity_ShelfShare(FunctionActivity.this);
						}						
					}
				});
		
		findViewById(R.id.set).setOnClickListener(
				new View.OnClickListener() {
					// The flag belongs to this one listener and starts false, meaning collapsed.
					// On the first click the three sub-rows become visible, the flag becomes true
					// and the arrow turns to 270 degrees; the next click hides them and returns it
					// to 90.
					private boolean expand_flag = false;
					@Override
					public void onClick(View view) {	
						FunctionActivity.this.findViewById(R.id.set_minutes_eyeprotect)
								.setVisibility(expand_flag ? View.GONE : View.VISIBLE);
						FunctionActivity.this.findViewById(R.id.set_minutes_closescreen)
							.setVisibility(expand_flag ? View.GONE : View.VISIBLE);	
						FunctionActivity.this.findViewById(R.id.set_no_readfooter)
							.setVisibility(expand_flag ? View.GONE : View.VISIBLE);	
						expand_flag = !expand_flag;
						
						ImageView image = (ImageView) view.findViewWithTag("img");
						image.setRotation(expand_flag ? 270 : 90);
					}
				});
		findViewById(R.id.set_minutes_eyeprotect).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {	
						int minutes = ReaderOptions.Instance.minutes_for_eye_protect.get();
						// The row's own id doubles as the callback id, so onDialogDone can tell
						// which option the entered minutes belong to.
						ShowDialog4TimeSpanInput(minutes, R.id.set_minutes_eyeprotect);
					}
				});
		
		findViewById(R.id.set_minutes_closescreen).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {	
						int minutes = ReaderOptions.Instance.minutes_for_close_screen.get();
						ShowDialog4TimeSpanInput(minutes, R.id.set_minutes_closescreen);
					}
				});
		
		findViewById(R.id.set_no_readfooter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {	
						// Flips the stored option first, then mirrors the new value on the row's
						// toggle so the two stay in step.
						boolean val = !ReaderOptions.Instance.read_no_footer.get();
						ReaderOptions.Instance.read_no_footer.set(val);
						ToggleButton btn = (ToggleButton) view.findViewWithTag("val");
						btn.setChecked(val);
					}
				});
		
		findViewById(R.id.about).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent_about = new Intent(FunctionActivity.this ,
								AboutUsActivity.class);
						startActivity(intent_about);
					}
				});

		findViewById(R.id.feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent_feedback = new Intent(FunctionActivity.this,
								FeedBackActivity.class);

						startActivityForResult(intent_feedback, 1008);
					}
				});

		findViewById(R.id.sharepruduct).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 弹出分享产品，分享产品logo，介绍
						popupShareProduct();
					}

				});
		
		// Fills the row labels from the stored options so the screen reflects current settings
		// when it opens.
		InitOptionVal_EyeProtect();
		InitOptionVal_CloseScreen();
		InitOptionVal_NoReadFooter();
	}

	private void InitOptionVal_EyeProtect() {
		TextView text_view = (TextView) 
				findViewById(R.id.set_minutes_eyeprotect).findViewWithTag("val");

		int minutes = ReaderOptions.Instance.minutes_for_eye_protect.get();

		// Zero or a negative value means the feature is off and shows the nonuse string. For
		// example, 15 shows 15 followed by the minute string.
		if(minutes <= 0)
			text_view.setText(getString(R.string.nonuse));
		else{
			text_view.setText(String.valueOf(minutes) + getString(R.string.minute));
		}
	}
	
	private void InitOptionVal_CloseScreen() {
		TextView text_view = (TextView) 
				findViewById(R.id.set_minutes_closescreen).findViewWithTag("val");

		int minutes = ReaderOptions.Instance.minutes_for_close_screen.get();

		// Same rule as eye protection, but the off case shows the always-on string.
		if(minutes <= 0)
			text_view.setText(getString(R.string.shinealways));
		else{
			text_view.setText(String.valueOf(minutes) + getString(R.string.minute));
		}
	}
	
	private void InitOptionVal_NoReadFooter() {
		ToggleButton btn = (ToggleButton) 
				findViewById(R.id.set_no_readfooter).findViewWithTag("val");

		boolean val = ReaderOptions.Instance.read_no_footer.get();
		btn.setChecked(val);
	}
	
	/**
	 * The dialog carries its start value and callback id in its arguments; the result returns
	 * through onDialogDone because this activity implements OnDialogDoneListener.
	 */
	protected void ShowDialog4TimeSpanInput(int init_val, int callback_id) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment dlg = InputDialog4TimeSpan.newInstance(init_val, callback_id);
		dlg.show(ft, null);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDialogDone(int id, String result) {
		switch(id)
		{
		case  R.id.set_minutes_eyeprotect:	
			// This variable is scoped to the whole switch block, which is why the second case
			// assigns it without declaring it again.
			int minutes = 0;
			if(result != null && !result.isEmpty())
				minutes = Integer.parseInt(result);
			ReaderOptions.Instance.minutes_for_eye_protect.set(minutes);
			InitOptionVal_EyeProtect();
			break;
		case R.id.set_minutes_closescreen:
			minutes = 0;
			if(result != null && !result.isEmpty())
				minutes = Integer.parseInt(result);
			ReaderOptions.Instance.minutes_for_close_screen.set(minutes);
			InitOptionVal_CloseScreen();
			break;
		}
		
		if(id != R.id.set_minutes_eyeprotect && id != R.id.set_minutes_closescreen)
			Log.e("FunctionActivity", "onDialogDone - unknow dialog");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// cancelled activities return no data
		if (intent == null) {
			return;
		}
		if (requestCode == 1002) {
			IBookCollection myCollection = BookCollection.getInstance();
			ArrayList<String> astrLocalfile = intent
					.getStringArrayListExtra("downloadfile");
			for (int index = 0; index < astrLocalfile.size(); index++) {
				Book selectedBook = myCollection.createBookByFile(ZLFile
						.createFileByUrl("file://"
								+ astrLocalfile.get(index)));
				myCollection.saveBook(selectedBook);
			}
		}
		if (requestCode == 1001) {
			IBookCollection myCollection = BookCollection.getInstance();
			ArrayList<String> astrLocalfile = intent
					.getStringArrayListExtra("uploadfile");
			for (int index = 0; index < astrLocalfile.size(); index++) {
				Book selectedBook = myCollection.createBookByFile(ZLFile
						.createFileByUrl("file://"
								+ astrLocalfile.get(index)));
				myCollection.saveBook(selectedBook);
			}
			return;
		}
	}
	
	/**
	 * Returns true only when the Wi-Fi state is neither Off nor Disable. Otherwise it starts the
	 * activity for the action android.intent.ErrorActivity with the given title and a matching
	 * tip, then returns false.
	 */
	private boolean checkWifi(String title)
	{
		WifiApServerUtil.WifiState wifistate = WifiApServerUtil.getWifiState(this);
		Intent intent = new Intent("android.intent.ErrorActivity");
		intent.putExtra("title", title);
		if (wifistate == WifiApServerUtil.WifiState.Off) {
				intent.putExtra("tips", getString(com.zbar.lib.R.string.wifi_off));
				startActivity(intent);
		}else if(wifistate == WifiApServerUtil.WifiState.Disable) {
				intent.putExtra("tips", getString(com.zbar.lib.R.string.wifi_disable));
				startActivity(intent);				
		}else return true;
		return false;
	}
	
	/**
	 * A fresh view is inflated on every call, but getInstance reuses the existing window for this
	 * same activity, so the new view is only used when a window is first created.
	 */
	private void popupShareProduct() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popup_product, null);
		pop_share_product = PopupShareProduct.getInstance(this, view);
		// A background drawable is set together with outside-touchable so that a tap outside the
		// window can dismiss it.
		pop_share_product.setBackgroundDrawable(new BitmapDrawable());
		pop_share_product.setOutsideTouchable(true);// 触摸popupwindow外部，popupwindow消失。
		pop_share_product.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// The window is anchored to the screen's root layout at offset 0,0 and fills its parent.
		pop_share_product.showAtLocation((View) findViewById(R.id.activity_function_list),
				Gravity.LEFT | Gravity.TOP, 0, 0);

	}
}
