/*
 * Manages a home-screen widget with one button whose image shows locked or unlocked. Every click
 * sends an "ActionRecieverWidget" broadcast back to this provider. onReceive refuses to act
 * without the "licensed" flag and a passcode. Otherwise it either locks the widget and starts
 * PrivacyMasterService with ServiceState "running", or, if already locked, opens
 * AuthenticationActivity. The service also calls lockWidget and unlockWidget, and the static
 * widgetLocked flag carries the state between provider instances.
 */
package com.Quatetro.Apps.PrivacyMasterPremium;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.Toast;

public class PrivacyMasterWidgetProvider extends AppWidgetProvider {
	
	private final String prefsFileName = "PrivacyMasterPrefsFileName";
	
	private String appTitle = "PRIVACY MASTER";	
	private AppListActivity appList;
	/**
	 * Static because each broadcast may reach a fresh provider instance, while the lock state must
	 * persist.
	 */
	private static boolean widgetLocked = false;
	
	/**
	 * Built once per instance and reused for every update. The package string must equal this
	 * app's package.
	 */
	private RemoteViews widgetViews = new RemoteViews("com.Quatetro.Apps.PrivacyMasterPremium", R.layout.widget_layout);
	
	private Boolean licensedFlag = false;
	private boolean licensed = false;
	
	public PrivacyMasterWidgetProvider()
	{
		appList = new AppListActivity();
	}
	
	/**
	 * Swaps in the locked image and re-attaches the click intent, because the pushed views replace
	 * the widget's views. It then updates every widget of this provider through the ComponentName
	 * and marks the widget locked.
	 */
	public final void lockWidget(Context context)
	{
		widgetViews.setImageViewResource(R.id.widget_button, R.drawable.icon_widgetlocked);
        ComponentName comp = new ComponentName(context, PrivacyMasterWidgetProvider.class);
        Intent active = new Intent(context, PrivacyMasterWidgetProvider.class);
        active.setAction("ActionRecieverWidget");
        // The same action and request code 0 make every click intent resolve to the same
        // broadcast.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
        
        widgetViews.setOnClickPendingIntent(R.id.widget_button, actionPendingIntent);
        AppWidgetManager.getInstance(context).updateAppWidget(comp, widgetViews);
        widgetLocked = true;
	}
	
	public final void unlockWidget(Context context)
	{
		// Clearing this flag lets the next start trigger run a new protection task.
		PrivacyMasterService.taskRunning = false;
		widgetViews.setImageViewResource(R.id.widget_button, R.drawable.icon_widgetunlocked);
        ComponentName comp = new ComponentName(context, PrivacyMasterWidgetProvider.class);
        Intent active = new Intent(context, PrivacyMasterWidgetProvider.class);
        active.setAction("ActionRecieverWidget");
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);

        widgetViews.setOnClickPendingIntent(R.id.widget_button, actionPendingIntent);
        AppWidgetManager.getInstance(context).updateAppWidget(comp, widgetViews);
        
        widgetLocked = false;
	}
	
	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
	}
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		// Every broadcast first draws the unlocked image. When the license or passcode check
		// fails, the widget stays unlocked; the branches below redraw it locked.
		widgetViews.setImageViewResource(R.id.widget_button, R.drawable.icon_widgetunlocked);
	    ComponentName comp = new ComponentName(context, PrivacyMasterWidgetProvider.class);
	    Intent active = new Intent(context, PrivacyMasterWidgetProvider.class);
	    active.setAction("ActionRecieverWidget");
	    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);

	    widgetViews.setOnClickPendingIntent(R.id.widget_button, actionPendingIntent);
	    AppWidgetManager.getInstance(context).updateAppWidget(comp, widgetViews);
		
		SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		licensed = prefs.getBoolean("licensed", false);
		if(!licensed) Toast.makeText(context, "Application License not yet verified.", Toast.LENGTH_SHORT).show();
		else{
			String passcode = prefs.getString("passcode", null);
			if(passcode == null) Toast.makeText(context, "Please set passcode to Start.", Toast.LENGTH_SHORT).show();
			else{				
				// Other actions fall through to super.onReceive. That call is reached only when
				// licensed and a passcode is set, so onUpdate dispatch needs both.
				if(intent.getAction().equals("ActionRecieverWidget"))
				{	
					if(!widgetLocked)
					{
						lockWidget(context);
	
						Intent app_intent = new Intent(context.getApplicationContext(), PrivacyMasterService.class);
						// ServiceState is written as "running" before the start, so the service's
						// onDestroy restarts it rather than stopping.
						app_intent.putExtra("widget_button_locked", true);
						SharedPreferences.Editor edit = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit();
						edit.putString("ServiceState", "running");
						edit.commit();
						context.startService(app_intent);
					}
					else
					{						
						// An already locked widget stays locked; unlocking goes through
						// AuthenticationActivity with Initiater "widget". NEW_TASK is required
						// because a receiver context starts the activity.
						lockWidget(context);
						
						Intent i = new Intent(context.getApplicationContext(), AuthenticationActivity.class);	
						i.putExtra("Initiater", "widget");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
				super.onReceive(context, intent);
			}
		}
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,  int[] appWidgetIds) 
	{
		// Re-attaches the click intent for each widget id. It then scans all running services for
		// PrivacyMasterService and redraws the lock if found, so the widget matches the service
		// after an update.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
	        Intent active = new Intent(context, PrivacyMasterWidgetProvider.class);
	        active.setAction("ActionRecieverWidget");
	        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
	       
	        widgetViews.setOnClickPendingIntent(R.id.widget_button, actionPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
		}
		
		boolean isRunning = false;
		
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the match cannot be cut off by a
		// limit.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		    if ("com.Quatetro.Apps.PrivacyMasterPremium.PrivacyMasterService".equals(service.service.getClassName())) {
		        isRunning = true;
		        break;
		    }
		}
		
		if(isRunning)
			lockWidget(context);
	}
}
