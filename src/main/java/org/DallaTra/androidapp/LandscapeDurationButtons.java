/*
 * Fragment whose view is the landscape_duration_labels layout, inflated without attaching to the
 * container because the fragment manager adds it.
 */
package org.DallaTra.androidapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LandscapeDurationButtons extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.landscape_duration_labels, container, false);
	}
}
