/*
 * Shows the start_introduce layout and finishes when its back button is tapped, returning to
 * whatever started it.
 */
package com.normeren.xxreader;

import android.os.Bundle;
import android.view.View;

import com.solroria.reader.BaseActivity;

/**
 * The shelf's introduce tile: a plain page describing what the app does. Back closes it.
 */
public class IntroduceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_introduce);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
