/*
 * Builds the chart screen's quick-action menus using the chart activity's static context.
 * showMenu1 creates a two-item window (Indicators, Chart Type), and show displays it. Choosing
 * Chart Type swaps in a second window of line and bar icons, whose choices listenAgain wires to
 * chart type changes. setRootView must be called before Chart Type is chosen, because the second
 * window is shown anchored to that view.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class AndroidAction {

	
	private QuickActionWindow window;
	/**
	 * This is created when the class loads, so the chart activity's context must already be
	 * available by then.
	 */
	static private QuickAction mQuickAction = new QuickAction(LandscapeChartActivity.getCtx());
	private View rootView;
	private Context context;
	public void listenAgain(){
		window.setOnActionItemClickListener(new QuickActionWindow.OnActionItemClickListener() {            
            public void onItemClick(int pos) {
        		 // The items are added line first, then bar, so position 0 is the line icon and
        		 // position 1 is the bar icon.
        		 if (pos==0) {
        			 LandscapeChartActivity.applyIndicatorChange();
        			 LandscapeChartActivity.changeChartType(false);
        		 }
        		 else if(pos ==1){
        			    // In the free version an intraday chart cannot switch to this type; the
        			    // addon purchase prompt opens instead, with a label stored for its
        			    // message.
        			    if(UserInfo.getIsIntradayChart() && AddonManager.isFreeVersion()){
                    		UserInfo.setChartIconItem("Interactive Intraday Charts are");
                    		LandscapeChartActivity.buyTAAddon(false);
                    	}else{
                    		LandscapeChartActivity.applyIndicatorChange();
        		 			LandscapeChartActivity.changeChartType(true);
                    	}
        		 	
        		 }
            }
		});
	}
	void setContext(Context ctx){
		context = ctx;
	}
	public void setRootView(View rootView){
		this.rootView = rootView;
	}
	public void show(View view, int x, int y){
		window.show(view, x, y);
	}
	public void showIndicatorUI() {
		Intent myIntent = new Intent(LandscapeChartActivity.getCtx(), ViewIndicatorsActivity.class);
		LandscapeChartActivity.getCtx().startActivity(myIntent);
	}
	public void showMenu1(){
	 	QuickActionItem indicators = new QuickActionItem();
	 	indicators.setIcon(LandscapeChartActivity.getCtx().getResources().getDrawable(R.drawable.add_ind));
	 	indicators.setText("Indicators");
	 
	 	QuickActionItem chartType = new QuickActionItem();
	 	chartType.setIcon(LandscapeChartActivity.getCtx().getResources().getDrawable(R.drawable.chart_type));
	 	chartType.setText("Chart Type");
	 
	 	window = new QuickActionWindow(LandscapeChartActivity.getCtx());
	 	window.setOnActionItemClickListener(new QuickActionWindow.OnActionItemClickListener() {            
            public void onItemClick(int pos) {
        		if (pos==0) {
        			showIndicatorUI();
        		} else if(pos==1){
        			// The field is replaced, so later show calls and listenAgain act on this new
        			// window, not on the first menu.
        			window = new QuickActionWindow(LandscapeChartActivity.getCtx());
        			listenAgain();
        	  	 	QuickActionItem lineToggle = new QuickActionItem();        	  	 
        	  	 	lineToggle.setIcon(LandscapeChartActivity.getCtx().getResources().getDrawable(R.drawable.ic_line));
        	  	 	QuickActionItem barToggle = new QuickActionItem();        	  	 
        	  	 	barToggle.setIcon(LandscapeChartActivity.getCtx().getResources().getDrawable(R.drawable.ic_bar));
        	  	 	window.addItemV(lineToggle);
        	  	 	window.addItemV(barToggle);        	  	 	        	  	 	
        	  	 	// The position comes from the screen size. With height 800, width 480 and an
        	  	 	// info bitmap 50 high, x is 795 and y is 480 - 5 - 60 = 415.
        	  	 	show(rootView,Investar.getHeight()-5,Investar.getWidth()-5-(int)(ChartView.getInfoBitmap().getHeight()
        	  	 			* 1.2));
        	   }  		
        	   	 		 
            }
	 	});       	 	 
	 	window.addItem(indicators);
	 	window.addItem(chartType);
		
	}
	

}
