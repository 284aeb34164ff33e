/*
 * Hosts the hider's three tabs and its title-bar controls: a popup menu built on first use with
 * settings and email-feedback entries, and an exit dialog reached from the back key or the title
 * back button. When launched with the MainOpen extra, or when the base class reports a start from
 * validation, it shows a waiting dialog that back cannot close. It then hands a ShellExecutor to a
 * StartSuProcessThread, whose result message comes back through MainActivityHandler to dismiss the
 * dialog and, on failure, show an alert. The MainOpen extra also decides whether leaving returns
 * to MainInterface or exits the shell.
 */
package com.mm.security.androidhider1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mm.security.androidhider1.core.ApplicationHider;
import com.velviria.common.component.ProtectedScrollTabHostActivity;
import com.velviria.common.component.Setting;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.shell.StartSuProcessThread;
import com.velviria.common.ui.PopupMenu;
import com.velviria.common.utils.UserInterfaceUtils;

public class AppHiderActivity extends ProtectedScrollTabHostActivity implements
        View.OnClickListener {
    
    public static final String TAG = "AppHiderActivity" ;
    
    private AlertDialog alertDialog ;
    private ShellExecutor shellExecutor ;
    private ProgressDialog wattingDialog ;
    private Handler callback ;
    
    /**
     * Null until the menu button is first pressed, and set back to null on a configuration change
     * so the next press rebuilds it with sizes from the new display.
     */
    private PopupMenu popupMenu ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apphider);
        // The waiting dialog has to exist before initSuProcess below can show it.
        initWattingDialog() ;
        initButton() ;
        initTitleBackButton() ;
        
        //由主程序打开时启动su进程
        // getExtras is null when the intent has no extras. The su process starts here only when
        // "MainOpen" is true; the other path that starts it is onStartFromValidate.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
        	if(bundle.getBoolean("MainOpen")){
        		initSuProcess() ;
        	}
        }
    }
    
    private void initTitleBackButton(){
    	ImageView backbtn = (ImageView)findViewById(R.id.titleBackBtn);
    	backbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(popupMenu != null){//首先关掉可能开着的ItemMenu
					popupMenu.close() ;
				}
				showExitDialog();//显示退出对话框
			}
		});
    }
    
    /**
     * A start from inside the app leaves the su process alone; only onStartFromValidate or the
     * MainOpen path in onCreate begins it.
     */
    @Override
    public void onStartFromInner() {

    }

    @Override
    public void onStartFromValidate() {
        initSuProcess() ;
    }

    @Override
    protected TabDomain[] initTabDomain() {
        TabDomain[] result = new TabDomain[3] ;
        
        Intent intent = new Intent() ;
        intent.setClass(AppHiderActivity.this, HidedApplicationActivity.class);
        // Tab ids 0 to 2 match the array positions, and each tab hosts the activity its intent
        // names.
        result[0] = new ActivityTabDomain(0,getString(R.string.hide_application), intent);
        
        Intent helperIntent = new Intent() ;
        helperIntent.setClass(AppHiderActivity.this, HideApplicationActivity.class);
        result[1] = new ActivityTabDomain(1,getString(R.string.appList), helperIntent);

        Intent keyIntent = new Intent() ;
        keyIntent.setClass(AppHiderActivity.this, LockMarketActivity.class);
        result[2] = new ActivityTabDomain(2,getString(R.string.Safety_Certification), keyIntent);
        return result;
    }

    @Override
    protected View getTabView(int id) {
        return null; 
    }
    
    public void onClick(View view){
        switch (view.getId()) {
        case R.id.menuBtn:
            menuOnClick(view) ;
            break;
        }
    }

    public void menuOnClick(View view){
        // 首先初始化
        if(popupMenu == null){
            // Reached only on the first press; the button's position in the window anchors the new
            // menu just below it.
            int[] viewLocation = new int[2] ;
            view.getLocationInWindow(viewLocation);
            
            PopupMenu.Builder itemBuilder = new PopupMenu.Builder(this);
            
            Display windowDisplay = getWindowManager().getDefaultDisplay();
            // Width is 45% of the display width and each item gets 10% of its height, so a 480x800
            // display gives a menu 216 wide and 80 x 2 = 160 tall.
            int viewWidth = (int) (windowDisplay.getWidth() * 0.45) ;
            int viewHeight = (int) (windowDisplay.getHeight() * 0.1) ; 
            
            // 初始化下面的弹出菜单
            PopupMenu.PopupMenuDomain[] items = new PopupMenu.PopupMenuDomain[2] ;
            
            
            // Each item closes the popup before acting, so the menu is gone when the next screen
            // or chooser appears.
            items[0] = new PopupMenu.PopupMenuDomain(0, R.drawable.setting, getString(R.string.setting), new View.OnClickListener() {
                public void onClick(View v) {
                    // 关闭Popup
                    popupMenu.close();
                    
                    Intent intent = new Intent();
                    intent.setClass(AppHiderActivity.this, Setting.class);
                    startInnerActivity(intent);
                }
           });
            
            items[1] = new PopupMenu.PopupMenuDomain(1, R.drawable.feedback, getString(R.string.feedback), new View.OnClickListener() {
                public void onClick(View v) {
                    // 关闭Popup
                    popupMenu.close();
                    
                    final Context appContext = v.getContext(); 
                    
                    // 邮件反馈
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String[] tos = { "feedback@mail.example" };
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appContext.getString(R.string.subject_feedback_bug));
					
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  appContext.getString(R.string.body_feedback));
					emailIntent.setType("text/plain");
					// The second setType replaces the first, so the send intent goes out with the
					// message/rfc822 type.
					emailIntent.setType("message/rfc822");
					Intent selectEmailClient = Intent.createChooser(emailIntent,appContext.getString(R.string.choose_email_client));
					// If no activity can take the chooser, the exception is caught and a long
					// toast is shown in place of a crash.
					try {
						appContext.startActivity(selectEmailClient);
					} catch (ActivityNotFoundException ex) {
					    ex.printStackTrace();
					    // cannot send email for some reason
						Toast.makeText(appContext,R.string.email_application_not_found,Toast.LENGTH_LONG).show();
	                }
					
                }
           });
            
            itemBuilder.setWidth(viewWidth);
            itemBuilder.setHeight(viewHeight*items.length); 
            itemBuilder.setLocationInWindow(viewLocation) ;
            itemBuilder.setPopupMenuDomains(items);
            
            this.popupMenu = itemBuilder.create() ;
            // The y offset adds the button's height to its top, so a button at y 40 that is 60
            // high puts the menu's top at 100, right under it.
            this.popupMenu.showAtLocation((View)view.getParent(), Gravity.TOP | Gravity.LEFT, viewLocation[0], viewLocation[1]+view.getHeight());
        }else{
            //判断当前是否显示，如果显示点关闭
            if(this.popupMenu.isShowing()){
                // Later presses toggle: a showing menu closes, and a hidden one reopens at the
                // button's current position.
                this.popupMenu.close() ;
            }else{
                int[] viewLocation = new int[2] ;
                view.getLocationInWindow(viewLocation);
                this.popupMenu.showAtLocation((View)view.getParent(), Gravity.TOP | Gravity.LEFT, viewLocation[0], viewLocation[1]+view.getHeight());
            }
        }
        
    }
    
    @Override
    
    public void onUserInteraction() {
        // Any touch or key on the activity closes an open popup before the event is dispatched on.
        if(this.popupMenu != null && this.popupMenu.isShowing()){
            this.popupMenu.close() ;
        }
        super.onUserInteraction();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 取消原始菜单
        if(this.popupMenu != null){
            // A showing menu is dismissed first so it does not stay on screen after the reference
            // is dropped.
            if(this.popupMenu.isShowing()){
                this.popupMenu.dismiss() ;
            }
            this.popupMenu = null ;
        }
    }
    
    private void initWattingDialog(){
        this.wattingDialog = new ProgressDialog(this);
        this.wattingDialog.setTitle(R.string.alert) ;
        this.wattingDialog.setMessage(getString(R.string.watting_checking_su)) ;
        // Back presses are swallowed so the dialog cannot be dismissed while the su check runs;
        // other keys pass through.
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
    
    private void initSuProcess(){
        this.shellExecutor = ShellExecutor.getInstance() ;
        // When the shared executor exists and reports itself opened, nothing is shown or started;
        // otherwise the dialog stays up until MainActivityHandler receives the thread's result.
        if(this.shellExecutor == null || !this.shellExecutor.isOpened()){
            this.wattingDialog.show() ;
            // A fresh handler for each start; created here from onCreate, it is bound to the main
            // thread, so the result callbacks can work with dialogs.
            this.callback = new MainActivityHandler() ;
            new StartSuProcessThread(this.shellExecutor,this.callback).start() ;    
        }
    }
    
    private void initButton(){
        findViewById(R.id.menuBtn).setOnClickListener(this);
    }
    
    private class MainActivityHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // Any other code leaves the waiting dialog showing.
            switch (msg.what) {
            case StartSuProcessThread.SU_PROCESS_SUCCESS: // su进程启动成功
                onSuProcessSuccess() ;
                break;

            case StartSuProcessThread.SU_PROCESS_FAILURE: // su进程启动失败
                onSuProcessFailure() ;
                break;
                
            case StartSuProcessThread.SU_PROCESS_NOT_AVAILABLE: // su不可用
                onSuProcessNotAvailable() ;
                break;
            }
        }
        
    }
    
    /**
     * 发生在启动SUPROCESS成功的时候
     */
    public void onSuProcessSuccess(){
        this.wattingDialog.dismiss();
        Log.i(TAG, "su start success");
    }
    
    /**
     * 发生在无法进行su调用的时候
     */
    public void onSuProcessFailure(){
        this.wattingDialog.dismiss();
        // The alert's only action dismisses it; the su process is not started again from here.
        this.alertDialog = UserInterfaceUtils.getSimplyAlertDialog(this, R.string.failure, R.string.failure_su_process_failure, R.string.commit, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss() ;
            }
        }) ;
        this.alertDialog.show() ;
        Log.e(TAG, "su start failure");
    }
    
    public void onSuProcessNotAvailable(){
        this.wattingDialog.dismiss();
        this.alertDialog = UserInterfaceUtils.getSimplyAlertDialog(this, R.string.failure, R.string.failure_su_process_not_available, R.string.commit, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss() ;
            }
        }) ;
        this.alertDialog.show() ;
        Log.e(TAG, "su not available");
    }
    
    /**
     * 用于提示是否直接退出或者关闭所有已经开启的应用程序
     */
    public void showExitDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this) ;
        dialogBuilder.setTitle(R.string.alert) ;
        dialogBuilder.setMessage(R.string.exit_message) ;
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                //判断是否有传递参数过来
                Bundle bundle = getIntent().getExtras();
                
                // For "exit and close all": when opened from the main program, go back to
                // MainInterface and skip validation there. Otherwise (no extras, or MainOpen not
                // true) close all opened apps, finish, then exit the shell.
                if(which == DialogInterface.BUTTON_POSITIVE){
                	if(bundle != null && bundle.getBoolean("MainOpen")){
        	                String packageNameString = getPackageName();
        	                Intent intent = new Intent();
                            intent.setClassName(packageNameString, packageNameString + ".MainInterface");
                            intent.putExtra("start_from_inner", true);//模拟已经通过后验证
                            startActivity(intent);
                            finish(); 
                	}else{
	                    ApplicationHider applicationHider = new ApplicationHider(AppHiderActivity.this) ;
	                    applicationHider.closeAllOpeningApp() ; 
                        finish() ;
                        ShellExecutor.exit() ;
                	}
                }else if(which == DialogInterface.BUTTON_NEUTRAL){
                	// Neutral repeats the MainOpen path, but outside it finishes and exits the
                	// shell without closing apps; the negative button reaches only the dismiss
                	// below.
                	if(bundle != null && bundle.getBoolean("MainOpen")){
        	                String packageNameString = getPackageName();
        	                Intent intent = new Intent();
                            intent.setClassName(packageNameString, packageNameString + ".MainInterface");
                            intent.putExtra("start_from_inner", true);//模拟已经通过后验证
                            startActivity(intent);
                            finish(); 
                	}else{
                        finish() ;
                        ShellExecutor.exit() ;
                	}
                }
                dialog.dismiss() ;
            }
        } ;
        
        dialogBuilder.setPositiveButton(R.string.exit_and_close_all, dialogOnClickListener) ;
        dialogBuilder.setNeutralButton(R.string.exit_direct, dialogOnClickListener) ;
        dialogBuilder.setNegativeButton(R.string.cancel, dialogOnClickListener) ;
        AlertDialog exitDialog = dialogBuilder.create() ;
        exitDialog.show() ;
        // getButton gives the button only once the dialog is shown, so this check comes after
        // show(); without root mode the close-all choice cannot be picked.
        if(!ShellExecutor.getInstance().isRootMode()){
            exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false) ;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it closes an open popup first, and only with no popup showing
        // does it ask to exit, so the default back handling never finishes the activity.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            // 如果菜单存在，优先关闭菜单，而不是退出
            if(this.popupMenu != null && this.popupMenu.isShowing()){
                this.popupMenu.close() ;
                return true ;
            }else{
                showExitDialog() ;
            }
            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用于模拟返回键自定义操作
     */
    public void myBack(){
    	//判断是否有传递参数过来
        // When opened from the main program, return to MainInterface marked as already validated.
        // The activity finishes in every case.
        Bundle bundle = getIntent().getExtras();
    	
    	if(bundle != null){
    		if(bundle.getBoolean("MainOpen")){
                String packageNameString = getPackageName();
                Intent intent = new Intent();
                intent.setClassName(packageNameString, packageNameString + ".MainInterface");
                intent.putExtra("start_from_inner", true);//模拟已经通过后验证
                startActivity(intent);
    		}
    	}
    	finish();
    }
}
