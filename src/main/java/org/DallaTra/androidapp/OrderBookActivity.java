/*
 * Lists the cached orders held by ZerodhaManager, with today's orders first, and offers a
 * long-press menu to show an order's details or cancel it. A cancel makes two requests in a row:
 * CancelOrders sends an HTTP DELETE, then FetchOrdersAfterCancel GETs the order list, stores it in
 * the "today_orders" preference and starts a fresh OrderBookActivity. The scrip, close value and
 * mapping from the calling intent are kept in static fields and passed back to PlaceOrderActivity
 * by goBack. The help overlay is driven through AndroidHelper, and back navigation depends on its
 * getIsHelp state.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderBookActivity extends Activity {

    /**
     * These fields are static and shared by every instance. onCreate reassigns them, and it sets
     * list, mylist and adapter back to null after use.
     */
    private static LinearLayout noOrdersLayout = null;
    private static ListView list = null;
    private static  ImageView back = null;
    private static ImageView infoImg = null;
    /**
     * Reassigned by BackImgTouchListener's constructor, which onCreate calls with this activity.
     */
    private Context ctx = this;
    private static ArrayList<HashMap<String,String>> mylist;
    private static SimpleAdapter adapter = null;
    private static ProgressDialog pd = null;
    private static Button btnRefresh = null;

    private static int listSize = 0;
    /**
     * Only ever set to false in this class. Once a short today-orders response has been seen,
     * later instances also skip deleteFromCache.
     */
    private static boolean canDelete = true;

    private static String scrip, closeValue, zMap;

    /**
     * goBack returns to the place order screen
     */
    public void goBack() {
        // Sets ZerodhaManager's other-activity flag before navigating. The help window is
        // dismissed only when getIsHelp is false.
        ZerodhaManager.setOtherActivity(true);

        if (!AndroidHelper.getIsHelp()) {
            AndroidHelper.dismissWindow();
        }

        Intent intent = new Intent(this, PlaceOrderActivity.class);
        intent.putExtra("scrip", scrip);
        intent.putExtra("close", closeValue);
        intent.putExtra("zerodhaMapping", zMap);
        ctx.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While getIsHelp is false, back flips the help view instead of leaving the screen.
        if(!AndroidHelper.getIsHelp()) {
            AndroidHelper.flip();
        } else {
            goBack();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = 0;
        // The cast holds because only the ListView is registered for this menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        position = info.position;

        int todayListLength = ZerodhaManager.countTodayOrders();
        boolean fetchFromTodayOrAll = false;

        String orders = null;
        boolean isTodayOrder = true;

        // List rows hold today's orders first, in reverse, then the old orders in order. With 3
        // today orders, row 0 maps to today index 2, row 2 to index 0, and row 4 to old index 1.
        if(position >= todayListLength) {
            position -= todayListLength;
            fetchFromTodayOrAll = true;
            isTodayOrder = false;
            orders = ZerodhaManager.getOldOrders();

            // temp_orders only affects the emptiness check below. onCreate deletes this preference
            // on every start.
            String tempOrders = PreferencesManager.getPreferenceData("temp_orders");
            if(tempOrders != null && tempOrders.length() > 0) {
                orders = orders + tempOrders;
            }

        } else {
            position = (todayListLength-1) - position;
            orders = ZerodhaManager.getTodayOrders();
        }

        // The order values 0 and 1 come from onCreateContextMenu: Show and Cancel.
        switch(item.getOrder())
        {
            case 0:
                if(orders != null && orders.length() > 0) {
                    String symbol = ZerodhaManager.getSymbol(position, fetchFromTodayOrAll);
                    String orderId = ZerodhaManager.getOrderId(position, fetchFromTodayOrAll);
                    String transType = ZerodhaManager.getTransType(position, fetchFromTodayOrAll);
                    String orderType = ZerodhaManager.getOrderType(position, fetchFromTodayOrAll);
                    String product = ZerodhaManager.getProduct(position, fetchFromTodayOrAll);
                    String qty = ZerodhaManager.getQty(position, fetchFromTodayOrAll);
                    String avgPrice = ZerodhaManager.getAvgPrice(position, fetchFromTodayOrAll);
                    String price = ZerodhaManager.getPrice(position, fetchFromTodayOrAll);
                    String trigPrice = ZerodhaManager.getTrigPrice(position, fetchFromTodayOrAll);
                    String exchange = ZerodhaManager.getExchange(position, fetchFromTodayOrAll);
                    String validity = ZerodhaManager.getValidity(position, fetchFromTodayOrAll);
                    String discQty = ZerodhaManager.getDiscQty(position, fetchFromTodayOrAll);
                    String status = ZerodhaManager.getStatus(position, fetchFromTodayOrAll);
                    String date = ZerodhaManager.getDate(position, fetchFromTodayOrAll);
                    String variety = ZerodhaManager.getVariety(position, fetchFromTodayOrAll);

                    // Limit and SL orders (case-insensitive) show the placed price; other order
                    // types show the average traded price.
                    String displayPrice = (orderType.equalsIgnoreCase("limit") || orderType.equalsIgnoreCase("sl"))?price:avgPrice;

                    String[] names = new String[] {"Transaction type  :   "+transType,
                            "Status                    :   "+status,
                            "Date & Time         :   "+date,
                            "Order type            :   "+orderType,
                            "Quantity                :   "+qty,
                            "Price                     :   "+displayPrice,
                            "Trigger price        :   "+trigPrice,
                            "Validity                :   "+validity,
                            "Order ID             :   "+orderId,
                            "Product              :   "+product,
                            "Disc. Qty            :   "+discQty,
                            "Variety                :   "+variety.toUpperCase()};
                    AlertDialog.Builder  alertDialog = new AlertDialog.Builder(this);

                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with no parent, because the dialog supplies the container through
                    // setView.
                    View convertView = inflater.inflate(R.layout.show_order_layout, null);
                    alertDialog.setView(convertView);

                    TextView title = new TextView(ctx);
                    title.setText(symbol+"\n"+exchange);
                    title.setGravity(Gravity.CENTER);
                    title.setTextSize(18f);
                    title.setBackgroundColor(Color.GRAY);
                    title.setTextColor(Color.WHITE);
                    alertDialog.setCustomTitle(title);

                        ListView lv = (ListView) convertView.findViewById(R.id.lvShowOrders);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.show_order_tv, names);
                    lv.setAdapter(adapter);

                    alertDialog.show();
                } else {
                    Toast.makeText(ctx, "Orders not available...", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if(orders != null && orders.length() > 0) {
                    String status = ZerodhaManager.getStatus(position, fetchFromTodayOrAll);

                    // Only orders from today's list whose status is open, pending, trigger pending
                    // or amo req received (case-insensitive) can be cancelled.
                    if(((status).equalsIgnoreCase("open") && isTodayOrder) ||
                            ((status).equalsIgnoreCase("pending") && isTodayOrder) ||
                            ((status).equalsIgnoreCase("trigger pending") && isTodayOrder) ||
                            ((status).equalsIgnoreCase("amo req received") && isTodayOrder)) {

                        String orderId = ZerodhaManager.getOrderId(position, fetchFromTodayOrAll);
                        String variety = ZerodhaManager.getVariety(position, fetchFromTodayOrAll);

                        // Static dialog, shown before the task starts. It is non-cancelable until
                        // one of the two tasks dismisses it.
                        pd = new ProgressDialog(this);
                        pd.setMessage("Loading...");
                        pd.show();
                        pd.setCancelable(false);

                        CancelOrders order = new CancelOrders();
                        // Passed as params[0] and params[1] of doInBackground.
                        order.execute(orderId,variety);
                    } else {
                        if(!isTodayOrder) {
                            Toast.makeText(getApplicationContext(), "You can cancel orders traded today only... ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Orders Should be 'OPEN','PENDING' or 'AMO'... ", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Orders not available... ", Toast.LENGTH_LONG).show();
                }
                break;
        }

        // Only the two known menu orders report the selection as handled.
        if (item.getOrder() == 0 || item.getOrder() == 1) {
            return true;
        }
        else {
            return false;
        }
    }

    private class CancelOrders extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String orderId = params[0];
            String variety = params[1];
            String deleteOrders = null;

            // The DELETE path is made of the lower-cased variety and the order id, with the access
            // token sent as a query parameter.
            String url = "https://api.kite.trade/orders/"+variety.toLowerCase()+"/"+orderId+"?api_key=YOUR_API_KEY&access_token=" + ZerodhaManager.getAccessToken();

            try {
                deleteOrders = CustomHttpClient.executeHttpDelete(url);
            } catch(Exception e) {
                // On failure deleteOrders stays null, and onPostExecute then just dismisses the
                // progress dialog.
                Log.d("---OBA exception 2  ","asyncTask CancelOrders exception : " + e);
            }

            return deleteOrders;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any non-empty response counts as success. A refresh is chained only when an access
            // token exists; otherwise a toast is shown and the dialog is dismissed.
            if(result != null && result.length() > 0){
                Handler handler = new Handler(getBaseContext().getMainLooper());

                String accessToken = ZerodhaManager.getAccessToken();

                if(accessToken != null && accessToken.length() > 0) {
                    FetchOrdersAfterCancel fo = new FetchOrdersAfterCancel();
                    fo.execute(accessToken);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),"You can only cancel orders which have been placed today",Toast.LENGTH_LONG).show();
                        }
                    });
                    pd.dismiss();
                }
            } else {
                pd.dismiss();
            }
        }
    }

    public class FetchOrdersAfterCancel extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String access_token = params[0];
            // Defaults to empty, so a failed GET skips the refresh but still dismisses the dialog.
            String ordersData = "";
            String s = "https://api.kite.trade/orders?api_key=" + ZerodhaManager.getApiKey() + "&access_token=" + access_token;

            try {
                ordersData = CustomHttpClient.executeHttpGet(s);
            } catch (Exception e) {
                Log.d("---OBA exception 3  ","asyncTask FetchOrdersAfterCancel exception : " + e);
            }

            return ordersData;
        }

        @Override
        protected void onPostExecute(String result) {
            Handler handler = new Handler(getBaseContext().getMainLooper());
            if(result != null && result.length() > 0) {
                // Stores the raw response and then starts a new instance of this screen, so the
                // list is rebuilt in the new onCreate.
                PreferencesManager.createPreference("today_orders", result);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(),"Cancel order successfully...",Toast.LENGTH_LONG).show();
                    }
                });

                Intent intent = new Intent(OrderBookActivity.this, OrderBookActivity.class);
                ctx.startActivity(intent);
            }
            pd.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_book);

        noOrdersLayout = (LinearLayout) findViewById(R.id.noOrdersLayout);
        list = (ListView) findViewById(R.id.orderslist);
        list.setScrollbarFadingEnabled(true);

        back = (ImageView) findViewById(R.id.orderBookBack);
        infoImg = (ImageView) findViewById(R.id.orderbookinfo);

        infoImg.setOnTouchListener(new InfoImgTouchListener());
        back.setOnTouchListener(new BackImgTouchListener(this));
        // Hidden until the data check below shows there are no orders to list.
        noOrdersLayout.setVisibility(View.GONE);

        /** get the values passed by the calling screen*/
        Intent intent = getIntent();
        if (intent != null) {
            scrip = intent.getStringExtra("scrip");
            closeValue = intent.getStringExtra("close");
            zMap = intent.getStringExtra("zerodhaMapping");
        }

        /** getting data from ZerodhaManager class*/
        String todayOrders = ZerodhaManager.getTodayOrders();
        String oldOrders = ZerodhaManager.getOldOrders();

        // Clears temp_orders on each start, so the context menu's emptiness check sees only what
        // is added after this point.
        PreferencesManager.deletePreference("temp_orders");

        // The list is shown when old orders exist or today's data is over 100 characters. With 80
        // characters of today data and no old orders, the empty layout is shown. With old orders
        // present and 1–99 characters of today data, the list is shown with a toast and cache
        // deletion is disabled.
        if((oldOrders != null && oldOrders.length() > 0) || (todayOrders != null && todayOrders.length() > 100)) {

            if(todayOrders != null && todayOrders.length() > 0 && todayOrders.length() < 100) {
                Toast.makeText(ctx, "Orders unavailable at this time.\nPlease try again later..", Toast.LENGTH_LONG).show();
                canDelete = false;
            }

            mylist = ZerodhaManager.getParseOrders();

            try {
                // The map keys symbol, date, transType, status and qty fill the matching row views
                // in order.
                adapter = new SimpleAdapter(this, mylist, R.layout.orders_column_row,new String[] {"symbol","date", "transType", "status","qty"}, new int[] {R.id.ordersymbol, R.id.orderdate, R.id.ordertranstype, R.id.status,R.id.orderquantity });

                list.setAdapter(adapter);
                listSize = mylist.size();

                if(canDelete) {
                    // The dialog appears only when deleteFromCache reports true for the current
                    // row count.
                    Boolean isDelete = ZerodhaManager.deleteFromCache(listSize);

                    if (isDelete) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Alert!");
                        alertDialog.setMessage("You have reached maximum limit of orders\nFirst 60 orders will be displayed");
                        alertDialog.setCancelable(false);
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(ctx, "Older orders will be deleted...", Toast.LENGTH_LONG).show();
                            }
                        });
                        alertDialog.show();
                    }
                }
                // The ListView keeps its own reference to the adapter, so clearing these static
                // fields does not empty the list.
                mylist = null;
                adapter = null;
            } catch (Exception e){
                e.printStackTrace();
                Log.d("---OBA exception 1  ",""+e);
            }

            // Must run while list still refers to the view, before the static field is cleared.
            registerForContextMenu(list);
            list = null;
        } else {
            noOrdersLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Creates a menu when long press on Listview element*/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Order Actions");
        // The menu order value (0 or 1), not the item id, is what onContextItemSelected switches
        // on. The item id is just the list's view id.
        menu.add(0, v.getId(), 0, "Show Orders");
        menu.add(0, v.getId(), 1, "Cancel Orders");
    }

    private class InfoImgTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When getIsHelp is true, the help text and context are configured and the main layout
            // grows in over 500 ms. A flip follows on every release.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if (AndroidHelper.getIsHelp()) {
                    AndroidHelper.setHeaderText(UserInfo.getOrderBookHeaderText());
                    AndroidHelper.setInfoText(UserInfo.getOrderBookHelpText());
                    AndroidHelper.setContext(ctx);
                    AndroidHelper.config();

                    Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_topright_to_bottomleft);
                    animation.setDuration(500);
                    AndroidHelper.getMainLayout().startAnimation(animation);
                }
                AndroidHelper.flip();
            }
            return true;
        }
    }

    private class BackImgTouchListener implements View.OnTouchListener
    {
        public BackImgTouchListener(Context ctx1)
        {
            ctx = ctx1;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                goBack();
            }
            return true;
        }
    }
}
