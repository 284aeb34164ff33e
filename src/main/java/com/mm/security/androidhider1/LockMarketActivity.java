/*
 * Loads the plugin list on a background thread through KKLMarketHelp and shows it in a list, with
 * a progress bar until the result arrives. The worker posts what 1 when loadAllPlugins returns a
 * list, and what 0 when it returns null or throws. The handler then either calls showPlugins or
 * shows failure text whose wording depends on checkNetState.
 */
package com.mm.security.androidhider1;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.security.androidhider1.lockmarket.KKLMarketHelp;
import com.mm.security.androidhider1.lockmarket.PluginBean;
import com.velviria.common.component.ScrollTabActivity;

import java.util.ArrayList;

public class LockMarketActivity extends ScrollTabActivity{
	
	private ProgressBar progressBar;
	ListView lv;
	private TextView tv;
	/**
	 * Written by the worker thread and read by the handler only after the message the worker sends
	 * once the assignment is done.
	 */
	private ArrayList<PluginBean> pluginBeans;
	
	private Handler callback = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			KKLMarketHelp km = new KKLMarketHelp(LockMarketActivity.this);
			switch(what) {
			case 0:
				LockMarketActivity.this.progressBar.cancelLongPress();
				LockMarketActivity.this.progressBar.setVisibility(View.GONE);
				// True means a network is up, so the failure is reported as no app found. False
				// also brings a network toast from checkNetState.
				if( checkNetState() ){
					tv = (TextView) findViewById(R.id.failureText);
	    			tv.setVisibility(TextView.VISIBLE);
	    			tv.setText(R.string.no_safety_app);
				}else{
					tv = (TextView) findViewById(R.id.failureText);
	    			tv.setVisibility(TextView.VISIBLE);
	    			tv.setText(R.string.text_network_unavailable);
				}
				break;
			case 1:
				km.showPlugins(pluginBeans, lv);
				LockMarketActivity.this.progressBar.cancelLongPress();
				LockMarketActivity.this.progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_market);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		lv = (ListView)findViewById(R.id.lvMarket);
		Thread loadAllPluginsThread=new Thread(){

			@Override
			public void run() {
				Message message = callback.obtainMessage();
				try {
					KKLMarketHelp km = new KKLMarketHelp(LockMarketActivity.this);
					pluginBeans = km.loadAllPlugins();
					if(pluginBeans!=null){
						message.what = 1;
					}else{
						message.what = 0;
					}
				} catch (Exception exception) {
					message.what = 0;
				}
				message.sendToTarget();
			}
			
		};
		loadAllPluginsThread.start();
		findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				KKLMarketHelp km = new KKLMarketHelp(LockMarketActivity.this);
				km.toKKLock_GM();
			}
		});
		
		
	}

	@Override
	protected View getGestureExecutor() {
		return lv;
	}

	public void onDisplayed() {
		
	}
	
	/**
	 * Returns true whenever an active network is available. It also stores in the UserInfo
	 * preferences, under isCmwap, whether that network is mobile with extra info exactly "cmwap".
	 * A missing or unavailable network stores false, shows a toast and returns false.
	 */
	public boolean checkNetState(){
		ConnectivityManager conMan = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	    
		NetworkInfo networkinfo = conMan.getActiveNetworkInfo(); 
		SharedPreferences settings =  getSharedPreferences("UserInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(networkinfo == null || !networkinfo.isAvailable()){
			   
			Toast.makeText(this, getResources().getString(R.string.text_network_unavailable), Toast.LENGTH_LONG).show();
			
			editor.putBoolean("isCmwap", false);
			editor.commit();
		    return false;
		}else{
			 //判dcheckNetWorkState是否是CMWAP的必要条件
	        if(networkinfo.getTypeName().equals("MOBILE") && "cmwap".equals(networkinfo.getExtraInfo())){
				 editor.putBoolean("isCmwap", true);
				 editor.commit();
				 return true;
			}else{
				editor.putBoolean("isCmwap", false);
				editor.commit();
			    return true;
			}
		}    	
	}
	
	
}
