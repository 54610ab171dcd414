/*
 * Shows a full-width popup that asks for confirmation, with the message taken from a string
 * resource. The OK button reports the stored callback id to the host activity through
 * onDialogDone. Both buttons dismiss the popup. The host activity must implement
 * OnDialogDoneListener, or the cast in onClick fails on any button press.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normeren.xxreader.R;

public class Dialog4DeleteConfirm  extends PopupWindow  implements View.OnClickListener{

	/**
	 * Passed back unchanged so one activity can tell apart several confirmations it has opened.
	 */
	private int callback_id = 0;
    private Activity activity = null;
    private int msg_res_id;
    
	public Dialog4DeleteConfirm(Activity act,int msg_res_id,int callback_id) {
		super();
        this.activity = act;
        this.msg_res_id = msg_res_id;
        this.callback_id = callback_id;

        // 设置PopupWindow的View
        View view_content = act.getLayoutInflater().inflate(R.layout.dialog_delete_confirm, null);
        this.setContentView(view_content);

        // 设置PopupWindow弹出窗体的宽
        this.setWindowLayoutMode(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sets the width as well as the layout mode, so the popup spans the screen width.
        this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        // 响应点击事件
        view_content.findViewById(R.id.ok_button).setOnClickListener(this);
        view_content.findViewById(R.id.cancel_button).setOnClickListener(this);
        
        // 设置信息
        TextView msg_view = (TextView)view_content.findViewById(R.id.msg);
        msg_view.setText(msg_res_id);
	}

    @Override
    public void onClick(View v)
    {
        // The cast runs on every click, Cancel included; Cancel only dismisses.
        OnDialogDoneListener dialog_done_listener = (OnDialogDoneListener)activity;
        if (v.getId() == R.id.ok_button){
        	dialog_done_listener.onDialogDone(callback_id, null);
        }

        dismiss();
    }
}
