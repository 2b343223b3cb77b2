/*
 * Shows the user's raised alerts as a scrolling list, built from the comma-separated string that
 * AlertManager.getRaisedAlerts returns. dispAlerts parses each entry into a display label and an
 * as-of time, kept in two parallel static vectors that the inner adapter reads directly for each
 * row. onCreate must run first: it stores the activity in the static ctx and creates the static
 * adapter, and the static methods depend on both. A long-press menu offers Place Order or Clear
 * All, and the options menu offers Clear All. A left swipe followed by the click it produces
 * deletes one row, both from the vectors and from AlertManager.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Vector;

/**
 * Every field except menuItems is static, so the list, the adapter and the context are shared by
 * all instances and outlive any single one; the static methods can only be used once onCreate has
 * set ctx and adapter.
 */
public class DisplayAlertsActivity extends Activity
{
    private static ImageView ivBack;
    private static ImageView ivHelp;
    private static ListView  lvAlertList;
    /**
     * Set in onCreate and set again by both touch-listener constructors; every dialog, toast,
     * animation and intent here is built from it.
     */
    private static Context   ctx;

    /**
     * alertVector and asofVector are parallel: index i of each describes the same raised alert, so
     * every add and remove must touch both at the same index.
     */
    private static Vector<String>  alertVector  =  new Vector<String>();
    private static Vector<String>  asofVector   =  new Vector<String>();
    private static MyBaseAdapter adapter=null;

    /**
     * Written by the list's touch listener and read and cleared by onItemClick, which fires after
     * the same gesture ends.
     */
    private static boolean isListLeftSwipe = false;

    private MenuItem menuItems=null;

    //To store maxLimit of Raised Alerts
    private static final int ALERT_MAX_LIMIT = 600;

    /**
     * Preference key that removeAlerts writes the trimmed alert string under.
     */
    private static final  String RAISED_ALERTS_PREF_KEY = "raised_alerts";

    //To store minLimit of Raised Alerts
    private static final int ALERT_MIN_LIMIT = 300;

    private static final String log = "dispa";

    /**
     * Rebuilds both vectors from AlertManager's stored string. Entries are separated by commas and
     * fields by colons, and the last field is the as-of time with "!" standing for ":". For
     * example, "ABC:Close>100:10!30" gives the label "ABC:Close>100" and the as-of "10:30".
     */
    public static void dispAlerts()
    {
        // Fresh vectors are assigned instead of clearing the old ones; the adapter reads the
        // static fields on each call, so it sees the new objects.
        alertVector = new Vector<String>();
        asofVector = new Vector<String>();
        String[] alerts = AlertManager.getRaisedAlerts().split(",");
        // At 600 or more entries nothing is listed and the adapter is not notified; the list stays
        // empty unless the user accepts the trimming offered in the dialog.
        if(alerts.length >= ALERT_MAX_LIMIT)
        {
            String msg = "The list of Raised Alerts has reached its max limit. Press OK button to delete some of the older raised alerts.\n\n"+
                         "It will help us to improve application performance.";
            showMsg1(msg);

        }
        else if(alerts!=null && alerts.length>0)
        {
            for(String alert: alerts)
            {
                // Skips empty pieces. An empty stored string splits into one empty piece, so it
                // yields an empty list rather than an error.
                if(alert.length()>0)
                {
                    String[] fields = alert.split(":");
                    String asof = fields[fields.length-1];
                    String record="";
                    // An entry containing "Close" shows its scrip and price criterion.
                    if(alert.contains("Close"))
                    {
                        record = fields[0].trim()+":";
                        record += fields[1].trim();
                    }
                    else
                    {
                        // For non-"Close" entries, fields 1 and 2 are parsed as the numeric scan
                        // id and time-frame id. For example, "ABC:3:1:10!30" becomes "ABC:"
                        // followed by the names mapped to scan 3 and time frame 1.
                        int scanId = Integer.valueOf(fields[1]);
                        int timeFrameId = Integer.valueOf(fields[2]);
                        HashMap<Integer,String> sNames = AlertActivity.scansNames;
                        HashMap<Integer,String> tfNames = AlertActivity.timeFrameHashMap;
                        // The name maps are loaded from AlertActivity only when they have not been
                        // filled yet.
                        if(sNames==null) {
                            AlertActivity.configScansNames();
                            sNames = AlertActivity.scansNames;
                            tfNames = AlertActivity.timeFrameHashMap;
                        }
                        // If either id has no name, record stays the empty string. It is still
                        // added below, so the two vectors keep the same length.
                        if(sNames!=null && tfNames!=null && !sNames.isEmpty()
                                && sNames.containsKey(scanId) && !tfNames.isEmpty()
                                && tfNames.containsKey(timeFrameId))
                        {
                            String sName = sNames.get(scanId);
                            String tfName = tfNames.get(timeFrameId);
                            record = fields[0].trim()+":";
                            record += sName+":"+tfName;
                        }
                    }
                    alertVector.add(record);
                    // Turns "!" back into ":" for display; the deletion in onItemClick reverses
                    // this to rebuild the stored form.
                    asofVector.add(asof.replace("!",":"));

                }
            }
            // A single notify after the loop refreshes the list once for the whole batch.
            adapter.notifyDataSetChanged();
        }
    }

    public static Vector getRaisedAlerts()
    {
        return alertVector;
    }

    /**
     * Keeps only the first ALERT_MIN_LIMIT entries, in stored order, once ALERT_MAX_LIMIT is
     * reached. It writes them back under RAISED_ALERTS_PREF_KEY and calls dispAlerts to reload.
     * For example, 650 stored entries leave entries 0 to 299.
     */
    private static void removeAlerts()
    {
        String[] alerts             =   AlertManager.getRaisedAlerts().split(",");
        StringBuffer sbRaisedAlerts = new StringBuffer("");
        if(alerts!=null && alerts.length >= ALERT_MAX_LIMIT) {
            for (int i = 0; i < ALERT_MIN_LIMIT; i++) {
                sbRaisedAlerts.append(alerts[i]);
                if (i < alerts.length - 1) {
                    sbRaisedAlerts.append(",");
                }
            }
            PreferencesManager.createPreference(RAISED_ALERTS_PREF_KEY, sbRaisedAlerts.toString());
            dispAlerts();
        }
    }

    /**
     * Asks for confirmation before clearing. Yes empties AlertManager's store, empties both
     * vectors and refreshes the adapter, then plays the rail animation on the list; No only
     * dismisses.
     */
    public static void showMsg(String msg)
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);

        alertbox.setMessage(msg);
        alertbox.setCancelable(true);

        alertbox.setNeutralButton("Yes",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dlg,int which)
                                        {
                                            Toast.makeText(ctx, "Removed all raised alerts", Toast.LENGTH_LONG).show();
                                            Animation animation = 	null;
                                            animation = AnimationUtils.loadAnimation(ctx,R.anim.rail);
                                            // The animation is loaded and timed before the data is
                                            // removed, but it starts only after the list has been
                                            // emptied.
                                            animation.setDuration(500);
                                            AlertManager.removeAllRaisedAlerts();
                                            if(alertVector!=null && asofVector!=null)
                                            {
                                                alertVector.removeAllElements();
                                                asofVector.removeAllElements();
                                                adapter.notifyDataSetChanged();
                                            }
                                            lvAlertList.startAnimation(animation);
                                        }
                                    });

        alertbox.setNegativeButton("No",null);

        alertbox.show();
    }//showMsg

    /**
     * Dialog with a single Ok button that runs removeAlerts. Cancelling it leaves the list empty
     * until dispAlerts runs again.
     */
    public static void showMsg1(String msg)
    {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);

        alertbox.setMessage(msg);
        alertbox.setCancelable(true);

        alertbox.setPositiveButton("Ok",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        removeAlerts();
                    }
                });

        alertbox.show();
    }

    /**
     * Starts the activity named in the intent and finishes this one, so this screen is not left on
     * the back stack.
     */
    public void goBack()
    {
        Intent myIntent = new Intent(ctx, Investar.class);
        startActivity(myIntent);
        finish();
    }


    /**
     * Makes the hardware back key behave like tapping the back image.
     */
    public void onBackPressed()
    {
        goBack();
    }

    /**
     * Dispatches on the item's order, not its id, because onCreateContextMenu gives both items the
     * same id. Order 0 is Place Order and order 1 is Clear All.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The index of the long-pressed row, used below as an index into the raw stored entries.
        int position=info.position;

        switch (item.getOrder())
        {
            case 0:
            {
                String raisedAlert=AlertManager.getRaisedAlerts();
                String[] saparateRaisedAlert=raisedAlert.split("\\,");
                // The scrip is the text before the first colon of that entry.
                String scrip = saparateRaisedAlert[position].split("\\:")[0];

                ZerodhaManager.setAlert(true);
                String close;
                // Takes the close price from ListViewAdapter's parallel scrip and close vectors,
                // or uses "NA" when the scrip is not listed there.
                int scripPosition=ListViewAdapter.getScripVector().indexOf(scrip);
                if(scripPosition<0)
                    close="NA";
                else
                    close=ListViewAdapter.getCloseVector().elementAt(scripPosition).toString();

                String prefZMapDate="";
                String serverDate="";
                // Uses the first non-empty of the as-of date, the FO as-of and the scans as-of,
                // keeping the text before the first space. "X Y" gives "X"; if all three are
                // empty, serverDate stays empty. Each value that is used must contain a space, or
                // substring throws.
                if(UserInfo.getAsofDate().equals(""))
                {
                    if(UserInfo.getFOAsof().equals(""))
                    {
                        if(!UserInfo.getScansAsof().equals(""))
                        {
                            serverDate= UserInfo.getScansAsof().substring(0, UserInfo.getScansAsof().indexOf(" "));
                        }
                    }
                    else
                    {
                        serverDate= UserInfo.getFOAsof().substring(0, UserInfo.getFOAsof().indexOf(" "));
                    }
                }
                else
                {
                    serverDate= UserInfo.getAsofDate().substring(0, UserInfo.getAsofDate().indexOf(" "));
                }
                //server date is used for comparison of preference zMapDate which is used to check whether scrip mapping is available for user's data asof date
                ZerodhaManager.setServerDate(serverDate);
                prefZMapDate= PreferencesManager.getPreferenceData("zmap_date");

                String zMapString= PreferencesManager.getPreferenceData("zMapString");

                String currentScripZMap="";
                boolean makeServerCall=true;
                // The cache is used only when zmap_date equals today's serverDate and the quoted
                // scrip appears in zMapString. Cached records each end with "!", and the substring
                // runs from the opening quote up to that "!", without including it.
                if(!prefZMapDate.equals("") && prefZMapDate.equals(serverDate))
                {
                    if(zMapString.equals(""))
                        zMapString=zMapString;
                    else
                    {
                        int firstInd=0;
                        int lastInd=0;
                        firstInd = zMapString.indexOf("\""+scrip+"\"",firstInd);
                        System.out.println("First index of that String : "+ firstInd);
                        if(firstInd!=-1)
                        {
                            makeServerCall=false;
                            lastInd = zMapString.indexOf("!",firstInd+1);
                            System.out.println("last index of that String : "+ lastInd);
                            currentScripZMap = zMapString.substring(firstInd,lastInd);
                        }
                    }
                }

                // On a miss, the cache is emptied if it belongs to another date, and the async
                // task's result is awaited through get(), which blocks this thread. Any exception
                // leaves currentScripZMap empty.
                if(makeServerCall==true)
                {
                    if(prefZMapDate.equals("") || !prefZMapDate.equals(serverDate))
                        zMapString="";
                    try
                    {
                        ZerodhaMappingAsyncTask asyncTask =new ZerodhaMappingAsyncTask(ctx);
                        currentScripZMap=asyncTask.execute(scrip,serverDate).get();
                    }
                    catch(Exception exp)
                    {
                    }

                    if(!currentScripZMap.equals(""))
                    {
                        // Appends the new record with its "!" terminator and saves it together
                        // with the date, so a later lookup for the same scrip on the same date
                        // finds it without a call.
                        zMapString+=currentScripZMap+"!";
                    }
                    PreferencesManager.createPreference("zMapString",zMapString);
                    PreferencesManager.createPreference("zmap_date",serverDate);
                }
                else
                {
                    // Only this branch writes modifyScrip here, while the intent below always
                    // reads its scrip extra from that preference.
                    PreferencesManager.createPreference("modifyScrip", scrip);
                }

                Intent intent=new Intent(ctx, PlaceOrderActivity.class);

                intent.putExtra("scrip",PreferencesManager.getPreferenceData("modifyScrip"));
                intent.putExtra("close", close);
                intent.putExtra("zerodhaMapping",currentScripZMap);
                ctx.startActivity(intent);
                break;
            }

            case 1:
            {
                String msg = ctx.getString(R.string.delete_raised_alert);
                showMsg(msg);
                break;
            }
        }
        // Returns true only when Place Order was handled.
        return item.getOrder()==0;
    }

    /**
     * Caches a row's two text views; it is stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder
    {
        TextView textAlert;
        TextView textAsof;
    }

    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.display_alerts);
        // Assigned before anything else because the listeners, the dialogs and dispAlerts all use
        // ctx.
        ctx = this;

        ivBack   = (ImageView) findViewById(R.id.ivbackalerts);
        ivBack.setOnTouchListener(new BackImgTouchListener(this));


        ivHelp   = (ImageView) findViewById(R.id.ivdispalertshelp);
        ivHelp.setOnTouchListener(new HelpTouchListener(this));

        lvAlertList= (ListView)findViewById(R.id.lvdispalerts);
        adapter=new MyBaseAdapter(this);
        lvAlertList.setAdapter(adapter);
        lvAlertList.setOnItemClickListener(adapter);
        lvAlertList.setScrollbarFadingEnabled(true);
        lvAlertList.setFadingEdgeLength(0);
        lvAlertList.setFastScrollEnabled(true);
        lvAlertList.setFocusable(true);
        lvAlertList.setSmoothScrollbarEnabled(true);
        // Tracks horizontal drag on the list: it records x on down and measures the offset on each
        // move, and an offset beyond 75 pixels to the left sets isListLeftSwipe. For example, down
        // at 300 and a move to 200 gives -100 and sets the flag, while a move to 250 gives -50 and
        // does not. It returns false so the ListView still handles the touch and produces the item
        // click.
        View.OnTouchListener gestureListener = new View.OnTouchListener()
        {
            private ViewHolder viewHolder;
            private int padding = 0;
            private int initialx = 0;
            private int currentx = 0;

            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    isListLeftSwipe = false;
                    padding = 0;
                    initialx = (int) event.getX();
                    currentx = (int) event.getX();
                    viewHolder = (ViewHolder) v.getTag();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    currentx = (int) event.getX();
                    padding = currentx - initialx;
                }
                // Up and cancel zero the offset so the checks below do nothing for this event, but
                // the flag stays set for the onItemClick that follows the up.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    padding = 0;
                    initialx = 0;
                    currentx = 0;
                }
                if(padding > 75)
                {
                }

                if(padding < -75)
                {
                    if(isListLeftSwipe==false)
                        isListLeftSwipe=true;
                }
                return false;
            }
        };
        lvAlertList.setOnTouchListener(gestureListener);

        // Enables long-press menus on the rows. dispAlerts runs last because it notifies the
        // adapter created above.
        registerForContextMenu(lvAlertList);
        dispAlerts();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,View v ,ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("Scan Actions");
        // Both items share the view's id; the third argument, the order, is what
        // onContextItemSelected switches on.
        menu.add(0, v.getId(), 0, "Place Order");
        menu.add(0, v.getId(), 1, "Clear all raised alerts");
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 0 matches case 0 in onOptionsItemSelected.
        menuItems=menu.add(0,0,0,"Clear All");
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int menuItemIndex=item.getItemId();

        switch (menuItemIndex)
        {
            case 0:
            {
                String msg=ctx.getString(R.string.delete_raised_alert);
                showMsg(msg);
                break;
            }
        }
        return true;
    }

    /**
     * Reads the outer class's static vectors directly, so its count always equals alertVector's
     * size; getItem and getItemId both just return the position.
     */
    public class MyBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        Context context=null;

        public MyBaseAdapter(Context ctx)
        {
            this.context=ctx;
        }

        public int getCount()
        {
            return alertVector.size();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
            // Inflates and styles a row only when there is no recycled view; otherwise it reuses
            // the holder stored in the tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.two_rows, null);
                holder = new ViewHolder();
                holder.textAlert =(TextView) convertView.findViewById(R.id.scrip);
                holder.textAsof =(TextView) convertView.findViewById(R.id.company);
                holder.textAlert.setPadding(10, 0, 0, 0);
                holder.textAlert.setTextColor(Color.BLACK);
                holder.textAsof.setPadding(10, 0, 0, 0);
                holder.textAsof.setTextColor(Color.parseColor("#a4a4ff"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (alertVector.size()>0)
            {
                // Alternates backgrounds: odd rows get a light gradient and even rows a flat grey.
                if (position % 2 != 0)
                {
                    convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,  new int[] {0xffe1e1e1,0xffeeeeee,0xffe1e1e1}));
                }
                else
                {
                    convertView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,  new int[] {0xffd8d8d8,0xffd8d8d8,0xffd8d8d8}));
                }
                holder.textAlert.setText(alertVector.elementAt(position).toString());
                holder.textAsof.setText(asofVector.elementAt(position).toString());
            }
            return convertView;
        }

        public void onItemClick(AdapterView<?> arg0, View currentRow, final int position, long arg3)
        {
            // Clicks do nothing unless the gesture that made them swiped left. The flag is cleared
            // here and on each new touch, so one swipe deletes one row.
            if(isListLeftSwipe)
            {
                Animation animation = 	null;
                animation=AnimationUtils.loadAnimation(DisplayAlertsActivity.ctx, R.anim.push_left_out);

                animation.setDuration(500);
                currentRow.startAnimation(animation);
                currentRow.invalidate();
                isListLeftSwipe=false;
                // Remove the swiped row once its slide-out animation has finished
                currentRow.postDelayed(new Runnable()
                {

                    // Runs 500 ms later, matching the animation length, so the row slides out
                    // before the data changes. The size check skips the removal if the vectors
                    // shrank in the meantime.
                    public void run()
                    {
                        if(alertVector!=null && asofVector!=null)
                        {
                            if(alertVector.size()<=position || asofVector.size()<position)
                                return;
                            String raisedAlert = alertVector.elementAt(position);
                            String asof = asofVector.elementAt(position);
                            if(raisedAlert!=null && asof!=null) {
                                // Rebuilds the stored form, label + ":" + as-of with ":" turned
                                // back to "!" + ",". For example, "ABC:Close>100" and "10:30"
                                // become "ABC:Close>100:10!30,", which is passed to
                                // AlertManager.deleteRaisedAlert.
                                asof = asof.replaceAll(":", "!");
                                AlertManager.deleteRaisedAlert(raisedAlert + ":" + asof + ",");
                                alertVector.remove(position);
                                asofVector.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * On finger lift it fills AndroidHelper's help panel with the alert help text when getIsHelp
     * is true, then animates the panel's layout and flips it. The constructor also overwrites the
     * shared ctx.
     */
    private class HelpTouchListener implements android.view.View.OnTouchListener
    {
        public HelpTouchListener(Context context)
        {  ctx = context;   }

        public boolean onTouch(View view, MotionEvent event)
        {
            if(event.getAction()==MotionEvent.ACTION_UP) {
                if (AndroidHelper.getIsHelp()) {

                    AndroidHelper.setHeaderText("Alert Help!");
                    AndroidHelper.setInfoText(UserInfo.getAddAlertHelp());
                    AndroidHelper.setContext(DisplayAlertsActivity.ctx);
                    AndroidHelper.config();
                }

                Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_topright_to_bottomleft);
                animation.setDuration(500);
                AndroidHelper.getMainLayout().startAnimation(animation);
                AndroidHelper.flip();
            }

            return true;
        }
    }

    /**
     * Calls goBack on finger lift; returning true consumes every touch event on the back image.
     */
    private class BackImgTouchListener implements android.view.View.OnTouchListener
    {
        public BackImgTouchListener(Context context)
        {  ctx = context;  }

        public boolean onTouch(View view, MotionEvent event)
        {
            if(event.getAction()==MotionEvent.ACTION_UP)
                goBack();
            return true;
        }
    }
}
