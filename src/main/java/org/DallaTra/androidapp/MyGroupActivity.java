/*
 * Shows the user's watchlists, or the scans list when UserInfo.getIsScans() is set, and lets the
 * user pick, add, rename, delete or set a default watchlist. Each change is either applied locally
 * through UserInfo and PreferencesManager, or, when the user has an addon and a stored userid,
 * sent as a GET to ScripServlet by GetServerData, whose onPostExecute applies it only after a
 * matching reply code. Fields such as selectedGroupPos, selectedGrp and newGrpName carry the
 * chosen row and name from the dialogs to that reply. Favourite sync runs on its own path:
 * doFavSync starts a Thread on run(), which POSTs the data and passes the reply to handler on the
 * UI thread. The static groupVector backs MyBaseAdapter, so every change reassigns it and then
 * calls notifyDataSetChanged.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class MyGroupActivity extends Activity implements Runnable
{
	/**
	 * Static references to the current instance are set in onCreate; the static helpers showMsg
	 * and setDefGroup build dialogs and toasts from self, so they need onCreate to have run first.
	 */
	private static Context context;
	private static ImageView backImageView;
	private static ImageView infoImageView;
	private ProgressBar pBar;
	/**
	 * Position of the row last long-pressed; both the local rename and the "R" server reply read
	 * it to find the old name.
	 */
	private int selectedGroupPos=0;
	private static ListView listView;
	/**
	 * The adapter reads this vector on every getCount and getView call, so code that changes the
	 * list reassigns this reference and then calls notifyDataSetChanged.
	 */
	private static Vector groupVector = new Vector();
	private static MyBaseAdapter adapter ;
	private static EditText eText;
	private static String myLog="log";
	private static MyGroupActivity self;
	private ProgressDialog pDialog;
	private Thread thread = null;
	private String  userid="";
	/**
	 * Set by doFavSync before the sync thread starts and read by run() as the favdata parameter.
	 */
	private String cacheData="";
	private LinearLayout favsynclayout=null;
	private ImageView favsyncimg=null;
	/**
	 * Kept until the server replies "R", because the rename is applied from onPostExecute and not
	 * from the click handler.
	 */
	private String  newGrpName="";
	/**
	 * Group awaiting a server delete; the "GD" reply deletes this name and then clears it.
	 */
	private String selectedGrp="";
	/**
	 * Set before a server rename is sent and cleared in onPostExecute, so repeated Save taps
	 * cannot send a second rename while one is pending.
	 */
	private boolean isGroupEditing=false;
	private static LinearLayout editGrpLayout;
	private static Button editButton;
	
	private static Button favsyncBtn;
	
	 /**
	  * Created with the activity on the main thread, so handleMessage can touch views and dialogs
	  * even though the message comes from the sync thread in run(). An empty string means the
	  * request failed, because run() leaves serverData as "" when an exception occurs.
	  */
	 private Handler handler =new Handler()
	 {
		 @Override
		 public void handleMessage(Message msg)
		 {
			String serverData=(String)msg.obj; 
			
			if(!serverData.equals(""))
			{
				UserInfo.addServerSyncDataToCache(serverData);
				UserInfo.resetGroupMaps();
				
				pDialog.dismiss();
				// Records that the first sync has happened, so later calls to doFavSync send an
				// empty cache instead of the local data.
				if(!PreferencesManager.getBooleanPreferenceData(UserInfo.getFirstFavSync()))
				{
					PreferencesManager.createBooleanPreference(UserInfo.getFirstFavSync(), true);
				}
				UserInfo.setAppExit(false);
				Toast.makeText(MyGroupActivity.this, "Synchronization completed.", Toast.LENGTH_SHORT).show();
				UserInfo.setOutdatedScripAsOf("");
				
				// Empties the vector currently shown before pointing groupVector at the refreshed
				// list. elementAt(0) below throws if the refreshed list is empty.
				groupVector.clear();
				groupVector= (UserInfo.getIsScans())?UserInfo.getScans():UserInfo.getGroups();
				adapter.notifyDataSetChanged();
				UserInfo.setCurrentGroup(groupVector.elementAt(0).toString());
				
			}
			else
			{ 
				pDialog.dismiss();
				Toast.makeText(MyGroupActivity.this, "Synchronization failed, Please try again later.", Toast.LENGTH_SHORT).show();
			}
		 }
	 };
	 
	 
	
	  /**
	   * Only the first sync uploads the local cache; later syncs send "". The progress dialog
	   * cannot be cancelled and stays up until handler dismisses it after run() finishes.
	   */
	  private void doFavSync()
	  {
			  if(!PreferencesManager.getBooleanPreferenceData(UserInfo.getFirstFavSync()))
			  {
			 	 cacheData=UserInfo.getLocalCacheData();
			  }
			  else
			  {
				 cacheData=""; 
			  }
			  
			  pDialog= ProgressDialog.show(this,"" ,"Synchronizing Data, Please wait..." , true);
			  pDialog.setCancelable(false);
			  thread=new Thread(this);
			  thread.start();
	  }
	  /**
	   * Returns true at the first character that is not an ASCII letter, digit or space, and false
	   * only when every character passes. For example, "My List 2" gives false and "abc_d" gives
	   * true at '_'. An empty string gives true because b starts true and the loop never runs.
	   */
	  private boolean isContainSpecialChar(String name)
	 {
  	   boolean b =true;
  	   for(int i=0;i<name.length();i++)
  	   {
  		   char ch =	name.charAt(i);
  		   if(!(((ch>='a')&&(ch<='z'))||((ch>='A')&&(ch<='Z'))||(ch>='0'&&ch<='9')||ch==' '))
  		   {
  			   b =true;
  			   break;
  		   } 
  		   else
  		   {
  			   b=false;
  		   }
  	   }
  	   return b;
  	   
     }
	 
	 /**
	  * The match ignores case and checks both the groups and the scans, so "indices" matches
	  * "Indices" and a new name cannot repeat a scan name either.
	  */
	 public static boolean isGroupExists(String groupName)
	 {
		 boolean isGroupExists=false;
		 Vector groupsVector=UserInfo.getGroups();
		 
		 for(int i=0;i<groupsVector.size();i++)
		 {
			 if(groupsVector.elementAt(i).toString().equalsIgnoreCase(groupName))
			 {
				 isGroupExists=true;
				 break;
			 }
		 }
		 if(!isGroupExists)
		 {
			 Vector scansVector=UserInfo.getScans();
			 
			 for(int i=0;i<scansVector.size();i++)
			 {
				 if(scansVector.elementAt(i).toString().equalsIgnoreCase(groupName))
				 {
					 isGroupExists=true;
					 break;
				 }
			 }
		 }
		 return isGroupExists;
	 }
	 /**
	  * Hides the rename panel first. Sync needs both registration and a non-zero user addon;
	  * otherwise the message's OK button opens the DallaTra activity.
	  */
	 private void performFavSync()
	 {
	        if(editGrpLayout!=null)
			  {
				  editGrpLayout.setVisibility(View.GONE);
			  }
			  boolean isRegistered =DallaTra.isRegistered();
			  if(!(isRegistered)||AddonManager.getUserAddon()==0)
			  {
				  String msg =getString(R.string.favsync_login_require_msg);
				  showMsg1(msg);
			  }
			  else 
			  {   
				   doFavSync();
		     	  
		      } 
	 }
	 /**
	  * Stores the name under the "defaultgroup" preference key; showDeleteDialog clears that key
	  * when it deletes the same group.
	  */
	 public static void setDefGroup(String group,boolean isToast)
	 {
		 String msg=group+" set as default";
		 PreferencesManager.createPreference("defaultgroup", group);
		 if(isToast)
		 Toast.makeText(self, msg, Toast.LENGTH_SHORT).show();
	 }
	
	  /**
	   * The OK button only closes the box; no further action follows.
	   */
	  public static void showMsg(String msg)
	  {
		  AlertDialog.Builder alertbox =new AlertDialog.Builder(self);
		  alertbox.setMessage(msg);
		  alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		   }
		  });
		  alertbox.show();
	  }
	
	
	/**
	 * When AndroidHelper.getIsHelp() is false, the help window is dismissed before this activity
	 * is replaced by Investar and finished.
	 */
	public void goBack()
	{
		if(!AndroidHelper.getIsHelp())
		{
			AndroidHelper.dismissWindow();
		}
		
		Intent myIntent = new Intent(self, Investar.class);
		startActivity(myIntent);
		finish();
	}
	
	public void hideText(TextView tv)
	{
		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
	}
		
	/**
	 * While getIsHelp() is false, Back flips the help view instead of leaving the screen.
	 */
	@Override
	public void onBackPressed() 
	{
		if(!AndroidHelper.getIsHelp())
		{
			AndroidHelper.flip();
		}
		else
		{
			goBack();
		}
	}

	/**
	 * Unless the force-close flag is set, the Section2View chart is marked not loaded and switched
	 * to landscape mode, and active feature 2 is selected.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		 super.onConfigurationChanged(newConfig);
		 if(!UserInfo.getForceClose())
		 {
			 Section2View.getChartView().setIsViewLoaded(false);
		 	Section2View.getChartView().gotoLandscapeMode();
			 Section2View.setactiveFeature1(2);
		 } 
	}
	
	/**
	 * self and context are assigned first because the listeners and static helpers built below
	 * depend on them. In scans mode the add button is greyed out, the name field is disabled and
	 * no touch listener is attached, so nothing can be added.
	 */
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		self=this;
		MyGroupActivity.context = this;
		setContentView(R.layout.addgroup);
		pBar =(ProgressBar)findViewById(R.id.grpprogress);
		pBar.setVisibility(View.GONE);
		eText = (EditText)findViewById(R.id.grptext);
		int[] colors = { 0xff707070, 0xff787378,0xff7d7d7d };
		String hintText=(UserInfo.getIsScans())?"Cannot add a Watchlist":"Enter Watchlist name";
		
		eText.setHint(hintText);
		eText.setKeepScreenOn(false);
		editGrpLayout=(LinearLayout)findViewById(R.id.editgroupll);
		editGrpLayout.setVisibility(View.GONE);
		backImageView=(ImageView)findViewById(R.id.addgrpback);
		backImageView.setOnTouchListener(new BackImgTouchListener(this));
		infoImageView=(ImageView)findViewById(R.id.addgrpinfo);
		infoImageView.setOnTouchListener(new InfoTouchListener(this));
		Button img=((Button)findViewById(R.id.backimg));
		if(UserInfo.getIsScans())
		{
			img.setBackgroundResource(R.drawable.gradient_mygrp_btn_disable);
			img.setTextColor(Color.parseColor("#4f4f4f"));
			eText.setEnabled(false);
		}
		else
		{
			img.setOnTouchListener(new AddGroupImageListener(this));
		}
		img.requestFocus();
		
			
	    adapter =new MyBaseAdapter();
	    
    	listView =(ListView) findViewById(R.id.myGrpList);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setFocusable(true);
	
		// The list is chosen before setAdapter, so the adapter's first getCount already sees the
		// right vector.
		groupVector= (UserInfo.getIsScans())?UserInfo.getScans():UserInfo.getGroups();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new ListItemListener(this));
		listView.setOnItemLongClickListener(new ListLongItemListener(this));
		
		TextView tVHeader=(TextView)findViewById(R.id.grplbl);
		String value=(UserInfo.getIsScans()==true)?"SCANS":"WATCHLISTS";
		tVHeader.setText(value);
		userid=PreferencesManager.getPreferenceData("userid");
		TextView textView = (TextView)findViewById(R.id.lblnote);
		
		if(UserInfo.getIsScans())
		{
			textView.setText(Html.fromHtml("<b>Note: </b> <i><font color='#4f4f4f'>Scans are End-Of-Day based scans with Live updates.</font></i>"));
		}	
		else
		{
			// The note depends on whether more than 5 scrips are allowed, which the texts tie to
			// the paid and free versions.
			if(AddonManager.getMaxAllowedScrips()>5)
				textView.setText(Html.fromHtml("<b>Note: </b><i><font color='#4f4f4f'>You cannot add scrips to Indices watchlist. But you can add unlimited Watchlists in the Paid version.</font></i>"));
			else
				textView.setText(Html.fromHtml("<b>Note: </b><i><font color='#4f4f4f'>You cannot add scrips to Indices watchlist. You can add upto 3 Watchlists in the Free version.</font></i>"));
			
		}
		 Window window = getWindow();
		 if( window != null)
		 {
		 	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 }
	}

	

	public void onDestroy() 
	{
		super.onDestroy();
	}
	 
	public void onPause() 
	{
		super.onPause();
		// Runs every time the screen leaves the foreground.
		UserInfo.updateLoginExpiry();
	}
	 
	public void onResume() 
	{
		super.onResume();
	}
	
	
	/**
	 * Acts only on ACTION_UP but returns true for every event, so the view consumes the whole
	 * gesture.
	 */
	private class BackImgTouchListener implements View.OnTouchListener
	{
		Context ctx;
		 public BackImgTouchListener(Context ctx)
		 {
			 this.ctx=ctx;
		 }
		 public boolean onTouch(View view, MotionEvent event) 
		 {
		   if(event.getAction() == MotionEvent.ACTION_UP )
		   {
			   goBack();
		   }
		   return true;
			 
		}
	 }
	
	private class InfoTouchListener implements View.OnTouchListener
	{
		Context ctx;
		 public InfoTouchListener(Context ctx)
		 {
			 this.ctx=ctx;
		 }
		 /**
		  * When getIsHelp() is true, the help header and text are filled for scans or watchlists,
		  * configured and animated in over 500 ms. flip() runs in both cases, so a second tap
		  * closes the help again.
		  */
		 public boolean onTouch(View view, MotionEvent event) 
		 {
		   if(event.getAction() == MotionEvent.ACTION_UP )
		   {
			   if(UserInfo.getIsScans())
			   {
				   if(AndroidHelper.getIsHelp())
				   {
					   AndroidHelper.setHeaderText(UserInfo.getScansHeaderText());
					   AndroidHelper.setInfoText(UserInfo.getScansHelpText());
					   AndroidHelper.setContext(ctx);
					   AndroidHelper.config();
					   Animation animation = AnimationUtils.loadAnimation(ctx,
		               R.anim.grow_from_topright_to_bottomleft);
			    	   animation.setDuration(500);
			    	   AndroidHelper.getMainLayout().startAnimation(animation);
				   }

					   AndroidHelper.flip();
					
			   }
			   else
			   {
				   if(AndroidHelper.getIsHelp())
				   {
					   AndroidHelper.setHeaderText(UserInfo.getWatchlistHeaderText());
					   AndroidHelper.setInfoText(UserInfo.getWatchlistHelpText());
					   AndroidHelper.setContext(ctx);
					   AndroidHelper.config();
					   Animation animation = AnimationUtils.loadAnimation(ctx,
		               R.anim.grow_from_topright_to_bottomleft);
			    	   animation.setDuration(500);
			    	   AndroidHelper.getMainLayout().startAnimation(animation);
			    	   
				   }
				   
				   AndroidHelper.flip();
					   
			   }
		   }
		   return true;
			 
		}
	 }
	
	private class AddGroupImageListener implements View.OnTouchListener
	{
		Context ctx;

		public AddGroupImageListener(Context context)
		{
			ctx=context;
		}
		/**
		 * Checks run in a fixed order: scans mode, free-limit reached, addon bought but not
		 * active, duplicate name, length 3 to 20, line breaks or disallowed characters, and only
		 * then the add. Because the limit checks come first, a user at the limit sees the limit
		 * message even when the name is also invalid.
		 */
		public boolean onTouch(View view, MotionEvent event) 
		{
		   if(event.getAction() == MotionEvent.ACTION_UP )
		   {
			  if(editGrpLayout!=null)
			  {
				  editGrpLayout.setVisibility(View.GONE);
			  }
			   String groupName=eText.getText().toString().trim();
			   Vector groupVector=UserInfo.getGroups();
			   
			   if (UserInfo.getIsScans()){
				   String msg =getString(R.string.add_scans_not_allowed);
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
					eText.setText("");
			   }else
			   if(groupVector.size()>=AddonManager.getMaxAllowedGroups()&&PreferencesManager.getPreferenceData(AddonManager.getWatchlistAddon()).length()==0
					   &&AddonManager.getMaxAllowedGroups()==3)
			   {
				   String msg =getString(R.string.pay_at_investar_watchlist);
				   if(!UserInfo.isDownloadedFromAM())
					   showMsg(msg);
				   else
				   {
					   msg =getString(R.string.buy_watchlist_addon);
					   showYesNoDialog(msg, ctx);
				   }
					   
			   }
			   else if(AddonManager.getMaxAllowedGroups()==3&&
						groupVector.size()==3&&
								PreferencesManager.getPreferenceData(AddonManager.getWatchlistAddon()).length()>0)
			   {
				   showMsg("You have already purchased this addon. \n\nPlease Register to make it effective. Ignore it if already registered.");
			   }
			   else if(isGroupExists(groupName))
			   {
				   String msg =getString(R.string.watchlist_already_exists);
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
					eText.setText("");
			   }
			   else if(groupName.length()<3)
			   {
				   String msg =getString(R.string.watchlist_min_length);
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
					eText.setText("");
			   }
			   else if(groupName.length()>20)
			   {
					   String msg =getString(R.string.watchlist_max_length);
						Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
						eText.setText("");
			   }
			   else if(groupName.indexOf("\r") > -1 ||
						groupName.indexOf("\n") > -1 || isContainSpecialChar(groupName))
				{
							String msg =getString(R.string.watchlist_name_improper);
							Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			   else	
			   {
				    // The add is applied locally when there is no user addon or no userid.
				    // Otherwise the request goes to the server, and the "GA" reply adds the name
				    // by reading eText again, so the field must keep its text until the reply
				    // arrives.
				    if(AddonManager.getUserAddon()==0||userid.length()==0)
				    {
				    	UserInfo.addNewGroup(eText.getText().toString().trim());
	    				groupVector= UserInfo.getGroups();
			    		adapter.notifyDataSetChanged();
	   				    eText.setText("");
				    }
				    else
				    {
					      pBar.setVisibility(View.VISIBLE);
					      GetServerData g =new GetServerData();
					      // The name is URL-encoded because it goes into the grp query parameter;
					      // a=a asks the server to add it.
					      String addGrpName=SHA1.urlencode( groupName.trim());
					      String url="http://"+UserInfo.getIP()+":"+ UserInfo.getPort()+"/"+
						       		         UserInfo.getProjectName()+
								             "/ScripServlet?scrip=&grp="+addGrpName+"&user="+userid +
								             "&a=a&mode=i";
						  g.execute(new String[] { url });
				    }
			   }
			  // The keyboard is hidden on every ACTION_UP, whichever branch ran.
			  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
		   }
		   return true;
		}
	 }
	
	 public class ListItemListener implements AdapterView.OnItemClickListener
	 {
		 Context ctx;
		 public ListItemListener(Context context) 
		 {
			 ctx=context;
		 }
		 
		 /**
		  * The tapped name becomes the current group, and the group-change flag is set. Indices, a
		  * group missing from the group table, or a group with scrips all show a toast and go
		  * back. Only a group whose stored scrip string is empty opens AddScripActivity instead.
		  */
		 public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		 {	
			AddonManager.getMaxAllowedGroups();
			String item=groupVector.get(position).toString();
			UserInfo.setGroupChange(true);
			UserInfo.setCurrentGroup(item);
			if(UserInfo.getIsScans())
				UserInfo.setCurrentScansGroup(item);
			String group=UserInfo.getCurrentGroup();
			
		    	if(group!=null)
		    	{
		    		Object scrL=UserInfo.getGroupTable().get(group);
					    	 
					    	 if (!group.equalsIgnoreCase("Indices") ){
					    		 if(UserInfo.getGroupTable()==null || scrL==null)
						    	 {
					    		 	Toast.makeText(ctx, item, Toast.LENGTH_SHORT).show();
					    		 	goBack();
					    		    	    		 
						    	 }
					    		 else if(scrL.toString().equals("")) {
					    			 // An empty scrip string opens AddScripActivity and finishes
					    			 // this screen, prompting the user to fill the new watchlist.
					    			 UserInfo.setCurrentGroup(group);
								      Intent i = new Intent(Investar.getContext(), AddScripActivity.class);
									  startActivity(i);
									  finish();
								      Toast.makeText(Investar.getContext(),"Please add scrips to your watchlist..", Toast.LENGTH_SHORT).show(); 
					    		
					    		 } 
					    		 else
					    		 {
					    			 	Toast.makeText(ctx, item, Toast.LENGTH_SHORT).show();
						    		 	goBack();
					    		 }
					    	 }
					     	 else{
					    		 Toast.makeText(ctx, item, Toast.LENGTH_SHORT).show();
					    		 goBack();
					    	 }
					    	 
					          
				         
		    	}	
		        
			
		 }

	}
	  
	 private class ListLongItemListener implements AdapterView.OnItemLongClickListener
	 {
		 Context ctx;
		 public ListLongItemListener(Context context)
		 {
			 ctx=context;
			 
		 }
		/**
		 * Indices, MyGroup1 and every scan get no menu. Returning true stops a normal click from
		 * following the long press. Menu index 0 deletes, 1 renames and 2 sets the default.
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
		{
			final String group=groupVector.elementAt(position).toString();
			if(group.equalsIgnoreCase("Indices")||group.equalsIgnoreCase("MyGroup1")||
					 UserInfo.getIsScans())
				return true;
			
	    	  	final CharSequence[] items = {"Delete Watchlist","Edit Watchlist","Set As Default"};
		    	// Saved for the rename path, which runs later from the Save button or the "R"
		    	// reply.
		    	selectedGroupPos = position;
		    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		    	builder.setTitle("Watchlists Action" );
		    	builder.setItems(items, new DialogInterface.OnClickListener()
		    	{
		    	    public void onClick(DialogInterface dialog, int item) 
		    	    {
		    	    	switch(item)
		    	    	{
		    	    	 case 0:
		    	    	 {
					          showDeleteDialog(group);
					          break;
		    	    	 }
		    	    	 case 1:
		    	    	 {
				    	     	// Shows the separate rename panel. Its editgrptxt field shadows
				    	     	// the activity's eText inside this block, and the Save listener is
				    	     	// replaced on every rename request.
				    	     	editGrpLayout.setVisibility(View.VISIBLE);
				    	     	final EditText eText=(EditText)findViewById(R.id.editgrptxt);
							 	eText.setHint("Rename your Watchlist");
							 	
							 	eText.setText("");
							 	eText.requestFocus();
							 	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				    	     	
				    	     	editButton=(Button)findViewById(R.id.editbtn);
				    	     	editButton.setOnClickListener(new View.OnClickListener(){
				    	     	
				    	     		  public void onClick(View arg0)
									  {
				    	     			    // The checks mirror the add path, but the duplicate
				    	     			    // check comes first. A name that is too short keeps
				    	     			    // its text, while the other failures clear it.
				    	     			    newGrpName=eText.getText().toString().trim();
									    	Vector v= UserInfo.getGroups();
									    	if(isGroupExists(newGrpName))
									    	{
									    		String msg =getString(R.string.watchlist_already_exists);
												Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
												eText.setText("");
									    	}
									    	else if(newGrpName.length()<3)
									    	 {
									    			 String msg =getString(R.string.watchlist_min_length);
									 				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
									 				
									    	 }
								    		 else if(newGrpName.length()>20)
									    	 {
								    				 String msg =getString(R.string.watchlist_max_length);
								    					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
								    					eText.setText("");
									    	 }
									    	 else if(newGrpName.indexOf("\r") > -1 || newGrpName.indexOf("\n") > -1 || 
                         									 isContainSpecialChar(newGrpName))
									    	{
                         								 String msg =getString(R.string.watchlist_name_improper);
												Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                          					
									    	}
									    	else
									    	{
									    	 
									    		 // With an addon and a userid, the rename goes to the
									    		 // server as "old,new" in grp with a=r. The "R" reply
									    		 // then applies it using newGrpName and
									    		 // selectedGroupPos.
									    		 if(AddonManager.getUserAddon()!=0&&userid.length()!=0)
									    		 {
									    			 if(!isGroupEditing)
									    			 {
									    				 isGroupEditing=true; 
									    				 pBar.setVisibility(View.VISIBLE);
									    				 pBar.setFocusable(true);
									    				
									    				 GetServerData g =new GetServerData();
									    				 // The old name comes from UserInfo.getGroups() at a
									    				 // position taken from groupVector; the two agree
									    				 // here because scans never reach this menu.
									    				 String oldGroup=SHA1.urlencode(v.elementAt(selectedGroupPos).toString());
									    				 String newGroup=SHA1.urlencode(newGrpName);
									    				 String url="http://"+UserInfo.getIP()+":"+ UserInfo.getPort()+"/"+
											                          UserInfo.getProjectName()+
											                          "/ScripServlet?scrip=&grp="+oldGroup+","+newGroup +"&user="+userid +
											                          "&a=r&mode=i";
												  
										
									    				 g.execute(new String[] { url });
									    			 }
									    			
									    		 }
									    		 else
									    		 {
							    					 // The local rename replaces the name in the vector
							    					 // and moves the scrip string from the old key to the
							    					 // new one, both in the group table and in the
							    					 // preferences, which are keyed by group name.
							    					 // get(oldGrp) throws if the old name has no entry.
							    					 String oldGrp=v.elementAt(selectedGroupPos).toString();
											    	 v.setElementAt(newGrpName,selectedGroupPos);
												   
											    		HashMap grpTable=UserInfo.getGroupTable();
														String scrips=grpTable.get(oldGrp).toString();
														
														grpTable.remove(oldGrp);
														PreferencesManager.deletePreference(oldGrp);
														grpTable.put(newGrpName,scrips);
														PreferencesManager.createPreference(newGrpName,scrips);
														UserInfo.setGroupTable(grpTable);
														UserInfo.setGroups(v);
														UserInfo.editGroup(oldGrp,newGrpName);
											    	
											    	groupVector=v;
											    	adapter.notifyDataSetChanged();
												   
											    	if(groupVector.size()>0)
												   UserInfo.setCurrentGroup(newGrpName);
											    	editGrpLayout.setVisibility(View.GONE);
											    	newGrpName="";
									    		 }
									    	    
				        					  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								    	      imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
									    	}
									    	
									  }
				    	     	}); 	
				    	    	 
				    	    	 
					       break;
		    	    	 }
		    	    	
		    	    	 case 2:
		    	    	 {	 
					    	// Any exception while saving the default shows a failure toast instead
					    	// of a success message.
					    	try{ 
					    		setDefGroup(group, true);
					    	   }catch(Exception ex)
					        {
					    		   Toast.makeText(ctx, "Watchlist not set..", Toast.LENGTH_SHORT).show();
									
					        }
		    	    	 }
		    	    		break;
		    	    
		    	    	} 
		    	    }
		    	});
		    	
		    	AlertDialog alert = builder.create();
		    	alert.show();
		    		
			
			return true;
		}
	 }
	 
	     
	 
	  /**
	   * On Yes, the server path only records selectedGrp and waits for the "GD" reply. The local
	   * path deletes at once, makes the first remaining group current, and clears the default when
	   * it matches the deleted name, ignoring case.
	   */
	  public void showDeleteDialog(final String group)
	  {
		  AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		  String msg=getString(R.string.ask_delete_watchlist);
		  alt_bld.setMessage(msg)
		  .setCancelable(false)
		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		   {
		     public void onClick(DialogInterface dialog, int id) 
				{
		    	
		    	 	if(AddonManager.getUserAddon()!=0&&userid.length()!=0)
				    {
		    		 selectedGrp=group;
		    		 pBar.setVisibility(View.VISIBLE);
					      GetServerData g =new GetServerData();
					      String grpName=SHA1.urlencode(group);
					      String url="http://"+UserInfo.getIP()+":"+ UserInfo.getPort()+"/"+
						       		         UserInfo.getProjectName()+
								             "/ScripServlet?scrip=&grp="+grpName+"&user="+userid +
								             "&a=d&mode=i";
						  g.execute(new String[] { url });
				    }
				    else
				    {
					    UserInfo.deleteGroup(group);
					    groupVector = UserInfo.getGroups();
				    	if(groupVector.size()>0)
					     UserInfo.setCurrentGroup(groupVector.elementAt(0).toString());
					    adapter.notifyDataSetChanged();
					    Toast.makeText(getApplicationContext(), group+" removed...",Toast.LENGTH_SHORT).show();
					    String defGrp= PreferencesManager.getPreferenceData("defaultgroup");
					    if(defGrp.equalsIgnoreCase(group))
					    	PreferencesManager.createPreference("defaultgroup", "");
					    selectedGrp="";
				    }
					    
				}
		   }
		   )
		   .setNegativeButton("No", new DialogInterface.OnClickListener()
		   {
		     public void onClick(DialogInterface dialog, int id) {
		          dialog.cancel();
		     }
		   });
		   AlertDialog alert = alt_bld.create();
		   alert.setTitle("Delete Confirmation");
		   alert.setIcon(R.drawable.icon);
		   alert.show();
		   
	  }
	  /**
	   * Unlike showMsg, pressing OK here also opens the DallaTra activity.
	   */
	  public void showMsg1(String msg)
		 {
			  AlertDialog.Builder alertbox =new AlertDialog.Builder(self);
			  alertbox.setMessage(msg);
			  alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						  Intent myIntent = new Intent(getApplicationContext(), DallaTra.class);
					      startActivity(myIntent); 
			    }
			  });
			  alertbox.show();
		 }
		 
		 /**
		  * "Register" opens the DallaTra activity, and "Register Later" only closes the dialog.
		  * The dialog cannot be dismissed with Back.
		  */
		 public void showYesNoDialog(String message,Context ctx)
		 {
			  AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);
			  alt_bld.setMessage(message)
			  .setCancelable(false)
			   .setPositiveButton("Register", new DialogInterface.OnClickListener() 
			   {
			     public void onClick(DialogInterface dialog, int id) {
			       Intent myIntent = new Intent(getApplicationContext(), DallaTra.class);
			       startActivity(myIntent); 
			    }
			   }
			   )
			   .setNegativeButton("Register Later", new DialogInterface.OnClickListener()
			   {
			     public void onClick(DialogInterface dialog, int id) {
			          dialog.cancel();
			     }
			   });
			   AlertDialog alert = alt_bld.create();
			   alert.setTitle("Registration required!");
			   alert.setIcon(R.drawable.icon);
			   alert.show();
		   
		 }
	  /**
	   * getItem returns the position, not the name, so callers index groupVector themselves.
	   */
	  public class MyBaseAdapter extends BaseAdapter 
	  {

	    @Override
		public int getCount()
	    {
	    	return (groupVector.size() != 0 && groupVector != null)?groupVector.size():0;
	    }
	 
	    @Override
		public Object getItem(int position) 
	    {
	      return position;
	    }
	 
	    @Override
		public long getItemId(int position) 
	    {
	      return position;
	    }
	 
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// Rows are recycled through ViewHolder. Size and padding are set only when a row is
	    	// first inflated: full width from Investar.getWidth() and one fifth of
	    	// ListViewAdapter.getListItemHeight().
	    	LayoutInflater mInflater =LayoutInflater.from(getApplicationContext());
		    ViewHolder holder;
		    	    
		    if (convertView == null)
		    {
		    	convertView=mInflater.inflate(R.layout.group_listview,null);
		    	holder=new ViewHolder();
		        holder.textGroup=(TextView)convertView.findViewById(R.id.tvGroup);
		        convertView.setTag(holder);
		    	holder.textGroup.setPadding(15, 0, 0, 0);
		    	holder.textGroup.getLayoutParams().width=Investar.getWidth();
		    	holder.textGroup.getLayoutParams().height=ListViewAdapter.getListItemHeight()/5;
		    	
		    }
		    else 
		    {
		        holder=(ViewHolder)convertView.getTag();
		    }
		    
		    holder.textGroup.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    
		    if(groupVector.size()>0)
		    {
		    // Odd and even positions get different gradients, so rows alternate in colour.
		    if(position%2 != 0) 
			{
		    	convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0xfffafafa,0xfff9f9fa,0xfffafafa}));
		    }	
		    else
			{
		    	convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0xffe0e0e0,0xffeaeaea,0xffdedede}));
			}
            
		    	holder.textGroup.setText(groupVector.elementAt(position).toString());
		    }
		    
	      return convertView;
	    }
	  }
	  
	  static class ViewHolder
	  {
		  	 /**
		  	  * The only view getView fills in for each row.
		  	  */
		  	 TextView textGroup;
		  	 ImageView iView;
	  }  
	 
	
	/**
	 * Runs on the thread started by doFavSync and POSTs the user, the cache data and an "ao" value
	 * of "7". Any exception leaves serverData empty. A message is always sent, so handler always
	 * dismisses the progress dialog.
	 */
	public void run() 
	{

	    	
        String serverData="";

        try
        {
        	
	            ArrayList<NameValuePair> postParameters =new ArrayList<NameValuePair>();
	            
	    		postParameters.add(new BasicNameValuePair("user",userid));
	    		postParameters.add(new BasicNameValuePair("favdata",cacheData));
	    		postParameters.add(new BasicNameValuePair("ao","7"));

		       
	            serverData = CustomHttpClient.executeHttpPost(postParameters);  
        }
        catch (ClientProtocolException e)
        { 
        	
        }
        catch (Exception e) 
        { 
        	
        }
        
       
        Message msg=handler.obtainMessage();
        msg.obj=serverData;
        handler.sendMessage(msg);
    }
	
	/**
	 * doInBackground performs a GET on the first URL and returns "" when it throws. onPostExecute
	 * first clears isGroupEditing and checks Server's static error flags, then acts on the reply
	 * code "GA", "GD", "R" or "P". It hides the progress bar whatever the outcome.
	 */
	private class GetServerData extends AsyncTask<String, String, String>
	 {
	

			String data = "";

			@Override
			protected String doInBackground(String... urls) {
				try {
					Server s=new Server();
					s.setUrl(urls[0]);
					data=s.executeHttpGet();
					
				} catch (Exception e) {

				}
				return data;
			}
			
			@Override
			protected void onPostExecute(String result) 
			{ 
				
				
				isGroupEditing=false;
			
				 if(Server.isGPRSSettingsImproper())
				 {
					 String msg = self.getString(R.string.gprs_settings_error_message);
					 showMsg(msg);
				 }
				 else if(Server.isServerDown())
				 {
					 String msg =self.getString(R.string.server_down_error_message);
					 showMsg(msg);
				 }
				 else if(result.equalsIgnoreCase("GA"))
				 {
					 	// Reads the name field again instead of the value sent with the request,
					 	// which is why the add path leaves eText unchanged until the reply.
					 	UserInfo.addNewGroup(eText.getText().toString().trim());
				  	     	
						groupVector= UserInfo.getGroups();
						adapter.notifyDataSetChanged();
						
					    eText.setText("");
					    
				 }
				 else if(result.equalsIgnoreCase("GD"))
				 {
				        UserInfo.deleteGroup(selectedGrp);
				        groupVector =UserInfo.getGroups();
				    	if(groupVector.size()>0)
					     UserInfo.setCurrentGroup(groupVector.elementAt(0).toString());
				        adapter.notifyDataSetChanged();
				        Toast.makeText(getApplicationContext(), selectedGrp+" removed...",Toast.LENGTH_SHORT).show();
				        selectedGrp="";
				 }
				 else if(result.equalsIgnoreCase("R"))
				 {
					        Vector v= UserInfo.getGroups();
							
					        // Applies the same steps as the local rename, using the position and
					        // new name saved when the request was sent.
					        String oldGrp=v.elementAt(selectedGroupPos).toString();
				    	    v.setElementAt(newGrpName,selectedGroupPos);
				    	   
				    	    HashMap grpTable=UserInfo.getGroupTable();
							String scrips=grpTable.get(oldGrp).toString();
						
							grpTable.remove(oldGrp);
							PreferencesManager.deletePreference(oldGrp);
							grpTable.put(newGrpName,scrips);
							PreferencesManager.createPreference(newGrpName,scrips);
							UserInfo.setGroupTable(grpTable);
							UserInfo.setGroups(v);
							UserInfo.editGroup(oldGrp,newGrpName);
				    	   
				    	    groupVector=v;
				    	    adapter.notifyDataSetChanged();
					    	if(groupVector.size()>0)
						    UserInfo.setCurrentGroup(newGrpName);
					    	
					    	editGrpLayout.setVisibility(View.GONE);
					    	newGrpName="";
					    	
				 }
				 else if(result.equalsIgnoreCase("P"))
				 {
			   			Toast.makeText(MyGroupActivity.this, "Some problem here, Please try again later.", Toast.LENGTH_SHORT).show();
				 }
					 // Runs for every reply, including unknown codes and network errors, so the
					 // spinner never stays visible.
					 pBar.setVisibility(View.GONE);

				
	         }
	}
	

}
