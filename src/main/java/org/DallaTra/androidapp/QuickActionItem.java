/*
 * Holds the icon and text that QuickActionWindow shows for one entry; its getters are
 * package-private for that class.
 */
package org.DallaTra.androidapp;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionWindow: an icon and an optional text.
 */
public class QuickActionItem {
	private Drawable icon;
	private String text;

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setText(String text) {
		this.text = text;
	}

	Drawable getIcon() {
		return icon;
	}

	String getText() {
		return text;
	}
}
