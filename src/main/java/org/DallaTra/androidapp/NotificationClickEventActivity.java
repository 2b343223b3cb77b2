/*
 * Opens the URL in targetUrl with an ACTION_VIEW intent. The static setter must be called before
 * this activity starts; when the URL is null or empty, the "fcm_targeturl" preference is used
 * instead.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class NotificationClickEventActivity extends Activity {

    /**
     * Static, so the value persists across instances until it is set again.
     */
    private static String targetUrl = "";
    public static void setTargetUrl(String url) {
        targetUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(targetUrl == null || targetUrl.length() <= 0) {
            try {
                // A failure here is only logged, so targetUrl may still be null or empty when the
                // intent is built.
                targetUrl = PreferencesManager.getPreferenceData("fcm_targeturl");
            } catch (Exception e) {
                Log.d("FCM","NotificationClickEventActivity : Exception in get preference of target url : "+e);
            }
        }

        // Any exception, such as a failed parse or no activity able to handle the intent, is
        // caught and shown as a toast.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            startActivity(browserIntent);
        } catch (Exception ex){
            Toast.makeText(NotificationClickEventActivity.this, "There is something wrong...", Toast.LENGTH_LONG).show();
            Log.d("FCM","Exception in Notification click event : "+ex);
        }
    }
}
