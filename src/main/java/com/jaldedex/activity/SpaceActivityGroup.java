/*
 * Hosts one child activity inside its body frame, chosen by the "space_item" extra: the exchange
 * records, task or leisure screen, with the title set to match. The child is started through the
 * LocalActivityManager, and its decor view replaces whatever the container held.
 */
package com.jaldedex.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansavio.android.R;

public class SpaceActivityGroup extends ActivityGroup{
	
	Context mContext;
	private FrameLayout container = null;
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.common_group);
		
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		String space_item = getIntent().getStringExtra("space_item");
		// A missing or empty extra leaves the title as it is and the body empty.
		if (!TextUtils.isEmpty(space_item)) {
			if(space_item.equals("panel_exchange_history")){
				tv_title.setText("订单记录");
				intent = new Intent(this, ExchangeRecordActivity.class);
			}else if(space_item.equals("panel_task")){
				tv_title.setText("任务大厅");
				intent = new Intent(this, TaskActivity.class);
			}else if(space_item.equals("panel_enjory")){
				tv_title.setText("休闲大厅");
				intent = new Intent(this, EnjoryActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			container = (FrameLayout) findViewById(R.id.body);
			container.removeAllViews();
			// Every child is started under the same id, "ExchangeActivity", whichever screen was
			// chosen.
			container.addView(getLocalActivityManager().startActivity("ExchangeActivity", intent).getDecorView());
		}
	}
}
