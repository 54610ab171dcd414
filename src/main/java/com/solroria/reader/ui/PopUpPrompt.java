/*
 * Full-screen, focusable popup with delete and cancel buttons, cached as one instance per
 * activity. A delete tap reports to the owning activity through OnDialogDoneListener and then
 * dismisses; cancel only dismisses.
 */
package com.solroria.reader.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.prilevo.happyreader.OnDialogDoneListener;
import com.normeren.xxreader.R;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;

public class PopUpPrompt extends PopupWindow  implements  OnClickListener
{
  /**
   * Replaced when getInstance is called from a different activity; a reused instance keeps its
   * first content view and ignores the one passed in.
   */
  private static PopUpPrompt popup_menu_instance = null;

public static synchronized PopUpPrompt getInstance(Activity activity, View contentView, ViewOptions viewOptions)
{
	
if ((popup_menu_instance == null) || !popup_menu_instance.mactivity.equals(activity)) 
{
	  popup_menu_instance = new PopUpPrompt(activity, contentView, viewOptions);
  
	
}
  return popup_menu_instance;
}
  private Button cancelButton;
private Button deleteButton;
  private Activity mactivity;
  private View mcontentView;
  public PopUpPrompt(Activity activity, View contentView, ViewOptions viewOptions)
  {
  	// true makes the window focusable.
  	super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
  	this.mactivity = activity;
  	this.mcontentView = contentView;
	this.deleteButton = ((Button)this.mcontentView.findViewById(R.id.popupprompt_delete));
	this.cancelButton = ((Button)this.mcontentView.findViewById(R.id.popupprompt_cancel));
	this.deleteButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
}
public void onClick(View v)
{
	// The activity must implement OnDialogDoneListener or the cast fails; it receives the delete
	// button's id with a null result.
	if (v.getId()==R.id.popupprompt_delete)
	{
		OnDialogDoneListener on_dialog_done=(OnDialogDoneListener)mactivity;
		on_dialog_done.onDialogDone(v.getId(),null);
		dismiss();
	}
	if (v.getId()==R.id.popupprompt_cancel)
	{
		dismiss();
	}
}
public void showAtLocation(View parent, int gravity, int x, int y)
{
	// The prompt view is made visible before each show.
	this.mcontentView.findViewById(R.id.popupprompt).setVisibility(View.VISIBLE);
	super.showAtLocation(parent, gravity, x, y);
  }
}
