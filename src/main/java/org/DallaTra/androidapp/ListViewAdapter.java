/*
 * Backs a four-column watchlist list (name, close, change, volume) from static Vectors that every
 * adapter instance shares, and that outside callers reach through the static getters and setters.
 * A tap on a row pushes that scrip into the chart and detail views. A long press opens a menu for
 * adding, deleting or moving a scrip, setting scrip or group alerts, listing raised alerts and
 * placing an order. Deletes and moves change local user data directly when there is no addon or no
 * stored user id. Otherwise they go through a GetServerData task, whose onPostExecute applies the
 * server reply on the UI thread according to a remove or move tag. Column sizes come from the
 * static width and height, which must be set before rows are first built.
 */
package org.DallaTra.androidapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Vector;

public class ListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	/**
	 * x is the larger screen dimension, myHeight is 30% of it and sectionHeight is a seventh of
	 * that, so x=800 gives 240 and 34. height and width start at 0 and change only through
	 * setHeight and setWidth; getView reads them when it sizes a newly inflated row.
	 */
	private static int x=(Investar.getWidth()>Investar.getHeight())?Investar.getWidth():Investar.getHeight(),height,width,myHeight = x*3/10,sectionHeight=myHeight/7;
	private LayoutInflater mInflater;
	private Context ctx;
	private static String[] scrip = {"","" ," "," ","",""};
	private static String[] close = {"","  "," "," "," "," "};
	private static String[] change = {""," "," "," "," "," "};
	private static DataManager dManager=new DataManager();
	
	/**
	 * The four Vectors run in parallel: index i in each holds the name, close, change and volume
	 * of row i. getView reads all four at the same position, so each must hold at least as many
	 * entries as scripVector. Blank strings mark empty rows.
	 */
	private static Vector scripVector = new Vector();
	private static Vector closeVector = new Vector();
	private static Vector changeVector=new Vector();
	private static Vector volumeVector = new Vector();
	private static String myLog = "log";
	
	CharSequence[] items = null;
	
	public ListViewAdapter(Context context)
	{
		// The inflater builds row views, and the context is kept for the dialogs, toasts and
		// intents this adapter raises.
		mInflater = LayoutInflater.from(context);
		this.ctx=context;
	}
	
	/**
	 * Empties all four vectors, so getCount drops to 0 until new data arrives. Because the vectors
	 * are static, every adapter instance sees the change.
	 */
	public static void clearAll(){
		scripVector.clear();
		changeVector.clear();
		closeVector.clear();
		volumeVector.clear();
	}
	
	/***************
    *<BR>
    *<B>Purpose:</B>To show the alert activity for the given scrip.
    *<BR>
    *<B>Parameters:</B> Context ctx,int pos,String scrip
    * @param context,pos,scrip
    *<B>Returns:</B> 
    *
    ***********************************************************/
	
	public void showAlertActivity(Context ctx,int pos,String scrip){ 
				// Sends the scrip name and its row position as extras to AlertActivity, starts it
				// from the given context, and then halts the shared timer through the static
				// stopTimer.
				Intent intent = new Intent(ctx, AlertActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("scrip", scrip);
				intent.putExtra("index", pos);
				ctx.startActivity(intent);
				Investar.stopTimer();
		}
	
	
	/***************
    *<BR>
    *<B>Purpose:</B>To show user the watchListgroups to be shown in order to move scrip.
    *<BR>
    *<B>Parameters:</B> Context ctx, String scrip
    * @param context,scrip
    *<B>Returns:</B> 
    *
    ***********************************************************/
	
	public void showGroupList(Context ctx, String scrip){
		String scr = scrip;
		
		Vector  v = new Vector();
		v = UserInfo.getGroups();
		
		// The array leaves out the current group. Outside scans mode the current group is one of
		// the groups, so one slot fewer is needed; in scans mode every group gets a slot. Example:
		// groups A, B, C with current group B give size 2 and items A, C.
		int size = 0;
		
		if(UserInfo.getIsScans()){
			size = v.size();
		}else{
			size = v.size()-1;
		}
		
		CharSequence[] items = new CharSequence[size];
		int k = 0;
		for(int i = 0; i < v.size(); i++){
			String grp = v.elementAt(i).toString();
			// Group names are compared case-insensitively, so the current group is skipped
			// whatever its case.
			if(!UserInfo.getCurrentGroup().equalsIgnoreCase(grp)){
				items[k++] = grp;	
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Move " + scrip + " to Watchlist");
		// The chosen index points into the local items array. The pick goes to addScrip, which
		// applies all the watchlist limits before anything is moved.
		builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					addScrip(scr, items[item].toString());
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The height and width set here are read only when getView inflates a new row, so a later
	 * change applies only to rows inflated after it.
	 */
	public static int getListItemHeight(){
		return height;
	}
	public static void setHeight(int h){
		height = h;
	}
	public static void setWidth(int w){
		width = w;
	}
	
	public static Vector getScripVector(){
		return scripVector;
	}
	/**
	 * These setters store the caller's Vector reference itself, so the caller and this adapter
	 * share one list from then on.
	 */
	public static void setScripVector(Vector v){
		scripVector = v;
	}
	
	public static Vector getCloseVector(){
		return closeVector;
	}
	public static Vector getChangeVector(){
		return changeVector;
	}
	public static Vector getVolumeVector(){
		return volumeVector;
	}
	public static void setCloseVector(Vector v){
		closeVector = v;
	}
	public static void setChangeVector(Vector v){
		changeVector = v;
	}
	
	public static void setVolumeVector(Vector v){
		volumeVector = v;		
	}
	
	/**
	 * Leaves exactly five blank placeholder rows. An empty list gets five "" entries in each
	 * vector. Otherwise the first five entries are blanked, and setSize(5) cuts every vector back
	 * to five rows.
	 */
	public static void setDefault(){
		
		if (scripVector.size() == 0) {
			for (int i = 0; i < 5; i++) {
				scripVector.add(i, "");
				closeVector.add(i, "");
				changeVector.add(i, "");
				volumeVector.add(i, "");
			}
		} else {
			for (int i = 0; i < 5; i++) {
				scripVector.setElementAt("", i);
				closeVector.setElementAt("", i);
				changeVector.setElementAt("", i);
				volumeVector.add(i, "");
				
			}
			
			scripVector.setSize(5);
			closeVector.setSize(5);
			changeVector.setSize(5);
			volumeVector.setSize(5);

		}
	}

	/**
	 * Counts the comma-separated names stored for the group in the group table. "A,B,C" gives 3
	 * and "A" gives 1. An empty string falls through to split, which returns one empty element, so
	 * it also gives 1. The group must have an entry, because toString is called on the lookup
	 * result.
	 */
	public static int getScripCount(String grp){
		String scrips = UserInfo.getGroupTable().get(grp).toString();
		
		int count = 0;
		if (((scrips.indexOf(",")== -1) && (scrips.length() > 0 )))		    
			count = 1;
		else
		    count = scrips.split(",").length;
		
		return count;
	}
	
	/**
	 * Clears the name, change and close vectors. volumeVector keeps its entries, while getCount
	 * follows scripVector alone.
	 */
	public static void removeCache(){
		
		scripVector.removeAllElements();
		changeVector.removeAllElements();
		closeVector.removeAllElements();
	}

	public void removeScrip(String scrip, int position){
		// With no addon or no stored user id, the delete is applied locally at once; in every
		// other case the server must confirm it first.
		if(!(AddonManager.getUserAddon() == 0 || (PreferencesManager.getPreferenceData("userid") ).length() == 0)){
			GetServerData g = new GetServerData();
			
			String group = SHA1.urlencode(UserInfo.getCurrentGroup());
				
			// The delete request carries the URL-encoded scrip and group names with a=d. The
			// position travels with the request so that the same row can be blanked when the reply
			// arrives.
			String url = "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/" + UserInfo.getProjectName() + "/ScripServlet?scrip=" + SHA1.urlencode(scrip) + "&grp=" + group + "&user=" + PreferencesManager.getPreferenceData("userid") + "&a=d&mode=i";
			
			// The order is fixed as URL, scrip, position, tag, because GetServerData reads these
			// by index.
			ArrayList<String> passing = new ArrayList<String>();
			passing.add(url);
			passing.add(scrip);
			passing.add(Integer.toString(position));
			passing.add("remove");
			
			Investar.startLVBar();
			g.execute(passing);
		}else{
			
			// The row is blanked rather than removed, so the list length and the positions of the
			// other rows stay the same.
			UserInfo.removeScrip(scrip);
			closeVector.setElementAt("",position);
			changeVector.setElementAt("",position);
			scripVector.setElementAt("",position);
			
			DataManager.updateList();
			notifyDataSetChanged();
		}	
	}
	
	/**
	 * Runs one HTTP GET off the UI thread and hands the reply to onPostExecute together with the
	 * request details. The input list is URL, item, extra and tag; the output list is reply, item,
	 * extra and tag. The extra is a row position for remove and a target group name for move.
	 */
	private class GetServerData extends AsyncTask<ArrayList<String>, Void, ArrayList<String>>{
		
		
		/**
		 * data starts as "a". When the request throws, onPostExecute therefore sees "a" rather
		 * than an empty reply.
		 */
		String data = "a";
		ArrayList<String> result = new ArrayList<String>();
		
		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... urls) {
			
			// Any exception from the request is swallowed, and the result list is still built from
			// the input details.
			try{
				Server s = new Server();
				s.setUrl(urls[0].get(0));
				data = s.executeHttpGet();	
				
			}catch(Exception e){

			}
			
			result.add(data);
			result.add(urls[0].get(1));
			result.add(urls[0].get(2));
			result.add(urls[0].get(3));
			
			return result;	
		}

	    @Override
	    protected void onPostExecute(ArrayList<String> urlResult) {
	    							
	    	// The tag is compared case-insensitively, so the "Move" tag that addScrip sends
	    	// matches "move".
	    	String tag  = urlResult.get(3);
	    	
	    	if(tag.equalsIgnoreCase("remove")){
	    		
	    		String result = urlResult.get(0);
	    		String scrip = urlResult.get(1);
	    		int position = Integer.parseInt(urlResult.get(2));
	    		
		    	// Network settings and server state are checked before the reply. Either problem
		    	// shows its message and leaves the list unchanged.
		    	if(Server.isGPRSSettingsImproper()){
		    		String msg = ctx.getString(R.string.gprs_settings_error_message);
		    		showMsg(msg);
		    	}else if(Server.isServerDown()){
		    		String msg = ctx.getString(R.string.server_down_error_message);
		    		showMsg(msg);
		    	}else if (result.equalsIgnoreCase("")){
		    		
		    		// An empty reply means the server accepted the delete. The same local removal
		    		// then runs as in removeScrip's offline branch, and the row is blanked at the
		    		// stored position.
		    		UserInfo.removeScrip(scrip);
		    		
		    		closeVector.setElementAt("",position);
		    		changeVector.setElementAt("",position);
		    		scripVector.setElementAt("",position);
		    		
		    		DataManager.updateList();
		    		notifyDataSetChanged();
		    		
		    	}else{
		    		// Any non-empty reply, including the "a" left by a failed request, is reported
		    		// as a failed delete.
		    		Toast.makeText(ctx, "An error occured to delete this scrip, please try again later", Toast.LENGTH_SHORT).show(); 
		    	}		    	
	    	}else if(tag.equalsIgnoreCase("move")){
	    		
	    		String result = urlResult.get(0);
	    		String scrip = urlResult.get(1);
	    		String group = urlResult.get(2);
	    		
	    		if(Server.isGPRSSettingsImproper()){
		    		String msg = ctx.getString(R.string.gprs_settings_error_message);
		    		showMsg(msg);
	    		}else if(Server.isServerDown()){
		    		String msg = ctx.getString(R.string.server_down_error_message);
		    		showMsg(msg);
	    		}else{
	    			// A reply that starts with "[E]" is an error. Any other reply counts as
	    			// success and adds the scrip to the target group locally.
	    			if(result.indexOf("[E]") == 0 ){
		    			Toast.makeText(ctx, "An error occured to move this scrip, please try again later", Toast.LENGTH_SHORT).show(); 
		    		}else{
		    			UserInfo.addScrip(scrip, group);
		    		}
	    		}
	    	}
	    	
	    	// The progress bar is stopped for every tag and every outcome.
	    	Investar.stopPBar();
	    }
	}
	
	public void addScrip(String scrip, String group){	
			
		// The target group's scrips are stored in preferences under the group name as a
		// comma-separated list. "A,B" counts 2, "A" counts 1 and "" counts 0.
		String list = PreferencesManager.getPreferenceData(group);
		
		int count=0;
			
		if (list.indexOf(",") > -1){
		    String[] scrips = list.split(",");
		    count = scrips.length;
		}else if(list.length() > 0 ){		    
		    count = 1;
		}		
		// The checks run in order and the first match wins. BSE names are refused: "Sensex", or
		// any name that starts with BSE in any case and is longer than three letters, so "BSE500"
		// is refused but "BSE" alone is not.
		if((scrip.equalsIgnoreCase("Sensex")) || ((scrip.toUpperCase().indexOf("BSE") == 0) && (scrip.length() > 3))){
			showMsg("Cannot Move BSE scrips");
		}else if(group.equalsIgnoreCase("Indices")){
			
			showMsg("You cannot add a scrip to Indices watchlist");
		}else if(!(count < AddonManager.getMaxAllowedScrips() || DataManager.getScrips().indexOf("") != -1 ) && 
				   (AddonManager.getMaxAllowedScrips() == AddonManager.getMinAllowedScrips()) && 
				   (PreferencesManager.getPreferenceData( AddonManager.getWatchlistAddon() )).length() == 0){
				
				// "Full" here means the target count has reached getMaxAllowedScrips and
				// DataManager.getScrips() has no "" slot. This branch covers a full list whose max
				// equals its min while the watchlist addon preference is empty.
				String msg = ctx.getString(R.string.max_scrips_limit);
				showMsg(msg);			
		}else if(!(count < AddonManager.getMaxAllowedScrips() || DataManager.getScrips().indexOf("") != -1 ) && 
					   AddonManager.getMaxAllowedScrips() > AddonManager.getMinAllowedScrips() ){
				//Cannot allow to add more than 15 scrips
				showMsg("Cannot add more than 15 scrips in a Watchlist. Please create a new Watchlist to add scrips");
		}else if((AddonManager.getMaxAllowedScrips() == AddonManager.getMinAllowedScrips()) && 
				    !(count < AddonManager.getMaxAllowedScrips() || DataManager.getScrips().indexOf("") != -1 ) && 
				   (PreferencesManager.getPreferenceData( AddonManager.getWatchlistAddon() )).length() > 0){
					// This is the same full condition with max equal to min, but the watchlist
					// addon preference is already set, so the already-purchased message shows
					// instead.
					String msg = ctx.getString(R.string.already_purchased_watchlist);
					showMsg(msg);
				
		}else if(AddScripActivity.isScripAlreadyExist(scrip, group)){
			// The duplicate check runs after the limit checks, so a full group reports its limit
			// rather than the duplicate.
			showMsg(scrip + " already exists in the group " + group);
		}else if(AddonManager.getUserAddon() == 0 || (PreferencesManager.getPreferenceData("userid") ).length() == 0){
			// Users without an addon or a user id get the scrip added locally, with no server
			// call.
			UserInfo.addScrip(scrip, group);
		}else{
			GetServerData g = new GetServerData();
			
			String grp = SHA1.urlencode(group);
				
			// The add request goes with a=a and carries the user's addon number. Its reply is
			// handled by the move branch of onPostExecute.
			String url = "http://" + UserInfo.getIP() + ":" + UserInfo.getPort() + "/" + UserInfo.getProjectName() + "/WidgetServlet?ao=&scr=" + SHA1.urlencode(scrip) + "&grp=" + grp + "&uid=" + PreferencesManager.getPreferenceData("userid") + "&addon=" + AddonManager.getUserAddon() + "&a=a&src=a";
			ArrayList<String> passing = new ArrayList<String>();
			passing.add(url);
			passing.add(scrip);
			passing.add(group);
			// The order is URL, scrip, target group, tag, which the move branch reads by index.
			passing.add("Move");
			Investar.startLVBar();
			g.execute(passing);
			
		}  
	}
	
	/**
	 * Shows a single Ok button whose handler does nothing, so pressing it only dismisses the
	 * dialog.
	 */
	public void showMsg(String msg){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);

	    alertbox.setMessage(msg);

	    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	        }
	    });
	    alertbox.show();
	}
	
	/**
	 * A cancelable dialog in which Ok only dismisses, and Login starts a new activity from this
	 * adapter's context.
	 */
	public void showMsg1(String msg){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
	   
	    alertbox.setMessage(msg);
	    alertbox.setCancelable(true);
	    
	    alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {  
	        }  
	    });  
	  
	    alertbox.setNeutralButton("Login", new DialogInterface.OnClickListener() {  
	        // open the login screen
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	        	Intent intent = new Intent(ctx, DallaTra.class);
				ctx.startActivity(intent);        	
	        }  
	    });  
	    alertbox.show();
	}
	
	/**
	 * Caches a row's four column TextViews through setTag, so findViewById runs only when a row is
	 * first inflated. text holds the name, text2 the close, text3 the change and text4 the volume.
	 */
	static class ViewHolder {
		TextView text;
		TextView text2;
		TextView text3;
		TextView text4;
	}
	
	
	/**
	 * A cancelable message dialog with Ok alone, used where no login offer is wanted.
	 */
	public void showMsg2(String msg){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
	   
	    alertbox.setMessage(msg);
	    alertbox.setCancelable(true);
	    
	    alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {  
	        }  
	    });    
	    alertbox.show();
	}


	@Override
	public int getCount() {
		// Blank placeholder rows count too, so the list shows exactly as many rows as scripVector
		// holds.
		return scripVector.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not row data. Callers read the static vectors directly
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder;
		if (convertView == null) 
		{
			// Sizing runs only for a newly inflated row. The name column takes 40% of width and
			// each other column 20%, all a fifth of height tall; width 480 and height 400 give
			// 192, 96, 96, 96, each 80 high.
			convertView = mInflater.inflate(R.layout.list_view, null);
			holder  = new ViewHolder ();
			holder.text =  (TextView) convertView.findViewById(R.id.TextView01);
			holder.text.getLayoutParams().width = width * 4 / 10;
			holder.text.getLayoutParams().height = height/5;
			holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);  
			holder.text.setMarqueeRepeatLimit(5);
			holder.text.setEllipsize(TextUtils.TruncateAt.END);
			holder.text.setHorizontallyScrolling(true);
			// A marquee scrolls only on a selected TextView, which is why setSelected(true) is
			// called.
			holder.text.setSelected(true);
			
			holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
			holder.text2.getLayoutParams().width = width * 2 / 10;
			holder.text2.getLayoutParams().height = height/5;
			
			holder.text3 = (TextView) convertView.findViewById(R.id.TextView03);
			holder.text3.getLayoutParams().width = width * 2 / 10;
			holder.text3.getLayoutParams().height = height/5;
			
			holder.text4 = (TextView) convertView.findViewById(R.id.TextView04);
			holder.text4.getLayoutParams().width = width * 2 / 10;
			holder.text4.getLayoutParams().height = height/5;
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder  = (ViewHolder) convertView.getTag();
		}	
		
		if(position >= 0 ){
			// Even rows get the darker gray gradient and odd rows the lighter one, which produces
			// alternating stripes. A negative position would get a flat gray.
			if (position % 2 == 0) {
				convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffe1e1e1,0xffeeeeee,0xffe1e1e1}));
			} else {
				convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xfff5f5f5,0xfff2f2f2,0xfff0f0f0}));
			}		
		}else{
			convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffd8d8d8,0xffd8d8d8,0xffd8d8d8}));
		}
		
		// These run on every bind. They replace the inflate-time repeat limit of 5 and the END
		// ellipsis with one marquee pass, so new and recycled rows end up configured alike.
		holder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);  
		holder.text.setMarqueeRepeatLimit(1);		
		holder.text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		holder.text2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);  
		holder.text3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		holder.text4.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
		
		holder.text.setSingleLine();
		

		// Two leading spaces pad the name away from the left edge.
		holder.text.setText("  " + scripVector.elementAt(position).toString());
		holder.text2.setText(closeVector.elementAt(position).toString());
		
		//for Volume values ::	 
		holder.text4.setText(volumeVector.elementAt(position).toString());
		
		String chg = changeVector.elementAt(position).toString();

		// Any "-" in the change text, such as "-1.25", turns it red. Everything else, including a
		// blank, is green. Both cases are bolded through Html.fromHtml.
		if(chg.indexOf("-") > -1){
			holder.text3.setTextColor(Color.RED);
			holder.text3.setText(Html.fromHtml("<b>" + chg + "</b>"));			
		}else{
			holder.text3.setTextColor(Color.parseColor("#4CB122"));
			holder.text3.setText(Html.fromHtml("<b>" + chg + "</b>"));
		}
		
		return convertView;
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View currentRow, int position, long id) {	
		
		Section2View.getChartView();
    	
		// Clicks are ignored while a chart is being fetched, and blank rows are ignored as well.
		if(!ChartView.isGettingChart()){		
			String scrip = scripVector.elementAt(position).toString();
			String oldCurrScrip = UserInfo.getCurrScrip();
			
			if(scrip.length() > 0){
				// In the Indices group, names containing "BSE" or "SENSEX" (a case-sensitive
				// match) get a toast instead. In every other group, every non-blank name passes.
				if(!UserInfo.getCurrentGroup().equalsIgnoreCase("Indices") || (scrip.indexOf("BSE") == -1 && scrip.indexOf("SENSEX") == -1)){
					
					Section2View.getChartView();
					
					// 2 :: the chart view is currently shown
					if(Section2View.getCurrentView() == 2){
					
						if(!ChartView.isGettingChart()){
	
							// The busy flag is set first, so further clicks are dropped until the
							// chart code clears it.
							ChartView.setIsGettingChart(true);
							
							UserInfo.setCurrScrip(scrip);
							
							ChartView chartView = Section2View.getChartView();
							Investar.startCVPBar();
							
							
							UserInfo.setIsIntradayChart(true);
							
							// A period of 0 or 1 keeps the intraday flag on, and 2 or above clears
							// it. The default chart type then follows that same period.
							int period = UserInfo.getChartPeriod();
							chartView.setChartItem(period);
							UserInfo.setIsIntradayChart(period > 1 ? false : true);
							ChartHelper.setDefaultChartType(UserInfo.getChartPeriod());
							Investar.startCVPBar();
							chartView.changeResolution();
							
							CustomDrawableView cView = Section2View.getView();
							cView.updateData();
							
							RSDrawableView rsView = Section2View.getRSView();
							rsView.displayData();
						}	
					}else{
						UserInfo.setCurrScrip(scrip);
						
						Investar.startCVPBar();
						CustomDrawableView cv = Section2View.getView();
						cv.updateData();
						
						// oldCurrScrip was read before setCurrScrip, so enableBitmap runs only
						// when the selected scrip actually changed, compared case-insensitively.
						if(!oldCurrScrip.equalsIgnoreCase(UserInfo.getCurrScrip())){
							ChartView chartView = Section2View.getChartView();
							if(chartView != null){
								chartView.enableBitmap();
							}	
						}	
						RSDrawableView rsView = Section2View.getRSView();
						rsView.update();
					}
				}else{
					String msg = ctx.getString(R.string.bse_scrips_data_unavailable);
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View currentRow, int position, long arg3) {
	
	int k = position;
	CharSequence[] items ;	
	
	// Blank rows open no menu, but true is returned anyway, so the long press is consumed in every
	// case.
	if(!(scripVector.elementAt(position).toString()).equalsIgnoreCase("")){
		boolean isScans = false;
		// Scans mode and the Indices group both get the short four-entry menu. The dialog title,
		// however, looks only at scans mode.
		if(UserInfo.getIsScans() || (UserInfo.getCurrentGroup().equalsIgnoreCase("Indices")) ){
			isScans = true;
		}	
		
		
		String scrip = scripVector.elementAt(position).toString();
		String close = closeVector.elementAt(position).toString();
		
		// Menu indices map to the branches below. In the full menu: 0 add, 1 delete, 2 move, 3
		// scrip alert, 4 group alert, 5 raised alerts, 6 order. In the short menu: 0 move, 1 scrip
		// alert, 2 raised alerts, 3 order.
		CharSequence [] items1 = {"Add new scrip", 
				"Delete " + scrip,
				"Move " + scrip + " to", "Set Alert for " + scrip,
				"Set Alert for \"" + UserInfo.getCurrentGroup() + "\"",
				"Show Raised Alerts",
				"Place Order"  };	
		
		CharSequence [] items2 = {"Move " + scrip + " to", 
				"Set Alert for " + scrip,
				"Show Raised Alerts",
				"Place Order"};	
		
		if(isScans){
			items = items2;
		}else{
			items = items1;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		builder.setTitle(UserInfo.getIsScans() ? "Scans Action" : "Watchlists Action");
		// z fixes which menu was shown for the click listener, which also captures scrip, close
		// and the row position k.
		final boolean z = isScans;
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	if(z){
		    		if(item == 0){
		    			showGroupList(ctx, scrip);
		    		}else if(item == 1){
		    			   			
		    			// The short-menu alert checks run in order. A free version with no scan
		    			// subscription and no trial gets the Login offer. BSE indices and entries
		    			// rejected by isValidFO are refused. Next come no tool addons without a
		    			// trial, and an F&O-only subscription. The alert screen opens when the
		    			// subscription covers the scrip's kind or a trial is active. Otherwise a
		    			// message names the missing kind.
		    			if(AddonManager.isFreeVersion() && !AddonManager.isToolFOScanSubs() && !AddonManager.isToolStockScanSubs() && !UserInfo.isTrialActivated() ){
			        		showMsg1("You cannot add Scan Alerts in free version." +
			        				"\n\nAs of now, only Investar Desktop subscribers with Scans add-ons can add Scans Alert on mobile." +
			        				"\n\nIf you are already an Investar subscribed user with Scans, please login to Investar Mobile and add Scan Alerts." );
			        	
				        }else if(scrip.equalsIgnoreCase("sensex") || 
				    		scrip.equalsIgnoreCase("bsemidcap") || 
				        	(scrip.equalsIgnoreCase("bse500")) || !AlertManager.isValidFO(scrip)){
				    		showMsg2("You cannot add Scan Alerts for BSE Indices, BSE scrips and F&O Call/Put");
			        		
			        	//User without tool addons and trial cannot add alerts to scans
				        }else if((AddonManager.getToolAddons() == 0) && (!UserInfo.isTrialActivated())){
				        			showMsg2("You can set Scan Alerts on mobile only if:\n1. You have subscribed to Investar Standard Annual Desktop subscription with Intraday Scans or\n2. You have activated Investar Mobile Trial");
				    			
				        }else if(AddonManager.isFOOnly()){
				        		showMsg2("You cannot set Scan alerts for Stocks with F&O subscriptions.");	
					
        			//User can add the alert to the scrip which he subscribed
        		        }else if(((AddonManager.isToolStockScanSubs() && !AddonManager.isFO(scrip)) || (AddonManager.isToolFOScanSubs() && AddonManager.isFO(scrip)) ) || UserInfo.isTrialActivated()){		    			
        		    		showAlertActivity(ctx, k, scrip);
        		    	}else if((!AddonManager.isFO(scrip) && !AddonManager.isToolStockScanSubs()) || (AddonManager.isFO(scrip) && !AddonManager.isToolFOScanSubs())){
		    			boolean isFO = AddonManager.isFO(scrip);
		    			String toolStr = "Stocks";
		    			
		    			if(isFO){
		    				toolStr = "Future & Options";
		    			}
		    			showMsg2("It seems that you have not subscribed for " + toolStr + " Scans add-ons with Investar Desktop Sofware.\n\nIn such case, you cannot setup Scans alert on mobile for " + toolStr + ".");
        		    	}
		    		}else if(item == 2){
			    		Intent intent = new Intent(ctx, DisplayAlertsActivity.class);
			    		ctx.startActivity(intent);
		    		}else{
					// The server date is the text before the first space of the first non-empty
					// as-of value, checked in the order general, F&O, scans. For example, "a b"
					// gives "a". If all three are empty, the date is "".
					String serDate = "";
					if(UserInfo.getAsofDate().equals("")){
				        	if(UserInfo.getFOAsof().equals("")){
				        		if(!UserInfo.getScansAsof().equals("")){
				        		serDate = UserInfo.getScansAsof().substring(0, UserInfo.getScansAsof().indexOf(" "));
				        		}
				        	}
				        	else{
				        		serDate = UserInfo.getFOAsof().substring(0, UserInfo.getFOAsof().indexOf(" "));
				        	}
				    	}else{
				    		serDate = UserInfo.getAsofDate().substring(0, UserInfo.getAsofDate().indexOf(" "));
				    	}
					ZerodhaManager.setServerDate(serDate);
					
					// zMapString caches mappings for a single server date. Entries are joined by
					// "!", and each starts with the quoted scrip name. The cache is consulted only
					// when zmap_date equals the current server date.
					String zmap_date = PreferencesManager.getPreferenceData("zmap_date");
					String zMapString = PreferencesManager.getPreferenceData("zMapString");
					
					int f=1;
					String currentScripZMap="";
					if((!zmap_date.equals(""))&&(zmap_date.equals(serDate)))
					{
						if((!zMapString.equals(""))&&(!zMapString.equals(""))){
							// p1 finds the quoted scrip and p2 the next "!", so the substring is
							// that entry without its separator. With "\"X\"..!\"Y\"..!", a lookup
							// of Y returns "\"Y\"..".
							int p1 = zMapString.indexOf("\""+scrip+"\"", 0);
							System.out.println("First index of that String : "+p1);
							if(p1!=-1){
								f=0;
								
								int p2 = zMapString.indexOf("!", p1+1); 
								System.out.println("last index of that String : "+p2);
								currentScripZMap = zMapString.substring(p1, p2);
							}
						}
					}
					// On a miss, a cache from another date or from no date is dropped. The mapping
					// task then runs, and get() blocks this listener until it returns; an
					// exception leaves the mapping as "". A non-empty result is appended with "!",
					// and the cache is saved under the current date.
					if(f==1){
						if((zmap_date.equals(""))||(!zmap_date.equals(serDate)))
							zMapString="";
						try{currentScripZMap = new ZerodhaMappingAsyncTask(ctx).execute(new String[] { scrip, serDate }).get();}
						catch(Exception e){}
						if(!currentScripZMap.equals(""))
							zMapString = zMapString+currentScripZMap+"!";
						PreferencesManager.createPreference("zMapString", zMapString);
						PreferencesManager.createPreference("zmap_date", serDate);
					}else{
						// On a cache hit the scrip is stored under modifyScrip, the preference
						// from which the order screen's scrip extra is read.
						PreferencesManager.createPreference("modifyScrip",scrip);
					}
					
					Intent intent =new Intent(currentRow.getContext(), PlaceOrderActivity.class);
			    	// The scrip extra comes from the modifyScrip preference rather than from the
			    	// local scrip. The close value and the mapping entry travel with it.
			    	intent.putExtra("scrip", PreferencesManager.getPreferenceData("modifyScrip"));
			    	intent.putExtra("close", close);
					intent.putExtra("zerodhaMapping",currentScripZMap);
			    	ctx.startActivity(intent);
		    		}
		    	
		    }else{
		    		if(item == 0){
		    			if(((UserInfo.getCurrentGroup()).equalsIgnoreCase("Indices")) || (UserInfo.getIsScans())){
		    				String msg = ctx.getString(R.string.scans_add_scrip_not_allowed);
		    				showMsg(msg);
		    			}else if (DataManager.getScrips().size() >= AddonManager.getMaxAllowedScrips() && 
		    				  (DataManager.getScrips().indexOf("") == -1 ) && 
		    				  (AddonManager.getMaxAllowedScrips() == AddonManager.getMinAllowedScrips()) && 
		   				       (PreferencesManager.getPreferenceData( AddonManager.getWatchlistAddon() )).length() == 0){
		   					// "Full" here means DataManager.getScrips() holds at least the max and
		   					// has no "" slot. With max equal to min and no watchlist addon, the
		   					// addon becomes the current item. The static context is then cast to
		   					// its activity class to show a yes/no dialog.
		   					UserInfo.setCurrentItem(AddonManager.getWatchlistAddon());
		   					String msg = ctx.getString(R.string.max_scrips_limit);
		   					Investar investar = (Investar)Investar.getContext();
		   					investar.showYesNoDialog(msg);
		    			}else if(DataManager.getScrips().size() >= AddonManager.getMaxAllowedScrips() && 
		    					AddonManager.getMaxAllowedScrips() > AddonManager.getMinAllowedScrips() && 
		    		             DataManager.getScrips().indexOf("") == -1 ){
		    				//Cannot allow to add more than 15 scrips
		    				showMsg("Cannot add more than 15 scrips in a Watchlist. \n\nPlease create a new Watchlist to add scrips.");
		    				
		    			}else if((AddonManager.getMaxAllowedScrips() == AddonManager.getMinAllowedScrips()) && 
		    					(DataManager.getScrips().size() >= AddonManager.getMaxAllowedScrips()) && 
		    					 (DataManager.getScrips().indexOf("") == -1 ) && 
		   				        (PreferencesManager.getPreferenceData( AddonManager.getWatchlistAddon() )).length() > 0){
		    				String msg = ctx.getString(R.string.already_purchased_watchlist);
		    				showMsg(msg);
		    			}else{
		    					
		    					// The shared timer is stopped before the add-scrip screen is
		    					// opened.
		    					Investar.stopTimer();
		    						Intent myIntent = new Intent(currentRow.getContext(), AddScripActivity.class);
		    						
		    						ctx.startActivity(myIntent);          							
		    			}
		    		}else if(item == 1){
		    			if(((UserInfo.getCurrentGroup()).equalsIgnoreCase("Indices")) || (UserInfo.getIsScans())){
		    				String msg = ctx.getString(R.string.scans_add_scrip_not_allowed);
		    				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show(); 
		    			}else{
		    				// The name is read again at row k, and removeScrip then either blanks
		    				// the row locally or waits for the server's reply.
		    				removeScrip(scripVector.elementAt(k).toString(),k);
		    			}
		    		}else if (item == 2){		
		    			showGroupList(ctx, scrip);
		    		}else if(item == 3){
		    			
		    			// The full-menu scrip alert checks the free version first. It then tests
		    			// entitlement: a stock scans subscription for a non-F&O scrip, an F&O one
		    			// for an F&O scrip, or an active trial.
		    			if(AddonManager.isFreeVersion() && !AddonManager.isToolFOScanSubs() && !AddonManager.isToolStockScanSubs() && !UserInfo.isTrialActivated() ){
			        		showMsg1("You cannot add Scan Alerts in free version." +
			        				"\n\nAs of now, only Investar Desktop subscribers with Scans add-ons can add Scans Alert on mobile." +
			        				"\n\nIf you are already an Investar subscribed user with Scans, please login to Investar Mobile and add Scan Alerts." );
			        	
			        	}else if((AddonManager.isToolStockScanSubs() && !AddonManager.isFO(scrip))|| (AddonManager.isToolFOScanSubs() && AddonManager.isFO(scrip))||(UserInfo.isTrialActivated())){		
				        	
			        		if(scrip.equalsIgnoreCase("sensex") || 
			        			scrip.equalsIgnoreCase("bsemidcap") || 
			        		    (scrip.equalsIgnoreCase("bse500")) || !AlertManager.isValidFO(scrip)){
			         			
			        			showMsg1("You cannot add Scan Alerts for BSE Indices, BSE scrips and F&O Call/Put");
			        		}
			        		else {			    			
				    			// The static 1-minute flags on AlertActivity are set before it
				    			// starts. A trial turns all three on. A 1-minute or 5-minute addon
				    			// for the scrip's kind copies both per-kind flags and picks the
				    			// one that matches. Otherwise only the scrip's own kind is turned
				    			// on.
				    			if(UserInfo.isTrialActivated()){
				    				AlertActivity.is1MinStockAddon = true;
				    				AlertActivity.is1MinFOAddon = true;
				    				AlertActivity.is1MinAddon = true;
				    			}else if(AddonManager.is1min(AddonManager.isFO(scrip)) || AddonManager.is5min(AddonManager.isFO(scrip))){
				    				AlertActivity.is1MinStockAddon = AddonManager.is1minStock();
				        			AlertActivity.is1MinFOAddon = AddonManager.is1minFO();
				        			AlertActivity.is1MinAddon = AddonManager.isFO(scrip) ? AlertActivity.is1MinFOAddon : AlertActivity.is1MinStockAddon;
				    			
				    			}else if(AddonManager.isFO(scrip)){
				    				AlertActivity.is1MinFOAddon = true;
				    				AlertActivity.is1MinAddon = true;
				    			}else{
				    				AlertActivity.is1MinStockAddon = true;
				    				AlertActivity.is1MinAddon = true;
				    			}	    			
				    			
				    			showAlertActivity(currentRow.getContext(), k, scrip);
			        		}
			        	}else{
			    		// When the user is not entitled and has no tool addons, the message lists
			    		// how to qualify. Otherwise it names the kind, Stocks or Future & Options,
			    		// whose scans add-on is missing.
			    		String msg = "";
			    		if(AddonManager.getToolAddons() == 0){
			    			msg = "You can set Scan Alerts on mobile only if:\n1. You have subscribed to Investar Standard Annual Desktop subscription with Intraday Scans or\n2. You have activated Investar Mobile Trial";
			    		}else{
			    			boolean isFO = AddonManager.isFO(scrip);
			    			String toolStr = "Stocks";
			    			
			    			if(isFO){
			    				toolStr = "Future & Options";
			    			}		    			
			    			msg = "It seems that you have not subscribed for " + toolStr+ " Scans add-ons with Investar Desktop Sofware.\n\nIn such case, you cannot setup Scans alert on mobile for " + toolStr +".";
			    		}
			    		
			    		showMsg(msg);
			        	}
		    		}else if(item == 4){    	
		    		
		    		// Group alerts first refuse the free version, then users who have neither
		    		// scans subscription nor a trial, before looking at the group's contents.
		    		if(AddonManager.isFreeVersion() && !AddonManager.isToolFOScanSubs() && !AddonManager.isToolStockScanSubs() && !UserInfo.isTrialActivated() ){
		        		showMsg1("You cannot add Scan Alerts in free version." +
		        				"\n\nAs of now, only Investar Desktop subscribers with Scans add-ons can add Scans Alert on mobile." +
		        				"\n\nIf you are already an Investar subscribed user with Scans, please login to Investar Mobile and add Scan Alerts." );
		        	
		        	}else if(!AddonManager.isToolStockScanSubs() && !AddonManager.isToolFOScanSubs() && !UserInfo.isTrialActivated()){
			        			String msg = "";
			        			if(AddonManager.getToolAddons() == 0){
			        				msg = "You can set Scan Alerts on mobile only if:\n1. You have subscribed to Investar Standard Annual Desktop subscription with Intraday Scans or\n2. You have activated Investar Mobile Trial";
			        			}else{
			        				msg = "It seems that you have not subscribed for Stock and FO Scans addon with Investar Desktop Sofware.\n\nIn such case, you cannot setup Scans alert on mobile.";
			        			}
		    					showMsg(msg);
			        	
			        	}else {					    
					    	
				    			String grpName = UserInfo.getCurrentGroup();
				    			
				    			// A null group name or the Indices group leads to no action at
				    			// all.
				    			if(grpName != null && !grpName.equalsIgnoreCase("Indices")) {
				    			
				    				// doTimeFrameCalculation has already set AlertActivity's
				    				// flags. A result of 0 or 1 means the group holds one kind
				    				// whose add-on is missing, and any other result opens the
				    				// group alert screen.
				    				int f = doTimeFrameCalculation(grpName);
				    				
				    				if(f == 0 || f == 1){
				    						String msg = "";
				    						String toolStr = (f == 0) ? "Stocks" : "FO";
				        			    			
				        					msg = "It seems that you have not subscribed for " + toolStr + " Scans addon with Investar Desktop Sofware.\n\nIn such case, you cannot setup Scans alert on mobile.";
	
						    				showMsg(msg);
				    			
				    				}else{
				    					Intent intent = new Intent(ctx, AlertActivity.class);
				    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				    					Vector grps = new Vector();
				    					
				    					if(UserInfo.getIsScans() ){
				    						grps = UserInfo.getScans();
				    					}else{
				    						grps = UserInfo.getGroups();
				    					}	
				    					
				    					if(grps != null && grps.size() > 0){
				    					
				    						// This k is the group's index in the scans or groups
				    						// list, separate from the captured row position. When
				    						// the name is not found, the screen is not opened.
				    						int k = grps.indexOf(grpName);
				    	
				    						if(k > -1){
				    							intent.putExtra("group", grpName);
				    							intent.putExtra("index", k);
				    							ctx.startActivity(intent);
				    							Investar.stopTimer();
				    						}
				    					}			
								
				    				}	
				    			}		
			        	}
		    		
		    	}else if(item ==  5){
		    		
		    		Intent intent = new Intent(ctx, DisplayAlertsActivity.class);
		    		ctx.startActivity(intent);   		
		    	}else{
				// This repeats the short menu's order flow: the server date, the mapping cache and
				// the order screen launch, here started from the adapter's context.
				String serDate = "";
				if(UserInfo.getAsofDate().equals("")){
			        	if(UserInfo.getFOAsof().equals("")){
			        		if(!UserInfo.getScansAsof().equals("")){
			        		serDate = UserInfo.getScansAsof().substring(0, UserInfo.getScansAsof().indexOf(" "));
			        		}
			        	}
			        	else{
			        		serDate = UserInfo.getFOAsof().substring(0, UserInfo.getFOAsof().indexOf(" "));
			        	}
			    	}else{
			    		serDate = UserInfo.getAsofDate().substring(0, UserInfo.getAsofDate().indexOf(" "));
			    	}
				ZerodhaManager.setServerDate(serDate);
				
				String zmap_date = PreferencesManager.getPreferenceData("zmap_date");
				String zMapString = PreferencesManager.getPreferenceData("zMapString");
				
				int f=1;
				String currentScripZMap="";
				if((!zmap_date.equals(""))&&(zmap_date.equals(serDate)))
				{
					
					if((!zMapString.equals(""))&&(!zMapString.equals(""))){
						int p1 = zMapString.indexOf("\""+scrip+"\"", 0);
						if(p1!=-1){
							f=0;
							
							int p2 = zMapString.indexOf("!", p1+1); 
							currentScripZMap = zMapString.substring(p1, p2);
						}
					}
				}
				if(f==1){
					if((zmap_date.equals(""))||(!zmap_date.equals(serDate)))
						zMapString="";
					try{currentScripZMap = new ZerodhaMappingAsyncTask(ctx).execute(new String[] { scrip, serDate }).get();}
					catch(Exception e){}
					if(!currentScripZMap.equals(""))
						zMapString = zMapString+currentScripZMap+"!";
					PreferencesManager.createPreference("zMapString", zMapString);
					PreferencesManager.createPreference("zmap_date", serDate);
				}else{
					PreferencesManager.createPreference("modifyScrip",scrip);
				}
				
				Intent intent =new Intent(ctx, PlaceOrderActivity.class);
		    	intent.putExtra("scrip", PreferencesManager.getPreferenceData("modifyScrip"));
		    	intent.putExtra("close", close);
				intent.putExtra("zerodhaMapping",currentScripZMap);
		    	ctx.startActivity(intent);

			}
		    	
		  }
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	return true;
	}

	/*
	 * Sets the 1min/5min alert flags of AlertActivity for the given group.
	 * Returns 0 (Stocks) or 1 (FO) when the group holds only that kind of scrips
	 * and the matching Scans addon is missing, otherwise -1.
	 */
	private int doTimeFrameCalculation(String grpName) {
		// f stays -1 unless the group holds only one kind and that kind's scans add-on is missing.
		int f = -1;
		
		// The reset happens first, so the trial path and the both-1-minute or both-5-minute paths
		// leave it at -1.
		AlertActivity.flgStockFOExistence = -1;
		
		if(UserInfo.isTrialActivated()){
			AlertActivity.is1MinStockAddon = true;
			AlertActivity.is1MinFOAddon = true;
			AlertActivity.is1MinAddon = true;
			
		}else{
			boolean is5MinStock = false;
			boolean is5MinFO = false;
			
			//If Stock
			
			if(AddonManager.isToolStockScanSubs()){
				AlertActivity.is1MinStockAddon = AddonManager.is1minStock();
				// The 5-minute addon is checked only when the 1-minute one is absent, so a true
				// is5MinStock means 5-minute without 1-minute.
				is5MinStock = ! AlertActivity.is1MinStockAddon ? AddonManager.is5minStock() : false; 
			}else{
				AlertActivity.is1MinStockAddon = false;
			}	
			
			//If FO
			
			if(AddonManager.isToolFOScanSubs()){
				AlertActivity.is1MinFOAddon = AddonManager.is1minFO();
				is5MinFO = ! AlertActivity.is1MinFOAddon ? AddonManager.is5minFO() : false; 
			}else{
				AlertActivity.is1MinFOAddon = false;
			}	
			
			// When both kinds have 1-minute, or both have 5-minute, is1MinAddon is settled without
			// reading the group. Mixed cases depend on what the group holds.
			if(AlertActivity.is1MinStockAddon && AlertActivity.is1MinFOAddon){
				AlertActivity.is1MinAddon = true;
			}else if(is5MinStock && is5MinFO){
				AlertActivity.is1MinAddon = false;
			}else{
						//Check if the group containing Stocks, FO or both scrips.
					
						Vector grps = new Vector();
											
						if(UserInfo.getIsScans()){
							grps = UserInfo.getScans();
						}else{
							grps = UserInfo.getGroups();
						}
						
						
						if(grps != null && grps.size() > 0){
							
							// The group is found by name in the scans or groups list, and its
							// scrips are then read from the group table under that entry.
							int index = grps.indexOf(grpName);
							String sel = grps.elementAt(index).toString();
					    	
					    	String scrips = UserInfo.getGroupTable().get(sel).toString();
					    	
					    	int flgSFF = findStockFoExistence(scrips);
					    	
					    	AlertActivity.flgStockFOExistence = flgSFF;
					    	
					    	//Either Stock Or FO
					    	if(flgSFF == 0 || flgSFF == 1){
					    		
					    		// For a single-kind group, a matching subscription gives -1, and
					    		// is1MinAddon takes that kind's flag. A stock-only group under an
					    		// F&O-only subscription returns 0, which the caller turns into the
					    		// Stocks message.
					    		if((flgSFF == 0 && AddonManager.isToolStockScanSubs()) || (flgSFF == 1 && AddonManager.isToolFOScanSubs())){
					    			f = -1;
					    			AlertActivity.is1MinAddon = (flgSFF == 0) ? AlertActivity.is1MinStockAddon : AlertActivity.is1MinFOAddon;
					    		}else{
					    			f = flgSFF;
					    		}	
					    		
					    	//Both Stock and FO	
					    	}else if(flgSFF == 2){
					    		
					    		// For a mixed group with both subscriptions, the flag becomes 2,
					    		// and 1-minute applies if either kind has it. With only one
					    		// subscription, the flag becomes 3 and is1MinAddon follows the
					    		// subscribed kind; f stays -1.
					    		if(AddonManager.isToolStockScanSubs() && AddonManager.isToolFOScanSubs()){	
					    			f = -1;			    			
					    			AlertActivity.is1MinAddon = AlertActivity.is1MinStockAddon || AlertActivity.is1MinFOAddon ? true : false;
					    			AlertActivity.flgStockFOExistence = 2;
					    		}else{
					    			AlertActivity.is1MinAddon = AddonManager.isToolStockScanSubs() ?  AlertActivity.is1MinStockAddon : AlertActivity.is1MinFOAddon ;
					    			AlertActivity.flgStockFOExistence = 3;
					    		}	
					    	}
						}	
			}	
		}
		
		return f;
	}


	/*
	 * Returns -1 for an empty list, 0 for Stocks only, 1 for FO only and,
	 * when both are present, 0, 1 or 2 depending on the subscription.
	 */
	private int findStockFoExistence(String scrips) {
		// f records the kinds seen: -1 none, 0 stock, 1 F&O, and 10 or 11 for both, which ends the
		// loop early.
		int f = -1;

		
		if((scrips != null) && (scrips.length() > 0)){ 
			
			String delims = ",";
			
			String[] names = scrips.split(delims);
			
			for(String info : names) {
				
				if(!AddonManager.isFO(info)){
					// Trace "S,F", with S a stock and F an F&O name: S gives 0, then F turns 0
					// into 11 and the loop breaks. "F,S" gives 1 and then 10.
					f = (f == -1) ?  0 : ( f == 1 ? 10 : 0 ); 
					if(f == 10){
						break;
					}
				}

				if(AddonManager.isFO(info)){
					f = (f == -1) ?  1 : ( f == 0 ? 11 : 1 ); 
					if(f == 11){
						break;
					}
					
				}
			}
		}
		
		// When both kinds are present, the subscription decides the result: stock-only gives 0,
		// F&O-only gives 1, and anything else gives 2.
		if(f == 10 || f == 11 ){
			
//		    If stock is subscribed | FO is subscribed | both
			if(AddonManager.isStockOnly()){
				f = 0;
			}else if(AddonManager.isFOOnly()){
				f = 1;
			}else{
				f = 2;
			}
		}
		
		return f;
	}	
}
