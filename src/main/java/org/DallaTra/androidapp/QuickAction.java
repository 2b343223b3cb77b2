/*
 * Holds a context passed in at construction and nothing else.
 */
package org.DallaTra.androidapp;

import android.content.Context;

/**
 * Context holder of the chart's quick actions; the popup itself is QuickActionWindow.
 */
public class QuickAction {
	private Context context;

	public QuickAction(Context context) {
		this.context = context;
	}
}
