/*
 * Shows the start_about layout with two actions. Back finishes the activity, and the protocol
 * entry starts ProtocolActivity on top of it, so leaving the protocol page returns here.
 */
package com.prilevo.happyreader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.normeren.xxreader.R;
import com.solroria.reader.BaseActivity;

/**
 * About page (FunctionActivity "about"), and the way to the user protocol (ProtocolActivity).
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_about);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.about_protocol).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, ProtocolActivity.class));
			}
		});
	}
}
