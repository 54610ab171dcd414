/*
 * Static helpers that start another screen from the given activity. Each returns whether the
 * caller should finish itself afterwards.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.solroria.reader.ui.FileActivity;
import com.prilevo.download.services.DownloadService;
import com.zbar.lib.ResultActivity;

import teaonly.droideye.HttpServerActivity;

public class ReaderUtil {
	public static boolean StartActivity_ShelfShare(Activity current_activity) {
		boolean need_finish = false;
		
		Intent intent = new Intent(current_activity, HttpServerActivity.class);
		String ipAddr = HttpServerActivity.wifiIpAddress(current_activity);
		
		//生成二维码文件
		String qrLink = "reader://" + ipAddr;
		String qr_filename = ResultActivity.createImage(qrLink);
		if (qr_filename != null && !qr_filename.equals("")) {
		    //生成书籍列表json
			String json_str = DownloadService.getBooksJsonString(ipAddr);
			intent.putExtra("booksJson", json_str);
			intent.putExtra("qrfilename", qr_filename);
			current_activity.startActivityForResult(intent, 1003);
			need_finish = true;
		} else {
			Toast.makeText(current_activity, "二维码文件生成失败！", Toast.LENGTH_SHORT).show();
		}
		
		return need_finish;
	}
	
	/**
	 * This method and StartActivity_Function start their screen without any check and always
	 * return true.
	 */
	public static boolean StartActivity_File(Activity current_activity) {
		boolean need_finish = false;
		Intent intent_file = new Intent(current_activity, FileActivity.class);
		current_activity.startActivity(intent_file);
		need_finish = true;
		return need_finish;
	}
	
	public static boolean StartActivity_Function(Activity current_activity) {
		boolean need_finish = false;
		Intent intent_function = new Intent(current_activity, FunctionActivity.class);
		current_activity.startActivity(intent_function);
		need_finish = true;
		return need_finish;
	}
	
}
