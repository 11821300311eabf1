/*
 * Shows a list of share targets and sends a fixed promotional web link through either the WeChat
 * SDK or the Tencent QQ SDK. onCreate attaches this activity as the click listener of the WeChat
 * and QQ-friend rows and creates the static Tencent instance. Tapping WeChat opens a managed list
 * dialog; the picked index is stored in a field and a new thread builds and sends the message.
 * Tapping QQ fills a shared Bundle field that a new thread hands to the Tencent instance. Both the
 * back button and the hardware back key finish the activity.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener{
	
	 private Activity mActivity = null;
	 private Context mContext = null;
	
	private RelativeLayout main;
	
	private RelativeLayout rlt_share_sinaweibo;
	private RelativeLayout rlt_share_qqweibo;
	private RelativeLayout rlt_share_renren;
	private RelativeLayout rlt_share_qqzone;
	private RelativeLayout rlt_share_weixin;
	private RelativeLayout rlt_share_qqfriend;

	private IWXAPI api;
	/**
	 * Public and static, and replaced on every onCreate; doShareToQQ reads it, so onCreate must
	 * have run before any QQ share.
	 */
	public static Tencent mTencent;
	
	
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog; the two must agree or no
	 * dialog is built.
	 */
	private final int LISTDIALOG = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with a null parent so main is the root view; the row lookups below search from
		// it.
		main = (RelativeLayout)getLayoutInflater().inflate(R.layout.share_list, null);
		setContentView(main);
		
		mActivity = this;
		mContext = this;
		
		rlt_share_sinaweibo = (RelativeLayout)main.findViewById(R.id.rlt_share_sinaweibo);
		rlt_share_qqweibo = (RelativeLayout)main.findViewById(R.id.rlt_share_qqweibo);
		rlt_share_renren = (RelativeLayout)main.findViewById(R.id.rlt_share_renren);
		rlt_share_qqzone = (RelativeLayout)main.findViewById(R.id.rlt_share_qqzone);
		rlt_share_weixin = (RelativeLayout)main.findViewById(R.id.rlt_share_weixin);
		rlt_share_qqfriend = (RelativeLayout)main.findViewById(R.id.rlt_share_qqfriend);
		
		rlt_share_weixin.setOnClickListener(this);
		rlt_share_qqfriend.setOnClickListener(this);
		

		// Looked up on the activity rather than on main, which works because setContentView has
		// already installed main.
		View btnView = this.findViewById(R.id.btn_back);
		btnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//qq主动分享
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",mContext);
	}
	
	/**
	 * Consumes only the back key by returning true; every other key returns false without calling
	 * super, so it is reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.gc();
			ret = true;
		}
		return ret;
	}


	public void onClick(View v) {
		Intent intent = null;
		// A new Bundle on each click, so extras from an earlier tap never carry over.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// Each of these four cases starts MoreItemActivity with the same title and a URL made from
		// DuoCommond.getHost plus the same path.
		case R.id.rlt_share_sinaweibo:
			intent = new Intent(mActivity, MoreItemActivity.class);
			bundle.putString("title", "系统公告");
			bundle.putString("url", DuoCommond.getHost(mActivity)+"client/more/gonggao");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rlt_share_qqweibo:
			intent = new Intent(mActivity, MoreItemActivity.class);
			bundle.putString("title", "系统公告");
			bundle.putString("url", DuoCommond.getHost(mActivity)+"client/more/gonggao");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rlt_share_renren:
			intent = new Intent(mActivity, MoreItemActivity.class);
			bundle.putString("title", "系统公告");
			bundle.putString("url", DuoCommond.getHost(mActivity)+"client/more/gonggao");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rlt_share_qqzone:
			intent = new Intent(mActivity, MoreItemActivity.class);
			bundle.putString("title", "系统公告");
			bundle.putString("url", DuoCommond.getHost(mActivity)+"client/more/gonggao");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.rlt_share_weixin:
			onClickShareToWeiXin();
			break;
		case R.id.rlt_share_qqfriend:
			onClickShareToQQ();
			break;
		default:
			break;
		}

	}
	
	private void onClickShareToWeiXin() {
		// A managed dialog: onCreateDialog builds it on the first call, and later calls show the
		// same instance again.
		showDialog(LISTDIALOG);
	}
	
	/**
	 * Index of the item picked in the WeChat dialog; 1 selects the timeline scene and any other
	 * value selects the chat scene. It is written on the UI thread and read on the share thread.
	 */
	private int shareWeiXinType = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LISTDIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择分享方式");
			builder.setIcon(R.drawable.share_icon_weixin);

			DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the position in R.array.share_weixin; each pick starts its own
					// thread, so repeated picks send repeated messages.
					shareWeiXinType = which;
					Thread thread = new Thread(shareWeiXinThread);
					thread.start();
				}
			};
			builder.setItems(R.array.share_weixin, lis);
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	Runnable shareWeiXinThread = new Runnable() {
		public void run() {
			doShareToWeiXin();
		}
	};
	
	private void doShareToWeiXin() {
		// The API object is created and registered again on every share, on the worker thread.
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.app.example:7700/client/share/down?flag=0";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "奇葩";
        msg.description = "奇葩诱惑，所有东西免费，欢迎来抢！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        // The thumbnail bytes come from Util.bmpToByteArray applied to the decoded launcher icon.
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current millisecond count, so two sends
        // differ unless they share a millisecond.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // For example, picking item 1 gives WXSceneTimeline, while item 0 or item 2 gives
        // WXSceneSession.
        req.scene = (shareWeiXinType == 1 ?  SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// A null type yields only the millisecond count, with no prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Kept in a field because shareThread is a fixed Runnable that takes no arguments; each tap
	 * replaces it before the thread starts.
	 */
	private Bundle shareParams = null;
	private void onClickShareToQQ() {
		shareParams = new Bundle();
		shareParams.putString("title", "奇葩");
		shareParams.putString("imageUrl", "http://www.app.example:7700/site_media/image/share.jpg");
		shareParams.putString("targetUrl", "http://www.app.example:7700/client/share/down?flag=0");
		shareParams.putString("summary", "奇葩诱惑，所有东西免费，欢迎来抢！");
		shareParams.putString("site", "http://www.app.example:7700");
		shareParams.putString("appName", "奇葩");
		Thread thread = new Thread(shareThread);
		thread.start();
	}
	
	Runnable shareThread = new Runnable() {
		public void run() {
			doShareToQQ(shareParams);
		}
	};
	
	/**
	 * Results come back through an anonymous BaseUiListener: a success reaches doComplete through
	 * onComplete and is printed, an error prints its code, message and detail, and a cancel does
	 * nothing.
	 */
	private void doShareToQQ(final Bundle params) {
				mTencent.shareToQQ(mActivity, params, new BaseUiListener() {
					
					@Override
					protected void doComplete(JSONObject values) {
						System.out.println("shareToQQ:onComplete");
					}

					@Override
					public void onError(UiError e) {
						System.out.println("onError:" + "code:" + e.errorCode + ", msg:"
								+ e.errorMessage + ", detail:" + e.errorDetail);
					}

					@Override
					public void onCancel() {
					}
				});
	}
    
    /**
     * Adapter for IUiListener: onComplete forwards to the overridable doComplete, and every hook
     * is empty by default, so callers override only what they need.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        	
        }
    }
}
