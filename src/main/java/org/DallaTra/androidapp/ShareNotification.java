/*
 * An activity with no screen of its own: on creation it builds a plain-text share from the three
 * static values set before it starts, opens the chooser and finishes at once.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The notification's "Share" action: shares its title, message and link through the system's
 * share chooser. The setShare* methods take the values of the latest message.
 */
public class ShareNotification extends Activity {
	private static String title = "";
	private static String msg = "";
	private static String target = "";

	public static void setShareTitle(String t) {
		title = t;
	}

	public static void setShareMsg(String m) {
		msg = m;
	}

	public static void setShareTarget(String t) {
		target = t;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With title "A", message "B" and no target the text is "A\nB"; a target adds a third
		// line.
		String text = title + "\n" + msg;
		if (target.length() > 0) {
			text = text + "\n" + target;
		}
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
		// Finishing right away leaves the chooser on top, not an empty activity behind it.
		finish();
	}
}
