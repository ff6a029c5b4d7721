/*
 * Shows a modal, semi-transparent progress dialog built from the progressbar layout, with one
 * message line. The message is either the default text or the one passed to the second
 * constructor. showDialog inflates the content and shows it, and closeDialog dismisses it. setText
 * only reaches the message view after showDialog has run, because msg_view is looked up there.
 */
package com.evtatec.project.app497;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomLoading {
	private Context context;
	private Dialog dialog;
	private TextView msg_view;
	private String down_msg="\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7,\u951f\u65a4\u62f7\u951f\u7686\u7334\u62f7...";
	
	/**
	 * Dismisses the dialog on cancel, although initDialog later makes the dialog non-cancelable,
	 * so only closeDialog normally closes it.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	};
	
	public CustomLoading(Context context){
		this.context=context; 
		dialog =  new Dialog(context,R.style.cdialog);
		dialog.setOnCancelListener(onCancelListener);
	}
	
	public CustomLoading(Context context,String msg){
		this.context=context;
		this.down_msg=msg;
		dialog =  new Dialog(context,R.style.cdialog);
		dialog.setOnCancelListener(onCancelListener);
	}
	
	@SuppressLint("NewApi")
	public void initDialog() {
		// The content view is inflated again on every showDialog call, so each showing gets a
		// fresh message view.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        View view = inflater.inflate(R.layout.progressbar, null);
        
        // Neither an outside touch nor the back key closes the dialog once it is shown.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A window alpha of 0.7 keeps the page behind partly visible.
        lp.alpha = 0.7f;
        dialog.getWindow().setAttributes(lp);
		msg_view = dialog.findViewById(R.id.down_msg);
		// A null message passed to the second constructor leaves the text defined in the layout.
		if(down_msg!=null){
			msg_view.setText(down_msg);
		}
		dialog.show();
	}

	public void setProgress(long progressValue) {
	}
	
	public void setText(String str){
		msg_view.setText(str);
	}

	public void showDialog() {
		initDialog();
	}
	public void closeDialog() {
		if (dialog != null)
			dialog.dismiss();
	}
	public boolean isShowing() {
		return dialog.isShowing();
	}
}
