/*
 * Loads the bundled asset protocol.txt into the tv_protocol text view when the screen is created,
 * decoding its bytes as GBK. The back button closes the screen.
 */
package com.prilevo.happyreader;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solroria.reader.BaseActivity;
import com.normeren.xxreader.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 显示xxreader用户使用协议
 * 
 */
public class ProtocolActivity extends BaseActivity {

	private ImageButton btn_back;
	private TextView tv_protcol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		tv_protcol = (TextView) findViewById(R.id.tv_protocol);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new BtnBackClickListener());
		try {
			// 读取协议txt文件
			InputStream is = getAssets().open("protocol.txt");
			// The whole asset is read with one read call into a buffer sized by available(). The
			// bytes are then decoded as GBK, so an asset saved in another encoding would show
			// garbled text.
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String text = new String(buffer, "GBK");
			tv_protcol.setText(text);

		} catch (IOException e) {
			// On any read or decode error the stack trace is printed and the text view is left
			// unset, but the screen still opens.
			e.printStackTrace();
		}
	}

	// 返回按钮点击后，返回
	private class BtnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ProtocolActivity.this.finish();
		}
	}
}
