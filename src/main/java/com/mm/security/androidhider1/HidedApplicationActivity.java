/*
 * Lists the hidden applications loaded by ApplicationHider in a checkable grid and lets the user
 * open, close or restore them. Open and restore first require root mode from ShellExecutor; close
 * does not. A single-check tap records selectedPosition and shows a choice dialog whose handler
 * calls openApplication, closeApplication or restoreApplication, and each of these reads the item
 * at that position. Multi-check mode is switched by the mode button and enables the commit button,
 * which restores every checked item on a worker thread. Worker threads report back through the
 * callback Handler, which dismisses the shared waiting dialog, shows a toast and, after restores,
 * reloads the grid.
 */
package com.mm.security.androidhider1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mm.security.androidhider1.core.ApplicationHider;
import com.mm.security.androidhider1.domain.HideActivityDomain;
import com.mm.security.androidhider1.lockmarket.KKLMarketHelp;
import com.mm.security.androidhider1.ui.ApplicationGridViewAdapter;
import com.mm.security.androidhider1.utils.Constant;
import com.velviria.common.component.ScrollTabActivity;
import com.velviria.common.shell.ShellExecutor;
import com.velviria.common.ui.MutiCheckableGridView;
import com.velviria.common.ui.adapter.MutiCheckableGridViewAdapter;
import com.velviria.common.ui.adapter.SimlpeSelectionListViewAdapter;
import com.velviria.common.utils.ApplicationUtils;
import com.velviria.common.utils.UserInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

public class HidedApplicationActivity extends ScrollTabActivity {
	public static final String ACTION="";
	
	public static final int MESSAGE_OPEN_APPLICATION_FAILURE = -1;
	
	public static final int MESSAGE_OPEN_APPLICATION_SUCCESS = 1;
	
	public static final int MESSAGE_RESTORE_APPLICATION_SUCCESS = 2;
	
	/**
	 * String resource ids offered as choices for an item whose status is STATUS_DISABLE. The click
	 * listener maps the dialog index back through this array, so this order is the order of the
	 * choices. The back entry matches no case and only dismisses the dialog.
	 */
	public static final int[] APPLICATION_OPEN_SELECTION = new int[] {
		R.string.selection_open_app,
		R.string.selection_restore_app,
		R.string.back
	};
	
	/**
	 * Same scheme for an item in any other status, offering close instead of open.
	 */
	public static final int[] APPLICATION_CLOSE_SELECTION = new int[]{
		R.string.selection_close_app,
		R.string.selection_restore_app,
		R.string.back
	};

	private MutiCheckableGridView applicationGridView;
	
	private ApplicationHider applicationHider;

	/**
	 * Grid position of the item last tapped in single-check mode. Every single-item action reads
	 * its item from here, so a tap must set it before those actions run.
	 */
	private int selectedPosition=-1;

	private Button modeButton;

	private Button selectCommit;
	
	private AlertDialog applicationSelectionDialog;
	
	/**
	 * Created by initWattingDialog and shared by the open and multi-restore paths.
	 * restoreMutiApplication builds a new one on each run, while openApplication reuses an
	 * existing one.
	 */
	private ProgressDialog wattingDialog;
	
	/**
	 * Background threads post their results here so that dialogs and toasts are handled on the
	 * thread that created the activity. Both open outcomes dismiss the waiting dialog; the restore
	 * message, whatever its outcome, also reloads the grid.
	 */
	private Handler callback = new Handler() {

		public void handleMessage(Message msg) {
            int what = msg.what;
            if(MESSAGE_OPEN_APPLICATION_FAILURE == what) {
            	if(wattingDialog != null) {
            		wattingDialog.dismiss();
            	}
    			Toast toast = Toast.makeText(HidedApplicationActivity.this, R.string.start_activity_failure, Toast.LENGTH_LONG);
    			toast.show();
            } else if(MESSAGE_OPEN_APPLICATION_SUCCESS == what) {
            	if(wattingDialog != null) {
            		wattingDialog.dismiss();
            	}
            	Toast toast = Toast.makeText(HidedApplicationActivity.this, R.string.start_activity_success, Toast.LENGTH_LONG);
            	toast.show();
            } else if(MESSAGE_RESTORE_APPLICATION_SUCCESS == what) {
            	// arg1 carries the all-restored flag that restoreMutiApplication packs into the
            	// message.
            	onRestoreAppSuccess(msg.arg1 == 1);
            }
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hided_application_layout);
		initCore();
		initApplicationsGridView();
		initButton();
		
		findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				KKLMarketHelp km = new KKLMarketHelp(HidedApplicationActivity.this);
				km.toKKLock_GM();
			}
		});
	}

	@Override
	public void onDisplayed() {
		// Rebuilds the grid from loadAllHidedApp each time the tab is displayed.
		resetApplicationGridView();
	}

	@Override
	public View getGestureExecutor() {
		return applicationGridView;
	}

	private void initCore() {
		applicationHider = new ApplicationHider(this);
	}
	
	private void initApplicationsGridView() {
		applicationGridView=(MutiCheckableGridView)findViewById(R.id.applicationGridView);
		List<HideActivityDomain> list=applicationHider.loadAllHidedApp();
		ApplicationGridViewAdapter adapter = new ApplicationGridViewAdapter(list);
		adapter.setLayoutItemId(R.layout.application_gridview_item);
		adapter.setCheckFlagId(R.id.checkFlag);
		applicationGridView.setAdapter(adapter);
		applicationGridView.setOnItemClickListener(applicationGridView.new MutiCheckableOnItemClickListener() {

			public void onSingleCheckModeItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the dialog opens, so the action picked later in the dialog
				// listener acts on this item.
				selectedPosition=position;
				HideActivityDomain domain = (HideActivityDomain) parent.getItemAtPosition(position);
				SimlpeSelectionListViewAdapter adapter;
				DialogInterface.OnClickListener listener;
				// STATUS_DISABLE: the application is currently closed
				if(domain.getStatus()==Constant.STATUS_DISABLE) {
					adapter = new SimlpeSelectionListViewAdapter(APPLICATION_OPEN_SELECTION);
					listener=new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							switch(APPLICATION_OPEN_SELECTION[which]) {
							case R.string.selection_open_app:openApplication();break;
							case R.string.selection_restore_app:restoreApplication();break;
							}
							dialog.dismiss();
							applicationSelectionDialog=null;
						}

					};
					
				} else {
					adapter = new SimlpeSelectionListViewAdapter(APPLICATION_CLOSE_SELECTION);
					listener=new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							switch(APPLICATION_CLOSE_SELECTION[which]) {
							case R.string.selection_close_app:closeApplication();break;
							case R.string.selection_restore_app:restoreApplication();break;
							}
							dialog.dismiss();
							applicationSelectionDialog=null;
						}

					};
				}
				adapter.setLayoutItemId(R.layout.simple_dialog_selection_item);
				adapter.setTextId(R.id.text);
				applicationSelectionDialog = UserInterfaceUtils.getSimpleSelectionDialog(HidedApplicationActivity.this, R.string.actions, -1, adapter, listener);
				applicationSelectionDialog.show();  
			}

			@Override
			public void onMutiCheckModeItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});
	}
	
	
	private void initButton() {
		modeButton = (Button) findViewById(R.id.modeButton);
		selectCommit = (Button) findViewById(R.id.selectCommit);
		modeButton.setOnClickListener(new View.OnClickListener() {

			// Flag held by this listener for the current mode. On entering multi-check mode the
			// label is set to the mode that the next press switches back to.
			boolean isMutiCheckMode=false;
			
			public void onClick(View v) {
				if(!isMutiCheckMode) {
					((Button)v).setText(R.string.single_check_mode);
					isMutiCheckMode=true;
					openMutiCheckMode();
				} else {
					((Button)v).setText(R.string.muti_check_mode);
					isMutiCheckMode=false;
					closeMutiCheckMode();
				}
			}
			
		});
		selectCommit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Asks for confirmation first. Only the positive button restores; every button
				// dismisses the dialog.
				AlertDialog commitDialog = UserInterfaceUtils.getSimplyAlertDialog(HidedApplicationActivity.this, R.string.alert, R.string.restore_all_opening_app_message, R.string.commit, R.string.cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE) {
							restoreMutiApplication();
						}
						dialog.dismiss();
					}
				});
				commitDialog.show();
			}
		});
	}
	
	private void initWattingDialog() {
		wattingDialog = new ProgressDialog(this);
		wattingDialog.setTitle(R.string.alert);
		wattingDialog.setMessage(getString(R.string.please_wait));
		// Consuming the back key stops the user from cancelling the dialog, so it stays up until a
		// callback message dismisses it.
		wattingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return false;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled without calling the superclass, so the activity's default
		// back handling does not run here.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void restoreApplication() {
		boolean isRootMode=ShellExecutor.getInstance().isRootMode();
		if(!isRootMode) {
			Toast.makeText(this, R.string.no_root_permission, Toast.LENGTH_LONG).show();
		} else {
			// This restoreApp call runs on the UI thread, unlike the multi-item restore. The grid
			// is reloaded afterwards whatever the outcome.
			HideActivityDomain domain=(HideActivityDomain) applicationGridView.getItemAtPosition(selectedPosition);
			boolean success=applicationHider.restoreApp(domain);
			if(success){
				Toast toast = Toast.makeText(this, R.string.operation_success, Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(this, R.string.operation_failure, Toast.LENGTH_LONG);
				toast.show();
			}
			resetApplicationGridView();
		}
	}
	
	public void restoreMutiApplication() {
		boolean isRootMode=ShellExecutor.getInstance().isRootMode();
		if(isRootMode) {
			MutiCheckableGridViewAdapter<?> adapter = (MutiCheckableGridViewAdapter<?>) applicationGridView.getAdapter();
			final List<HideActivityDomain> domains = new ArrayList<HideActivityDomain>();
			// The checks list is indexed like the grid positions, so index i maps to
			// getItemAtPosition(i). For example, checks [false, true, true] collect the items at
			// positions 1 and 2.
			List<Boolean> checks=adapter.getChecks();
			int size = checks.size();
			boolean isChecked;
			for(int i=0;i<size;i++) {
				isChecked = checks.get(i);
				if(isChecked) {
					HideActivityDomain domain=(HideActivityDomain) applicationGridView.getItemAtPosition(i);
					domains.add(domain);
				}
			}
			// With nothing checked, no thread starts and a toast reports the empty selection.
			if(domains.size()>0){
				initWattingDialog();
				wattingDialog.show();
				// Restores run off the UI thread. After the loop one message says whether every
				// restoreApp succeeded (arg1 1) or not (arg1 0).
				new Thread() {
					@Override
					public void run() {
						int size = domains.size();
						HideActivityDomain domain; 
						boolean allRestored = true;
						for(int i=0;i<size;i++) {
							domain = domains.get(i);
							// restoreApp is called before the && so that one failure does not skip
							// later items. allRestored stays true only if every call returned
							// true.
							allRestored = applicationHider.restoreApp(domain) && allRestored;
						}
						callback.obtainMessage(MESSAGE_RESTORE_APPLICATION_SUCCESS, allRestored ? 1 : 0, 0).sendToTarget();
					}
				}.start();
			} else {
				Toast toast = Toast.makeText(this, R.string.operation_failure_null_select, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast.makeText(this, R.string.no_root_permission, Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Runs on the handler's thread. restoreMutiApplication creates and shows wattingDialog before
	 * starting the restore thread, so the dialog is set when this message arrives.
	 */
	protected void onRestoreAppSuccess(boolean allRestored) {
		wattingDialog.dismiss();
		Toast toast = Toast.makeText(this, allRestored ? R.string.operation_success : R.string.operation_failure, Toast.LENGTH_LONG);
		resetApplicationGridView();
		toast.show();
	}

	public void resetApplicationGridView() {
		// Replaces the adapter with a new one built from loadAllHidedApp, using the same item
		// layout and check flag as initApplicationsGridView.
		List<HideActivityDomain> list=applicationHider.loadAllHidedApp();
		ApplicationGridViewAdapter adapter = new ApplicationGridViewAdapter(list);
		adapter.setLayoutItemId(R.layout.application_gridview_item);
		adapter.setCheckFlagId(R.id.checkFlag);
		applicationGridView.setAdapter(adapter);
	}

	public void openApplication() {
		boolean isRootMode=ShellExecutor.getInstance().isRootMode();
		if(!isRootMode) {
			Toast.makeText(this, R.string.no_root_permission, Toast.LENGTH_LONG).show();
		} else {
			// On first run only the notice dialog appears, and the flag is cleared when the user
			// confirms it. The app is not opened in that call, so the user must choose open again.
			SharedPreferences settings = getSharedPreferences(Constant.SETTINGS, MODE_PRIVATE);
			boolean isFirstRun=settings.getBoolean(Constant.SETTINGS_FIRST_RUN, true);
			if(isFirstRun) {
				UserInterfaceUtils.getSimplyAlertDialog(this, R.string.alert, R.string.first_run_message, R.string.commit, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences settings = getSharedPreferences(Constant.SETTINGS, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(Constant.SETTINGS_FIRST_RUN, false);
						editor.commit();
						dialog.dismiss();
					}
				}).show();
			} else {
				HideActivityDomain domain=(HideActivityDomain) applicationGridView.getItemAtPosition(selectedPosition);
				// Status is set before openApp and set back to STATUS_DISABLE if the call fails,
				// so the in-memory item matches the result.
				domain.setStatus(Constant.STATUS_ENABLE);
				boolean success=applicationHider.openApp(domain);
				if(success){
					//描灰icon
					ImageView icon = (ImageView) applicationGridView.getChildAt(selectedPosition - applicationGridView.getFirstVisiblePosition()).findViewById(R.id.applicationIcon);
					icon.getDrawable().setAlpha(50);
					
					if(wattingDialog == null) {
						initWattingDialog();
					}
					wattingDialog.show();
					//启动Thread
					new OpenApplicationThread(this, domain.getPackageName(), domain.getClassName(), callback).start();
				} else {
					domain.setStatus(Constant.STATUS_DISABLE);
					Toast toast = Toast.makeText(this, R.string.operation_failure, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}

	public void closeApplication() {
		HideActivityDomain domain=(HideActivityDomain) applicationGridView.getItemAtPosition(selectedPosition);
		// Mirrors openApplication: the status is changed first and reverted to STATUS_ENABLE on
		// failure, and on success the icon at the same shifted child index returns to full
		// opacity.
		domain.setStatus(Constant.STATUS_DISABLE);
		boolean success=applicationHider.closeApp(domain);
		if(success) {
			//恢复icon
			ImageView icon = (ImageView) applicationGridView.getChildAt(selectedPosition - applicationGridView.getFirstVisiblePosition()).findViewById(R.id.applicationIcon);
			icon.getDrawable().setAlpha(255);
			applicationGridView.invalidate();
		} else {
			domain.setStatus(Constant.STATUS_ENABLE);
			Toast toast = Toast.makeText(this, R.string.operation_failure, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	public void openMutiCheckMode() {
		// Multi-check mode and the commit button are enabled together; closeMutiCheckMode disables
		// both again.
		applicationGridView.openMutiCheckMode();
		selectCommit.setEnabled(true);
	}
	
	public void closeMutiCheckMode() {
		applicationGridView.closeMutiCheckMode();
		selectCommit.setEnabled(false);
	}
	
	/**
	 * Starts the launcher activity named by packageName and className, retrying while
	 * ApplicationUtils.openApplicationLauncher throws, then sends one success or failure message
	 * to the handler. It makes at most MAX_RETRY_COUNT attempts and sleeps 500 ms after each
	 * failure except the last. Ten failures therefore mean nine sleeps, about 4.5 seconds of
	 * waiting.
	 */
	private class OpenApplicationThread extends Thread {
		public static final int MAX_RETRY_COUNT = 10;
		
		public static final String TAG = "OpenApplicationThread";
		
		private Context context;
		
		private String packageName;
		
		private String className;
		
		private Handler callback;

		public OpenApplicationThread(Context ctx, String pkn, String cln, Handler callback) {
			context = ctx;
			packageName = pkn;
			className = cln;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			boolean running = true;
			boolean isSuccess=false;
			int count = 0; //试探最大次数据
			while(running) {
				try {
					ApplicationUtils.openApplicationLauncher(context, packageName, className);
					running = false;
					isSuccess = true;
				} catch(Exception exception) {
					Log.i(TAG, "enable application is not ready yet");
					count++;
					if(count < MAX_RETRY_COUNT) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							// An interrupt is only printed, and the loop goes on retrying.
							e.printStackTrace();
						}
					} else {
						running = false;
					}
				}
			}
			int what = isSuccess?MESSAGE_OPEN_APPLICATION_SUCCESS:MESSAGE_OPEN_APPLICATION_FAILURE;
			callback.sendEmptyMessage(what);
		}
	}
}
