/*
 * Shows the chart indicators saved in preferences, grouped into three chart areas (top, second and
 * third), in an expandable list. From this screen the user can add an indicator from a spinner,
 * edit or delete listed ones, and switch a buy/sell-signal checkbox for each area. Each area's
 * preference string holds '-' separated entries, and each entry holds ':' separated fields.
 * onCreate reads the area counts from ChartProperties, wires up the views, and splits the
 * preference strings into display labels and raw entries. It then builds the group and child lists
 * and hands them to MyExpandableAdapter. The adapter's button handler uses the raw entries that
 * getSplitData keeps to map a row back to its stored text. Leaving the screen copies the three
 * area strings into ChartProperties and starts LandscapeChartActivity.
 */
package org.DallaTra.androidapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * View Indicator Activity
 * @see Activity
 */
public class ViewIndicatorsActivity extends Activity {
	
	/*static declaration*/
	private static SharedPreferences pref;
	/**
	 * Set to the current instance in onCreate, and used by getContext, getPreference and the help
	 * panel; it is null until the first onCreate.
	 */
	private static Context ctx;
	/* declaration of string*/
	private static String myLog = "log";
	/**
	 * Text shown by callAlertBox, so it must be assigned before that call.
	 */
	private String setAlertMessage = "";
	 /**
	  * Display labels for the top area, in the same order as the raw entries in convertSplittop.
	  */
	 private String[] topIndValLabels = new String[] {};
	 /**
	  * Raw entries from the last getSplitData call for each area; index i here matches index i of
	  * the matching label array.
	  */
	 private String[] convertSplittop;
	 private String[] convertSplitSecond;
	 private String[] convertSplitThird;
	 private String[] convertSplitbottom;
	 /**
	  * Raw preference strings for each area, as last read by getPrefData.
	  */
	 private String topIndValLabel = "";
	 private String bottomIndValLabel = "";
	 private String[] secondIndValLabels = new String[] {};
	 private String[] thirdIndValLabels = new String[] {};
	 private String secondIndValLabel = "";
	 private String  thirdIndValLabel = "";
	 /**
	  * Indicator counts per area, copied from ChartProperties; they decide which areas
	  * getAllowedArea and the spinner handler accept.
	  */
	 private int countTopInd = 0;
	 private int countSecondInd = 0;
	 private int countThirdInd = 0;	
	 /**
	  * Maximum number of top-area entries; the spinner checks and the alert text both use it.
	  */
	 private static final  int allowTopInd = 2;
	 private static final  int allowBottomInd = 2;
	 
	 /*declaration*/
	 private ExpandableListView exlv;
	 /**
	  * Header titles; positions 0, 1 and 2 are the top, second and third areas.
	  */
	 private ArrayList<String> groups;
	 /**
	  * For each group, a list of rows; each row is a one-element list holding the display label,
	  * which getChildView reads with get(0).
	  */
	 private ArrayList<ArrayList<ArrayList<String>>> childs;
	 private MyExpandableAdapter expAdapter;
	 private Spinner indicatorNames;
	 private ArrayAdapter<CharSequence> adapter;
	
	
	/**
	 * This method is used to display the alert message into alert Box
	 */
	private void callAlertBox() {
		// Has a single OK button with no listener, so the button only closes the dialog.
		new AlertDialog.Builder(this).setMessage(setAlertMessage).setNeutralButton("OK", null).show();
	}
	/**
	 * Touch listener for go back on chart activity
	 * @see View.OnTouchListener
	 */
	
	private class BackImgListener implements View.OnTouchListener
	{
		 /**
		  * Acts only on ACTION_UP and returns true for every event, so the image consumes the
		  * whole touch sequence.
		  */
		 public boolean onTouch(View view, MotionEvent event) 
		 {
			int evt = event.getAction();
			if (evt == MotionEvent.ACTION_UP) 
	        {
				// The help window is dismissed only when AndroidHelper's help flag is false.
				if(!AndroidHelper.getIsHelp())
					   AndroidHelper.dismissWindow();
				 // Copies the saved area strings into ChartProperties before the chart activity is
				 // started.
				 String topI = PreferencesManager.getPreferenceData("topIndicator");
				 ChartProperties.setTopIndicator(topI);
				 String secondI = PreferencesManager.getPreferenceData("secondIndicator");				 ChartProperties.setSecondIndicator(secondI);
				 String thirdI = PreferencesManager.getPreferenceData("thirdIndicator");				 ChartProperties.setThirdIndicator(thirdI);
				 
	       Intent myIntent = new Intent(view.getContext(), LandscapeChartActivity.class);
	      	startActivity(myIntent);
			// This screen is finished, so it is not left on the back stack behind the chart.
			finish();
	        }
	        return true;
	    }
	}		
	
	/**
	 * Returns the instance stored by onCreate, or null if no instance has been created yet.
	 */
	public static Context getContext()
	{
		return ctx;
	}
	
	/**
	 * This method is used to get all the indicators which are stored in preference.
	 */
	private void getPrefData()
	{
		 /*Calling the static method of PreferenceManager class to read the preference data*/
		 topIndValLabel = PreferencesManager.getPreferenceData("topIndicator");
		 // PreferencesManager.getPreferenceData is expected to return "" for an area with no
		 // entries; equals is then called on the result.
		 secondIndValLabel = PreferencesManager.getPreferenceData("secondIndicator");
		 thirdIndValLabel = PreferencesManager.getPreferenceData("thirdIndicator");
		 // Splitting "" on '-' yields one empty entry, and getSplitData would then read a missing
		 // field. An empty preference therefore maps to an empty array, which gives the group no
		 // rows.
		 if(!(topIndValLabel.equals("")))
		 {
			 // Besides returning labels, this call stores the raw top entries in convertSplittop
			 // for later use by the click handler.
			 topIndValLabels = getSplitData(0,topIndValLabel);
		 }
		 else
		 {
			 topIndValLabels = new String[]{};
		 }
		if(!(secondIndValLabel.equals("")))
		{
			secondIndValLabels = getSplitData(1,secondIndValLabel);
		}
		else
		{
			secondIndValLabels = new String[]{};;
		}
		if(!(thirdIndValLabel.equals("")))
		{
		thirdIndValLabels = getSplitData(2,thirdIndValLabel);
		}
		else
		{
			thirdIndValLabels = new String[]{};;
		}
	
	}
	
	/**
	 * This method is used to get the preference
	 * for accessing preference from different classes 
	 * 
	 */
	public static SharedPreferences getPreference() {
		
		// Fetches the default SharedPreferences lazily from ctx, so onCreate must have run first.
		pref = pref == null ? PreferenceManager
				.getDefaultSharedPreferences(ctx) : pref;
		if (pref == null)
			pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref;
	}
	/**
	 * This method is used to get the count of Allow Top Indicators
	 * @see #allowTopInd
	 */
	public static int getallowTopCount()
	{
		// Returns the fixed top-area limit of 2.
		return allowTopInd;
	}
	/**
	 * This method is used to get the count of Allow bottom Indicators
	 * @see #allowBottomInd
	 */
	public static int getallowBottomCount()
	{
		return allowBottomInd;
	}
	/**
	 * This method is used to initialize the various xml objects to 
	 * do some operation with them easily 
	 */
	private void init()
	{
		/*Find the ImageView of setindicatorback using Id*/   	
		ImageView bkImg = (ImageView)findViewById(R.id.setindicatorback);
		/*add the onTouch Listener for backImage*/
		bkImg.setOnTouchListener(new BackImgListener());
		
		// On ACTION_UP in help mode, fills the help panel with the indicator texts and plays a 500
		// ms grow animation on it. The flip call runs whether or not help mode is on.
		ImageView infoImg = (ImageView)findViewById(R.id.addindicatinfo);
	    infoImg.setOnTouchListener(new View.OnTouchListener() {
        	
      	  public boolean onTouch(View view, MotionEvent event)  {
      		if(event.getAction()==MotionEvent.ACTION_UP)
      		{
      		  if(AndroidHelper.getIsHelp()){			
          		  AndroidHelper.setHeaderText(UserInfo.getIndicatorHeaderText());
          		  AndroidHelper.setInfoText(UserInfo.getIndicatorHelpText());
          		  AndroidHelper.setContext(ctx);
          		  AndroidHelper.config();
          		   Animation animation = AnimationUtils.loadAnimation(Investar.getContext(),R.anim.grow_from_topright_to_bottomleft);
                   animation.setDuration(500);
                   AndroidHelper.getMainLayout().startAnimation(animation);
      		  }
    			  AndroidHelper.flip();	
      		}  
    	      return true;
  		  }
        });
	   /*find by id indicatorNames*/
	    indicatorNames=(Spinner)findViewById(R.id.spinner);
		 /*find by id 01*/
	    exlv = (ExpandableListView)findViewById(R.id.ExpandableListView01);
	}
	/**
	 * This method is used to load the various child elements along with their indicators
	 * 
	 */
	private void loadData()
	{
		 // Builds fresh lists on each call, so a call after a preference change replaces what an
		 // earlier call built.
		 groups=new ArrayList<String>();
		 childs=new ArrayList<ArrayList<ArrayList<String>>>();
		 // The group order must match the area index used by getSplitData, childs and the tags
		 // parsed in onClick.
		 groups.add("Top Area (Max 2)");
		 groups.add("Second Area (Only 1 With any one MA)");
		 groups.add("Third Area (Only 1 With any one MA)");
		 
		 // Every group gets a list even when it has no entries, so childs.get(n) always lines up
		 // with groups.get(n).
		 if(topIndValLabels.length == 0)
		 {
			 ArrayList<ArrayList<String>> ar1=new ArrayList<ArrayList<String>>();
			 childs.add(ar1);
		}
		else
		{
			ArrayList<ArrayList<String>> a = new ArrayList<ArrayList<String>>();
			childs.add(a);
			for(int i=0; i<topIndValLabels.length; i++)
			{
				// Each label gets its own one-element row list, at the same index as the label.
				childs.get(0).add(new ArrayList<String>());
				childs.get(0).get(i).add(topIndValLabels[i]);
			}
		} 
		
		// Same construction for the second area at childs index 1.
		if(secondIndValLabels.length == 0)
		{
			ArrayList<ArrayList<String>> ar2=new ArrayList<ArrayList<String>>();
			childs.add(ar2);
		}
		else
		{
			ArrayList<ArrayList<String>> b = new ArrayList<ArrayList<String>>();
			childs.add(b);
			for(int i=0; i<secondIndValLabels.length; i++)
			{
				childs.get(1).add(new ArrayList<String>());
				childs.get(1).get(i).add(secondIndValLabels[i]);
			}
		}   
		
		// Same construction for the third area at childs index 2.
		if(thirdIndValLabels.length == 0)
		{/**Data for one list using objects of type ArrayList,ArrayList*/
			 ArrayList<ArrayList<String>> ar3=new ArrayList<ArrayList<String>>();

			childs.add(ar3);
		}
		else
		{
			ArrayList<ArrayList<String>> c = new ArrayList<ArrayList<String>>();
			childs.add(c);
			for(int i=0; i<thirdIndValLabels.length; i++)
			{  
				childs.get(2).add(new ArrayList<String>());
				childs.get(2).get(i).add(thirdIndValLabels[i]);
			}
		}
	}
	
	/**
	 * This method is used to get the allowed area for the specified indicator.
	 * Like topIndicator, secondIndicator and thirdIndicator.
	 */

	public String getAllowedArea(String indName)
	{
		
		// Builds a list of area indexes, each followed by '-'. For example, EMA with counts top=1,
		// second=1, third=0 gives "0-1-". An empty string means no area can take the indicator.
		StringBuilder allowedArea = new StringBuilder("");
		
		// Bollinger bands can go only to the top area, and only while it has room.
		if(indName.equalsIgnoreCase("BOLLINGER BANDS"))
		{
			/*if top indicator count is less than allow top indicator count*/
			if(countTopInd < allowTopInd)
			{
				allowedArea.append("0-");
			}
		}	
		else
		{
			// A moving average may go to the top if there is room, and to a bottom area only when
			// that area already holds exactly one indicator. Area 2 is checked only when the
			// second area is not empty. For example, counts 2, 1, 1 give "1-2-".
			if(indName.equalsIgnoreCase("EMA") || indName.equalsIgnoreCase("SMA"))
			{
				/*if top indicator count is less than allow top indicator count*/
				if(countTopInd < allowTopInd)
				{
					allowedArea.append("0-");
				}
				// Any other indicator goes to the first empty bottom area. Counts second=0 give
				// "1-", second=1 and third=0 give "2-", and both filled give "".
				if(countSecondInd >= 1)
				{
					/*if second indicator count is 1*/
					if(countSecondInd == 1)
					{
						allowedArea.append("1-");
					}
					/*if third indicator count is 1*/
					if(countThirdInd == 1)
					{
						allowedArea.append("2-");
					}
				}
			}
			else{
				/*if second indicator count is 0*/
				if(countSecondInd == 0)
				{
					allowedArea.append("1-");
				}
				else
				{
					/*if third indicator count is 0*/
					if(countThirdInd == 0)
					{
						allowedArea.append("2-");
					}
				}
			}
		}
		return allowedArea.toString();
	}
	
	/**
	 * This method is used to get the index of the array based on
	 * the indicator name.
	 * 
	 */
	public int getIndexFromElement(int gp,String element){
		
		// Compares case-insensitively against the indicatortype_array resource. It returns 0 both
		// for no match and for a match at position 0, and the edit path treats 0 as no match.
		int index = 0;
		String indArray[] = getResources().getStringArray(R.array.indicatortype_array);
		
		for (index = 0; index < indArray.length; index++) {
	            if (indArray[index].equalsIgnoreCase(element)) {
	                return index;
	            }
		}
	        return 0;
	}
	
	public void getIndicatorsCount()
	{
		// Must run before getAllowedArea or the spinner checks whenever ChartProperties may have
		// changed, since those read only the cached counts.
		countTopInd = ChartProperties.getCountOfTopInd();
		countSecondInd = ChartProperties.getCountOfSecondInd();
		countThirdInd = ChartProperties.getCountOfThirdInd();
	}
	
	/***
	 * This method is used to manipulate the string after splitting the string according to it.
	 *
	 * 
	 */
	public String[] getSplitData(int gp,String data)
	{
		// Splits an area string into entries. For example, "EMA:20-BOLLINGER BANDS:20:2-" gives
		// ["EMA:20", "BOLLINGER BANDS:20:2"], because String.split drops the trailing empty entry.
		String []convertSplit = data.split("-");
		// The raw entries are kept per area so onClick can find the stored text for a row's label
		// by index.
		if(gp==0)
		{
			convertSplittop=convertSplit;
		}
		else if(gp==1)
		{
			convertSplitSecond=convertSplit;
		}
		else if(gp==2)
		{
			convertSplitThird=convertSplit;
		}
		String indval[]=new String[convertSplit.length];
		for(int i=0;i<convertSplit.length;i++)
		{
			String []indsplit=convertSplit[i].split(":");
			// Volume and open interest entries show only their name, so "VOLUME:0" becomes
			// "VOLUME" and "OPEN INTEREST:0" becomes "OPEN INTEREST".
			if(indsplit[0].equalsIgnoreCase("VOLUME") || indsplit[0].equalsIgnoreCase("Open Interest"))
			{
			indval[i]=indsplit[0];	
			}
			else
			{
			// Any other entry needs at least one value after the name. Its values are joined with
			// commas inside parentheses, so "BOLLINGER BANDS:20:2" becomes "BOLLINGER BANDS
			// (20,2)".
			indval[i]=indsplit[0]+" ("+indsplit[1];	
			for(int j=2;j<indsplit.length;j++)
			{
				indval[i]=indval[i] + "," + indsplit[j];	
			}
			indval[i]+=")";
			}	
			
		}
		return indval;
		
	}
	
	/***
	 * This method is used to find weather area is reset or not.
	 * If the area is reset,it return true else returns false.
	 * 
	 */
	public boolean isAreaReset()
	{
		// Keeps the second area filled before the third. When the second is empty but the third is
		// not, the third's string moves into the second, the third is cleared, and the counts are
		// re-read.
		boolean reset = false;
		if(countSecondInd == 0 && countThirdInd != 0)
		{
			String thirdIndicatorValue = PreferencesManager.getPreferenceData("thirdIndicator");
			PreferencesManager.createPreference("secondIndicator", thirdIndicatorValue);
			PreferencesManager.createPreference("thirdIndicator", "");
			getIndicatorsCount();
			
			reset = true;
		}
		
		return reset;
	}
	
	@Override
	public void onBackPressed() {
		 // Does the same hand-off to the chart as the back image, but without the help-window
		 // check.
		 String topI = PreferencesManager.getPreferenceData("topIndicator");
		 ChartProperties.setTopIndicator(topI);
		 String secondI = PreferencesManager.getPreferenceData("secondIndicator");				 ChartProperties.setSecondIndicator(secondI);
		 String thirdI = PreferencesManager.getPreferenceData("thirdIndicator");
		 ChartProperties.setThirdIndicator(thirdI);
		Intent myIntent = new Intent(this.getContext(), LandscapeChartActivity.class);
		startActivity(myIntent);
		finish();
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewindicators);
		// ctx is set before init because the help listener and getPreference read it.
		ctx = this;
	    // The order matters: counts first, then view lookup, then getPrefData fills the label and
	    // raw-entry arrays that loadData turns into rows.
	    getIndicatorsCount();
		init();
		getPrefData();
		loadData();
		/*calling MYExpandableAdapter it takes three arguments context,groups
		and childs then store it in an object.i.e. expAdapter*/
		 expAdapter = new MyExpandableAdapter(this, groups, childs);
		/*List of items that can be expanded,set the adapter to them*/
		exlv.setAdapter(expAdapter);
		/*Sets the height of the divider that will be drawn between each item in the list.*/
		exlv.setDividerHeight(0);

		// Expands every group so all three areas show their rows when the screen opens.
		int countGroup=exlv.getExpandableListAdapter().getGroupCount();
	    for(int i=0;i<countGroup;i++)
	    exlv.expandGroup(i);
		/*Creates a new ArrayAdapter from external resources.The content of the array is obtained from indicatortype_array*/
		 adapter = ArrayAdapter.createFromResource(this,R.array.indicatortype_array, android.R.layout.simple_spinner_item);
		/*Sets the layout resource to create the drop down views.*/
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		/*The adapter that will create Views and provides access to the data items.*/
		 indicatorNames.setAdapter(adapter);
		/*When an indicator is chosen, either open the value screen for it
		 * or add volume / open interest directly to a bottom area.*/
		indicatorNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			 // Position 0 is where every handled path sets the spinner back with setSelection(0),
			 // so selecting it does nothing.
			 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			 {
                  if(pos!=0)
                  {
				      /*Gets the data associated with the specified position in the list.*/
		              if(adapter.getItem(pos).toString().equalsIgnoreCase("BOLLINGER BANDS"))
		              {
		            	 
		            	  // Bollinger bands open SetIndicatorValueActivity with the name, the
		            	  // spinner position and the allowed areas, but only while the top area
		            	  // has room.
		            	  if(countTopInd < allowTopInd)
		            	  {
		            		  Bundle bundle = new Bundle();
		            		  bundle.putString("scripnameforindicator", parent.getItemAtPosition(pos).toString());
		            		  bundle.putInt("scripindexforindicator", pos);
		            		  String areaToPlot = getAllowedArea(adapter.getItem(pos).toString());
		            		  bundle.putString("allowedArea", areaToPlot);
		            		  Intent intent = new Intent(ViewIndicatorsActivity.this, SetIndicatorValueActivity.class);
		            		  intent.putExtras(bundle);
		            		  startActivity(intent);
		            		  finish();
		            		  overridePendingTransition(R.anim.slide_in_right, 0);
		            	  }
		            	  else
		            	  {
		            	    	setAlertMessage = "You can not add more than "+allowTopInd+" indicator(s) at the Top Level.";
		                        callAlertBox();
		            			indicatorNames.setSelection(0);
		            	  }	
		              }
		              else if(adapter.getItem(pos).toString().equalsIgnoreCase("EMA") || adapter.getItem(pos).toString().equalsIgnoreCase("SMA"))
		            	{
		            		  // A moving average is refused only when the top area is full and
		            		  // neither bottom area holds exactly one indicator. For example,
		            		  // counts 2, 0, 0 are refused, while 2, 1, 0 proceed with allowed
		            		  // area "1-".
		            		  if(countTopInd >= allowTopInd && countSecondInd != 1 && countThirdInd != 1)
		            		  {
			    	    	    	setAlertMessage = "You can not add more than "+allowTopInd+" indicator(s) at the Top Level.";
			                        callAlertBox();
			            			indicatorNames.setSelection(0);
		            		  }
		            		  else
		            		  {
			            		  Bundle bundle = new Bundle();
			            		  bundle.putString("scripnameforindicator", parent.getItemAtPosition(pos).toString());
			            		  bundle.putInt("scripindexforindicator", pos);
			            		  String areaToPlot = getAllowedArea(adapter.getItem(pos).toString());
			            		  bundle.putString("allowedArea", areaToPlot);
			            		  Intent intent = new Intent(ViewIndicatorsActivity.this, SetIndicatorValueActivity.class);
			            		  intent.putExtras(bundle);
			            		  startActivity(intent);
			            		  finish();
			            		  overridePendingTransition(R.anim.slide_in_right, 0);
		            		  }
			           }	  
		              else
		              {
		            	  // Other indicators are refused when both bottom areas already hold
		            	  // indicators.
		            	  if(countSecondInd != 0 && countThirdInd != 0)
		            	  {
		            		    setAlertMessage = "You can add only one indicator and one moving average at Bottom Levels.";
			                    callAlertBox();
		            			indicatorNames.setSelection(0);
		            	  }
		            	  else{
		            		  
		         
		            		  /*If the indicator is volume or open interest
		            		   * then there is additional scrip value 0*/
		            		  if(adapter.getItem(pos).toString().equalsIgnoreCase("VOLUME") 
		            				  || adapter.getItem(pos).toString().equalsIgnoreCase("Open Interest"))
		            		  {
		                 		 // Volume and open interest need no values, so they are saved
		                 		 // straight away as a one-entry string: into the second area if it
		                 		 // is empty, otherwise into the third.
		                 		 String scripv=null;
			            		 if(adapter.getItem(pos).toString().equalsIgnoreCase("VOLUME"))
			            			 scripv="VOLUME:0-";
			            		 else
			            			 scripv="OPEN INTEREST:0-";	
			                     if(countSecondInd == 0)
			                     {
			            		   PreferencesManager.createPreference("secondIndicator", scripv);
			            		   countSecondInd++;
			                      }
			                        else
			                        {
			                        	  PreferencesManager.createPreference("thirdIndicator", scripv);
			                        	  countThirdInd++;
			                         }
		                  			// The list is detached, rebuilt from the updated preferences
		                  			// and attached again with a new adapter, and then every group
		                  			// is expanded again.
		                  			LinearLayout l1=(LinearLayout)ViewIndicatorsActivity.this.findViewById(R.id.dispindicator);
		                  			l1.removeView(exlv);
		                  			getPrefData();
		                  			loadData();
		                  			expAdapter = new MyExpandableAdapter(ViewIndicatorsActivity.this, groups, childs);
		                  			exlv.setAdapter(expAdapter);
		                  			l1.addView(exlv);
		                  			int countGroup=exlv.getExpandableListAdapter().getGroupCount();
		                  		for(int i=0;i<countGroup;i++)
		                  			exlv.expandGroup(i);
		                  			
		                  		exlv.setDividerHeight(0);
		                  		// Setting the spinner back to 0 lets the same item be chosen
		                  		// again, since a Spinner does not report a reselection of its
		                  		// current item.
		                  		indicatorNames.setSelection(0);  
		              }
		            	  else
		            	  {
		            		  Bundle bundle = new Bundle();
		            		  bundle.putString("scripnameforindicator", parent.getItemAtPosition(pos).toString());
		            		  bundle.putInt("scripindexforindicator", pos);
		            		  String areaToPlot = getAllowedArea(adapter.getItem(pos).toString());
		            		  bundle.putString("allowedArea", areaToPlot);
		            		  Intent intent = new Intent(ViewIndicatorsActivity.this, SetIndicatorValueActivity.class);
		            		  intent.putExtras(bundle);
		            		  startActivity(intent);
		            		  finish();
		            		  overridePendingTransition(R.anim.slide_in_right, 0);
		            	  }
		                	
		              }
		             
		      	  }
		        }
			 }
		           
                  
		 
              public void onNothingSelected(AdapterView<?> parent) {

              }
			
		      });
	     
	    
    }	

	/**Class for adapter which is further used in onCreate method for expandable list.
	 * @see BaseExpandableListAdapter
	 * @see android.view.View.OnClickListener
	 */	
	public class MyExpandableAdapter extends BaseExpandableListAdapter implements android.view.View.OnClickListener {
		
		/**
		 * Holds the group titles and row lists; the button handler removes rows from childs and
		 * then redraws with notifyDataSetChanged.
		 */
		private Context context;
		private ArrayList<String> groups;
		private ArrayList<ArrayList<ArrayList<String>>> children;
		/**
		 * Numbers of row views inflated per group, used only to alternate row backgrounds. They
		 * only grow and are never reset.
		 */
		private int countchildtop=0;
		private  int countchildsecond=0;
		private int countchildthird=0;
		/**
		 * Gradient stops for the two alternating row shades (colors and colors0) and for group
		 * headers (colors1).
		 */
		int[] colors = new int[] { 0xFFF5F5F5, 0xFFF2F2F2, 0xFFF0F0F0 };
		int[] colors1 = new int[] { 0xFF5DCBF3,0xFF34B8E7,0xFF40B0DA,0xFF40B0DA };
		int[] colors0 = new int[] { 0xFFE1E1E1, 0xFFEEEEEE, 0xFFE1E1E1};
		/**
		 * These hold the views of the row bound last and are overwritten on every getChildView
		 * call.
		 */
		private LinearLayout l;
		private Button delButton;
		private Button editIndButton;
		/**
		 * MyExpandableAdapter Constructor takes three arguments 
		 * context and arraylist groups and arraylist childs.
		 * @param context
		 * @param groups
		 * @param children
		 */
		public MyExpandableAdapter(Context context, ArrayList<String> groups,
				ArrayList<ArrayList<ArrayList<String>>> children) {
			
			this.context = context;
			this.groups = groups;
			this.children=childs;
			
		}
		
		/**
		 * Returns the one-element row list; callers read the label with get(0).
		 */
		public ArrayList<String> getChild(int groupPosition, int childPosition) {
			
			return children.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions, which hasStableIds reports as stable.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			
			return childPosition;
		}
     
		  @SuppressLint("InflateParams")
        public View getChildView(int groupPosition,int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
				/*get the child value from the children.*/
				
			  final String child = getChild(groupPosition, childPosition).get(0);
				
		
			/*Convert a view from XML to an object in code*/
					if (convertView == null) {
						
						// A row view is inflated only when there is no recycled view. Its
						// background is chosen only at that point, so a recycled view keeps the
						// shade it got on first use.
						LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						/*count new rows per group to alternate the row background*/
						
						if(groupPosition==0)
						countchildtop++;
						else
							if(groupPosition==1)
								countchildsecond++;	
							else if(groupPosition==2)
								countchildthird++;
						
						convertView = infalInflater.inflate(R.layout.child_layout,null);
						
						 l=(LinearLayout)convertView.findViewById(R.id.indchildlayout);
						// An odd inflation count gives colors0 and an even one gives colors. For
						// example, the first top row inflated makes countchildtop 1 and gets
						// colors0.
						if((groupPosition==0 && countchildtop%2==1) || (groupPosition==1 && countchildsecond%2==1) || (groupPosition==2 && countchildthird%2==1))
						{
							l.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors0));
							}
						else
						{
							l.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
							}
					}
					
		            TextView childtxt = (TextView)convertView.findViewById(R.id.TextViewChildIndicator01);
					/*set text to child name*/
		            childtxt.setText(child);
		            
		            delButton = (Button)convertView.findViewById(R.id.deleteButtonViewChildIndicator);
		            editIndButton = (Button)convertView.findViewById(R.id.editButtonViewChildIndicator);
		           
		            // Volume and open interest rows have editing turned off. Both spellings are
		            // checked because the label keeps the case of the stored entry.
		            if(child.startsWith("VOLUME") || child.startsWith("Open Interest") || child.startsWith("OPEN INTEREST")){
		            	editIndButton.setBackgroundResource(R.drawable.gradient_mygrp_btn1);
		            	editIndButton.setEnabled(false);
		            }else{
		            	editIndButton.setBackgroundResource(R.drawable.gradient_mygrp_btn);
		            	editIndButton.setEnabled(true);
		            }
		            
		            // Tag format is "group:child:label". Labels from getSplitData contain no ':',
		            // so tokens[2] in onClick gets the whole label.
		            delButton.setTag(Integer.toString(groupPosition)+":"+Integer.toString(childPosition)+":"+child);
		            delButton.setOnClickListener(this);
		            
		            editIndButton.setTag(Integer.toString(groupPosition)+":"+Integer.toString(childPosition)+":"+child);
		            editIndButton.setOnClickListener(this);
					
					return convertView;
				}

				public int getChildrenCount(int groupPosition) {
					
					return children.get(groupPosition).size();
				}

				@Override
				public void onClick(View v) {
					// Both buttons share this handler; the view id tells delete from edit.
					if(R.id.deleteButtonViewChildIndicator == v.getId() || R.id.editButtonViewChildIndicator == v.getId()) 
					{
						
						String tag = (String)v.getTag();
						
						String[] tokens = tag.split(":");
						int areaIndex = Integer.parseInt(tokens[0]);
						int childIndex = Integer.parseInt(tokens[1]);
						
						// Editing a row whose label is "VOLUME" does nothing.
						if(!(R.id.editButtonViewChildIndicator == v.getId() && tokens[2].equalsIgnoreCase("VOLUME"))){
							
							// The label's index is also the index of its raw entry, because
							// getSplitData built both arrays in the same order. A result of -1
							// means the label was not found and nothing happens.
							int index = findIndexOfChildVal(areaIndex, tokens[2]);
							
							if(index != -1)
							{
								
								String indTyp = "";
								String strTmpPrefData = "";
								// Picks the preference key and the stored entry text for the row's
								// area.
								if(areaIndex == 0) 
								{
									indTyp = "topIndicator";
									strTmpPrefData = convertSplittop[index];
								}
								else if(areaIndex == 1) 
								{
									indTyp = "secondIndicator";
									strTmpPrefData = convertSplitSecond[index];

								}
								else if(areaIndex == 2) 
								{
									indTyp = "thirdIndicator";
									strTmpPrefData = convertSplitThird[index];
									
								}
								String bottomMA = "";
								// The indicator name is the text before the first ':' of the
								// stored entry.
								String strIndName = strTmpPrefData.substring(0, strTmpPrefData.indexOf(':'));
								
								// For these oscillators, the second '-' separated entry of the
								// area, if present, is passed as bottomMA. It is read before
								// delPref removes the entry.
								if((R.id.editButtonViewChildIndicator == v.getId()) && 
										(strIndName.equalsIgnoreCase("RSI") || strIndName.equalsIgnoreCase("STOCHASTICS") || 
										strIndName.equalsIgnoreCase("MACD") || strIndName.equalsIgnoreCase("ADX"))){
									String strTmpBottomInd = PreferencesManager.getPreferenceData(indTyp);
									String[] strTmpBTInd = strTmpBottomInd.split("-");
									
									if(strTmpBTInd.length>1)
										bottomMA = strTmpBTInd[1];
								
								}
								
								// The entry is removed from the preference first. Only when that
								// succeeds is the row removed and the counts re-read, so the
								// allowed areas for an edit are computed with the entry already
								// gone.
								if(delPref(indTyp, strTmpPrefData))
								{
									childs.get(areaIndex).remove(childIndex);
									getIndicatorsCount();
									if(R.id.editButtonViewChildIndicator == v.getId()){
										
										String[] tokensOfInd = strTmpPrefData.split(":");
										// Editing reopens SetIndicatorValueActivity with the old
										// values after the delete above; an index of 0 means the
										// name was not found and no screen opens.
										index = getIndexFromElement(areaIndex, tokensOfInd[0]);
										
										if(index != 0){
											Bundle bundle = new Bundle();
											bundle.putBoolean("isEditMode", true);
											bundle.putString("scripnameforindicator", tokensOfInd[0]);
											bundle.putInt("scripindexforindicator", index);
											bundle.putString("indicatorValues", strTmpPrefData);
											
											String strInd = strTmpPrefData.substring(0, strTmpPrefData.indexOf(':'));
											
											// Non-moving-average indicators stay in their own
											// area, for example "1-", while moving averages get
											// the areas recomputed from the new counts.
											if(!strInd.equalsIgnoreCase("EMA") && !strInd.equalsIgnoreCase("SMA") &&
													!strInd.equalsIgnoreCase("BOLLINGER BANDS"))
												bundle.putString("allowedArea", areaIndex+"-");
											else
												bundle.putString("allowedArea", getAllowedArea(strTmpPrefData.substring(0, strTmpPrefData.indexOf(':'))));
											
											bundle.putInt("plottedArea", areaIndex);
											bundle.putString("bottomMA", bottomMA);
											Intent intent = new Intent(ViewIndicatorsActivity.this, SetIndicatorValueActivity.class);
										    intent.putExtras(bundle);
										    
										    startActivity(intent);
											finish();
										}
										
									}else{
										// On delete, the toast shows the row's display label.
										Toast.makeText(context, " "+tokens[2]+" has been deleted.", Toast.LENGTH_SHORT).show();
										
										// Deleting a non-moving-average indicator from a bottom
										// area clears the whole area, including any moving average
										// attached to it. For example, removing "RSI (14)" from
										// the second area sets secondIndicator to "".
										if((areaIndex == 1 || areaIndex ==2) && 
												!strTmpPrefData.substring(0, strTmpPrefData.indexOf(':')).equalsIgnoreCase("EMA") && 
												!strTmpPrefData.substring(0, strTmpPrefData.indexOf(':')).equalsIgnoreCase("SMA")) 
										{
											
											childs.get(areaIndex).clear();
											
											if(areaIndex == 1)
												PreferencesManager.createPreference("secondIndicator", "");
											else
												PreferencesManager.createPreference("thirdIndicator", "");
											
											getIndicatorsCount();
											
										}
										
										// When the third area's string has moved into the second,
										// the third group's rows are cleared. getPrefData then
										// re-reads the labels and raw entries, and the moved
										// labels are added as rows of the second group.
										if(isAreaReset())
										{
											childs.get(2).clear();
											getPrefData();
											if(secondIndValLabels.length == 0)
											{
												ArrayList<ArrayList<String>> ar2=new ArrayList<ArrayList<String>>();
												childs.add(ar2);
											}
											else
											{
												ArrayList<ArrayList<String>> b = new ArrayList<ArrayList<String>>();
												childs.add(b);
												for(int i=0; i<secondIndValLabels.length; i++)
												{
													childs.get(1).add(new ArrayList<String>());
													childs.get(1).get(i).add(secondIndValLabels[i]);
												}
											}
										}
										// Redraws the list with the changed rows.
										notifyDataSetChanged();
									}
								}
							}
						}
					}
				}
				
				/**
				 * Searches the current label arrays case-insensitively and returns -1 when the
				 * area index is not 0–2 or no label matches.
				 */
				private int findIndexOfChildVal(int areaIndex, String childName) {
					
					if(areaIndex == 0){
						for(int i=0;i<topIndValLabels.length;i++){
							if(topIndValLabels[i].equalsIgnoreCase(childName))
								return i;
						}
					}else if(areaIndex == 1){
						for(int i=0;i<secondIndValLabels.length;i++){
							if(secondIndValLabels[i].equalsIgnoreCase(childName))
								return i;
						}
					}else if(areaIndex == 2){
						for(int i=0;i<thirdIndValLabels.length;i++){
							if(thirdIndValLabels[i].equalsIgnoreCase(childName))
								return i;
						}
					}
					return -1;
				}
			
			/**
			 * Splices the first occurrence of nameOfInd + "-" out of the stored string. For
			 * example, removing "EMA:20" from "EMA:20-RSI:14-" leaves "RSI:14-". If the entry is
			 * missing, substring throws, the preference stays unchanged and false is returned.
			 */
			private boolean delPref(String typeOfIndicator, String nameOfInd) {
				
				boolean result = false;
				
				try {

					String strTmpTopInd = PreferencesManager.getPreferenceData(typeOfIndicator);
					
					int indexOfStr = strTmpTopInd.indexOf(nameOfInd + "-");
					
					String strSubOne = strTmpTopInd.substring(0, indexOfStr);
					String strSubTwo = strTmpTopInd.substring(indexOfStr
							+ nameOfInd.length() + 1);
					
					PreferencesManager.createPreference(typeOfIndicator, strSubOne
							+ strSubTwo);
					
					result = true;

				} catch (Exception e) {
					
				}

				return result;
				
			}
			
			@SuppressLint("InflateParams")
			public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
				/*get the group value from the groups*/
				final String group = getGroup(groupPosition);
				
				/*check whether convertView is null or not*/
					if (convertView == null) 
					{
				        
					// As with rows, the header background is set only when a new view is inflated.
					LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					/*convertView convert an XML layout file into its equivalent View object.*/
					convertView = inf.inflate(R.layout.group_layout, null);
					
					
					/*Layout instance*/
					LinearLayout l=(LinearLayout)convertView.findViewById(R.id.Indgrouplayout);
					l.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1));
					
					}
				/* Find the group title view.*/	
				 TextView grouptxt = (TextView)convertView.findViewById(R.id.TextViewGroupIndicator);
				 /*The text to be displayed.*/
			     grouptxt.setText(group); 
			     
			    // The tag stores the group position so the click listener knows which preference
			    // to write.
			    final CheckBox cb = (CheckBox)convertView.findViewById(R.id.checkBox1);
			     /*Tag the checkbox with its group position*/
			     cb.setTag(groupPosition);
			     // The first time an area is shown, its signal preference is created as true;
			     // after that the checkbox shows the saved value.
			     if(groupPosition == 0)
			     {
			    	 if(!PreferencesManager.isPreferenceAvailable("TopBuySellSignal"))
			    	 {
				 	 cb.setChecked(true);   
				 	 PreferencesManager.createBooleanPreference("TopBuySellSignal", true);
			    	 }
			    	 else
			         cb.setChecked(PreferencesManager.getBooleanPreferenceData("TopBuySellSignal"));
				 }
				 else if(groupPosition == 1)
				 {
					 if(!PreferencesManager.isPreferenceAvailable("SecondBuySellSignal"))
					 {
					 cb.setChecked(true);
					 PreferencesManager.createBooleanPreference("SecondBuySellSignal", true);
					 }
					 else
						 cb.setChecked(PreferencesManager.getBooleanPreferenceData("SecondBuySellSignal"));
				 }
				 else if(groupPosition == 2)
				 {
					 if(!PreferencesManager.isPreferenceAvailable("ThirdBuySellSignal"))
					 {
					 cb.setChecked(true);
					 PreferencesManager.createBooleanPreference("ThirdBuySellSignal", true);
					 }
					 else
						 cb.setChecked(PreferencesManager.getBooleanPreferenceData("ThirdBuySellSignal"));						 
				 }
			     /*If the cb are clicked or not*/
				cb.setOnClickListener(new View.OnClickListener()
			     {
                  @Override
                	  public void onClick(View v)  {
                	  
                	  // Saves the new checked state under the key for the tagged area.
                	  if(Integer.parseInt(v.getTag().toString())==0)
                	  {
                		  PreferencesManager.createBooleanPreference("TopBuySellSignal", cb.isChecked());
                	  }
                	  else if(Integer.parseInt(v.getTag().toString())==1)
                	  {
                		  PreferencesManager.createBooleanPreference("SecondBuySellSignal", cb.isChecked());
                	  }
                	  else if(Integer.parseInt(v.getTag().toString())==2)
                	  {
                		  PreferencesManager.createBooleanPreference("ThirdBuySellSignal", cb.isChecked());
                	  	}
                  } 
			     });
			     
		         
				return convertView;
				
			}
		
			
			/**
			 * Valid because ids are positions and the adapter is replaced rather than reordered
			 * when the data is rebuilt.
			 */
			public boolean hasStableIds() {
				
				return true;
			}
			
			public boolean areAllItemsEnabled() {
				
				return true;
			}
			
		
			

			public int getGroupCount() {
				
				return groups.size();
			}

			
			public long getGroupId(int groupPosition) {
				
				return groupPosition;
			}

			public String getGroup(int groupPosition) {
				
				return groups.get(groupPosition);
			}
			
			
		    public boolean isChildSelectable(int groupPosition, int childPosition) {
				
		    	return true;
			}
		}
	

}
