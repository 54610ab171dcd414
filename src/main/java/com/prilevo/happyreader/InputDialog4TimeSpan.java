/*
 * Shows a dialog with a minutes input, reading its start value and callback id from arguments or
 * from saved state. OK sends the raw text and the callback id to the host activity through
 * OnDialogDoneListener, and both buttons dismiss the dialog. Cancelling or dismissing sends
 * nothing.
 */
package com.prilevo.happyreader;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.normeren.xxreader.R;

public class InputDialog4TimeSpan extends DialogFragment 
		implements View.OnClickListener {
    /**
     * Arguments are used so that the start value and id survive the fragment being recreated by
     * the system.
     */
    public static InputDialog4TimeSpan newInstance(int init_val, int callback_id) {
    	InputDialog4TimeSpan dlg = new InputDialog4TimeSpan();

        // Supply num input as an argument.
        Bundle bundle = new Bundle();
        bundle.putInt("value", init_val);
        bundle.putInt("id", callback_id);
        dlg.setArguments(bundle);
        
        return dlg;
    }
    
    protected EditText input_edit;
    private int callback_id = 0;
    protected OnDialogDoneListener dialog_done_listener;
    
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        try {
        	dialog_done_listener = (OnDialogDoneListener) act;
        } catch (ClassCastException e) {
        	
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);       
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle icicle) {
        View v = inflater.inflate(R.layout.timespan_input_dialog, container, false);

        v.findViewById(R.id.ok_button).setOnClickListener(this);
        v.findViewById(R.id.cancel_button).setOnClickListener(this);
        input_edit = (EditText) v.findViewById(R.id.minutes_edit);
        
        // On re-creation the saved state takes priority over the initial arguments.
        if (icicle == null)
            icicle = getArguments();
        if (icicle != null) {
        	// Bundle.getInt yields 0 for a missing key, so a restored state without a value shows
        	// 0.
        	input_edit.setText(String.valueOf(icicle.getInt("value")));
        	
        	if(icicle.containsKey("id"))
        		callback_id = icicle.getInt("id");
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        String text = input_edit.getText().toString();
        if (!text.isEmpty())
            bundle.putInt("value", Integer.parseInt(text));
        bundle.putInt("id", callback_id);
    }

    @Override
    public void onClick(View v) {
    	// The text is sent as typed and may be empty. The cancel button skips the callback and
    	// only dismisses.
    	dialog_done_listener = (OnDialogDoneListener) getActivity();
        if(v.getId() == R.id.ok_button){
        	dialog_done_listener.onDialogDone(callback_id, input_edit.getText().toString());
        }
        dismiss();
    }
}
