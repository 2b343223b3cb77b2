/*
 * Shows one item of the feed returned by RSSItem.getFeed() as styled HTML text. Prev and next
 * arrows step through the items, and a two-finger pinch on the text changes its font size. The
 * current index lives in the feed object (getCurrentNewsNo/setCurrentNews), not in the activity.
 * fetchDescription builds the text into theStory and displayDescription then shows it and clears
 * it, so every change of item must call them in that order.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NewsDescriptionActivity extends Activity
{
	
	/**
	 * Stays null when RSSItem.getFeed() returns null. In that case nothing is displayed and the
	 * arrows do nothing.
	 */
	private RSSFeed feed = null;
	
	/**
	 * Handoff buffer from fetchDescription to displayDescription. It is consumed and reset on each
	 * display.
	 */
	Spanned theStory = null;
	
	TextView infoText = null;
	Animation a_right = null;
	Animation a_left = null;
	
	TextView totalItems = null;
	
	/**
	 * Shows theStory and a 1-based counter: index 2 of 7 items gives "3 / 7". When theStory is
	 * null the screen is left as it is, so a second call with no fetch in between does nothing.
	 */
	void displayDescription()
	{
		if(theStory != null)
		{
			infoText.setText(theStory);
			
			totalItems.setText("" + (feed.getCurrentNewsNo() + 1) + " / " +
								feed.getItemCount());
		}
		theStory = null;
	}
	
	/**
	 * Builds the item's title, publication date, description and link into one HTML string. itemNo
	 * must be a valid index for feed.getItem, and callers range-check it first. When feed is null,
	 * theStory is left unchanged.
	 */
	public void fetchDescription(int itemNo)
	{
		if(feed != null)
		{
			String pubDate_temp = feed.getItem(itemNo).getPubDate();
			// A date containing "NaN" is dropped entirely. Otherwise two line breaks separate it
			// from the description.
			if(pubDate_temp.contains("NaN"))
			{
				pubDate_temp = "" ;
			}
			else
			{
				pubDate_temp += "<br><br>";
			}
			theStory = Html.fromHtml("<b><h2><font color='#e28e19'>" +
										feed.getItem(itemNo).getTitle() +
										"</font></h2></b><h5><font color='#000000'><br>" +
										pubDate_temp +
										feed.getItem(itemNo).getDescription().replace('\n', ' ') +
										"<br><br>More information:</font></h5>" +
										feed.getItem(itemNo).getLink());
		}
	}
	
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.news_description);
		
		ImageView bkImg = (ImageView) findViewById(R.id.newsdescback);
		ImageView prevNews = (ImageView) findViewById(R.id.news_prev);
		ImageView nextNews = (ImageView) findViewById(R.id.news_next);
		
		LinearLayout textLinear = (LinearLayout) findViewById(R.id.textlinearlayout);
		// Vertical grey gradient behind the text, darker at the top and bottom edges than in the
		// middle.
		textLinear.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
																 new int[] {0xFFD1D1D1, 0xFFEEEEEE, 0xFFD1D1D1}));
		
		a_right = AnimationUtils.loadAnimation(this, R.anim.newsanimation_right);
		// reset() makes each loaded animation start from its beginning when it is first run.
		a_right.reset();
		a_left = AnimationUtils.loadAnimation(this, R.anim.newsanimation_left);
		a_left.reset();
		
		bkImg.setOnTouchListener(new BackImgListener());
		// Each view gets its own ShowNewsListener instance, so pinch state (mode, oldDist) is not
		// shared between views.
		prevNews.setOnTouchListener(new ShowNewsListener());
		nextNews.setOnTouchListener(new ShowNewsListener());
		
		infoText = (TextView) findViewById(R.id.description);
		infoText.setOnTouchListener(new ShowNewsListener());
		
		totalItems = (TextView) findViewById(R.id.totalitems);
		
		feed = RSSItem.getFeed();
		
		if(feed != null)
		{
			int no = feed.getCurrentNewsNo();
			// An out-of-range stored index is clamped to 0 and written back, so the counter and
			// the arrow bounds agree with what is shown.
			if(no < 0 || no >= feed.getItemCount())
			{
				no = 0;
				feed.setCurrentNews(no);
			}
			
			fetchDescription(no);
			displayDescription();
		
			theStory = Html.fromHtml("Information Not Found.");
		}
	}
	
	
	/**
	 * On release, runs the back handling and then finishes this activity. It returns true for
	 * every event so that it keeps receiving the gesture through to ACTION_UP.
	 */
	private class BackImgListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				onBackPressed();
				finish();
			}
			return true;
		}
	}

	/**
	 * Handles two roles, chosen by view id: pinch-zoom on the description text and navigation on
	 * the arrows.
	 */
	private class ShowNewsListener implements View.OnTouchListener
	{
		static final int NONE = 0;
		static final int ZOOM = 1;
		int mode = NONE;
		
		/**
		 * Bounds are in pixels, because getTextSize returns pixels and setTextSize is called with
		 * COMPLEX_UNIT_PX.
		 */
		static final int MIN_FONT_SIZE = 10;
		static final int MAX_FONT_SIZE = 40;
		
		/**
		 * Finger spacing taken when the second finger went down. It is not updated during moves,
		 * so the zoom direction is judged against the start of the gesture.
		 */
		float oldDist = 1f;
		
		/** Determine the space between the first two finger */
		private float spacing(MotionEvent event)
		{
			// Reads pointers 0 and 1, so at least two fingers must be down. Only POINTER_DOWN and
			// MOVE in ZOOM mode call it.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			if(view.getId() == R.id.description)
			{
				// Masking strips the pointer index that multi-touch events carry in the action's
				// upper bits.
				switch(event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_POINTER_DOWN:
						this.oldDist = this.spacing(event);
						// Zoom starts only when the fingers are more than 10 px apart.
						if(this.oldDist > 10f)
						{
							this.mode = ZOOM;
						}
					break;
				// Lifting any finger ends the zoom, and the event is not consumed.
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					this.mode = NONE;
					return false;
				case MotionEvent.ACTION_MOVE:
					
					if(this.mode == ZOOM)
					{
						float newDist = this.spacing(event);
						// Each move applies a fixed step, whatever the distance: +10% when the
						// fingers are wider apart than at the start, −5% when narrower. For
						// example, 20 px text becomes 22 px.
						if(newDist > 5f)
						{
							float scale = newDist / this.oldDist;
							if(scale > 1)
							{
								scale = 1.1f;
							}
							else if(scale < 1)
							{
								scale = 0.95f;
							}
							
							float currentSize = infoText.getTextSize() * scale;
							
							// A new size is applied inside (10, 40) px, or outside that range only
							// when it moves back toward it. 38 px × 1.1 = 41.8 is rejected, so the
							// text stays at 38. 10.5 × 0.95 = 9.975 is also rejected.
							if((currentSize < MAX_FONT_SIZE && currentSize > MIN_FONT_SIZE) ||
									(currentSize >= MAX_FONT_SIZE && scale < 1) || (currentSize <= MIN_FONT_SIZE && scale > 1))
							{
								infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
							}
						}
					}
					
					break;
				}
				
				return true;
			}
			
			// The arrows act only on release, and not while no feed is loaded. At either end they show a
			// toast and leave the index unchanged.
			if(event.getAction() == MotionEvent.ACTION_UP && feed != null)
			{
				if(view.getId() == R.id.news_next)
				{
					// The else-if also skips a negative stored index.
					int no = feed.getCurrentNewsNo() + 1;
					if(no >= feed.getItemCount())
					{
						Toast.makeText(NewsDescriptionActivity.this, "LAST NEWS", Toast.LENGTH_SHORT).show();
					}
					else if(no >= 0)
					{
						feed.setCurrentNews(no);
						fetchDescription(no);
						// Next slides with a_left and prev with a_right. The animation starts just
						// before the new text replaces the old.
						infoText.startAnimation(a_left);
						displayDescription();
					}
				}
				else
					if(view.getId() == R.id.news_prev)
					{
						int no = feed.getCurrentNewsNo() - 1;
						if(no < 0)
						{
							Toast.makeText(NewsDescriptionActivity.this, "FIRST NEWS", Toast.LENGTH_SHORT).show();
						}
						else if(no < feed.getItemCount())
						{
							feed.setCurrentNews(no);
							fetchDescription(no);
							infoText.startAnimation(a_right);
							displayDescription();
						}
					}

			}
			
			return true;
		}
	}
}
