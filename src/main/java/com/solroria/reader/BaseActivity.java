/*
 * Base activity that reports each resume and pause to the Umeng analytics agent while useYMTJ is
 * set.
 */
package com.solroria.reader;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	
	private  boolean useYMTJ=true;

	@Override
	public void onResume()
	{
		super.onResume();
		if(useYMTJ){
		MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(useYMTJ){
		MobclickAgent.onPause(this);
		}
	}
	

}
