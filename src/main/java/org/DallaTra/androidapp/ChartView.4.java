package org.DallaTra.androidapp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

/**
 * Chart view. This part holds the fields for the duration labels and the
 * routine that measures and draws them.
 */
public class ChartView extends View{
	
	

	private static float verSpace = ChartProperties.getChartHeight() * 0.2f;
	private static int chartItem = 1;
	
	private static final String[] duration = { "1D", "3D", "1M", "6M", "1Y" };
	
	private float durationSpace;
	
	private Paint txtPaint;	
	
	private ShapeDrawable labelDrawable;
	private ShapeDrawable nonSelectLabelDrawable; 

	private void drawLabels(Canvas canvas) {
			
		verSpace = ChartProperties.getChartHeight() * 0.2f;
		float space;				
		if(UserInfo.isLandscapeMode()){
			space = Investar.getWidth()*15/100;
			txtPaint.setTextSize(space/2f);
		}			
		else
			txtPaint.setTextSize(verSpace*5f/10f);
		durationSpace = txtPaint.measureText("6MWi");		
			
					
		txtPaint.setColor(0xFF000000);
		if(UserInfo.isLandscapeMode()){
			float temp = Investar.getWidth()*15/100;
			durationSpace = txtPaint.measureText("6MWi");
		}
		
		// Extra shape height: 16 in landscape, 10 in portrait, minus 3 when chart width is under
		// 800.
		int temp = UserInfo.isLandscapeMode()? 22 - 6 : 13 - 3;
		if(ChartProperties.getChartWidth() < 800){
			temp = temp - 3;
		}
		Rect r = new Rect();
		if(ChartProperties.getChartWidth() > 800)
			txtPaint.getTextBounds("W", 0, 1, r);
		else
			txtPaint.getTextBounds("W", 0, 1, r);
			
		// From here the text size is the "W" height plus 4, while durationSpace keeps the width
		// measured at the earlier size.
		int txtHeight = r.height() + 4;
		txtPaint.setTextSize(txtHeight);
			
		// Labels are drawn only in portrait; in landscape only the sizes and durationSpace are
		// updated.
		if (!UserInfo.isLandscapeMode()) {
			for (int k = 0; k < duration.length; k++) {
				if (k == chartItem) {
					txtPaint.setTextAlign(Paint.Align.CENTER);
					txtPaint.setColor(0xFFFFFFFF);
					int x = (int) (durationSpace * k + 3);
					labelDrawable.setBounds(x, 2, x
							+ (int) (durationSpace - 4),
							txtHeight + temp);
					labelDrawable.draw(canvas);
					canvas.drawText(duration[k], durationSpace * k
							+ durationSpace / 2,
							(txtHeight + temp + 8 + r.height()/2)/2, txtPaint);
					txtPaint.setTextAlign(Paint.Align.CENTER);
					// Restore black for the unselected labels that follow.
					txtPaint.setColor(0xFF000000);
				} else {
					int x = (int) (durationSpace * k + 5);//left edge of the label shape
					nonSelectLabelDrawable.setBounds(x, 2, x
							+ (int) (durationSpace - 6),
							txtHeight + temp);
					nonSelectLabelDrawable
							.draw(canvas);
					txtPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(duration[k], durationSpace * k
							+ durationSpace / 2, 
							(txtHeight + temp + 8 + r.height()/2)/2, txtPaint);
				}
			}

		} 
	}
}
