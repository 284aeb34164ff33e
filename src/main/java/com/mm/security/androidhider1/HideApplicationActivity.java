/*
 * Lists launchable apps with a checkbox each and, after the user confirms, hides the checked ones
 * through ApplicationHider on a background thread. The thread ends by sending an empty message to
 * a handler created with the activity on the main thread. That handler closes the waiting dialog,
 * rebuilds the list from a fresh query and shows a success toast. Hiding needs ShellExecutor to
 * report root mode; without it, or with nothing checked, only a toast appears. A separate button
 * hands off to KKLMarketHelp.
 */
package com.mm.security.androidhider1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mm.security.androidhider1.core.ApplicationHider;
import com.mm.security.androidhider1.lockmarket.KKLMarketHelp;
import com.mm.security.androidhider1.ui.ApplicationListViewAdapter;
import com.velviria.common.component.ScrollTabActivity;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.ui.IndexCheckBox;
import com.velviria.common.utils.ApplicationUtils;
import com.velviria.common.utils.UserInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class HideApplicationActivity extends ScrollTabActivity {
    
    private ApplicationHider applicationHider ;
    private ListView applicationListView ;
    private Button commitHideButton ;
    private AlertDialog commitHideDialog ;
    private ProgressDialog wattingDialog ;
    private ApplicationListViewAdapter applicationListViewAdapter ;
    /**
     * Built during activity construction on the main thread, so handleMessage runs there; any
     * message, whatever its contents, counts as a finished hide.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHideAppSuccess();
		}
    	
    };
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_application_layout);
        initCore() ;
        initInstalledAppListView() ;
        initButton() ;
        
        //设置点击事件
        View moreButton = findViewById(R.id.btn_more) ;
        moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KKLMarketHelp km = new KKLMarketHelp(HideApplicationActivity.this) ;
				km.toKKLock_GM();
				
			}
		});
    }
    
    @Override
    public void onDisplayed() {

    }

    @Override
    public View getGestureExecutor() {
        return this.applicationListView ;
    }
    
    // 初始化核心类
    private void initCore(){
        this.applicationHider = new ApplicationHider(this) ;
    }
    
    private void initInstalledAppListView(){
        List<ResolveInfo> appInfos = ApplicationUtils.getLaunchableApps(this) ;
    	// Drops the entry whose activity name matches the fixed class name below, ignoring case;
    	// the loop breaks right after remove, so the shifted indexes and the stale appNum are
    	// never used, and only the first match is removed.
    	int appNum = appInfos.size();
    	
    	// 从列表中去掉本程序的主界面
    	for(int i=0;i<appNum;i++){
    		String name = appInfos.get(i).activityInfo.name;
    		if(name != null && name.equalsIgnoreCase("com.droid.g.applock.MainInterface")){
    			appInfos.remove(i);
    			break;
    		}
    	}
        // 此处开开始初始化视图
        this.applicationListView = (ListView) findViewById(R.id.applicationListView) ;
        this.applicationListViewAdapter = new ApplicationListViewAdapter(appInfos) ;
        this.applicationListView.setAdapter(applicationListViewAdapter);
        
        // Tapping a row flips the checkbox inside that row.
        this.applicationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                IndexCheckBox checkBox = (IndexCheckBox) view.findViewById(R.id.itemCheckBox);
                checkBox.toggle(); 
            }
            
        });
        
        // Returning false leaves every touch to the list's own handling.
        this.applicationListView.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        
    }
    
    private void initButton(){
        this.commitHideButton = (Button) findViewById(R.id.commitButton) ;
        // The confirm dialog is built once and reused; only its positive button starts hiding, and
        // any button closes it.
        this.commitHideDialog = UserInterfaceUtils.getSimplyAlertDialog(this, R.string.alert, R.string.commit_hide_dialog_message, R.string.commit, R.string.cancel, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE){
                    // 提交
                    hideSelectedApplication() ;
                }
                dialog.dismiss() ;
            }
        }) ;
        
        this.commitHideButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                commitHideDialog.show() ;
            }
        });
    }
    
    /**
     * Back is reported as unhandled without calling super, so this tab's activity skips the
     * framework's default back step.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            return false ;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initWattingDialog(){
        // Created on the first hide and reused after; back is swallowed so the dialog stays up
        // until the hide thread reports back.
        if(this.wattingDialog == null){
            this.wattingDialog = new ProgressDialog(this) ;
            this.wattingDialog.setTitle(R.string.alert) ;
            this.wattingDialog.setMessage(getString(R.string.please_wait)) ;
            this.wattingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog,
                        int keyCode, KeyEvent event) {
                    if(KeyEvent.KEYCODE_BACK == keyCode){
                        return true ;
                    }
                    return false;
                }
            }) ;
        }
    }
    
    /**
     * 隐藏选中的应用
     */
    public void hideSelectedApplication(){
        // Root mode is checked first; without it nothing is collected and only a toast appears.
        boolean isRooted = ShellExecutor.getInstance().isRootMode() ;
        if(isRooted){
            ApplicationListViewAdapter applicationListViewAdapter = (ApplicationListViewAdapter) this.applicationListView.getAdapter() ;
            // checks runs parallel to the adapter's items, so position i selects getItem(i); with
            // checks [true, false, true], items 0 and 2 are hidden.
            final List<Boolean> checks = applicationListViewAdapter.getChecks() ;
            final List<ResolveInfo> hideApps = new ArrayList<ResolveInfo>() ;
            final int size = checks.size() ;
            for(int i = 0 ; i < size ; i++){
                boolean check = checks.get(i) ;
                if(check){
                    ResolveInfo resolveInfo = applicationListViewAdapter.getItem(i) ;
                    hideApps.add(resolveInfo);
                }
            }
            if(hideApps.size() > 0){
            	/**
            	 * 添加新线程进行隐藏，隐藏完毕之后使用handler进行相应后续操作
            	 */
            	initWattingDialog() ;
                // The selection is gathered into hideApps on the main thread first, so the worker
                // reads only that list, never the adapter.
                this.wattingDialog.show();
            	
            	Thread hideThread = new Thread(){
            		public void run() {
                        int appSize = hideApps.size() ;
                        // Apps are hidden one after another in list order.
                        for(int i = 0 ; i < appSize ; i++){
                            ResolveInfo resolveInfo = hideApps.get(i) ;
                            applicationHider.hideApp(resolveInfo);
                        }
                        // After a 500 ms pause the empty message is sent; an interrupt only prints
                        // its trace and the message still goes out, so the dialog is not left up
                        // by it.
                        try {
                			Thread.sleep(500);
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                		handler.obtainMessage().sendToTarget();                        
            		}
            	};
            	hideThread.start();
            }else{
                Toast toast = Toast.makeText(this, R.string.operation_failure_null_select, Toast.LENGTH_LONG) ;
                toast.show() ;
            }
        }else{
            Toast toast = Toast.makeText(this, R.string.no_root_permission, Toast.LENGTH_LONG) ;
            toast.show() ;
        }
    }
    
    public void onHideAppSuccess(){
        // The list is rebuilt before the toast shows, and the old adapter is replaced, so the
        // earlier check states go with it.
        this.wattingDialog.dismiss(); 
        Toast toast = Toast.makeText(this, R.string.hide_operation_success, Toast.LENGTH_LONG) ;
        resetApplicationListView() ;
        toast.show() ;
    }
    
    public void resetApplicationListView(){
        List<ResolveInfo> appInfos = ApplicationUtils.getLaunchableApps(this) ;
        // 与首次加载一样, 从列表中去掉本程序的主界面
        for(int i=0;i<appInfos.size();i++){
            // With the literal first, equalsIgnoreCase returns false for a null name instead of
            // throwing.
            if("com.droid.g.applock.MainInterface".equalsIgnoreCase(appInfos.get(i).activityInfo.name)){
                appInfos.remove(i);
                break;
            }
        }
        // A new adapter replaces the old one rather than updating it in place.
        this.applicationListViewAdapter = new ApplicationListViewAdapter(appInfos) ;
        this.applicationListView.setAdapter(applicationListViewAdapter);
    }
}
