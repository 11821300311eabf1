/*
 * Settings screen with two toggles stored in the user info and a confirmed clear of saved files.
 * Each toggle panel flips its checkbox and stores the opposite of the new checked state, so
 * checked means auto-login off and messages not inhibited. After the message toggle is saved, a
 * BindService is created with this activity as its ServiceHandle. onServiceBindded then sends the
 * stored inhibitory value to the service.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvonix.service.BindService;
import com.torvonix.service.MessageService;
import com.torvonix.service.ServiceHandle;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

public class MoreSettingActivity extends Activity implements ServiceHandle{
	
	BindService bindService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);
		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new android.view.View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final CheckBox cbUpdate = (CheckBox)findViewById(R.id.cb_update);
		// The box shows the inverse of isAutoLogin; the panel's click handler stores the inverse
		// again, so the two stay opposite.
		cbUpdate.setChecked(!BaseCommond.getUserInfo(this).isAutoLogin());
		
		View updatePanel = findViewById(R.id.update_panel);
		updatePanel.setOnClickListener(new android.view.View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The panel flips the box itself, so tapping anywhere on the row toggles it.
				cbUpdate.setChecked(!cbUpdate.isChecked());
				BaseCommond.getUserInfo(v.getContext()).setAutoLogin(!cbUpdate.isChecked());
				BaseCommond.getUserInfo(v.getContext()).saveData();
			}
		
		});

		final CheckBox cbMessge = (CheckBox)findViewById(R.id.cb_message);
		cbMessge.setChecked(!BaseCommond.getUserInfo(this).isInhibitory());
		
		View msgPanel = findViewById(R.id.message_panel);
		msgPanel.setOnClickListener(new android.view.View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				cbMessge.setChecked(!cbMessge.isChecked());
				BaseCommond.getUserInfo(v.getContext()).setInhibitory(!cbMessge.isChecked());
				BaseCommond.getUserInfo(v.getContext()).saveData();
	            // Every tap creates a new BindService and replaces the field, and onServiceBindded
	            // reads the service from that field.
	            bindService = new BindService(MoreSettingActivity.this,MoreSettingActivity.this,MessageService.class);
			}
		
		});
		
		View clearPanel = findViewById(R.id.clear_panel);
		clearPanel.setOnClickListener(new android.view.View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Files are cleared only from the OK button; cancel just closes the dialog.
				final Dialog dg = new Dialog(MoreSettingActivity.this,R.style.DuomeDialog);
				dg.setContentView(R.layout.dialog_confirm);
				((TextView)dg.findViewById(R.id.tv_title)).setText(R.string.clear_title);
				((TextView)dg.findViewById(R.id.tv_tip)).setText(R.string.clear_tip);
				dg.show();
				
				View btnCancel = dg.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dg.dismiss();
					}
				});
				View btnOK = dg.findViewById(R.id.btn_ok);
				btnOK.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dg.dismiss();
						// Clears saved files under BaseContent's rootPath.
						BaseCommond.clearSavedFile(BaseContent.getInstance(v.getContext()).rootPath, -1);
					}
				});			
				
			}
		
		});
		
	}

	@Override
	public void onServiceBindded() {
		// The service is used only after both the BindService and its service are set, so a
		// callback before binding does nothing.
		if (bindService!=null && bindService.service !=null) {
			bindService.service.setInhibitory(BaseCommond.getUserInfo(this).isInhibitory());
		}
	}
}
