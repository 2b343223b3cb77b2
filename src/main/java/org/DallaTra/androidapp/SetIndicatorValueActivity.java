/*
 * Lets the user enter the parameters of one chart indicator, validates them against per-indicator
 * ranges and rules, and appends them to the preference string of the chosen chart area. The
 * indicator index from the intent decides how many of the three fields are used. onCreate reads
 * the intent extras through init, then setHintVal fills ranges and defaults, then checkType shows
 * the needed fields; these three must run in that order. The button handlers go through
 * isNotDefaultVal (free-version gate), addToPreference (validation) and setIndicatorPref
 * (storage), then open the indicator list or the landscape chart. In edit mode, leaving by back,
 * Cancel or a purchase first writes the original values from indicatorValues back to their
 * original area.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class sets and add the indicators.
 */
public class SetIndicatorValueActivity extends Activity {

	private TextView indName;
	/**
	 * Static, so its value outlives this instance. In edit mode, setIndicatorPref reads it to
	 * choose between the newly checked area (true, set only by the Add/Update button) and the
	 * original area (false). onCreate resets it so a stale true from an earlier screen is not
	 * used.
	 */
	public static boolean isbtnUpdatePressed = false;
	private TextView indNameLabel;
	private LinearLayout linearEdit2;
	private LinearLayout linearEdit3;
	private Button addIndButton;
	private Button finishIndButton;
	private Button clearIndButton;
	private EditText editInd1;
	private EditText editInd2;
	private EditText editInd3;
	/**
	 * Name from the intent. It is compared case-insensitively with "EMA", "SMA", "BOLLINGER
	 * BANDS", "MACD" and "STOCHASTICS", and it forms the first part of every stored entry.
	 */
	private String indicatorName;
	private TextView dispbottominfo;
	/**
	 * Extra entry from the intent. When it is non-empty, a save to the second or third area
	 * replaces that area's whole preference with the new entry followed by this one, instead of
	 * appending.
	 */
	private String bottomMA = "";
	private TextView hintTextBox1;
	private TextView hintTextBox2;
	private TextView hintTextBox3;
	/**
	 * Text shown by displayAlert. addToPreference or setIndicatorPref set it on their failure
	 * paths before displayAlert runs.
	 */
	private String alertmessage;
	/**
	 * Inclusive ranges for the three fields, filled by setHintVal. The second and third ranges
	 * stay 0 for single-parameter indicators, whose hidden fields are not range-checked.
	 */
	private int starthintval1;
	private int starthintval2;
	private int endhintval1;
	private int endhintval2;
	private RadioGroup rdogrpArea;
	private RadioButton rdobtnFirst;
	private RadioButton rdobtnSecond;
	private RadioButton rdobtnThird;
	/**
	 * Area indexes "0", "1" and "2", split from the "allowedArea" extra on "-". For example, "0-1"
	 * enables the first two area buttons.
	 */
	private String[] indicatorAllowedArea = {};
	/**
	 * Stored entry of the indicator being edited, in the form NAME:v1[:v2[:v3]], e.g.
	 * "MACD:12:26:9"; setEditTextValueForEdit splits it back into the fields.
	 */
	private String indicatorValues;
	private int countOfTopInd = 0;
	private int countOfSecondInd = 0;
	private int countOfThirdInd = 0;
	private int starthintval3;
	private int endhintval3;
	/**
	 * Defaults from setHintVal. checkType writes them into the fields for a new indicator, and
	 * isNotDefaultVal compares the entered values against them.
	 */
	private int defaultVal1;
	private int defaultVal2;
	private int defaultVal3;
	/**
	 * Index from the intent. setHintVal and checkType pick ranges, defaults and field count from
	 * it, and values 1 to 3 get the top-area note in onCreate.
	 */
	private int indicatorIndex;
	/**
	 * Static reference set in onCreate so that the static showMsg can build its dialog; it holds
	 * the most recently created instance.
	 */
	private static Context ctx = null;
	/**
	 * Position of the radio button inside rdogrpArea for the area the edited indicator is plotted
	 * in; it is used only in edit mode.
	 */
	private int indicatorArea;
	private String blankIndVal;
	private String outofrangeIndVal;
	private String macdSlowAvgVal;
	private String stochasticPerKAvdVal;
	private String bbandZeroVal;
	private String invalidVal;

	// Indicators with single parameter (EMA, SMA, RSI, ATR)
	private static final int[] indNameType1 = { 1, 2, 5, 7 };

	// Indicators with two parameters (Bollinger Bands)
	private static final int[] indNameType2 = { 3 };

	// Indicators with three parameters (MACD, Stochastics)
	private static final int[] indNameType3 = { 4, 6 };

	/**
	 * Type 1 indicator denotes indicators with single parameter. e.g., RSI-5
	 */
	private int type = 0;

	/**
	 * Second default for EMA and SMA. setDefaultVal2 puts it in the field when period 5 is already
	 * stored in the top area, and isNotDefaultVal treats it as a default too.
	 */
	private int EMASMADefault2 = 20;

	/** event listener for edit mode back button */
	private class BackImgListener1 implements View.OnTouchListener {

		/**
		 * Called when a touch event is dispatched to a view. This allows
		 * listeners to get a chance to respond before the target view. Action
		 * Up event : id= MotionEvent.ACTION_UP
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Acts only on finger release; returning true consumes the gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// Restores the original entry the same way callBack does, but isToast is not
				// cleared here, so a successful restore shows the usual toast.
				if (isEditMode) {
					isbtnUpdatePressed = false;
					setEditTextValueForEdit();
					addToPreference();
				}

				Intent myIntent = new Intent(SetIndicatorValueActivity.this,
						ViewIndicatorsActivity.class);
				startActivity(myIntent);
				finish();
			}
			return true;
		}

	}

	/**
	 * Set references and add listener on views
	 */
	private void init() {
		ImageView bkImg = (ImageView) findViewById(R.id.editindicatorback);
		bkImg.setOnTouchListener(new BackImgListener1());
		// The launching activity must supply these extras; allowedArea is split directly, so it
		// must be present.
		Bundle bundle = getIntent().getExtras();
		indicatorIndex = bundle.getInt("scripindexforindicator");
		indicatorName = bundle.getString("scripnameforindicator");
		isEditMode = bundle.getBoolean("isEditMode");
		indicatorValues = bundle.getString("indicatorValues");
		indicatorArea = bundle.getInt("plottedArea");
		bottomMA = bundle.getString("bottomMA");
		indicatorAllowedArea = bundle.getString("allowedArea").split("-");
		indName = (TextView) findViewById(R.id.indname);
		indName.setText(indicatorName);
		indNameLabel = (TextView) findViewById(R.id.scripindname);
		indNameLabel.setText(indicatorName);
		// Only Stochastics gets the short label "STOC"; indName keeps the full name.
		if (indicatorName.equalsIgnoreCase("STOCHASTICS")) {
			indNameLabel.setText("STOC");
		}
		linearEdit2 = (LinearLayout) findViewById(R.id.llforedittext2);
		linearEdit3 = (LinearLayout) findViewById(R.id.llforedittext3);
		editInd1 = (EditText) findViewById(R.id.scripindval1);
		editInd2 = (EditText) findViewById(R.id.scripindval2);
		editInd3 = (EditText) findViewById(R.id.scripindval3);
		// Only Bollinger Bands accept a decimal second parameter such as 2.5, and addToPreference
		// parses that field as a float for this indicator alone.
		if (indicatorName.equalsIgnoreCase("BOLLINGER BANDS")) {
			editInd2.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		// In the free version without an active trial, indicators other than EMA and SMA get
		// non-focusable fields, so their preset values cannot be typed over.
		if ((!indicatorName.equalsIgnoreCase("EMA"))
				&& (!indicatorName.equalsIgnoreCase("SMA"))) {
			if (AddonManager.isFreeVersion()) {
				if (!UserInfo.isTrialActivated()) {
					editInd1.setFocusable(false);
					editInd2.setFocusable(false);
					editInd3.setFocusable(false);
				}
			}
		}
		addIndButton = (Button) findViewById(R.id.addindbtn);
		finishIndButton = (Button) findViewById(R.id.finishindbtn);
		clearIndButton = (Button) findViewById(R.id.clearindbtn);

		rdogrpArea = (RadioGroup) findViewById(R.id.rdogrpAllArea);
		rdobtnFirst = (RadioButton) findViewById(R.id.rdobtnFirstArea);
		rdobtnSecond = (RadioButton) findViewById(R.id.rdobtnSecondArea);
		rdobtnThird = (RadioButton) findViewById(R.id.rdobtnThirdArea);

		// Every area button starts unchecked and disabled; only the areas listed in allowedArea
		// are re-enabled below.
		rdogrpArea.clearCheck();
		for (int i = 0; i < rdogrpArea.getChildCount(); i++) {
			rdogrpArea.getChildAt(i).setEnabled(false); // Disable all the area buttons

		}

		// Walks the list backwards and checks each allowed button, so the first listed area is
		// checked last and ends up selected. For example, "0-2" checks Third, then First, leaving
		// First checked.
		for (int i = indicatorAllowedArea.length - 1; i >= 0; i--) {
			if (indicatorAllowedArea[i].equals("0")) {
				rdobtnFirst.setEnabled(true);
				rdobtnFirst.setChecked(true);
			}

			else if (indicatorAllowedArea[i].equals("1")) {
				rdobtnSecond.setEnabled(true);
				rdobtnSecond.setChecked(true);
			}

			else if (indicatorAllowedArea[i].equals("2")) {
				rdobtnThird.setEnabled(true);
				rdobtnThird.setChecked(true);
			}
		}

		// Radio button must be enable in the edit panel to which it belongs
		if (isEditMode) {
			// plottedArea
			rdogrpArea.getChildAt(indicatorArea).setEnabled(true);
			((RadioButton) findViewById(rdogrpArea.getChildAt(indicatorArea)
					.getId())).setChecked(true);
		}

		dispbottominfo = (TextView) findViewById(R.id.dispbottomindinfo);
		hintTextBox1 = (TextView) findViewById(R.id.hinttextbox1);
		hintTextBox2 = (TextView) findViewById(R.id.hinttextbox2);
		hintTextBox3 = (TextView) findViewById(R.id.hinttextbox3);

		// Messages loaded once here; the validation in addToPreference assigns them to
		// alertmessage.
		blankIndVal = getString(R.string.blank_indicator_value);
		outofrangeIndVal = getString(R.string.out_of_range_indicator_value);
		macdSlowAvgVal = getString(R.string.macd_slow_avg_value);
		stochasticPerKAvdVal = getString(R.string.stochastic_perk_value);
		bbandZeroVal = getString(R.string.bband_zero_value);
		invalidVal = getString(R.string.invalid_value);

	}

	/**
	 * A flag to set and reset when the user is in update mode.
	 */
	boolean isEditMode = false;
	/**
	 * Used by showYesNoDialog to create its Dialog.
	 */
	final Context context = this;

	/**
	 * check the action performed by user with the indicators.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before showMsg can be called from any handler below.
		ctx = this;
		setContentView(R.layout.editindicators);

		countOfTopInd = ChartProperties.getCountOfTopInd();
		countOfSecondInd = ChartProperties.getCountOfSecondInd();
		countOfThirdInd = ChartProperties.getCountOfThirdInd();
		
		isbtnUpdatePressed = false;

		// init must come first, because setHintVal, checkType and the note below depend on the
		// indicatorIndex, indicatorName and isEditMode values it reads.
		init();

		// Indices 1 to 3 get the top-area note and all others get the bottom-area note. In the
		// free version, EMA and SMA mention periods 5 and 20, and the remaining top indicator
		// mentions (20, 2).
		if ((indicatorIndex == 1) || (indicatorIndex == 2)
				|| (indicatorIndex == 3)) {
			if (!AddonManager.isFreeVersion()) {
				dispbottominfo
						.setText(Html
								.fromHtml("<b><font color='red'> Note:</font></b><br><font color='black'> This Indicator will be added in the Top Area only.</font>"));
			} else {
				if ((indicatorName.equalsIgnoreCase("EMA"))
						|| (indicatorName.equalsIgnoreCase("SMA"))) {
					dispbottominfo
							.setText(Html
									.fromHtml("<b><font color='red'> Note:</font></b><br><font color='black'><b>-</b> This Indicator will be added in the Top Area only.<br> <b>-</b> You can add <b>"
											+ indicatorName
											+ "-5</b><font color='black'> and <b>"
											+ indicatorName
											+ "-20</b> only in the free version(FV).<br><b>-</b> Indicators wont be displayed in intraday charts in FV.</font>"));
				} else {
					dispbottominfo
							.setText(Html
									.fromHtml("<b><font color='red'> Note:</font></b><br><font color='black'><b>-</b> This Indicator will be added in the Top Area only.<br> <b>-</b> You can add <b>"
											+ indicatorName
											+ "-(20, 2)</b> only in the free version(FV).<br><b>-</b> Indicators wont be displayed in intraday charts in FV.</font>"));
				}
			}
		} else {
			if (!AddonManager.isFreeVersion()) {
				dispbottominfo
						.setText(Html
								.fromHtml("<b><font color='red'> Note:</font></b><br><font color='black'> This Indicator will be added in the Bottom Area only.</font>"));
			} else {
				dispbottominfo
						.setText(Html
								.fromHtml("<b><font color='red'> Note:</font></b><br><font color='black'><b>-</b> This Indicator will be added in the Bottom Area only.<br><b>-</b> Indicators wont be displayed in intraday charts in the free version.</font>"));
			}
		}

		addIndButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Marks that the user asked to store in the checked area; setIndicatorPref relies
				// on this in edit mode.
				isbtnUpdatePressed = true;
				// Only visible fields must be filled, so a single-parameter indicator ignores its
				// hidden second and third fields.
				if (editInd1.getText().toString().equals("")
						|| (linearEdit2.getVisibility() == View.VISIBLE && editInd2
								.getText().toString().equals(""))
						|| (linearEdit3.getVisibility() == View.VISIBLE && editInd3
								.getText().toString().equals(""))) {

					alertmessage = blankIndVal;
					displayAlert();
				} else {

					// In the free version, non-default values lead to a purchase prompt instead of
					// a save. UserInfo.isDownloadedFromAM() decides between a plain message and
					// the buy dialog, which opens after the item to buy is set for tablet or
					// phone.
					if (AddonManager.isFreeVersion() && isNotDefaultVal()) {
						if (!UserInfo.isDownloadedFromAM()) {
							String msg = getString(R.string.pay_at_investar_ta);
							showMsg(msg);
						} else {
							String msg = getString(R.string.buy_Indicators_addon1);
							msg = "This feature is " + msg;
							if (Investar.isTablet()) {
								UserInfo.setCurrentItem(AddonManager
										.getTAAddonTab());
							} else {
								UserInfo.setCurrentItem(AddonManager
										.getTAAddon());
							}
							UserInfo.setIsPayment(true);
							showYesNoDialog(msg);
						}
					} else {

						// addToPreference returns true when the save failed, with alertmessage
						// already set, so the alert is shown and the screen stays open. False
						// means the entry was stored, and the indicator list opens.
						if (addToPreference()) {
							displayAlert();

						} else {

							Intent myIntent = new Intent(
									SetIndicatorValueActivity.this,
									ViewIndicatorsActivity.class);
							startActivity(myIntent);
							finish();
						}
					}
				}

			}
		});

		finishIndButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				isbtnUpdatePressed = false;
				// onCreate relabels this button "Cancel" in edit mode, and it then behaves like
				// back.
				if (finishIndButton.getText().toString().equals("Cancel")) {
					callBack();
				} else {
					if (editInd1.getText().toString().equals("")
							|| (linearEdit2.getVisibility() == View.VISIBLE && editInd2
									.getText().toString().equals(""))
							|| (linearEdit3.getVisibility() == View.VISIBLE && editInd3
									.getText().toString().equals(""))) {
						// With a required field empty, Finish opens the chart without storing
						// anything.
						callLandscapeActivity();

					} else {

						if (AddonManager.isFreeVersion() && isNotDefaultVal()) {
							if (!UserInfo.isDownloadedFromAM()) {
								String msg = getString(R.string.pay_at_investar_ta);
								showMsg(msg);
							} else {

								String msg = getString(R.string.buy_Indicators_addon1);
								msg = "This feature is " + msg;
								if (Investar.isTablet()) {
									UserInfo.setCurrentItem(AddonManager
											.getTAAddonTab());
								} else {
									UserInfo.setCurrentItem(AddonManager
											.getTAAddon());
								}
								UserInfo.setIsPayment(true);
								showYesNoDialog(msg);
							}
						} else {

							// Same save path as Add, but success opens the landscape chart instead
							// of the list.
							if (addToPreference()) {
								displayAlert();
							} else {
								callLandscapeActivity();
							}
						}
					}
				}

			}
		});

		clearIndButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				isbtnUpdatePressed = false;
				// Clears all three fields, hidden ones included; stored preferences are not
				// touched.
				editInd1.setText("");
				editInd2.setText("");
				editInd3.setText("");
			}
		});

		// setHintVal must run before checkType, which copies the ranges and defaults into the hint
		// views and fields.
		setHintVal();

		checkType();

		// In edit mode the stored values fill the fields; checkType skipped the defaults because
		// isEditMode was already true.
		if (isEditMode) {

			addIndButton.setText("Update");
			finishIndButton.setText("Cancel");
			setEditTextValueForEdit();

		} else {
			// Needs a checked button, which init provides when allowedArea lists at least one of
			// "0", "1" or "2".
			String areaName = ((RadioButton) SetIndicatorValueActivity.this
					.findViewById(rdogrpArea.getCheckedRadioButtonId()))
					.getText().toString();
			// For EMA or SMA in the top area, period 20 is proposed when period 5 is already
			// stored there.
			if ((areaName.equals("First Area"))
					&& ((indicatorName.equalsIgnoreCase("EMA")) || (indicatorName
							.equalsIgnoreCase("SMA")))) {
				setDefaultVal2();
			}
		}

	}

	/**
	 * check wether the values entered by user are defaul values or not
	 * 
	 * @return true if the values are not default
	 */
	private boolean isNotDefaultVal() {

		// For indices up to 2, period 20 also counts as a default alongside defaultVal1 (5), so
		// EMA 20 returns false at once.
		if ((indicatorIndex <= 2)
				&& (Integer.parseInt(editInd1.getText().toString()) == EMASMADefault2)) {

			return false;
		} // if

		// Type 1 checks only the first field, type 2 checks two fields and type 3 also checks the
		// third. For example, MACD 12,26,9 returns false and 12,26,10 returns true.
		if ((Integer.parseInt(editInd1.getText().toString()) == defaultVal1)
				&& ((type == 1) || (Integer.parseInt(editInd2.getText()
						.toString()) == defaultVal2))) {
			if (type != 3) {
				return false;
			} else {
				if (Integer.parseInt(editInd3.getText().toString()) == defaultVal3) {
					return false;
				} else {
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Set values from the database iff edit mode enabled
	 */
	private void setEditTextValueForEdit() {
		// "MACD:12:26:9" splits into four parts. Part 0 is the name and is skipped; parts 1 to 3
		// fill the fields in order, and a field with no matching part keeps its text.
		String[] val = indicatorValues.split(":");
		for (int i = 1; i < val.length; i++) {

			if (i == 1) {
				editInd1.setText(val[i]);
			}
			if (i == 2) {
				editInd2.setText(val[i]);
			}
			if (i == 3) {
				editInd3.setText(val[i]);
			}
		}

	}

	/**
	 * Use the second default value for EMA and SMA when the first default
	 * value is already in the top area.
	 */
	private void setDefaultVal2() {

		// Builds the same "NAME:5-" form that setIndicatorPref stores, so each stored entry plus
		// "-" can be compared for equality. For example, stored "EMA:5-RSI:14-" matches "EMA:5-",
		// and the field becomes 20.
		String data = indicatorName + ":" + defaultVal1;
		data = data + "-";
		String preferenceName = "topIndicator";
		String s = PreferencesManager.getPreferenceData(preferenceName);
		String[] retData = s.split("-");

		for (int x = 0; x < retData.length; x++) {

			if (data.equals(retData[x] + "-")) {

				editInd1.setText(EMASMADefault2 + "");
				break;
			}
		}

	}

	/**
	 * detect the type of indicators.
	 */
	private void checkType() {

		// The first table that contains indicatorIndex sets type and the visible fields, then
		// returns. An index found in no table leaves type 0 with no hints or defaults written.
		for (int i = 0; i < indNameType1.length; i++) {
			if (indNameType1[i] == indicatorIndex) {
				type = 1;
				// Only single-parameter indicators have this label set here.
				clearIndButton.setText("Clear");
				// Hint text has the form start...end, e.g. "2...100" for index 5.
				hintTextBox1.setText(starthintval1 + "..." + endhintval1);
				if (!isEditMode) {
					editInd1.setText(defaultVal1 + "");
				}
				return;
			}
		}

		for (int i = 0; i < indNameType2.length; i++) {
			if (indNameType2[i] == indicatorIndex) {
				type = 2;
				linearEdit2.setVisibility(View.VISIBLE);
				hintTextBox1.setText(starthintval1 + "..." + endhintval1);
				hintTextBox2.setText(starthintval2 + "..." + endhintval2);
				if (!isEditMode) {
					editInd1.setText(defaultVal1 + "");
					editInd2.setText(defaultVal2 + "");
				}
				return;
			}
		}

		for (int i = 0; i < indNameType3.length; i++) {
			if (indNameType3[i] == indicatorIndex) {
				type = 3;
				linearEdit2.setVisibility(View.VISIBLE);
				linearEdit3.setVisibility(View.VISIBLE);
				hintTextBox1.setText(starthintval1 + "..." + endhintval1);
				hintTextBox2.setText(starthintval2 + "..." + endhintval2);
				hintTextBox3.setText(starthintval3 + "..." + endhintval3);
				if (!isEditMode) {
					editInd1.setText(defaultVal1 + "");
					editInd2.setText(defaultVal2 + "");
					editInd3.setText(defaultVal3 + "");
				}
				return;
			}
		}
	}

	/**
	 * This method show the alert for the indicators.
	 */
	private void displayAlert() {
		// Shows whatever alertmessage currently holds, so callers must set it first.
		new AlertDialog.Builder(this).setMessage(alertmessage)
				.setNeutralButton("OK", null).show();
	}

	/**
	 * Go back to the indicator list, saving the edited indicator first.
	 */
	@Override
	public void onBackPressed() {
		callBack();
	}

	/**
	 * @return this function returns false if the indicator was stored and
	 *         true if it failed
	 */
	private boolean addToPreference() {
		String name = indicatorName;
		boolean isAdded = true;
		try {
			// getCurrentFocus can return null when no view has focus; the resulting exception is
			// logged and validation continues.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			Log.d("Exception", "exception in hiding key-board : exception :"
					+ e.toString());
		}

		// validations
		float etSecondParameter = 0;
		try {
			// Parses only to confirm the field holds an integer. Any parse failure in this block
			// sets invalidVal and returns true.
			Integer.parseInt(editInd1.getText().toString());

			if (indicatorName.equalsIgnoreCase("BOLLINGER BANDS")) {
				etSecondParameter = Float.parseFloat(editInd2.getText()
						.toString());

				// Normalises the Bollinger second field. "2." becomes "2"; "2.0" parses to 2.0,
				// whose string ends in ".0", so it becomes "2"; "2.50" becomes "2.5". Text without
				// a dot is left as typed.
				int index = editInd2.getText().toString().indexOf(".");
				int totLen = editInd2.getText().toString().length();
				if (index > -1 && totLen == index + 1) {
					editInd2.setText(editInd2.getText().toString().substring(0,
							index));
				} else if (index > -1) {

					String temp = etSecondParameter + "";
					index = temp.indexOf(".");
					totLen = temp.length();
					if (index > -1 && totLen == index + 2
							&& temp.charAt(totLen - 1) == '0') {
						editInd2.setText(temp.substring(0, index));
					} else {
						editInd2.setText(temp);
					}
				}
			} else {
				// Other indicators must have an integer second field when it is visible;
				// etSecondParameter keeps it for the range check.
				if (linearEdit2.getVisibility() == View.VISIBLE) {
					etSecondParameter = Integer.parseInt(editInd2.getText()
							.toString());
				}
			}
			if (linearEdit3.getVisibility() == View.VISIBLE) {
				Integer.parseInt(editInd3.getText().toString());
			}
		} catch (Exception e) {
			Log.i("indicator", "Exception :" + e);
			e.printStackTrace();
			alertmessage = invalidVal;
			return true;
		}
		// end of validation
		if (!((Integer.parseInt(editInd1.getText().toString()) >= starthintval1 && Integer
				.parseInt(editInd1.getText().toString()) <= endhintval1)
				&& ((linearEdit2.getVisibility() != View.VISIBLE)
						|| (!(etSecondParameter < starthintval2) && !(etSecondParameter > endhintval2))) && ((linearEdit3
				.getVisibility() != View.VISIBLE) || ((Integer
				.parseInt(editInd3.getText().toString()) >= starthintval3) && (Integer
				.parseInt(editInd3.getText().toString()) <= endhintval3))))) {

			alertmessage = outofrangeIndVal;

		} else {
			if (indicatorName.equalsIgnoreCase("BOLLINGER BANDS")) {

				// A Bollinger width of 0 lies inside the 0...10 range but is refused here.
				if (etSecondParameter == 0.0f) {

					alertmessage = bbandZeroVal;

				} else {

					if (name.equalsIgnoreCase("MACD")
							&& Integer.parseInt(editInd2.getText().toString()) <= Integer
									.parseInt(editInd1.getText().toString())) {

						alertmessage = macdSlowAvgVal;

					} else {

						if (name.equalsIgnoreCase("STOCHASTICS")
								&& Integer.parseInt(editInd1.getText()
										.toString()) <= Integer
										.parseInt(editInd2.getText().toString())) {

							alertmessage = stochasticPerKAvdVal;

						} else {

							// setIndicatorPref sets alertmessage itself when it refuses a
							// duplicate or a full area.
							if (setIndicatorPref()) {
								String nameStrn = "added.";
								if (isEditMode) {
									nameStrn = "updated.";
								}

								// callBack and buyTA clear isToast, so restoring the original
								// values shows no toast there.
								if (isToast) {
									Toast.makeText(
											SetIndicatorValueActivity.this,
											" " + name + " " + formateNameVal()
													+ " has been " + nameStrn,
											Toast.LENGTH_SHORT).show();

								}
								// Fields are cleared only after a successful store, and only after
								// formateNameVal has read them for the toast.
								editInd1.setText("");
								editInd2.setText("");
								editInd3.setText("");

								isAdded = false;
							}
						}
					}
				}

			} else {
				// MACD requires the second value to exceed the first: 12 and 26 pass, 26 and 12
				// fail. Stochastics requires the first value to exceed the second: 14 and 3 pass.
				if (name.equalsIgnoreCase("MACD")
						&& Integer.parseInt(editInd2.getText().toString()) <= Integer
								.parseInt(editInd1.getText().toString())) {

					alertmessage = macdSlowAvgVal;

				} else {

					if (name.equalsIgnoreCase("STOCHASTICS")
							&& Integer.parseInt(editInd1.getText().toString()) <= Integer
									.parseInt(editInd2.getText().toString())) {

						alertmessage = stochasticPerKAvdVal;

					} else {
						if (setIndicatorPref()) {
							String nameStrn = "added.";
							if (isEditMode) {
								nameStrn = "updated.";
							}
							if (isToast) {
								Toast.makeText(
										SetIndicatorValueActivity.this,
										" " + name + " " + formateNameVal()
												+ " has been " + nameStrn,
										Toast.LENGTH_SHORT).show();

							}
							editInd1.setText("");
							editInd2.setText("");
							editInd3.setText("");
							isAdded = false;
						}
					}
				}
			}
		}
		return isAdded;
	}

	/**
	 * Go back to the indicator list activity.
	 */
	private void callBack() {

		// The original values are written back to their original area before leaving, because
		// isbtnUpdatePressed is cleared here, also after a refused Update.
		if (isEditMode) {

			isbtnUpdatePressed = false;
			isToast = false;
			setEditTextValueForEdit();
			addToPreference();
		}

		Intent myIntent = new Intent(SetIndicatorValueActivity.this,
				ViewIndicatorsActivity.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * A flag to set and reset depending on toast need to be shown or not.
	 */
	boolean isToast = true;

	/**
	 * Load the stored indicators into the chart and open the landscape chart.
	 */
	private void callLandscapeActivity() {

		// Copies each area's stored string into ChartProperties so the chart opens with the
		// current preferences.
		String s = PreferencesManager.getPreferenceData("topIndicator");

		ChartProperties.setTopIndicator(s);

		String s1 = PreferencesManager.getPreferenceData("secondIndicator");
		ChartProperties.setSecondIndicator(s1);
		String s2 = PreferencesManager.getPreferenceData("thirdIndicator");
		ChartProperties.setThirdIndicator(s2);

		Intent myIntent = new Intent(SetIndicatorValueActivity.this,
				LandscapeChartActivity.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * This method dynamically sets the start hint, end hint and default
	 * values according to the indicator.
	 */
	public void setHintVal() {
		if ((indicatorIndex == 1) || (indicatorIndex == 2)) { // EMA,SMA
			starthintval1 = 1;
			endhintval1 = 200;
			defaultVal1 = 5;
		}

		// The second range starts at 0 here, but addToPreference still refuses 0 with
		// bbandZeroVal.
		if (indicatorIndex == 3) { // BB
			starthintval1 = 1;
			endhintval1 = 200;
			starthintval2 = 0;
			endhintval2 = 10;
			defaultVal1 = 20;
			defaultVal2 = 2;
		}
		if (indicatorIndex == 4) { // MACD
			starthintval1 = 1;
			endhintval1 = 100;
			starthintval2 = 1;
			endhintval2 = 30;
			starthintval3 = 1;
			endhintval3 = 50;
			defaultVal1 = 12;
			defaultVal2 = 26;
			defaultVal3 = 9;
		}

		if (indicatorIndex == 5) { // RSI
			starthintval1 = 2;
			endhintval1 = 100;
			defaultVal1 = 14;
		}

		if (indicatorIndex == 6) { // Stochastics
			starthintval1 = 1;
			endhintval1 = 100;
			starthintval2 = 1;
			endhintval2 = 50;
			starthintval3 = 1;
			endhintval3 = 50;
			defaultVal1 = 14;
			defaultVal2 = 3;
			defaultVal3 = 3;
		}

		if (indicatorIndex == 7) { // ATR
			starthintval1 = 2;
			endhintval1 = 200;
			defaultVal1 = 14;
		}
	}

	/**
	 * Prepare the entered indicator parameters for display.
	 * 
	 * @return values which will display on the screen.
	 */
	private String formateNameVal() {
		// Depends on type, so it returns "" for type 0; for MACD defaults it returns "(12,26,9)".
		String showval = "";

		if (type == 1) {
			showval = "(" + editInd1.getText() + ")";
		} else if (type == 2) {
			showval = "(" + editInd1.getText() + "," + editInd2.getText() + ")";
		} else if (type == 3) {
			showval = "(" + editInd1.getText() + "," + editInd2.getText() + ","
					+ editInd3.getText() + ")";
		}

		return showval;
	}

	/**
	 * This method checks whether the number of indicators is below the top or
	 * bottom limit.
	 * 
	 * @param prefString
	 *            stored indicators of the area
	 * @param resValue
	 *            pointing to top , spl(second) or third.
	 * @return true if another indicator may be added.
	 */
	private boolean checkAvail(final String prefString, final int resValue) {

		boolean isAllow = false;

		// An empty string is an empty area and is always allowed. Otherwise entries are counted by
		// splitting on "-": "EMA:5-RSI:14-" gives 2 because split drops the trailing empty part.
		// resValue 0 compares against getallowTopCount(), and any other value against
		// getallowBottomCount().
		if (!prefString.equals("")) { // if already contains some indicators
			String[] a1 = prefString.split("-");
			int len = a1.length;

			if (resValue == 0) {
				if (len < (ViewIndicatorsActivity.getallowTopCount())) {
					isAllow = true;
				}

			} else {

				if (len < (ViewIndicatorsActivity.getallowBottomCount())) {
					isAllow = true;
				}
			}

		} else {

			isAllow = true;
		}

		return isAllow;
	}

	/**
	 * This method combine all the information about the indicator and store
	 * into preference according to the its plotted area(top or second or
	 * third).It checks for duplication also.
	 * 
	 * @return true if success and false in case failure.
	 */
	private boolean setIndicatorPref() {

		// Builds NAME:v1[:v2[:v3]]- from the visible fields, e.g. "BOLLINGER BANDS:20:2-", using
		// the second field as normalised by addToPreference.
		String data = indicatorName + ":" + editInd1.getText().toString();

		if (linearEdit2.getVisibility() == View.VISIBLE) {
			data = data + ":" + editInd2.getText().toString();
		}
		if (linearEdit3.getVisibility() == View.VISIBLE) {
			data = data + ":" + editInd3.getText().toString();
		}

		data = data + "-";
		boolean isSet = false;

		// With no area checked, nothing is stored and false is returned without changing
		// alertmessage.
		if (rdogrpArea.getCheckedRadioButtonId() != -1) {
			String areaName = "";

			// In edit mode without the Add/Update press, the original area is used even if another
			// button is checked; this is how callBack and the back button put the old entry back
			// where it was.
			if (isEditMode) {

				if (isbtnUpdatePressed) {
					areaName = ((RadioButton) SetIndicatorValueActivity.this
							.findViewById(rdogrpArea.getCheckedRadioButtonId()))
							.getText().toString();

				} else {

					areaName = ((RadioButton) SetIndicatorValueActivity.this
							.findViewById(rdogrpArea.getChildAt(indicatorArea)
									.getId())).getText().toString();
				}

			} else {
				areaName = ((RadioButton) SetIndicatorValueActivity.this
						.findViewById(rdogrpArea.getCheckedRadioButtonId()))
						.getText().toString();

			}

			// Turns a null extra into "", so the equals calls below do not throw.
			bottomMA = (bottomMA == null) ? "" : bottomMA;
			// settings into preference classes
			if (areaName.equals("First Area")) { // Type: Top area
				String preferenceName = "topIndicator"; // SharedPrefence

				String s = PreferencesManager
						.getPreferenceData(preferenceName);
				String[] retData = s.split("-"); // parsing

				// Only an exact match of all parameters counts as a duplicate, so "EMA:5" and
				// "EMA:20" can both be stored.
				for (int x = 0; x < retData.length; x++) { // check for Duplicate

					if (data.equals(retData[x] + "-")) {

						alertmessage = " "
								+ indicatorName
								+ " "
								+ formateNameVal()
								+ " has already been added.";
						return false;
					}

				}

				// checkAvail counts the entries before appending, so a full area refuses the new
				// one.
				if (checkAvail(s, 0)) {

					s = s + data;
					// SharedPreference code with new data
					PreferencesManager.createPreference(preferenceName, s);
					isSet = true;

				} else {

					alertmessage = "You can not add more than "
							+ ViewIndicatorsActivity.getallowTopCount()
							+ " indicator(s) in the Top Area.";

					return false;
				}
			} else if (areaName.equals("Second Area")) { // Type: second Area
				// With bottomMA set, the area becomes just the new entry followed by bottomMA and
				// "-", with no duplicate or limit check.
				if (bottomMA.equals("")) {
					String preferenceName = "secondIndicator";

					String s = PreferencesManager
							.getPreferenceData(preferenceName);
					String[] retData = s.split("-");

					for (int x = 0; x < retData.length; x++) {

						if (data.equals(retData[x] + "-")) {
							alertmessage = " "
									+ indicatorName
									+ " "
									+ formateNameVal()
									+ " has already been added.";
							return false;
						}
					}

					if (checkAvail(s, 1)) {

						s = s + data;
						PreferencesManager.createPreference(preferenceName, s);
						isSet = true;
					} else {
						alertmessage = "You can not add more than "
								+ ViewIndicatorsActivity.getallowBottomCount()
								+ " indicator(s) in the Second Area.";
						return false;
					}

				} else {
					// settings into preference classes
					String preferenceName = "secondIndicator";
					String s = data + bottomMA + "-";
					PreferencesManager.createPreference(preferenceName, s);
					isSet = true;

				}

			} else { // Type : Third Area
				// Same append, duplicate and limit logic as the second area, but using the
				// thirdIndicator preference.
				if (bottomMA.equals("")) {
					String preferenceName = "thirdIndicator";
					// settings into preference classes

					String s = PreferencesManager
							.getPreferenceData(preferenceName);
					String[] retData = s.split("-");

					for (int x = 0; x < retData.length; x++) {

						if (data.equals(retData[x] + "-")) {
							alertmessage = " "
									+ indicatorName
									+ " "
									+ formateNameVal()
									+ " has already been added.";
							return false;
						}
					}

					if (checkAvail(s, 2)) {

						s = s + data;
						PreferencesManager.createPreference(preferenceName, s);
						isSet = true;
					} else {
						alertmessage = "You can not add more than "
								+ ViewIndicatorsActivity.getallowBottomCount()
								+ " indicator(s) in the Third Area.";
						return false;
					}

				} else {
					// settings into preference classes
					String preferenceName = "thirdIndicator";

					String s = data + bottomMA + "-";
					PreferencesManager.createPreference(preferenceName, s);
					isSet = true;

				}

			}

		}
		return isSet;

	}

	/**
	 * It shows the alerts for the buy options.
	 * 
	 * @param msg
	 *            for the message
	 **/
	public static void showMsg(String msg) {
		// Relies on the static ctx, so onCreate of some instance must have run first.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
		alertbox.setMessage(msg);
		// The empty listener only lets the OK button close the box.
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		alertbox.show();
	}

	/**
	 * The user wants to buy the TA add on. Initiate the payment process and go
	 * back to investar activity.
	 * 
	 * @param subsType
	 *            possible values are 1min, 5min, 1minfo or 5minfo
	 */
	public void buyTA(String subsType) {

		UserInfo.setIsPayment(true);
		Investar.setPurchaseCount(0);
		AddonManager.setTA(true);
		UserInfo.setPurchaseStateChanged(false);
		if (Investar.isTablet()) {
			String item;
			// The buttons in showYesNoDialog pass "1min", "5min", "1minfo" or "5minfo"; any other
			// string falls through to the getFOAddon5min items.
			if (subsType.equalsIgnoreCase("1min")) {
				item = AddonManager.get1MinAddonTab();
			} else if (subsType.equalsIgnoreCase("5min")) {
				item = AddonManager.getTAAddonTab();
			} else if (subsType.equalsIgnoreCase("1minfo")) {
				item = AddonManager.getFOAddon1minTab();
			} else {
				item = AddonManager.getFOAddon5minTab();
			}
			UserInfo.setCurrentItem(item);
		} else {
			String item;
			if (subsType.equalsIgnoreCase("1min")) {
				item = AddonManager.get1MinAddon();
			} else if (subsType.equalsIgnoreCase("5min")) {
				item = AddonManager.getTAAddon();
			} else if (subsType.equalsIgnoreCase("1minfo")) {
				item = AddonManager.getFOAddon1min();
			} else {
				item = AddonManager.getFOAddon5min();
			}
			UserInfo.setCurrentItem(item);

		}
		// Restores the original entry as callBack does before leaving for the purchase screen.
		if (isEditMode) {

			isbtnUpdatePressed = false;
			isToast = false;
			setEditTextValueForEdit();
			addToPreference();

		}

		Intent myIntent = new Intent(SetIndicatorValueActivity.this,
				Investar.class);
		startActivity(myIntent);
		finish();
	}

	/******************* Show YesNoDialog **********************************/
	public void showYesNoDialog(String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customalertdialog);

		TextView tVdescription = (TextView) dialog
				.findViewById(R.id.addonhelpdescription);
		tVdescription.setText(message);

		Button close = (Button) dialog.findViewById(R.id.dialogcancelbtn);
		Button buy5MinStock = (Button) dialog.findViewById(R.id.dialog5minbtnstock);
		Button buy1MinStock = (Button) dialog.findViewById(R.id.dialog1minbtnstock);
		Button buy5MinFO = (Button) dialog.findViewById(R.id.dialog5minbtnfo);
		Button buy1MinFO = (Button) dialog.findViewById(R.id.dialog1minbtnfo);
		final RelativeLayout mainLayout = (RelativeLayout) dialog
				.findViewById(R.id.customdailogrelative);
		final LinearLayout titleLayout = (LinearLayout) dialog
				.findViewById(R.id.dialogtvtitlelayout);
		final ScrollView scrollLayout = (ScrollView) dialog
				.findViewById(R.id.ScrollView01);
		final LinearLayout stockLayout = (LinearLayout) dialog
				.findViewById(R.id.stocklinear);
		final LinearLayout foLayout = (LinearLayout) dialog
				.findViewById(R.id.folinear);

		// Heights are known only after layout, so sizing waits for the first global layout pass;
		// the listener removes itself, so it runs once.
		ViewTreeObserver vto = mainLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				// Remove OnGlobaLayoutListener
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);

				int titleHeight = titleLayout.getMeasuredHeight();
				int scrlHeight = scrollLayout.getMeasuredHeight();
				int stockLinearHeight = stockLayout.getMeasuredHeight();
				int foLinearHeight = foLayout.getMeasuredHeight();

				int total = titleHeight + scrlHeight + stockLinearHeight
						+ foLinearHeight;

				// If the summed height is below getWidth(), the dialog shrinks to that total.
				// Otherwise the scroll area is placed above the stock buttons so it scrolls
				// instead of overlapping them.
				if (total < Investar.getWidth()) {
					mainLayout.getLayoutParams().height = total;

				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollLayout
							.getLayoutParams();
					params.addRule(RelativeLayout.ABOVE, R.id.stocklinear);
				}

			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		
		buy5MinStock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyTA("5min");
			}
		});

		buy1MinStock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyTA("1min");
			}
		});

		
		buy5MinFO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyTA("5minfo");
			}
		});

		buy1MinFO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyTA("1minfo");
			}
		});

		// Clears the payment flag that callers set before opening the dialog; only buyTA sets it
		// back to true.
		UserInfo.setIsPayment(false);
		dialog.show();

	}

}
