/*
 * Shows a bottom-anchored notification banner inflated from alert_popup_view, with all of its
 * state held in static fields shared by every caller. setContext must run first. Then config
 * builds and shows the window and wires its touch handler. Only after that may popup be called,
 * because it writes into the text view that config looks up. popup sets the text, plays an
 * optional sound, slides the banner up, holds it, slides it down and dismisses it, and touching
 * the banner opens the alerts list screen.
 */
package org.DallaTra.androidapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AlertPopUp {

	static PopupWindow alertPopUp;
	private final static String LAYOUT_INFLATER_SERVICE = null;
	private static View popupView;
	private static Context ctx;
	private static TextView tvNotification;
	private static TextView tvHeader;
	private static LinearLayout mainLayout = null;
    
	public static void config(){
		alertPopUp =  new PopupWindow(ctx);    
		LayoutInflater inflater =  (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.alert_popup_view, null);
		tvNotification = (TextView)popupView.findViewById(R.id.tvalertnotification);
		mainLayout = new LinearLayout(ctx);
		mainLayout.removeAllViews();
		mainLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		mainLayout.addView(popupView);
		// The visible window wraps the layout at full width and content height, and showing it at
		// Gravity.BOTTOM with zero offsets pins it to the bottom edge.
		alertPopUp = new PopupWindow(mainLayout,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		alertPopUp.setAnimationStyle(R.anim.shrink_from_bottom);
		alertPopUp.showAtLocation(mainLayout, Gravity.BOTTOM,0,0);			
		popupView.setOnTouchListener(new PopupTouchListener(ctx));
	}
	
	public static PopupWindow getPopUp(){
		return alertPopUp;
	}
	public static View getPopUpView(){
		return popupView;
	}
	
	public static void playSound(){
		// MediaPlayer.create returns null when the resource cannot be prepared, so the null check
		// skips playback instead of failing.
		MediaPlayer mp = MediaPlayer.create(ctx, R.raw.alert_sound);
		if(mp != null){
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Every call creates a new player, so releasing it when playback ends stops
					// repeated alerts from keeping native players alive.
					mp.reset();
					mp.release();
				}
			});
			mp.start();
		}
	}
	
	public static void popup(String popUpText){
		tvNotification.setText(popUpText);
		// A stored true for "alert_sound" suppresses the sound, while false or an unset value
		// plays it.
		boolean isMute = PreferencesManager.getBooleanPreferenceData("alert_sound");
		if(!isMute){
			playSound();
		}		
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.bottom_up);
		animation.setDuration(1000);
		final View popupView = getPopUpView();
	    popupView.startAnimation(animation);
	    // Timeline: the banner slides up over 1000 ms and stays until 2000 ms after the start. It
	    // then slides down over 1000 ms and is dismissed 1000 ms after that, so it is gone about 3
	    // seconds after popup is called.
	    popupView.postDelayed(new Runnable() 
	    {
	        public void run() 
	        {
	        	Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.bottom_down);
	    		animation.setDuration(1000);
	        	popupView.startAnimation(animation);	        	
	    		popupView.postDelayed(new Runnable() 
	    		{
	    	        public void run() 
	    	        {
	    	        	AlertPopUp.getPopUp().dismiss();
	    	        }
	    	    }, 1000);	        	
	        }
	    },2000 );
		
	}
	
    public static void setContext(Context context){
		ctx = context;
    }
	
	static class PopupTouchListener implements View.OnTouchListener{
		
		Context context;
			
		PopupTouchListener(Context ctx){
			context = ctx;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger release acts, and returning true consumes every touch event so
			// presses and moves don't reach other views.
			if(event.getAction() == MotionEvent.ACTION_UP){
				Intent myIntent = new Intent(ctx, DisplayAlertsActivity.class);
				ctx.startActivity(myIntent);
				alertPopUp.dismiss();
			}
			return true;
		}
		
	}
}
