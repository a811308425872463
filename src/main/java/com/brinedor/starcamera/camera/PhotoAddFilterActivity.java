/*
 * Shows one or more photos inside a template layout, lets the user pick a filter from a list or
 * with a horizontal fling, blend it in with a seek bar, and save the on-screen composition. Photos
 * come either from TemplateManager's bitmaps, with the template chosen by id, or from album URIs
 * that ImageProcessor crops asynchronously; processListener then replaces originalBitmaps with the
 * single cropped bitmap, and the template is chosen by aspect ratio. layoutImages sizes the
 * container and configures four stacked image layers with one shared LayoutConfig. processImages
 * then copies the originals into processedBitmaps, which applyFilter renders into resultBitmaps
 * for the compose layers. The processing flag, set by showProcessBar and cleared by
 * hideProcessBar, makes applyFilter ignore requests while a load, filter or save is running.
 */
package com.brinedor.starcamera.camera;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.Sticker.camerasa.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.main.FullscreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import unnamed.FilterConfig;
import unnamed.FilterDataProvider;
import unnamed.FilterEffectFactory;
import unnamed.FilterItem;
import unnamed.FilterRenderer;
import unnamed.ImageProcessor;
import unnamed.ImageSourceManager;
import unnamed.LayoutConfig;
import unnamed.PhotoSaver;
import unnamed.ConfigValues;
import unnamed.ActionConstants;
import unnamed.AnalyticsReporter;
import unnamed.TipPreferences;
import unnamed.ToastHelper;
import unnamed.LoadingDialog;
import unnamed.TemplateSlot;
import unnamed.TemplateInfo;
import unnamed.TemplateManager;
import unnamed.ToggleStore;
import unnamed.AppUtils;

import wantu.sephiroth.android.library.imagezoom.TRoundImageViewLayout;

public class PhotoAddFilterActivity extends FullscreenActivity {
	
	private static final String LOG_TAG = "PhotoAddFilterActivity";
	
	/**
	 * Source photos. On the camera path this is reassigned to the list returned by
	 * TemplateManager; on the album path processListener clears it and adds exactly one cropped
	 * bitmap.
	 */
	private ArrayList<Bitmap>	originalBitmaps = new ArrayList<Bitmap>();
	/**
	 * Mutable ARGB_8888 copies of the originals, appended by processImages one per original. Every
	 * filter render starts from these, and the "original" filter shows them directly.
	 */
	private ArrayList<Bitmap>	processedBitmaps = new ArrayList<Bitmap>();
	/**
	 * Filtered output, one bitmap per processed bitmap, cleared and refilled by each non-original
	 * applyFilter. composeView shows it at once and fadeComposeView 300 ms later.
	 */
	private ArrayList<Bitmap>	resultBitmaps = new ArrayList<Bitmap>();
	private ArrayList<Bitmap>	cachedBitmaps = new ArrayList<Bitmap>();
	private ArrayList<Bitmap>	extraBitmaps = new ArrayList<Bitmap>();
	
	private int 				templateId;
	private boolean				fromAlbum = false;
	/**
	 * 10000 means no preselected filter: processImages selects a list item by id only when the
	 * intent supplied a different value.
	 */
	private int					filterInfoId = 10000;
	private int					groupInfoId = 100;
	/**
	 * Chooses the starting softenLevel in onCreate: 0.6 when true, 0 when false.
	 */
	private boolean 			softenEnabled = true;
	private boolean				slimFaceEnabled = true;
	
	/**
	 * Read only by reportFilterEvent; nothing in this class assigns it after initialisation.
	 */
	private boolean				blurEnabled = false;
	private boolean				cornerEnabled = false;
	
	/**
	 * Toggled when the already-selected filter is tapped again and drives the seek bar panels'
	 * visibility; hideFilterPanel resets it to false.
	 */
	private boolean 			filterListShown = false;
	
	////
	private ImageView 			watermarkView; // 水印框
	private FrameLayout 		imageContainer;
	private FrameLayout			filterLayout;
	private FrameLayout			filterCloseLayout;
	private FilterListView		filterListView; // filter list控件

	private View				touchView; // 触摸事件监听
	
	/**
	 * The four layers share one layout. While a finger is held, onShowPress hides composeView,
	 * beautyView and fadeComposeView so originalView shows through with the unfiltered photo;
	 * touchView's listener shows them again on up or cancel.
	 */
	private TRoundImageViewLayout composeView;
	private TRoundImageViewLayout originalView;
	private TRoundImageViewLayout beautyView;
	private TRoundImageViewLayout fadeComposeView;
	
	private FrameLayout			imageArea; // 图片编辑区
	private FrameLayout			filterSeekLayout; // 包含filter强度调节器
	private SeekBar				filterSeekBar;
	
	private FrameLayout			softSeekLayout; // 包含美化强度调节器
	private SeekBar				softenSeekBar; //磨皮调节器
	
	private Button 				backButton;
	private Button 				saveButton;
	private Button				filterButton;
	private Button				randomButton;
	
	private TextView			levelText;
	private TextView			tagText;
	private RelativeLayout 		softLevelLayout;
	
	private TextView 			filterNameText;
	private GestureDetector		gestureDetector; // 手势监听器
	private FrameLayout			randomTipLayout;
	private FrameLayout			slideTipLayout;

	
	/**
	 * Id of the last list item that was clicked while not already selected; used to look up its
	 * FilterInfo.
	 */
	private int filterId;

	
	private boolean				watermarkEnabled; // 是否开启Logo

	private String currentFilterName;
	/**
	 * Filter blend strength from 0 to 1, taken as seek bar progress / 100. It is applied as view
	 * alpha on the compose layers rather than baked into pixels, and is reported as a percentage
	 * on save.
	 */
	private float				filterLevel = 1.0f;
	/**
	 * Soften strength as progress / 100, starting at 0.6 or 0 depending on softenEnabled.
	 */
	private float				softenLevel = 0f;

	private BroadcastReceiver receiver = null;
	
	/**
	 * True while the loading dialog is up; applyFilter and the random button return early while it
	 * is set.
	 */
	private boolean processing = false;
	
	private ImageProcessor 		imageProcessor;
	
	private LoadingDialog		loadingDialog;
	/**
	 * On the camera path it is looked up by id in onCreate; on the album path layoutImages
	 * replaces it by aspect ratio. Its slot count sets the border width and must match
	 * resultBitmaps' size before filtered results are shown.
	 */
	private TemplateInfo		template;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_add_filter);

		
		Intent intent = getIntent();
		// Reset first so templateId stays 0 when the activity was started without an intent.
		templateId = 0;
		if (intent != null) {
			templateId = intent.getIntExtra("TEMPLATE_ID", 0);
			fromAlbum = intent.getBooleanExtra("PHOTO_FROM_ALBUM", false);
			filterInfoId = intent.getIntExtra("FILTERINFO_ID", 10000);
			groupInfoId = intent.getIntExtra("GROUPINFO_ID", 100);
			softenEnabled = intent.getBooleanExtra("SOFTEN_ENABLE", true);
			slimFaceEnabled = intent.getBooleanExtra("SLIMFACE_ENABLE", true);
		}
		
		// Soften starts at 60% only when the caller allowed softening.
		if (softenEnabled) {
			softenLevel = 0.6f;
		} else {
			softenLevel = 0f;
		}
		
		filterNameText = findViewById(R.id.tv_filtername);
		filterNameText.setShadowLayer(5, 3, 2, getResources().getColor(R.color.gray_5e));
		filterNameText.setVisibility(View.INVISIBLE);
		
		softLevelLayout = findViewById(R.id.ly_soft_level);
		levelText = findViewById(R.id.tv_soft_level);
		tagText = findViewById(R.id.tv_soft_tag);
		softLevelLayout.setVisibility(View.INVISIBLE);
		
		// Forced on, so the watermark view below is always left visible.
		watermarkEnabled = true;
		
		filterLayout = findViewById(R.id.ly_filter);
		imageContainer = findViewById(R.id.filterimagecontainer);
		filterLayout.setVisibility(View.INVISIBLE);
		filterListView = findViewById(R.id.listview_filter);
		
		imageArea = findViewById(R.id.ly_imgae_area);
		
		backButton = findViewById(R.id.btn_back);
		saveButton = findViewById(R.id.btn_save);
		filterButton = findViewById(R.id.btn_filter);
		randomButton = findViewById(R.id.btn_random);
		filterCloseLayout = findViewById(R.id.btn_filterclose);
		
		filterSeekBar = findViewById(R.id.filter_seekbar);
		softenSeekBar = findViewById(R.id.sk_soften);
		
		filterSeekLayout = findViewById(R.id.ly_seek_filter);
		softSeekLayout = findViewById(R.id.ly_seek_soft);
		
		filterListShown = false;
		
		touchView = findViewById(R.id.view_touch);
		
	    randomTipLayout = findViewById(R.id.layout_tip_random);
	    slideTipLayout = findViewById(R.id.layout_tip_fliping);

	    originalView = findViewById(R.id.iv_originalView);
		beautyView = findViewById(R.id.iv_beautyview);
		composeView = findViewById(R.id.iv_compose);
		fadeComposeView = findViewById(R.id.iv_fadecompose);
		
		watermarkView = findViewById(R.id.iv_wm);
		if (!watermarkEnabled) {
			watermarkView.setVisibility(View.INVISIBLE);
		} 

		// Album path: each URI string is parsed and handed to the cropper. Layout and
		// processImages wait for processListener, so nothing is shown until cropping finishes. If
		// the extra is missing, no image is loaded.
		if (fromAlbum) {
			List<String> listStr = intent.getStringArrayListExtra("URIS_FROM_ALBUM");
			if (listStr != null) {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				for (int i = 0; i < listStr.size(); i++) {
					Uri imageUri = Uri.parse(listStr.get(i));
					uris.add(imageUri);
				}
				processAlbumImages(uris);
			}
		} else {
			// Camera path: the template comes from the intent id and the bitmaps are laid out at
			// once.
			originalBitmaps = TemplateManager.getInstance().getBitmaps();
			template = ImageSourceManager.getInstance().getTemplateById(templateId);
			layoutImages(originalBitmaps);
			// Posting to originalView defers processing until after the queued layout pass, when
			// the views have a non-zero size.
			originalView.post(new Runnable(){
				@Override
				public void run() {
					processImages();
				}
				
			});
		}
		

		// setupListeners also creates gestureDetector, which touchView's listener uses on every
		// event, so it must run before any touch arrives.
		setupListeners();
		

		initFilterList();
	}
	
	/**
	 * Shows the loading dialog, copies each original on a worker thread, then hides the dialog on
	 * the UI thread. Any preselected filter is selected in the list only afterwards.
	 */
	private void processImages() {
		showProcessBar();
		captureView(originalView);
		Thread processThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (originalBitmaps != null) {
						for(Bitmap bmp : originalBitmaps) {
							Bitmap processedBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
							Log.d(LOG_TAG, "bmp width:" + processedBitmap.getWidth() + " height:"
									+ processedBitmap.getHeight());
							long currentTime = new Date().getTime();
							Log.d(LOG_TAG, "operation PreProcess time:" + String.valueOf(currentTime));
							Log.d(LOG_TAG, "operation PreProcess spare time:" + String.valueOf((new Date().getTime() - currentTime)));
							processedBitmaps.add(processedBitmap);
						}	
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The dialog is hidden before the preselection so processing is
								// false; otherwise applyFilter, reached through a filter click,
								// would return without doing anything.
								hideProcessBar();
								if (filterInfoId != 10000) {
									filterListView.setItemSelectedById(filterInfoId);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideProcessBar();									
					}
				});
				}
			}
		});
		processThread.start();
	}
	
	private void initFilterList() {
		// The list is filled from FilterDataProvider's items, and every click goes to
		// filterClickListener.
		FilterAdapter adp = new FilterAdapter(this, FilterDataProvider.getFilterItems());
		filterListView.setAdapter(adp);
		filterListView.setCommonListener(filterClickListener);
		
	}
	
	private void showSlideTip() {
		if (slideTipLayout != null) {
			// The tip appears only while the stored flag is still true (default true).
			// hideSlideTip writes false, so once dismissed by a touch or by onDestroy it never
			// returns.
			if(TipPreferences.getBoolean("showSlideTip", true)) {
				slideTipLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hideSlideTip() {
		if (slideTipLayout != null) {
			slideTipLayout.setVisibility(View.INVISIBLE);
		}
		// Written even when the layout is null, which marks the tip as seen in any case.
		TipPreferences.putBoolean("showSlideTip", false);
	}
	
	private void showRandomTip() {
		if (randomTipLayout != null) {
			if(TipPreferences.getBoolean("showRandomTip", true)) {
				randomTipLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hideRandomTip() {
		if (randomTipLayout != null) {
			randomTipLayout.setVisibility(View.INVISIBLE);
		}
		// Same rule as the slide tip: once hidden, the stored flag keeps it hidden on later
		// visits.
		TipPreferences.putBoolean("showRandomTip", false);
	}
	
	
	// 广播Filter
	protected void registerFilterReceiver() {
		// Listens for ActionConstants.FILTER_ACTION; onStart calls this each time the activity
		// starts.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionConstants.FILTER_ACTION);
		
		registerReceiver(receiver,filter);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		registerFilterReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistered only when a receiver object exists.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		// Leaving the screen also counts as having seen both tips.
		hideSlideTip();
		hideRandomTip();
		
		super.onDestroy();

	}

	// 点击手势监听器
	private GestureDetector.OnGestureListener gestureListener =  new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
		    Log.v(LOG_TAG, "onSingleTapUp");
		    return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Any touch dismisses both tips for good; returning false leaves other gestures to be
			// detected.
			hideRandomTip();
			hideSlideTip();
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		    Log.v(LOG_TAG, "onShowPress");
			// The upper layers stay hidden until touchView's listener sees ACTION_UP or
			// ACTION_CANCEL.
			beautyView.setVisibility(View.INVISIBLE);
			fadeComposeView.setVisibility(View.INVISIBLE);
			composeView.setVisibility(View.INVISIBLE);
		}
		

		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
		    // A fling counts only when its horizontal travel exceeds its vertical travel by more
		    // than 50 px. Example: x1=300, x2=200 with 20 px vertical gives 100-20=80>50, and
		    // x1-x2=100>50, so the finger moved left and nextOneSelected(true) is called.
		    float minDistance = 50;  
		    
            float x1 = e1.getX();  
            float x2 = e2.getX();  
            float y1 = e1.getY();  
            float y2 = e2.getY();  
            if (Math.abs(x2 - x1) - Math.abs(y2 - y1) > minDistance  
                    && Math.abs(velocityX) > 0) { 
	            if (x1 - x2 > minDistance){
	            	filterListView.nextOneSelected(true);
	            	Log.v(LOG_TAG,"ScreenSliderRight");
	            
	            }else if(x2 - x1 > minDistance){                     
	            	filterListView.nextOneSelected(false);
	            	Log.v(LOG_TAG,"ScreenSliderLeft");
	            }
            }
			// Returning false means the fling is never reported as consumed.
			return false;
		}

	};
	
	private FilterListView.OnFilterClickListener filterClickListener = new FilterListView.OnFilterClickListener() {
		
		@Override
		public void onFilterClicked(int pos, FilterItem item, boolean isSelected) {
			Log.v(LOG_TAG, "filterClicked:" + item.name);
			
			// Tapping the item that is already selected toggles the seek bar panels instead of
			// reapplying the filter. The soften bar is toggled only when there is exactly one
			// original photo.
			if (isSelected) {
				filterListShown = !filterListShown;
				filterSeekLayout.setVisibility(filterListShown?View.VISIBLE:View.INVISIBLE);
				if (originalBitmaps != null && originalBitmaps.size() == 1) {
					softSeekLayout.setVisibility(filterListShown?View.VISIBLE:View.INVISIBLE);
				}
			} else {
				// For a new item, the id is resolved to a FilterInfo; an unknown id does nothing.
				// The name shown is item.name, replaced by name_cn or name_tw in a simplified or
				// traditional Chinese locale.
				try {
					filterId = item.id;
					FilterInfoManager filterInfoManager = FilterInfoManager.getInstance();
					FilterInfo info = filterInfoManager.getFilterInfoById(filterId);
					if (info != null) {
						FilterConfig filterConfig = FilterEffectFactory.getInstance(PhotoAddFilterActivity.this).createConfig(info);
						String filterName = item.name;
						if (AppUtils.isSimplifiedChinese()) {
							filterName = info.name_cn;
						} else if (AppUtils.isTraditionalChinese()) {
							filterName = info.name_tw;
						}
						
						applyFilter(filterConfig, filterName, true);
						}
				} catch (Exception e) {
					// A failure while building the config is printed and the click has no visible
					// effect.
					e.printStackTrace();
				}
			}
			

		}
		
	};
	
	ImageProcessor.ImageProcessListener processListener = new ImageProcessor.ImageProcessListener() {

		@Override
		public void onProcessed(ArrayList<Bitmap> bitmaps, int isWideCrop) {
			Log.i(LOG_TAG, "DidProcessed");
			// Only the first returned bitmap is used; null means cropping failed, so the user sees
			// a toast and the activity closes.
			Bitmap croppedBitmap = bitmaps.get(0);
			if (croppedBitmap == null) {
				Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// After cropping, the originals become that single bitmap and follow the same
				// layout-then-process order as the camera path.
				if (originalBitmaps != null) {
					originalBitmaps.clear();
					originalBitmaps.add(croppedBitmap);
				}
				layoutImages(originalBitmaps);
				originalView.post(new Runnable(){
					@Override
					public void run() {
						processImages();
					}
					
				});
			}
		}

		@Override
		public void onProgress(int pos) {
			
		}
	};

	private void showProcessBar() {
    	// A dialog is created only when none exists, so nested calls do not stack dialogs;
    	// processing is set only in that branch. Cancelling the dialog runs hideProcessBar.
    	if (loadingDialog == null) {
    		Log.v(LOG_TAG, "PhotoAddFilterActivity ShowProcessBar");
    		processing = true;
    		loadingDialog = LoadingDialog.show(this, "", true, false, new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					hideProcessBar();
				}
			}, false);
    	}
    }

    
    private void hideProcessBar() {
    	Log.v(LOG_TAG, "PhotoAddFilterActivity HideProcessBar");
    	// The flag is always cleared, but the dialog is dismissed and released only while the
    	// activity is not finishing.
    	processing = false;
    	if (loadingDialog != null && !isFinishing()) {
    		loadingDialog.dismiss();
    		loadingDialog = null;
    	}
    }
    
    private Bitmap captureView(View view) {
        Bitmap viewBitmap = null;
        // Returns null when the view has not been laid out yet; otherwise it returns a bitmap of
        // the view's current drawing at its on-screen pixel size.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
        	viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas viewCanvas = new Canvas(viewBitmap);
            view.draw(viewCanvas);
        }
        
        return viewBitmap;
    }
    
	private void applyFilter(final FilterConfig filterConfig, final String filterName, final boolean showName) {

		try {
			// Null configs and requests made while the dialog is up are dropped; currentFilterName
			// is not updated for them.
			if (filterConfig == null) {
				return;
			}
			
			if (processing) {
				return;
			}
			currentFilterName = filterName;
			Log.d(LOG_TAG, "start  do filter operation:" + filterName);
			// The "original" filter skips rendering and the dialog: the processed copies fade into
			// composeView, reach fadeComposeView 700 ms later, and no name is shown.
			if (filterConfig.isOriginal) {
				composeView.updateBitmaps(processedBitmaps);
				animateView(composeView, R.anim.fade_in, false);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						fadeComposeView.updateBitmaps(processedBitmaps);
					}
				}, 700);
			} else {
				showProcessBar();
				Thread filterThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The worker thread only posts. Rendering runs in this runnable on the
							// UI thread, and the finally block's hideProcessBar is queued after
							// it, so the dialog closes only once rendering has finished.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Log.d(LOG_TAG, "finished do filter operation:" + filterName);
									// Each copy is mutable ARGB_8888, so the renderer never
									// touches the shared processedBitmaps entries.
									resultBitmaps.clear();
									for (Bitmap processedBitmap : processedBitmaps) {
										Bitmap tempBitmap = processedBitmap.copy(Bitmap.Config.ARGB_8888, true);
										// Rendered at full strength 1.0; the user's strength is
										// applied later as the views' alpha, so moving the seek
										// bar never re-renders.
										resultBitmaps.add(FilterRenderer.render(PhotoAddFilterActivity.this, tempBitmap, filterConfig, 1.0f));
									}

									// Every processed bitmap is rendered, one for each slot of
									// the template, before the views are refreshed.
									if (resultBitmaps.size() == template.slots.size() && composeView != null) {
										composeView.updateBitmaps(resultBitmaps);
										// Fades composeView from 0 up to filterLevel over 300 ms;
										// the delayed block below runs once that fade has
										// finished.
										fadeInView(composeView, filterLevel);
										new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												if (showName) {
													filterNameText.setText(filterName);
													showFilterName();
												}
												fadeComposeView.updateBitmaps(resultBitmaps);
												showSlideTip();
												showRandomTip();
											}
										}, 300);
									}
							
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hideProcessBar();
								}	
							});
						}
					}
					
				});
				filterThread.start();
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void fadeInView(final View view, float alpha) {
		// Nothing animates when strength is 0, so a zero seek bar leaves the view as it is.
		if (view == null || alpha <= 0) {
			return;
		}
		
		AlphaAnimation animation = new AlphaAnimation(0.0f, alpha);
		animation.setDuration(300);
		// Without fillAfter, the view draws with its own alpha once the animation ends; the seek
		// bar sets that alpha through setAlpha.
		animation.setFillAfter(false);
		animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(LOG_TAG, "PhotoAddFilterActivity startViewFadeAnimation " + view.toString());
            }
        });

        view.startAnimation(animation);
	}

	private void showFilterName() {
		filterNameText.setVisibility(View.VISIBLE);
		// Chained animations: fade in, then on its end fade_out_longtime, then the label is
		// hidden. The animations are loaded with the application context.
		Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.fade);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Animation outanimation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.fade_out_longtime);
				outanimation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {

					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						filterNameText.setVisibility(View.INVISIBLE);
					}
				});
				filterNameText.startAnimation(outanimation);
			}
		});
		
		filterNameText.startAnimation(animation);
	}
	
	
	/**
	 * Wires the buttons, touch surface and both seek bars, and builds gestureDetector last.
	 */
	private void setupListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Filter_btnBackClicked");
				finish();
			}
		});
		
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Filter_btnFilterShowClicked");

				showFilterPanel();
				hideRandomTip();
				
				
			}
		});
		
		randomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Ignored while the dialog is up; otherwise the click logs an event and dismisses
				// both tips.
				if (processing) {
					return;
				}
				
				FlurryAgent.logEvent("Filter_FilterRandomClicked");
				
				hideRandomTip();
				hideSlideTip();

				
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics report runs before the capture, using the current filter name and
				// strength.
				reportFilterEvent();
				hideRandomTip();

				saveComposeImage();
			}
		});
		
		filterCloseLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Filter_btnHideFilterClicked");

				hideFilterPanel();
			}
		});
		
		touchView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Up and cancel both restore the layers hidden by onShowPress, so a cancelled
				// touch does not leave only originalView visible.
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					beautyView.setVisibility(View.VISIBLE);
					composeView.setVisibility(View.VISIBLE);
					fadeComposeView.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				gestureDetector.onTouchEvent(event);
				// Every event is consumed so the detector receives the full gesture sequence,
				// including the final up.
				return true;
			}
		});
		
		filterSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			    Log.v(LOG_TAG,"onStopTrackingTouch:" + seekBar.getProgress());		
				if (softLevelLayout != null) {
					softLevelLayout.setVisibility(View.INVISIBLE);
				}
				tagText.setText("");
				levelText.setText("");

			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			    Log.v(LOG_TAG,"onStartTrackingTouch");			
			    if (softLevelLayout != null) {
					softLevelLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.v(LOG_TAG,"onProgressChanged：" + progress);
				try {
					tagText.setText(getString(R.string.effect));
					levelText.setText(String.format("+ %d", progress));
					
					// Example: progress 75 gives filterLevel 0.75, which becomes the alpha of both
					// compose layers, and the label reads "+ 75".
					filterLevel = progress/100.0f;
					composeView.setAlpha(filterLevel);
					fadeComposeView.setAlpha(filterLevel);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		softenSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					
					int progress = seekBar.getProgress();
					// Recomputed on release from the final progress, matching the last value
					// onProgressChanged stored.
					softenLevel = progress / 100.0f;

					
					if (softLevelLayout != null) {
						softLevelLayout.setVisibility(View.INVISIBLE);
					}
					
					tagText.setText("");
					levelText.setText("");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			    if (softLevelLayout != null) {
					softLevelLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					tagText.setText(getString(R.string.soft));
					levelText.setText(String.format("+ %d", progress));
					
					// Stored on every move; the label switches to the soften tag while dragging.
					softenLevel = progress/100.0f;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		gestureDetector = new GestureDetector(this,gestureListener);
		
	}
	
	private void showFilterPanel() {
		filterSeekLayout.setVisibility(View.VISIBLE);
		softSeekLayout.setVisibility(View.VISIBLE);
		// The seek bars are shown whenever the panel opens, and the list is scrolled to the
		// current filter before the panel slides in.
		if (filterListView != null) {
			filterListView.scrolltoCurrentItem();
		}
		// Passing false keeps filterLayout visible after the slide-in animation ends.
		animateView(filterLayout, R.anim.slider_out_bottom_2, false);
	}
	
	private void hideFilterPanel() {
		filterSeekLayout.setVisibility(View.INVISIBLE);
		softSeekLayout.setVisibility(View.INVISIBLE);
		filterListShown = false;
		// Passing true hides filterLayout when the slide-out animation finishes.
		animateView(filterLayout, R.anim.slide_in_bottom_2, true);
	}
	
	private void layoutImages(ArrayList<Bitmap> bitmaps) {
		try {
			// Album photos choose their template by aspect ratio: a 3000x2000 bitmap gives 1.5. An
			// empty list throws here and is absorbed by the catch below.
			if (fromAlbum) {
				Bitmap tempBmp = bitmaps.get(0);
				float templateRatio = tempBmp.getWidth() / (float) tempBmp.getHeight();
				template = ImageSourceManager.getInstance().getTemplateByRatio(templateRatio);
				Log.e(LOG_TAG, "template ratio:" + String.valueOf(templateRatio));
			}
			// Without a template or bitmaps the views are left unconfigured.
			if (template == null || composeView == null || bitmaps == null || bitmaps.size() <= 0) {
				return;
			}
		
			float ratio = template.ratio;
			float maxWidth = getResources().getDisplayMetrics().widthPixels;
		    // The available box is the full screen width by the screen height minus 120 dp.
		    float maxHeight = getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(this, 120f);

			int targetHeight = (int) maxHeight;
			int targetWidth = (int) (ratio * targetHeight);
			
			// Fit inside the box. Example: 1080 px width and 1560 px available height give a box
			// ratio of about 0.69. Ratio 1.5 is wider, so the size becomes 1080x720. Ratio 0.5 is
			// not, so it becomes 780x1560.
			if (ratio > (maxWidth / maxHeight)) {
				targetWidth = (int) maxWidth;
				targetHeight = (int) (maxWidth / ratio);
			}
			
			FrameLayout.LayoutParams containerlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			containerlp.gravity = Gravity.CENTER;
			containerlp.width = targetWidth;
			containerlp.height = targetHeight;
			
			
			imageContainer.setLayoutParams(containerlp);
			
			composeView.setBackgroundColor(Color.WHITE);
			originalView.setBackgroundColor(Color.WHITE);
			beautyView.setBackgroundColor(Color.WHITE);
			fadeComposeView.setBackgroundColor(Color.WHITE);
			
			// 水印图片未加载，无法按其尺寸布局
			Bitmap watermarkBitmap = null;
			if (watermarkBitmap != null) {
				FrameLayout.LayoutParams watermarkLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				watermarkLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				float scaleMark = (((float) targetWidth / 1920) * 0.8f);
				float density = getResources().getDisplayMetrics().density;
				int markWidth = (int) (watermarkBitmap.getWidth() / density * 3 * scaleMark);
				int markHeight = (int) (scaleMark * (watermarkBitmap.getHeight() / density * 3));
				
				watermarkLayoutParams.width = markWidth;
				watermarkLayoutParams.height = markHeight;
				watermarkLayoutParams.bottomMargin = AppUtils.dpToPx(this, 5.0f);
				watermarkLayoutParams.rightMargin = AppUtils.dpToPx(this, 5.0f);
				watermarkView.setLayoutParams(watermarkLayoutParams);
			}
			
			List<List<Point>> sourcePoints = new ArrayList<List<Point>>();
			List<List<PointF>> sourceRoundCornerValues = new ArrayList<List<PointF>>();
			
			for (int i = 0;i < template.slots.size();i++) {
				TemplateSlot templateSlot = template.slots.get(i);
				List<PointF>  templatePoints = templateSlot.points;
				List<Point>  vertexPoints = new ArrayList<Point>();
				for (int j = 0;j < templatePoints.size();j++) {
					// Slot vertices are fractions of the container, so (0.5, 0.25) in a 1080x720
					// container becomes (540, 180); the casts truncate.
					int x = (int) (targetWidth * templatePoints.get(j).x);
					int y = (int) (targetHeight * templatePoints.get(j).y);
					vertexPoints.add(new Point(x, y));
				}
				sourcePoints.add(vertexPoints);
				sourceRoundCornerValues.add(templateSlot.cornerValues);
			}
			
			int borderWidth = 0;
			boolean hasRoundCorner = false;
			boolean hasShadow = true;
			float srcRatio = 0f;
			
			// A single-slot template has no border; multi-slot templates get 2 dp borders between
			// slots.
			if (template.slots.size() == 1) {
				borderWidth = 0;
			} else {
				borderWidth = AppUtils.dpToPx(this, 2.0f);
			}
			
			// All four layers receive the same LayoutConfig, so their slots line up exactly when
			// stacked. Round corners are off, shadow is on, and srcRatio is 0.
			LayoutConfig roundImageViewInfo = new LayoutConfig(sourcePoints,sourceRoundCornerValues,bitmaps,0,hasRoundCorner,hasShadow,srcRatio);
			roundImageViewInfo.setBorderWidth(borderWidth);
			
			this.composeView.configByInfo(roundImageViewInfo);
			this.originalView.configByInfo(roundImageViewInfo);
			this.beautyView.configByInfo(roundImageViewInfo);
			this.fadeComposeView.configByInfo(roundImageViewInfo);
			// Auto-save of the unfiltered layer applies only to camera photos, and only while the
			// KEY_AUTO_SAVE toggle is on (default true).
			if (!fromAlbum && ToggleStore.getBoolean(ToggleStore.KEY_AUTO_SAVE, this, true)) {
				saveBeautyViewImage();
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void saveBeautyViewImage() {
        Thread saveThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The one-second wait gives beautyView time to lay out and draw before it is
					// captured on the UI thread.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					// The capture has to run on the UI thread, so it is wrapped in a FutureTask
					// posted there.
					FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {

						@Override
						public Bitmap call() {
							return captureBeautyView();
						}
					});
					runOnUiThread(capture);
					// Blocks this worker until the UI thread has run captureBeautyView.
					Bitmap viewBitmap = capture.get();
					File bmp = PhotoSaver.saveBitmap(viewBitmap);
					if (bmp != null) {
						// The saved file is passed to the media scanner so it appears in the
						// gallery.
						PhotoSaver.scanFile(bmp.getAbsolutePath(),PhotoAddFilterActivity.this);
					}
				} catch (Exception e) {
					// Any failure in capture or save is only logged to Crashlytics; the user is
					// not told.
					Crashlytics.logException(e);
				}								
				
			}
		});
		saveThread.start();
	}
	
	private void saveComposeImage() {
		showProcessBar();
		// The whole image container is captured on the UI thread as drawn on screen, at view
		// resolution.
		final Bitmap viewBitmap = captureView(imageContainer);

        Thread saveThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File bmp = PhotoSaver.saveBitmap(viewBitmap);
					// A null file means the save failed: the user sees a failure toast and the
					// flow returns early.
					if (bmp == null) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastHelper.show(PhotoAddFilterActivity.this, R.string.photo_share_save_fail);
								hideProcessBar();
							}
						});
						return;
					}
					PhotoSaver.scanFile(bmp.getAbsolutePath(),PhotoAddFilterActivity.this);

				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							hideProcessBar();
						}
					});
				
				} finally {
					// Runs on every path, so failure paths post hideProcessBar twice; the later
					// call finds loadingDialog null and only clears the flag.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProcessBar();
						}
					});
				}
				
			}
		});
		saveThread.start();
	}
	
	private Bitmap captureBeautyView() {
        Bitmap viewBitmap = null;
        if (beautyView != null && beautyView.getWidth() > 0 && beautyView.getHeight() > 0) {
        	float  scale = 1.5f;
        	// Draws at 1.5 times the view size, for example a 1080x720 view becomes a 1620x1080
        	// bitmap. The canvas scale makes the view fill it, and the draw filter turns on bitmap
        	// filtering and anti-aliasing for smoother upscaling.
        	viewBitmap = Bitmap.createBitmap((int)(beautyView.getWidth() * scale), (int)(beautyView.getHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas viewCanvas = new Canvas(viewBitmap);
            viewCanvas.scale(scale, scale);
            PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewCanvas.setDrawFilter(drawFilter);
            beautyView.draw(viewCanvas);
        }
        
        return viewBitmap;
    }
	
	
	private void animateView(View view, int anim, boolean visibility) {
		animateViews(view, null, anim, visibility);
	}
	
	private void animateViews(final View v, final View v1, int anim, final boolean isVisibility) {
		// Both views are made visible before the animation so a hidden panel can slide in; only v
		// is animated.
		v.setVisibility(View.VISIBLE);
		if (v1 != null) {
			v1.setVisibility(View.VISIBLE);
		}
		Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, anim);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end, v is hidden only when requested, while v1, if given, is always
				// hidden.
				if (isVisibility) {
					v.setVisibility(View.INVISIBLE);
				}
				if (v1 != null) {
					v1.setVisibility(View.INVISIBLE);
				}
			}
		});
		v.startAnimation(animation);
	}
	

	private void processAlbumImages(ArrayList<Uri> uris) {
		try {
			// A new processor is made for each call, and its listener is set before execute so the
			// crop result reaches processListener.
			imageProcessor = new ImageProcessor();
			imageProcessor.setListener(processListener);
			imageProcessor.setUris(uris);
			// The max image size passed to the processor comes from ConfigValues; cropping results
			// arrive in processListener.
			imageProcessor.setConfig(ConfigValues.getMaxImageSize(1));
			// A failure while starting is only printed, which leaves the screen without images.
			imageProcessor.execute(new ArrayList[] {uris});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reportFilterEvent() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("filtername", currentFilterName);
		// Strength is reported as an integer percentage, so 0.75 becomes "75". filtername is null
		// if no filter has been applied yet.
		params.put("filterLevel", String.valueOf((int)(filterLevel * 100)));
		params.put("blurenable", String.valueOf(blurEnabled));
		params.put("cornerenable", String.valueOf(cornerEnabled));
		AnalyticsReporter.report(params);
	}
	
	// 点击Back出栈上一页面
	public boolean popFragment() {
		// Pops the top back-stack entry when one exists and returns true. Any throwable is
		// swallowed and reported as false, so onKeyDown then exits the activity.
		boolean isPop = false;
		try {
			// 判断是否有上个页面
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 0 ) {
				FragmentTransaction interTransaction = getSupportFragmentManager().beginTransaction();
				interTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				fragmentManager.popBackStack();
				interTransaction.commitAllowingStateLoss();
				isPop = true;
			}
		} catch (Throwable throwable) {
			
		}
		return  isPop;
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = true;
		// Only the first Back press acts: it pops a fragment or exits. Auto-repeated Back events
		// are consumed with no action, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!popFragment()) {
				exitActivity();
			}
		}else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}
	
	public void exitActivity() {
		finish();
		// Finishes with a slide-left/slide-right transition and then requests a garbage collection
		// pass.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		System.gc();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds nothing to the default handling of returned results.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
