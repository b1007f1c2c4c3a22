/*
 * Keeps app protection running in the background. Each start command stops the service when no
 * passcode is stored. Otherwise it locks the widget, clears the unlocked-apps list, applies the
 * anti-theft settings when asked, and may show a foreground notification. It starts one
 * ProtectionCheckTask when the intent carries any start trigger. The static taskRunning flag,
 * which the widget's unlockWidget also clears, prevents a second task. onDestroy restarts the
 * service when "ServiceState" begins with "running"; otherwise it records "stopped" and unlocks
 * the widget.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import java.util.List;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class PrivacyMasterService extends Service {

	public static Boolean serviceRunning = false;
	/**
	 * Static so it survives across service instances. It blocks a second checkTask.execute() while
	 * one is marked running.
	 */
	public static boolean taskRunning = false;
	private static int launchCount = 0;
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	static String lastAction = null;
	
	private String appTitle = "PRIVACY MASTER";
	/**
	 * A semicolon-separated list of package names, appended to "SelectedApps" when started in
	 * anti-theft mode.
	 */
	private final String protectedAppsList = "com.sec.android.app.controlpanel;com.android.settings;com.android.contacts;com.google.android.apps.maps;com.android.mms;com.sec.android.app.twlauncher;com.google.android.gm;com.google.android.talk;com.cooliris.media;com.sec.android.app.memo;com.android.vending";
	
	static int runCount;
	boolean autoRunFlag;
	boolean stoppedFlag;
	boolean unlockedFlag;
	boolean hiddenFlag;
	boolean pendingFlag;
	String lastUnlockedApp;
	
	private AppListActivity appList;
	private ActivityManager activityManager;
	
	private PrivacyMasterWidgetProvider widgetProvider = new PrivacyMasterWidgetProvider();
	
	private boolean startedFlag = false;
	boolean idleFlag = false;
	public ProtectionCheckTask checkTask;
	
	SharedPreferences defaultPrefs;
	
	private boolean notificationEnabled = false;
	
	private BroadcastReceiver screenReceiver;
	
	// Brings the home screen to the front
	static void goToHomeScreen(PrivacyMasterService service){
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(homeIntent);
	}
	
	/**
	 * Asks for at most one running task and returns the first, which is the one in front.
	 */
	public final ActivityManager.RunningTaskInfo getTopTask(){
		List<ActivityManager.RunningTaskInfo> runningTasksInfos = ((ActivityManager)getSystemService(Service.ACTIVITY_SERVICE))
		.getRunningTasks(1);
		return runningTasksInfos.get(0);			
	}
	 
	@Override
	public IBinder onBind(Intent intent) {	
		// Binding is not supported; callers use startService with boolean extras.
		return null;
	}	
	
    @Override
    public void onCreate() {    	
        super.onCreate();    
        
        appList = new AppListActivity();
        activityManager = (ActivityManager)getSystemService(Service.ACTIVITY_SERVICE);
        
        // Screen on and off broadcasts only reach receivers registered at runtime, so the receiver
        // is registered here. It calls startService, which leads back into onStartCommand.
        screenReceiver = new PhoneStateReceiver();
		
		IntentFilter phoneStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		phoneStateFilter.addAction(Intent.ACTION_SCREEN_OFF);	
		
		registerReceiver(screenReceiver, phoneStateFilter);
    }
    
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    	
    	SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The default "started" means a missing key takes the stop path below.
		String serviceState = prefs.getString("ServiceState","started");
		
		// Unregistered before any restart; the new instance registers its own in onCreate.
		if(screenReceiver != null)
			unregisterReceiver(screenReceiver);	
		
    	// The widget stores "running". The restart carries force_button_start, so onStartCommand
    	// takes the task-start branch again.
    	if(serviceState.startsWith("running"))
    	{
    		Intent i = new Intent(this, PrivacyMasterService.class);
			i.putExtra("force_button_start", true);
			startService(i);
    	}
    	else{
    		editor.putString("ServiceState", "stopped");
    		editor.commit();

    		widgetProvider.unlockWidget(getApplicationContext());
    		
    		checkTask = null;
    	}
    }
 
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {  	    	
    	// Default preferences hold the user settings (notification, autorun, and so on). The
    	// private file holds the passcode and the run state.
    	defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean screenState = false;
        boolean btn_start_clicked = false;
        boolean widget_locked = false;
        boolean boot_start = false;
        boolean button_force_start = false;
        boolean smsReceived = false;
		boolean antiTheftStart;
		
		SharedPreferences prefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);		
		String passcode = prefs.getString("passcode", null);
		// Without a passcode the service stops, and START_NOT_STICKY keeps the system from
		// recreating it.
		if(passcode == null) {
			this.stopSelf();
			return START_NOT_STICKY;
		}
		else
			widgetProvider.lockWidget(this.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("PrivacyMasterServiceRunningState", "started");
		// Every start command begins with an empty unlocked-apps list.
		editor.putString("UnlockedAppsList", "");
		editor.commit();
		
		// A sticky restart delivers a null intent
		antiTheftStart = intent != null && intent.getBooleanExtra("anti-theft", false);
		if(antiTheftStart){
			SharedPreferences.Editor edit = defaultPrefs.edit();
			edit.putBoolean("autorun", true);
			edit.putBoolean("remote_lock_acknowledgement", true);
			edit.putBoolean("sms_notification_block", true);
			edit.commit();
				
			String currentApps = getApplicationContext().getSharedPreferences(prefsFileName, MODE_PRIVATE).getString("SelectedApps", "");
	    	SharedPreferences.Editor edit2 = getApplicationContext().getSharedPreferences(prefsFileName, MODE_PRIVATE).edit();
			// The contains check prevents appending the list twice. For example, "" becomes the
			// list plus ";", and a second anti-theft start leaves that value unchanged.
			edit2.putString("SelectedApps", currentApps.contains(protectedAppsList) ? currentApps : currentApps + protectedAppsList + ";");
			edit2.commit();
		}

		// Defaults to true, so the notification shows unless the user turned it off.
		notificationEnabled = defaultPrefs.getBoolean("notification", true);
		if(notificationEnabled)
		{
			final int NOTIFICATION_ID = 1;
	
			int icon = R.drawable.icon_privacy_master;
			CharSequence tickerText = "Privacy Master Premium is protecting your apps.";
			long when = System.currentTimeMillis();
			
			Notification notification = new Notification(icon, tickerText, when);
			Intent notificationIntent = new Intent(this, AuthenticationActivity.class);
	    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			CharSequence contentTitle = "Privacy Master Premium";
			CharSequence contentText = "PROTECTION ON";
			notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

			// Ongoing and no-clear flags keep the notification from being swiped away while
			// startForeground keeps the service in the foreground.
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			startForeground(NOTIFICATION_ID, notification); 
		}
		
		// A null intent skips the trigger checks, so taskRunning keeps whatever value it had.
		if(intent != null)
		{
			screenState = intent.getBooleanExtra("screen_state", false);
			btn_start_clicked = intent.getBooleanExtra("start_button_clicked", false);
			widget_locked = intent.getBooleanExtra("widget_button_locked", false);
			boot_start = intent.getBooleanExtra("boot_start", false);
			button_force_start = intent.getBooleanExtra("force_button_start", false);
			smsReceived = intent.getBooleanExtra("pmp_remotecontrol_sms_received", false);
	    	
			checkTask = new ProtectionCheckTask(this);

			launchCount++;
			
			// For example, a screen-on broadcast carries screen_state true and starts the task if
			// none is running. A screen-off broadcast carries false, and with no other extra it
			// sets taskRunning to false.
			if(boot_start || btn_start_clicked || widget_locked || button_force_start || screenState || smsReceived || antiTheftStart)
			{
				if(!taskRunning && checkTask != null && passcode != null)
				{
					taskRunning = true;
					checkTask.execute();
				}
			}	
			else
				if(checkTask != null)
					taskRunning = false;
		}
 
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
