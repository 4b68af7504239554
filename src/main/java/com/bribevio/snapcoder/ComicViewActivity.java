/*
 * Shows one comic chapter as swipeable pages and moves the reader to the next chapter when they go
 * past its end. onCreate reads the chapter index from the launching intent, sizes a fragment pager
 * to the chapter's page count plus one trailing position, and wires up the buttons, a page label
 * and a timed tutorial overlay. Selecting the trailing position calls nextChapter, which either
 * restarts this activity for the following chapter after a delay or fades in a finish button. The
 * static CHAPTER_INDEX, PAGE_COUNT and tutorialSeen outlive each instance, so a restarted activity
 * skips the tutorial until Back or Up resets it.
 */
package com.bribevio.snapcoder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.fragments.ComicPageFragment;

public class ComicViewActivity extends AppCompatActivity {


    private static int PAGE_COUNT; // Number of pages the pager adapter reports.
    private static int CHAPTER_INDEX = -1; // The Index of the Comic being read; Unique to the Activity per Intent.

    private TextView cTitle;
    private TextView cPages;
    TextView cDesc;
    private Button tvFinishChap;
    private Button hideShowButton;
    private Button prevButton;
    private Button nextButton;

    private boolean testFade = false;

    private FrameLayout prevZone;
    private FrameLayout nextZone;
    private RelativeLayout tutFrame;
    private RelativeLayout faderLayout;

    Point screenSize;
    private TextView tutPromptSimple;
    Handler myTimer;

    private CustomComicPager cView;
    public static final String COMIC_INFO_KEY = "comic_info",
                               COMIC_ERROR_KEY = "comic_error";
	
	private PagerAdapter cAdapter;
	
	private Toolbar myBar;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_view);
		
		myBar = (Toolbar) this.findViewById(R.id.chapView_toolbar);
		setSupportActionBar(myBar);
		
		ActionBar ab = getSupportActionBar();
		
		// Fade length in milliseconds; dismissing the tutorial by tap uses half of it, 250 ms.
		final int ANIM_DURATION = 500;
		
		if(ab != null) {
			
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(false);

            ab.setHomeAsUpIndicator(getDrawable(R.drawable.back_button_arrow));
		} else {
			
			Log.e(COMIC_ERROR_KEY, "ERROR: Action Bar is Null.");
		}
		
		// Starts hidden; uiSwitchAll fades it in with the other views in ui.
		myBar.setVisibility(View.INVISIBLE);
		
		Intent i = getIntent();
		
		Bundle b = i.getExtras();
		
		if(b != null) {
			
			// Bundle.getInt returns 0 for a missing key, so extras without chapter_pass open
			// chapter 0 rather than leaving -1.
			CHAPTER_INDEX = b.getInt("chapter_pass");
			
			// One position more than the chapter has pages, and onPageSelected calls nextChapter
			// on that extra last position; e.g. 12 pages give PAGE_COUNT 13, positions 0 to 12.
			PAGE_COUNT = ChapterActivity.chapters[CHAPTER_INDEX].getPageCount() + 1;
		}
		
		// Because the field is static, this is reached only when no extras arrived and no earlier
		// instance in this process set the index.
		if(CHAPTER_INDEX == -1) {
			
			Log.e(COMIC_ERROR_KEY, "ERROR: CHAPTER_INDEX was not set.");
			Log.i(COMIC_ERROR_KEY, "intent.getExtras() is null, or there is no int associated with the CHAPTER_PASS key.");
		}
		
		// A value set above is at least 1 for any non-negative page count, so 0 means PAGE_COUNT
		// was never assigned in this process.
		if(PAGE_COUNT == 0) {
			
			Log.e(COMIC_ERROR_KEY, "ERROR: PageCount = " + PAGE_COUNT + ". No Pages Displayed.");
			Log.i(COMIC_ERROR_KEY, "Check the object found @ChapterActivity.chapters[" + CHAPTER_INDEX + "].s");
		}
		
		cView = (CustomComicPager) findViewById(R.id.vp_comic_slider);
		cAdapter = new SlidePageAdapter(getSupportFragmentManager());
		cView.setAdapter(cAdapter);

        cView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

              // Reaching the trailing position starts the chapter switch or shows the finish
              // button.
              if(position == cAdapter.getCount() - 1) {
                    nextChapter();
                }

                // Swiping back off the trailing position hides the finish button that nextChapter
                // faded in.
                if(tvFinishChap.getVisibility() == View.VISIBLE && position < cAdapter.getCount() - 1) {

                    // A fade-in still running would show the button again when it ends.
                    tvFinishChap.animate().cancel();

                    tvFinishChap.setVisibility(View.GONE);

                    tvFinishChap.setAlpha(0f);
                }

                // onFirstPage and onLastPage are kept for viewPagerTouch, which reads onLastPage.
                onFirstPage = position <= 0;

                onLastPage = position >= cAdapter.getCount() - 1;

                // With PAGE_COUNT 13: position 12 reads "Loading Next Chapter" if a later chapter
                // exists, else "Page 13 of 13"; position 3 reads "Page 4 of 12" in chapter 0 and
                // "Page 4 of 13" in other chapters.
                String pCount = (cView.getCurrentItem() + 1) == cAdapter.getCount() ? CHAPTER_INDEX + 1 <= ChapterActivity.chapters.length - 1 ? "Loading Next Chapter" : "Page " + (cView.getCurrentItem() + 1) + " of " + cAdapter.getCount() : CHAPTER_INDEX == 0 ? "Page " + (cView.getCurrentItem() + 1) + " of " + (cAdapter.getCount() - 1) : "Page " + (cView.getCurrentItem() + 1) + " of " + cAdapter.getCount();

                cPages.setText(pCount);

                invalidateOptionsMenu();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

		cView.setEnabled(true);
		
		cAdapter.notifyDataSetChanged();
		
		cTitle = (TextView)findViewById(R.id.tv_comicview_title);
		
		if(cTitle != null) {
			
			cTitle.setText("APP INFO");
			cTitle.setVisibility(View.INVISIBLE);
		}
		
		// The current item is 0 at creation, so this reads "Page 1 of 12" for chapter 0 with
		// PAGE_COUNT 13 and "Page 1 of 13" for other chapters.
		String pageCount = CHAPTER_INDEX == 0 ? "Page " + (cView.getCurrentItem() + 1) + " of " + (cAdapter.getCount() - 1) : "Page " + (cView.getCurrentItem() + 1) + " of " + cAdapter.getCount();
		
		cPages = (TextView)findViewById(R.id.tv_comic_pageCount);
		
		if(cPages != null) {
			
			cPages.setText(pageCount);
			// Hidden until uiSwitchAll brings it in.
			cPages.setVisibility(View.INVISIBLE);
		}
		
		screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);

		prevButton = (Button)findViewById(R.id.b_comic_prev);

		// A fifth of the screen width, e.g. 216 px on a 1080 px wide display.
		prevButton.setMinimumWidth(screenSize.x / 5);
		
		prevButton.setEnabled(true);
		
		prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                Log.i(COMIC_INFO_KEY, "Prev Button Clicked");

                // The label reads "Loading Next Chapter" only while nextChapter's delayed switch
                // is pending, so this check blocks paging back during that wait.
                if(!cPages.getText().toString().equals("Loading Next Chapter") && cView.getCurrentItem() - 1 >= 0) cView.setCurrentItem(cView.getCurrentItem() - 1);
			}
		});
		
		nextButton = (Button) findViewById(R.id.b_comic_next);

		nextButton.setMinimumWidth(screenSize.x / 5);
		
		nextButton.setEnabled(true);
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                Log.i(COMIC_INFO_KEY, "Next Button Clicked");

                // Same guard as the previous button, so no page change is requested while the next
                // chapter is loading.
                if(!cPages.getText().toString().equals("Loading Next Chapter") && cView.getCurrentItem() + 1 <= cAdapter.getCount()) cView.setCurrentItem(cView.getCurrentItem() + 1);
			}
		});
		
		// The views uiSwitchAll fades together; it must be filled before the tutorial or
		// uiSwitchAll call below, which iterate over it.
		ui = new View[] { cTitle, myBar, cPages };
		
		tvFinishChap = (Button)findViewById(R.id.b_finish);

        // The label depends on whether a later chapter exists, though the click handler below
        // always goes back to the chapter list.
        if(CHAPTER_INDEX < ChapterActivity.CHAPTER_COUNT - 1) tvFinishChap.setText(R.string.nextChapter);
        else tvFinishChap.setText(R.string.finish);

        tvFinishChap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpTo(ComicViewActivity.this, new Intent(ComicViewActivity.this, ChapterActivity.class));
            }
        });

        // Starts transparent and GONE; nextChapter fades it in only on the last chapter's trailing
        // position.
        tvFinishChap.setAlpha(0);
        tvFinishChap.setVisibility(View.GONE);

        hideShowButton = (Button)findViewById(R.id.b_hide_show);
        hideShowButton.setVisibility(View.GONE);
		
		/*
		 * 
		 * 
		 * TESTING FOR TUTORIALS
		 * 
		 * 
		 */
		
		myTimer = new Handler();
		
		tutFrame = (RelativeLayout)findViewById(R.id.rl_tutorial_layout);
		
		tutPromptSimple = (TextView)findViewById(R.id.tv_tutorial_prompt);
		tutPromptSimple.setMaxWidth(screenSize.x / 2);
		
		prevZone = (FrameLayout)findViewById(R.id.fl_comic_prev);

        prevZone.setMinimumWidth(screenSize.x / 5);
        prevZone.setBackgroundColor(Color.parseColor("#35b9c1ce"));
        // The tap zones are only sized and tinted here; disabled, they do not react to clicks.
        prevZone.setEnabled(false);

        nextZone = (FrameLayout)findViewById(R.id.fl_comic_next);

        nextZone.setMinimumWidth(screenSize.x / 5);
        nextZone.setBackgroundColor(Color.parseColor("#35b9c1ce"));
        nextZone.setEnabled(false);
		
		if(tutFrame != null) 
    	{
    		tutFrame.setAlpha(0f);
    		tutFrame.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

                    Log.i(COMIC_INFO_KEY, "Clicked on tutFrame!");

                    // Tapping the overlay dismisses it early instead of waiting for the tutorial
                    // timer.
                    tutFrame.animate().alpha(0f).setDuration(ANIM_DURATION / 2).setListener(new AnimatorListenerAdapter() {
		        		
		        		@Override
		        		public void onAnimationEnd(Animator animation) {

		        			nextButton.setEnabled(true);
		    				prevButton.setEnabled(true);
		    				
		    				tutFrame.setVisibility(View.GONE);
		        			// Kept true so instances restarted by nextChapter skip the tutorial.
		        			tutorialSeen = true;

							// The tutorial's timer may have brought the UI in already.
							if(!uiVisible) uiSwitchAll();
		        			
		        			super.onAnimationEnd(animation);
		        		}
		        	});
				}
			});
    	}

        // The tutorial brings the UI in itself through its timer or its tap handler; otherwise the
        // UI is shown right away.
        if(!tutorialSeen) uiTutorialSimple();
		else uiSwitchAll();

		faderLayout = (RelativeLayout)findViewById(R.id.ui_comic_fader_layout);
		
	}
    
    /**
     * uiVisible starts false because the views in ui start hidden; each uiSwitchAll call flips it.
     */
    public boolean uiVisible = false, onLastPage = false, onFirstPage = true;
    
    public View[] ui;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Callback to Inflate the options menu to the main Action Bar
		getMenuInflater().inflate(R.menu.activity_comic_view, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
		case android.R.id.home:
			
			// Resetting the static flag makes the tutorial play again the next time a chapter is
			// opened.
			tutorialSeen = false;
			// A next chapter still pending must not start once the user has left.
			myTimer.removeCallbacksAndMessages(null);
			Log.i(COMIC_INFO_KEY, "tutorialSeen: " + tutorialSeen + "; in R.id.home");
			NavUtils.navigateUpTo(this, new Intent(this, ChapterActivity.class));
			return true;
		default:
			
			Log.i(COMIC_ERROR_KEY, "DEFAULTED");
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void onBackPressed() {

		// Same reset as Up: the tutorial replays next time, and removing every pending runnable
		// drops both the tutorial timer and a pending chapter switch.
		tutorialSeen = false;
		myTimer.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}

	/**
	 * Fades one view out to GONE if it is visible, or in to full opacity if it is INVISIBLE or
	 * GONE.
	 */
	private void uiSwitch(final View uiItem) {
		
		final int ANIM_DURATION = 500;
	
		Log.i(COMIC_INFO_KEY, "uiSwitch()");
		
		if(uiItem.getVisibility() == View.VISIBLE) {
			
			uiItem.setAlpha(1f);
			uiItem.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
					uiItem.setVisibility(View.GONE);
					
					super.onAnimationEnd(animation);
				}
			});
		} else if(uiItem.getVisibility() == View.INVISIBLE || uiItem.getVisibility() == View.GONE) {
			
			// Alpha goes to 0 before the view becomes VISIBLE, so it does not show at full opacity
			// before the fade starts.
			uiItem.setAlpha(0f);
			uiItem.setVisibility(View.VISIBLE);
			uiItem.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
					uiItem.setVisibility(View.VISIBLE);
					uiItem.setAlpha(1f);
					
					Log.i(COMIC_INFO_KEY, "uiSwitch(): I AM DONE FADING IN");
					
					super.onAnimationEnd(animation);
				}
			});
		}
		
		invalidateOptionsMenu();
	}

	private void uiSwitchAll() {
		
		final int ANIM_DURATION = 500;

		for(final View uiItem : ui) {
			
			// Each view is made VISIBLE first so that either fade below can be seen.
			if(uiItem.getVisibility() == View.GONE || uiItem.getVisibility() == View.INVISIBLE) uiItem.setVisibility(View.VISIBLE);
				
			if(uiVisible) {
				
				uiItem.setAlpha(1f);
				// Views below a third of the screen height slide down by their own height, the
				// rest slide up; e.g. with a 1920 px screen the cutoff is 640, so the page label
				// near the bottom drops out and the toolbar at the top rises out.
				uiItem.animate().alpha(0f).translationY(uiItem.getY() > screenSize.y / 3 ? uiItem.getHeight() : uiItem.getHeight() * -1).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						
						uiItem.setVisibility(View.GONE);
					}
				});
			} else {

				uiItem.setAlpha(0f);
				// Clearing the listener stops the hide listener from an earlier call, which the
				// view's animator keeps, from setting the view GONE after this fade-in.
				uiItem.animate().alpha(1f).translationY(0f).setDuration(ANIM_DURATION).setListener(null);
			}
		}
		
		// Toggled after the loop, so every view in ui is handled by the same branch.
		uiVisible ^= true;
		
		invalidateOptionsMenu();
		Log.i(COMIC_INFO_KEY, "uiVisible = " + uiVisible);
	}

	/**
	 * Takes the single View parameter that Android requires of a method named by a layout's
	 * onClick attribute.
	 */
	public void hideShowUI(View view) {
		uiSwitchAll();
	}
	
	/*
	 * 
	 * 
	 * TESTING DEMO FOR TUTORIALS
	 * 
	 * 
	 */
	
	public void uiTutorialSimple() {
		
		// Timeline: overlay fades in over 500 ms, then the prompt over 500 ms, then the prompt
		// stays for 2000 ms before both fade out, about 4 s in all.
		final int ANIM_DURATION = 500;
		
		// Page buttons stay off until the overlay has faded out, here or in the overlay's tap
		// handler.
		nextButton.setEnabled(false);
		prevButton.setEnabled(false);
		
		tutFrame.setAlpha(0f);
		tutFrame.setVisibility(View.VISIBLE);
		
		tutPromptSimple.setAlpha(0f);
		tutPromptSimple.setVisibility(View.VISIBLE);
		
		tutFrame.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
				tutPromptSimple.animate().alpha(1f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						
						myTimer.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								tutPromptSimple.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
									
									@Override
									public void onAnimationEnd(Animator animation) {
										
										tutPromptSimple.setVisibility(View.GONE);
										
										tutFrame.animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
											
											@Override
											public void onAnimationEnd(Animator animation) {
												
												nextButton.setEnabled(true);
												prevButton.setEnabled(true);
												
												tutFrame.setVisibility(View.GONE);
												
												super.onAnimationEnd(animation);
											}
										});
										
										super.onAnimationEnd(animation);
									}
								});
								
								// The tap handler sets tutFrame GONE and shows the UI itself, so
								// this brings the UI in only if the overlay was not dismissed
								// first.
								if(tutFrame.getVisibility() != View.GONE) uiSwitchAll();
							}
						}, 2000);
						
						super.onAnimationEnd(animation);
					}
				});
				
				super.onAnimationEnd(animation);
			}
		});
		
		// Set at once rather than after the animations, so a rotation or restart during the
		// tutorial does not replay it.
		tutorialSeen = true;
	}

    public static boolean tutorialSeen = false;

    /**
     * Called when the trailing pager position is selected.
     */
    public void nextChapter() {

        // With 5 chapters, index 3 passes (4 <= 4) and switches to chapter 4; index 4 fails and
        // shows the finish button instead.
        if(CHAPTER_INDEX + 1 <= ChapterActivity.chapters.length - 1) {
            Log.i(COMIC_INFO_KEY, "In nextChapter, switching...");
            cView.setPagingEnabled(false);
            // The 1250 ms delay lets the "Loading Next Chapter" label show before this activity
            // finishes; paging is disabled first so the user cannot swipe away during the wait.
            // Back and Up take the pending switch off myTimer.
            myTimer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // getIntent() is this activity's launching intent, so the new instance gets
                    // the same extras with chapter_pass raised by one and NOTIFY_CHECK added.
                    ComicViewActivity.this.finish();
                    try {
                        startActivity(getIntent().putExtra("chapter_pass", CHAPTER_INDEX + 1).putExtra("NOTIFY_CHECK", true));
                        cAdapter.notifyDataSetChanged();
                    } catch(IllegalStateException e) {
                        cAdapter.notifyDataSetChanged();
                    }
                }
            }, 1250L);
        } else {

            Log.i(COMIC_INFO_KEY, "finishButton Alpha: " + tvFinishChap.getAlpha() + " | finishButton Visibliity: " + (tvFinishChap.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE/INVISIBLE"));

            // Forcing GONE makes uiSwitch take its fade-in branch even if the button was already
            // showing.
            tvFinishChap.setVisibility(View.GONE);

            uiSwitch(tvFinishChap);
        }
    }

	/**
	 * FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state of the
	 * others.
	 */
	private class SlidePageAdapter extends FragmentStatePagerAdapter {

		public SlidePageAdapter(FragmentManager m) {
			super(m);
		}
		
		@Override
		public Fragment getItem(int i) {
			
			// Each position i becomes a fragment for the current chapter and page index i,
			// including the trailing position i == PAGE_COUNT - 1.
			return ComicPageFragment.newInstance(CHAPTER_INDEX, i);
		}

		@Override
		public int getCount() {
			
			// PAGE_COUNT is static, so the count reflects the last chapter any instance loaded.
			return PAGE_COUNT;
		}		
	}

    /**
     * Returning true from onTouch consumes the touch, so a view using this listener ignores
     * touches while on the trailing position.
     */
    private class viewPagerTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return ComicViewActivity.this.onLastPage;
        }
    }
}
