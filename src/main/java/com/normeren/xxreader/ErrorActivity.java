/*
 * Shows an error screen whose title and tips come from the "title" and "tips" intent extras, with
 * an icon chosen by "err_type"; the back button finishes it.
 */
package com.normeren.xxreader;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroria.reader.BaseActivity;

public class ErrorActivity extends BaseActivity {

	public final static int  ERROR_NO_WIFI = 1;
	
	private ImageButton btn_back = null;
	private ImageView img_view = null;
	private TextView  text_err_title = null ;
	private TextView   text_err_tips = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		img_view = (ImageView)findViewById(R.id.err_icon);
		text_err_title = (TextView) findViewById(R.id.err_title);
		text_err_tips = (TextView) findViewById(R.id.err_tips);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}
	
	private void initView()
	{
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		text_err_title.setText(title);
		
		String tips = intent.getStringExtra("tips");
		text_err_tips.setText(tips);
		
		// A missing err_type counts as ERROR_NO_WIFI and shows the off-network icon; other values
		// keep the layout's icon.
		int err_type= intent.getIntExtra("err_type", ERROR_NO_WIFI);
		switch(err_type){
		case ERROR_NO_WIFI:
			Drawable drawable = getResources().getDrawable(R.drawable.off_network);
			img_view.setImageDrawable(drawable);
			break;				
		}
	}
}
