package org.DallaTra.androidapp;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Chart view that draws the price chart and, in interactive mode, shows OHLC and indicator values
 * for the tapped bar.
 */
public class ChartView extends View {

	private static float yAxisSpace;
	private Paint paint;
	private static Bitmap infoBitmap;
	private static float currBarY;
	private float barWidth, topHeight;
	float pointerY = 0;
	float closeAtSelectedPoint = 0;
	private String SBDValues = "";
	private String[] SBDData = null, SBDDate = null;
	int ind = 0;

	// Top Utility
	private static int countTopInd = 0, countSecondInd = 0, countThirdInd = 0;
	private float[] currTop1Ind;
	private float[] currTop2Ind;
	private int top1IndIndex = 0;

	private static boolean isSecondIndicator = false;
	private static float topAreaChartMax = 0, topAreaChartMin = 0;
	private static String topIndToType1 = "", topIndToType2 = "",
			secondIndToType1 = "", secondIndToType2 = "",
			thirdIndToType1 = "", thirdIndToType2 = "";
	private static boolean isBottomArea = false;
	private float[] currSecond1Ind, currSecond2Ind;
	private float[] currThird1Ind, currThird2Ind;
	private static String currSecond1Name = "", currSecond2Name = "",
			currThird1Name = "", currThird2Name = "";

	// Used for accessing the Chart Box Data
	private ShowOHLCBox OHLCBoxView = null;
	private boolean isViewLoaded = false;

	private static float verSpace = ChartProperties.getChartHeight() * 0.2f;
	private int scale = 2;
	private float[] close = new float[] { 0 }, open = new float[] { 0 },
			high = new float[] { 0 }, low = new float[] { 0 };
	private String[] dates = new String[] { "" };
	private String data = "";

	private static boolean isDummyForFreeVer = false;
	private static boolean isCrosshairRemove = false;

	private static int chartItem = 1;
	private static boolean showChart = true;

	private static boolean isGettingChart = false;
	private boolean isDrawLine = false;
	private int startCnt = 0, endCnt = 0;
	private float touchX = 0;

	// Loads the stored chart data of the current scrip and draws it
	public void showChart() {
		// The stored data is keyed by "chart" plus the scrip and "I" for intraday or "E" for EOD.
		String mode = UserInfo.getIsIntradayChart() ? "I" : "E";
		data = PreferencesManager.getPreferenceData("chart"
				+ UserInfo.getCurrScrip() + mode);
		// SBDValues keeps the text from "&" on, including the "&".
		if (data.indexOf("&") > -1) {
			SBDValues = data.substring(data.indexOf("&"));
		}
		// Everything after the last comma is dropped. Data with no comma is neither parsed nor
		// drawn.
		int idx = data.lastIndexOf(",");
		if (idx > -1) {
			data = data.substring(0, idx);
			isDrawLine = true;
			manipChartData();
			displayChart();
		}
	}

	public void showChartOptions() {
		if (UserInfo.isLandscapeMode()) {
			AndroidAction action = new AndroidAction();
			action.setRootView(this);
			action.setContext(LandscapeChartActivity.getCtx());
			action.showMenu1();
			action.show(this, Investar.getHeight() - 5, Investar.getWidth()
					- (int) (infoBitmap.getHeight() * 1.2));
		}
	}

	public void showEODLastCandleChart(String data1) {
		// Only applies to EOD charts. isGettingChart is cleared only on this path.
		if (!UserInfo.getIsIntradayChart()) {
			data = data1;
			fillDates();
			onChartSwitch();
			showChart();
			isGettingChart = false;
		}
	}

	public void showHelp() {
		if (AndroidHelper.getIsHelp()) {
			AndroidHelper.setHeaderText(UserInfo.getIndicatorHeaderText());
			AndroidHelper.setInfoText(UserInfo.getChartPageHelpText());
			AndroidHelper.setContext(LandscapeChartActivity.getCtx());
			AndroidHelper.config();
		}
		// flip runs on every call, while the help texts are set only when help is on.
		AndroidHelper.flip();
	}

	// Interactive Mode
	public void showInteraction() {

		if (!isViewLoaded)
			enableBitmap();

		// Intraday charts without the TA add-on offer the purchase instead of toggling the cursor.
		if (UserInfo.getIsIntradayChart() && !AddonManager.isAvailTA()) {
			UserInfo.setChartIconItem("Interactive Mode is");
			LandscapeChartActivity.buyTAAddon(false);
		} else {
			// Toggles the crosshair, then branches on the new state.
			ChartProperties.setCrsrVisibility(!ChartProperties
					.getCrsrVisibility());
			if (!ChartProperties.getCrsrVisibility()) {
				// Without an endCnt, the cursor range runs to the end of the data.
				int end = (endCnt > 0) ? endCnt : close.length;
				ChartHelper.adjustCursor(chartItem, this, startCnt, end);
				isCrosshairRemove = true;

				// Releases the old box bitmap before a new box is created, so only one is kept.
				if (OHLCBoxView != null) {
					OHLCBoxView.setBitmapNull();
					OHLCBoxView = null;
					invalidate();
				}

				if (UserInfo.isLandscapeMode()) {
					OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity
							.getCtx());
					OHLCBoxView.setYAxisSpace(yAxisSpace);
				}

				LandscapeChartActivity.setDummyTVMode(false);
				Toast.makeText(getContext(), "Interactive mode is disabled.",
						Toast.LENGTH_SHORT).show();

				isDummyForFreeVer = false;
				pointerY = 0;

			} else {
				ChartProperties.setPinchO(false);
				ChartProperties.setIsAZoom(false);

				LandscapeChartActivity.setDummyTVMode(true);
				if (!UserInfo.getIsIntradayChart() || AddonManager.isAvailTA()) {
					Toast.makeText(getContext(),
							"Interactive mode is enabled.", Toast.LENGTH_SHORT)
							.show();

					if (ChartProperties.isPinch()) {
						ChartProperties.setPinch(false);
					}

					isDummyForFreeVer = true;

					int end = (endCnt > 0) ? endCnt : close.length;
					if (ChartHelper.getCursorDate().length() > 0) {
					}

					ChartHelper.adjustCursor(chartItem, this, startCnt, end);

					if (UserInfo.isLandscapeMode() && (OHLCBoxView == null)) {
						OHLCBoxView = new ShowOHLCBox(LandscapeChartActivity
								.getCtx());
						OHLCBoxView.setYAxisSpace(yAxisSpace);
					}

					enableBitmap();
					invalidate();
					showOHLC();

					// Cleared so the next call loads the bitmap again.
					isViewLoaded = false;
				}
			}
		}
	}

	// Show OHLC Details in the Graphic View
	public void showOHLC() {
		paint.setColor(Color.RED);

		// The Y range is the top area when a second indicator panel is shown and allowed (EOD, or
		// intraday with the TA add-on). Otherwise it is the full chart height.
		currBarY = (isSecondIndicator && (!UserInfo.getIsIntradayChart() || AddonManager
				.isAvailTA())) ? topHeight : ChartProperties.getChartHeight();
		touchX = ChartProperties.getTouchX();

		// Calculates the pos of the particular cnt
		int i = (int) (touchX / barWidth);
		i = i + startCnt;

		// An endCnt equal to close.length points one past the last bar, so it is pulled back to a
		// valid index. This changes the field itself.
		endCnt = (endCnt == close.length) ? endCnt - 1 : endCnt;

		// When endCnt is 0, the last bar of the whole series is the limit.
		int end = (endCnt > 0) ? endCnt : (close.length - 1);

		// A tap beyond the last visible bar selects that bar instead.
		if (i >= end) {
			i = end;
		}

		// Tapped in mid of screen area
		if (i <= end) {
			// Tapped in mid
			if (i < end) {
				ChartProperties.setLCndl(false);
				if (dates != null && i > -1 && i < dates.length) {
					ChartHelper.setCursorDate(dates[i]);
				}
			}
			// Tapped last candle or empty area.
			else if (i == end) {
				ChartProperties.setLCndl(true);
				if (i > -1 && i < dates.length) {
					ChartHelper.setCursorDate(dates[i]);
				}
			}

			int cHeight = ChartProperties.getChartHeight();
			// The margin is 11% of chart height in landscape and 20% otherwise. For a height of
			// 500 that is 55 or 100.
			verSpace = UserInfo.isLandscapeMode() ? cHeight * 0.11f
					: cHeight * 0.2f;
			float y = 0;
			// Without a bottom area, the margin is taken twice (top and bottom), so the usable
			// height is reduced by two verSpace.
			scale = isBottomArea ? 1 : 2;
			if (i > -1 && i < close.length) {
				// Maps the close price onto the drawable height, with max at the top. With max
				// 200, min 100, close 150, currBarY 500, verSpace 55 and scale 2, this gives 50 *
				// 390 / 100 = 195, and 250 after the margin below.
				y = ((topAreaChartMax - close[i])
						* (currBarY - verSpace * scale) / (topAreaChartMax - topAreaChartMin));
			}

			y = y + verSpace;

			int heightUnit = (Investar.getHeight() * 3) / 420;

			float x = (int) (touchX / barWidth);
			// When the tap lies past the end bar, x is moved back by the overshoot. With barWidth
			// 20, startCnt 40, column 12 and end 48, the overshoot is 4 and x = 240 - 80 = 160,
			// which is the end bar's column.
			int temp1 = (int) ((startCnt + x) - (end));
			if (startCnt + x >= end) {
				x = x * barWidth;
				x = x - (barWidth * temp1);
			} else {
				x = x * barWidth;
			}

			if (touchX >= ChartProperties.getChartWidth() - yAxisSpace) {
				touchX = ChartProperties.getChartWidth() - yAxisSpace;
			}

			StringBuffer sb = new StringBuffer("");
			try {
				// Text is built only when the dates match the chart mode: intraday dates contain a
				// space and EOD dates do not.
				if (!dates[0].equals("")
						&& (UserInfo.getIsIntradayChart() ? (dates[0]
								.indexOf(" ") > 0)
								: (dates[0].indexOf(" ") == -1))) {
					// Fields in the box text are separated by semicolons, and commas in the date
					// become colons.
					sb.append(dates[i].replace(",", ":"));
					sb.append(";");
					// Prices are stored in hundredths, so 12345 is shown as 123.45.
					sb.append("Open: " + String.valueOf(open[i] / 100));
					sb.append(";");
					sb.append("High: " + String.valueOf(high[i] / 100));
					sb.append(";");
					sb.append("Low: " + String.valueOf(low[i] / 100));
					sb.append(";");
					sb.append("Close: " + String.valueOf(close[i] / 100));

					try {
						if (countTopInd > 0) {
							sb.append(";");

							int indIndex = (endCnt > 0) ? (startCnt < ind ? ind
									- startCnt : startCnt)
									: (top1IndIndex + startCnt);

							// Zero or negative indicator values are shown as N/A.
							if (currTop1Ind != null
									&& (i < currTop1Ind.length && currTop1Ind[i] > 0)) {
								DecimalFormat df = new DecimalFormat("#.##");
								sb.append(topIndToType1 + ": "
										+ df.format(currTop1Ind[i] / 100));
							} else {
								sb.append(topIndToType1 + ": " + "N/A");
							}

							if (countTopInd == 2) {
								indIndex = (endCnt > 0) ? (startCnt < ind ? ind
										- startCnt : startCnt)
										: (top1IndIndex + startCnt);
								sb.append(";");

								if (currTop2Ind != null
										&& (i < currTop2Ind.length && currTop2Ind[i] > 0)) {
									DecimalFormat df = new DecimalFormat("#.##");
									sb.append(topIndToType2
											+ ": "
											+ df.format(currTop2Ind[i] / 100));
								} else {
									sb.append(topIndToType2 + ": " + "N/A");
								}
							}
						}

						if (countSecondInd > 0) {
							sb.append(";");

							// Shorter labels for stochastic and open interest
							if(secondIndToType1.indexOf("STO")>-1){
								String[] s = secondIndToType1.split("\\(");
								s[0] = "STOC";
								secondIndToType1 = s[0]+"("+s[1];
							}else if(secondIndToType1.indexOf("OPEN")>-1){
								secondIndToType1 = "Open Int";
							}
							if (currSecond1Ind != null
									&& (i < currSecond1Ind.length && (currSecond1Ind[i] > 0 || 
											currSecond1Name.equalsIgnoreCase("MACD")))) {
								if (currSecond1Name.equalsIgnoreCase("MACD")
										|| currSecond1Name
												.equalsIgnoreCase("ADX")) {
									DecimalFormat df = new DecimalFormat(
											"#.##");
									// Values between -1 and 0 are printed as "0", so "#.##" does
									// not produce "-0".
									if(currSecond1Ind[i]<0 && currSecond1Ind[i]>-1){
										sb.append(secondIndToType1 + ": "
												+ "0");
									}else{
										sb.append(secondIndToType1 + ": "
												+ df.format(currSecond1Ind[i] / 100));
									}
								} else if (currSecond1Name
										.equalsIgnoreCase("VOLUME")
										|| currSecond1Name
												.equalsIgnoreCase("Open Interest"))
								{
									int million = 1000000;
									int thousand = 1000;
									// Amounts from 10,000,000 up are shown in millions and from
									// 10,000 up in thousands, rounded. So 25,400,000 becomes 25M
									// and 45,600 becomes 46K.
									if (currSecond1Ind[i] >= 10000000) {
										sb.append(secondIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currSecond1Ind[i]
																/ million))
												+ "M");
									} else if (currSecond1Ind[i] >= 10000) {
										sb.append(secondIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currSecond1Ind[i]
																/ thousand))
												+ "K");
									} else {
										sb.append(secondIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currSecond1Ind[i])));
									}
								} else {
									sb.append(secondIndToType1 + ": "
											+ String.valueOf(Math
													.round(currSecond1Ind[i])));
								}
							} else {
								sb.append(secondIndToType1 + ": " + "N/A");
							}

							if (countSecondInd == 2) {
								sb.append(";");

								if (currSecond2Ind != null
										&& (i < currSecond2Ind.length && (currSecond2Ind[i] > 0 || 
												currSecond1Name.equalsIgnoreCase("MACD")))) {
									if (currSecond2Name.equalsIgnoreCase("EMA")
											|| currSecond2Name
													.equalsIgnoreCase("SMA"))
									{
										if (currSecond1Name.equalsIgnoreCase("MACD")
												|| currSecond1Name
														.equalsIgnoreCase("ADX")) {
											DecimalFormat df = new DecimalFormat(
													"#.##");
											if(currSecond2Ind[i]<0 && currSecond2Ind[i]>-1){
												sb.append(secondIndToType2 + ": "
														+ "0");
											}else{
												sb.append(secondIndToType2 + ": "
														+ df.format(currSecond2Ind[i] / 100));
											}
										} else if (currSecond1Name
												.equalsIgnoreCase("VOLUME")
												|| currSecond1Name
														.equalsIgnoreCase("Open Interest"))
										{
											int million = 1000000;
											int thousand = 1000;
											if (currSecond2Ind[i] >= 10000000) {
												sb.append(secondIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currSecond2Ind[i]
																		/ million))
														+ "M");
											} else if (currSecond2Ind[i] >= 10000) {
												sb.append(secondIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currSecond2Ind[i]
																		/ thousand))
														+ "K");
											} else {
												sb.append(secondIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currSecond2Ind[i])));
											}
										} else {
											sb.append(secondIndToType2
													+ ": "
													+ String.valueOf(Math
															.round(currSecond2Ind[i])));
										}
									}
								} else {
									sb.append(secondIndToType2 + ": " + "N/A");
								}
							}

							// For Third Screen
							if (countThirdInd > 0) {
								
								// Shorter labels for stochastic and open interest
								if(thirdIndToType1.indexOf("STO")>-1){
									String[] s = thirdIndToType1.split("\\(");
									s[0] = "STOC";
									thirdIndToType1 = s[0]+"("+s[1];
								}else if(thirdIndToType1.indexOf("OPEN")>-1){
									thirdIndToType1 = "Open Int";
								}
								sb.append(";");

								if (currThird1Ind != null
										&& (i < currThird1Ind.length && (currThird1Ind[i] > 0 || 
										currThird1Name.equalsIgnoreCase("MACD")))) {
									if (currThird1Name
											.equalsIgnoreCase("MACD")
											|| currThird1Name
													.equalsIgnoreCase("ADX")) {
										DecimalFormat df = new DecimalFormat(
												"#.##");
										if(currThird1Ind[i]<0 &&currThird1Ind[i]>-1){
											sb.append(thirdIndToType1 + ": "
													+ "0");
										}else{
											sb.append(thirdIndToType1 + ": "
													+ df.format(currThird1Ind[i]/100));
										}
									} else if (currThird1Name
											.equalsIgnoreCase("VOLUME")
											|| currThird1Name
													.equalsIgnoreCase("Open Interest"))
									{
										int million = 1000000;
										int thousand = 1000;
										if (currThird1Ind[i] >= 10000000) {
											sb.append(thirdIndToType1
													+ ": "
													+ String.valueOf(Math
															.round(currThird1Ind[i]
																	/ million))
													+ "M");
										} else if (currThird1Ind[i] >= 10000) {
											sb.append(thirdIndToType1
													+ ": "
													+ String.valueOf(Math
															.round(currThird1Ind[i]
																	/ thousand))
													+ "K");
										} else {
											sb.append(thirdIndToType1
													+ ": "
													+ String.valueOf(Math
															.round(currThird1Ind[i])));
										}
									} else {
										sb.append(thirdIndToType1
												+ ": "
												+ String.valueOf(Math
														.round(currThird1Ind[i])));
									}
								} else {
									sb.append(thirdIndToType1 + ": " + "N/A");
								}

								if (countThirdInd == 2) {
									sb.append(";");

									if (currThird2Ind != null
											&& (i < currThird2Ind.length && (currThird2Ind[i] > 0 || 
											currThird1Name.equalsIgnoreCase("MACD")))) {
										if (currThird2Name.equalsIgnoreCase("EMA")
												|| currThird2Name
														.equalsIgnoreCase("SMA"))
										{
											if (currThird1Name
													.equalsIgnoreCase("MACD")
													|| currThird1Name
															.equalsIgnoreCase("ADX")) {
												DecimalFormat df = new DecimalFormat(
														"#.##");
												if(currThird2Ind[i]<0 &&currThird2Ind[i]>-1){
													sb.append(thirdIndToType2
															+ ": " + "0");
												}else{
													sb.append(thirdIndToType2
															+ ": "
															+ df.format(currThird2Ind[i]/100));
												}
											} else if (currThird1Name
													.equalsIgnoreCase("VOLUME")
													|| currThird1Name
															.equalsIgnoreCase("Open Interest"))
											{
												int million = 1000000;
												int thousand = 1000;
												if (currThird2Ind[i] >= 10000000) {
													sb.append(thirdIndToType2
															+ ": "
															+ String.valueOf(Math
																	.round(currThird2Ind[i]
																			/ million))
															+ "M");
												} else if (currThird2Ind[i] >= 10000) {
													sb.append(thirdIndToType2
															+ ": "
															+ String.valueOf(Math
																	.round(currThird2Ind[i]
																			/ thousand))
															+ "K");
												} else {
													sb.append(thirdIndToType2
															+ ": "
															+ String.valueOf(Math
																	.round(currThird2Ind[i])));
												}
											} else {
												sb.append(thirdIndToType2
														+ ": "
														+ String.valueOf(Math
																.round(currThird2Ind[i])));
											}
										}
									} else {
										sb.append(thirdIndToType2 + ": "
												+ "N/A");
									}
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (OHLCBoxView != null) {

						OHLCBoxView.setContent(sb.toString());
						if (SBDData != null) {
							String s = "";
							// All SBD entries dated on the selected bar are joined with " , ". For
							// "a:b:c" the text after the first colon is "b:c", and its second part
							// "c" is used. If there is no second colon, the split has one part,
							// and the whole remainder is used through the catch.
							for (int k = 0; k < SBDDate.length; k++) {
								if (dates[i].equals(SBDDate[k])) {
									if (!s.equals(""))
										s += " , ";
									String s1 = SBDData[k].substring(SBDData[k]
											.indexOf(":") + 1);
									try {
										String[] parts = s1.split(":");
										s = s + parts[1];
									} catch (Exception e) {
										s = s + s1;
									}
								}
							}
							if (!s.equals(""))
								OHLCBoxView.setSBDValue(s);
						}
						pointerY = y;
						closeAtSelectedPoint = close[i] / 100;
						// On candle charts the box is anchored half a bar to the right, at the
						// candle's centre, plus a 5 pixel margin.
						float temp = ChartProperties.getIsCandleChart() ? barWidth / 2
								: 0;
						OHLCBoxView.drawBox(5 + x + temp, y);
						OHLCBoxView.invalidate();
					}
				}
				invalidate();
			} catch (Exception ex) {
				Log.d("Exception ",
						"occured while trying to work with date...");
				Log.d("-----------Exception :" + ex.toString(), "-----");
				ex.printStackTrace();
			}
		}
	}

}
