/*
 * Runs a photo editing screen that loads one image, either from the shared ImageSaver camera
 * buffer or from a URI through ImageProcessor, and shows it in an AdjustGLSurfaceView for filters,
 * slider adjustments, rotation and flipping. Three bitmaps carry the editing state: sourceBitmap
 * is the loaded image, baseBitmap is the committed base that filters render from, and editedBitmap
 * is what the GL view currently shows. Filter renders and thumbnail renders run on worker threads
 * and hand results back to the UI thread; thumbnails are produced one at a time in a chain driven
 * by ActivityHandler. Saving asks the GL view to save, and onBitmapUpdated handles the delivered
 * bitmap by writing a file, keeping a share copy and opening the share panel.
 */
package com.brinedor.fotoproedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Sticker.camerasa.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoproedit.activity.adjust.AdjustButtomItemView;
import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.wantu.view.ShareScrollView;
import com.wantu.view.TFilterListScrollView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppStoreHelper;
import unnamed.AppUtils;
import unnamed.BitmapUpdateDelegate;
import unnamed.BitmapUtils;
import unnamed.ConfigValues;
import unnamed.DialogBuilder;
import unnamed.EventLogger;
import unnamed.EventTracker;
import unnamed.FilterEffectFactory;
import unnamed.FilterConfig;
import unnamed.FilterRenderer;
import unnamed.ImageProcessor;
import unnamed.LoadingDialog;
import unnamed.PhotoSaver;
import unnamed.SharePlatformHelper;
import unnamed.ShareActionListener;
import unnamed.ImageSaver;
import unnamed.TipPreferences;

/**
 * Serves as its own callback target for three interfaces: the filter list reports taps through
 * onFilterSelected, the GL view is given this activity as its delegate for onBitmapUpdated, and
 * the share scroll view reports through onShareAction.
 */
public class ProEditAdjustActivity extends FullscreenActivity implements TFilterListScrollView.Callback, BitmapUpdateDelegate, ShareActionListener {

    private String logTag = "ProEditAdjustActivity";


    /**
     * The image as loaded, after orientation rotation for camera images. The touch preview overlay
     * shows it, and onBitmapUpdated ignores any callback that carries this exact object.
     */
    private Bitmap sourceBitmap;
    /**
     * Mutable ARGB_8888 copy that filters render from and that thumbnails are scaled from. It is
     * replaced when a save commits editedBitmap and when the GL view delivers baked adjustments.
     */
    private Bitmap baseBitmap;
    private Bitmap editedBitmap;// filtered result
    /**
     * Set only in the save branch of onBitmapUpdated. Until a save has finished, both share fields
     * stay null and every share action does nothing.
     */
    private Bitmap shareBitmap;
    private Uri shareUri;

    /**
     * Holds one of the key strings stored as an item tag. It is compared with == throughout; that
     * matches because getTag returns the same String instance that was stored and String.toString
     * returns itself.
     */
    private String currentAdjustKey;
    private AdjustGLSurfaceView glView;

    /**
     * Slider value of the current adjustment when its item was opened; Close reapplies it to undo
     * the live preview.
     */
    private int adjustProgress;

    private FrameLayout preContainer;

    private FrameLayout saveContainer;

    private FrameLayout closeContainer;
    private FrameLayout completeContainer;
    private FrameLayout rotateRightContainer;
    private FrameLayout flipHContainer;
    private FrameLayout flipVContainer;

    private TextView filterProgressText;

    private ImageButton shareFbButton;
    private ImageButton shareInstagramButton;
    private ImageButton shareLineButton;
    private ImageButton shareTwitterButton;
    private ImageButton shareFbMessageButton;
    private ImageButton shareWeiboButton;
    private ShareScrollView shareScrollView;

    private LoadingDialog progressDialog;

    private TextView adjustFunText;
    private ImageView previewImage;

    private ImageButton filterTabButton;
    private ImageButton adjustTabButton;
    private FrameLayout filterPanel;
    private FrameLayout adjustPanel;
    private TFilterListScrollView filterListView;
    /**
     * Id of the selected filter, matched against FilterInfo.id. Both the intent default and the
     * reset value are 10000.
     */
    private int filterId ;
    /**
     * Scaled copy of baseBitmap shared by all thumbnail workers; each worker copies it before
     * rendering, so the shared bitmap is never passed to the renderer.
     */
    private Bitmap thumbBitmap;

    private SeekBar filterSeekBar;
    private SeekBar adjustSeekBar;

    private FrameLayout adjustSeekPanel;
    private FrameLayout filterSeekPanel;

    private LinearLayout rotatePanel;

    private FrameLayout sharePanel;
    private FrameLayout shareContainer;
    private FrameLayout shareTipsPanel;
    private FrameLayout closeShareContainer;

    private FrameLayout filterDoneContainer;
    private ImageView filterDoneIcon;

    private TextView progressText;

    ImageProcessor imageLoader;

    private AdjustButtomItemView brightnessItem;
    private AdjustButtomItemView balanceItem;
    private AdjustButtomItemView sharpenItem;
    private AdjustButtomItemView contrastItem;
    private AdjustButtomItemView saturationItem;
    private AdjustButtomItemView shadowItem;
    private AdjustButtomItemView colorTempItem;
    private AdjustButtomItemView highlightItem;
    /**
     * Last slider value per adjustment key, so reopening an item restores its slider where it was
     * left.
     */
    private HashMap<String, Integer> adjustValues;


    private FrameLayout glContainer;

    private final int orientationRotate90 = ExifInterface.ORIENTATION_ROTATE_90;
    private final int orientationRotate180 = ExifInterface.ORIENTATION_ROTATE_180;
    private final int orientationNormal = ExifInterface.ORIENTATION_NORMAL;
    private final int orientationRotate270 = ExifInterface.ORIENTATION_ROTATE_270;
    /**
     * Orientation code read from the "ori" extra; applyExifRotation maps it to a rotation angle.
     */
    private int exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;




    /**
     * These strings serve both as tags of the adjustment items and as keys of adjustValues. The
     * identity comparisons in applyAdjustValue and updateAdjustLabel depend on these exact
     * instances, so a key must not be rebuilt as a new string.
     */
    private String brightnessKey = "adjust_brightness";
    private String balanceKey = "adjust_balance";
    private String contrastKey = "adjust_constrait";
    private String sharpnessKey = "adjust_Sharpness";
    private String saturationKey = "adjust_saturation";
    private String highlightKey = "adjust_highlight";
    private String shadowKey = "adjust_sshadow";
    private String colorTempKey = "adjust_colortemp";

    private String cornerKey = "adjust_corner";
    private String exposureKey = "adjust_exposure";

    private String rotateKey = "adjust_rotate";





    /**
     * True while the filter tab is shown; applyAdjustValue does nothing in this mode, so moving a
     * slider affects the GL view only on the adjust tab.
     */
    private boolean filterMode = true;

    /**
     * Set by the save button and cleared by the first bitmap that onBitmapUpdated accepts, which
     * routes that one bitmap to the save-and-share branch instead of the adjustment branch.
     */
    private boolean saving = false;
    
    /**
     * False after the GL view bakes adjustments into a new base, so that the next switch to the
     * filter tab rebuilds the thumbnails from that base.
     */
    private boolean thumbsLoaded = false;


    /**
     * Extra names read in onCreate; a caller sets either the camera flag or an image URI string.
     */
    public static String selectedImageUriKey = "SelectedImageUri";
    public static String fromCameraKey = "FromCamera";


    public static String selectedFilterIdKey = "SelectedFilterId";
    public static String selectedFilterLevelKey = "SelectedFilterLevel";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_proedit_adjust);

        boolean fromCamera = false;
        String uriPath = null;


        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to ROTATE_90 orientation, filter id 10000 and strength 0.7.
            exifOrientation = intent.getIntExtra("ori", ExifInterface.ORIENTATION_ROTATE_90);

            filterId = intent.getIntExtra(selectedFilterIdKey,10000);
            // filterStrength must be read before initAdjustItems runs, because that method sets
            // the filter slider to filterStrength*100, for example 0.7 gives 70.
            filterStrength = intent.getFloatExtra(selectedFilterLevelKey,0.7f);


            fromCamera = intent.getBooleanExtra(fromCameraKey, false);
            uriPath = intent.getStringExtra(selectedImageUriKey);
        }

        balanceItem = findViewById(R.id.btn_balance);
        brightnessItem = findViewById(R.id.btn_brightness);
        sharpenItem = findViewById(R.id.btn_sharpen);
        saturationItem = findViewById(R.id.btn_saturation);
        contrastItem = findViewById(R.id.btn_comtrait);
        highlightItem = findViewById(R.id.btn_hightlight);
        colorTempItem = findViewById(R.id.btn_colotemp);
        shadowItem = findViewById(R.id.btn_shadow);
        adjustSeekBar = findViewById(R.id.adjust_seekbar);
        filterSeekBar = findViewById(R.id.filter_seekbar);
        adjustSeekPanel = findViewById(R.id.ly_seek_adjust);
        filterSeekPanel = findViewById(R.id.ly_seek_filter);
        rotatePanel = findViewById(R.id.ly_rotate);
        preContainer = findViewById(R.id.btn_pre);
        saveContainer = findViewById(R.id.btn_save);
        closeContainer = findViewById(R.id.btn_close);
        completeContainer = findViewById(R.id.btn_complet);
        rotateRightContainer = findViewById(R.id.btn_rotate_right);
        flipHContainer = findViewById(R.id.btn_flip_h);
        flipVContainer = findViewById(R.id.btn_flip_v);
        filterDoneContainer = findViewById(R.id.btn_filter_done);
        filterDoneIcon = findViewById(R.id.iv_filter_done);
        progressText = findViewById(R.id.txt_progress);

        filterProgressText = findViewById(R.id.txt_filter_progress);



        shareFbButton = findViewById(R.id.btn_share_fb);
        shareInstagramButton = findViewById(R.id.btn_share_instagram);
        shareLineButton = findViewById(R.id.btn_share_line);
        shareTwitterButton = findViewById(R.id.btn_share_twitter);
        shareFbMessageButton = findViewById(R.id.btn_share_fb_message);
        shareWeiboButton = findViewById(R.id.btn_share_weibo);
        shareScrollView = findViewById(R.id.share_scroll_view);
        // Share taps from the scroll view arrive in onShareAction.
        shareScrollView.setCallback(this);


        adjustFunText = findViewById(R.id.tv_adjust_fun);
        sharePanel = findViewById(R.id.layout_share);
        shareContainer = findViewById(R.id.bottom_share_container);
        closeShareContainer = findViewById(R.id.btn_close_share);
        shareTipsPanel = findViewById(R.id.ly_share_tips);

        glContainer = findViewById(R.id.gl_container);

        // Both calls must come after the findViewById lookups above, since they set listeners and
        // data on those views.
        bindListeners();
        initAdjustItems();


        filterTabButton = findViewById(R.id.btn_filter);
        adjustTabButton = findViewById(R.id.btn_adjust);
        filterTabButton.setOnClickListener(tabClickListener);
        adjustTabButton.setOnClickListener(tabClickListener);
        // Starts with the filter tab selected, in step with filterMode being true.
        filterTabButton.setSelected(true);

        adjustPanel = findViewById(R.id.ly_adjust);
        filterPanel = findViewById(R.id.ly_filter);

        filterListView = findViewById(R.id.filter_list_view);

        // Camera images come from ImageSaver, others through the given URI. With neither,
        // no image loads and glView stays null.
        if (fromCamera) {
            loadSourceImage();
        } else if (uriPath != null) {
            ArrayList<Uri> uriArr = new ArrayList<Uri>();
            uriArr.add(Uri.parse(uriPath));
            loadImages(uriArr);
        }

        // Posting delays the alignment until after the first layout pass, when getWidth returns
        // the measured button width instead of 0.
        filterTabButton.post(new Runnable() {
            @Override
            public void run() {
                alignTabButtons();
            }
        });
    }

    /**
     * Places the two tab buttons so that the gaps to the left of the filter tab, between the tabs
     * and to the right of the adjust tab are equal. For a 1080 px screen and 200 px buttons,
     * margin = (1080 - 400) / 3 = 226, used as the filter tab's left margin and the adjust tab's
     * right margin.
     */
    private void alignTabButtons() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        int margin = (screenWidth - filterTabButton.getWidth() * 2) / 3;

        //调整filterTab位置

        FrameLayout.LayoutParams filterLp = (FrameLayout.LayoutParams) filterTabButton.getLayoutParams();

        filterLp.leftMargin = margin;
        filterLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        filterTabButton.requestLayout();


        FrameLayout.LayoutParams adjustLp = (FrameLayout.LayoutParams) adjustTabButton.getLayoutParams();

        adjustLp.rightMargin = margin;
        adjustLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        adjustTabButton.requestLayout();
    }


    private void bindListeners() {
        // Shows the original image over the GL view while a finger is down; a move keeps it, and
        // any other action, such as up or cancel, hides it again. Returning true keeps the rest of
        // the gesture coming to this listener.
        glContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (previewImage != null) {
                            previewImage.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (previewImage != null) {
                            previewImage.setVisibility(View.INVISIBLE);
                        }
                }

                return true;
            }
        });
        // Close and Complete share one listener that branches on the view id and then hides the
        // seek panel.
        closeContainer.setOnClickListener(closeCompleteClickListener);
        completeContainer.setOnClickListener(closeCompleteClickListener);

        // The back button in the layout follows the same path as the system back key.
        preContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        saveContainer.setOnClickListener(saveClickListener);

        rotateRightContainer.setOnClickListener(rotateFlipClickListener);
        flipHContainer.setOnClickListener(rotateFlipClickListener);
        flipVContainer.setOnClickListener(rotateFlipClickListener);
        // The filter done button drops the current filter and goes back to the default filter
        // state.
        filterDoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilter();
            }
        });

        // The share panel closes both through its close button and through a tap on the panel
        // itself.
        closeShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setSharePanelVisible(false);
            }
        });

        sharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSharePanelVisible(false);
            }
        });

        shareFbButton.setOnClickListener(shareClickListener);
        shareInstagramButton.setOnClickListener(shareClickListener);
        shareFbMessageButton.setOnClickListener(shareClickListener);
        shareLineButton.setOnClickListener(shareClickListener);
        shareTwitterButton.setOnClickListener(shareClickListener);
        shareWeiboButton.setOnClickListener(shareClickListener);
    }

    /**
     * Logs the filter being left, shows baseBitmap unfiltered, and resets the filter state to id
     * 10000, index 0 and strength 0.7 with the slider at 70. It needs glView, which exists only
     * after setupPreview. The thumbnails are then rebuilt so that they render at the reset
     * strength.
     */
    private void resetFilter() {
        logFilterSelected();
        editedBitmap =baseBitmap;
        glView.updateOriImage(baseBitmap);
        filterSeekPanel.setVisibility(View.INVISIBLE);
        filterSeekBar.setProgress(70);
        filterStrength = 0.7f;

        filterId = 10000;
        selectedFilterIndex = 0;
        filterListView.cancelSelected();

        refreshThumbnails();
    }

    /**
     * 从Camera加载图片
     */
    private void loadSourceImage() {

        // The progress dialog stays up until setupPreview has run or the activity finishes.
        showProgress();

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Runs on the worker thread; a null or recycled buffer means there is nothing to
                // edit, so the activity closes on the UI thread.
                sourceBitmap = ImageSaver.getInstance().getBitmap();
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideProgress();
                            finish();
                        }
                    });
                } else {
                    //旋转矫正
                    applyExifRotation();
                    // The mutable copy keeps later edits to baseBitmap apart from sourceBitmap,
                    // which the preview overlay still shows.
                    baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setupPreview();
                            hideProgress();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Replaces sourceBitmap with a rotated copy: NORMAL turns it 270 degrees, ROTATE_180 turns it
     * 90, ROTATE_90 turns it 0 and ROTATE_270 turns it 180. Any other code leaves the bitmap as it
     * is, and so does an exception during createBitmap.
     */
    private void applyExifRotation() {
        try {
            Matrix matrix = new Matrix();
            if (exifOrientation == orientationNormal) {
                matrix.postRotate(270);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

            } else if (exifOrientation == orientationRotate180) {
                matrix.postRotate(90);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } else if (exifOrientation == orientationRotate90) {
                matrix.postRotate(0);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            } else if (exifOrientation == orientationRotate270) {
                matrix.postRotate(180);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void populateFilters() {


        // Fills filterInfos; until this runs the list is empty, and thumbnail generation has
        // nothing to render.
        filterInfos = FilterInfoManager.getInstance().getFilterInfos();


        // A 50 dp thumbnail is used here, while refreshThumbnails later scales to 40 dp.
        thumbBitmap = BitmapUtils.scaleBitmap(baseBitmap, AppUtils.dpToPx(this, 50), AppUtils.dpToPx(this, 50));


        int index = 0;
        selectedFilterIndex = 0;
        // Finds the position of the filter named by filterId; if filterId is the third entry's id,
        // the index becomes 2, and with no match it stays at 0.
        for(FilterInfo filterInfo : filterInfos){

            if(filterId == filterInfo.id){
                selectedFilterIndex = index;
            }
            index++;

            // Every item starts with the same unfiltered thumbnail; the thumbnail chain replaces
            // items from index 1 onward with rendered ones.
            filterListView.addFilterItem(thumbBitmap, filterInfo.name);
        }
        filterListView.setCallback(this);

        //开始拉取缩略图
        generateNextThumbnail();

        // The item is marked selected only after the list is filled, since the index must already
        // exist.
        filterListView.setItemSelected(selectedFilterIndex, true);
    }

    private void initAdjustItems() {
        adjustValues = new HashMap<String, Integer>();

        // A value of 50 is the neutral midpoint for the two-sided adjustments, where
        // applyAdjustValue maps it to no change.
        adjustValues.put(brightnessKey, 50);
        adjustValues.put(balanceKey, 50);
        adjustValues.put(contrastKey, 50);
        adjustValues.put(sharpnessKey, 50);
        adjustValues.put(exposureKey, 50);
        adjustValues.put(saturationKey, 50);
        adjustValues.put(colorTempKey, 50);
        // Shadow and highlight start at 0 and their label shows the raw value, unlike the other
        // keys, which show a signed offset from 50.
        adjustValues.put(shadowKey,0);
        adjustValues.put(highlightKey,0);
        adjustValues.put(cornerKey,50);

        balanceItem.setOnClickListener(adjustItemClickListener);
        sharpenItem.setOnClickListener(adjustItemClickListener);
        brightnessItem.setOnClickListener(adjustItemClickListener);
        contrastItem.setOnClickListener(adjustItemClickListener);
        saturationItem.setOnClickListener(adjustItemClickListener);
        colorTempItem.setOnClickListener(adjustItemClickListener);
        shadowItem.setOnClickListener(adjustItemClickListener);
        highlightItem.setOnClickListener(adjustItemClickListener);

        // Each tag is the key instance itself, which is what makes the == checks on
        // currentAdjustKey work.
        sharpenItem.setTag(sharpnessKey);
        balanceItem.setTag(balanceKey);
        brightnessItem.setTag(brightnessKey);
        contrastItem.setTag(contrastKey);
        saturationItem.setTag(saturationKey);
        colorTempItem.setTag(colorTempKey);
        shadowItem.setTag(shadowKey);
        highlightItem.setTag(highlightKey);

        brightnessItem.setSelected(false);
        saturationItem.setSelected(false);
        contrastItem.setSelected(false);
        sharpenItem.setSelected(false);
        colorTempItem.setSelected(false);
        shadowItem.setSelected(false);
        highlightItem.setSelected(false);
        balanceItem.setSelected(false);

        sharpenItem.setData(R.drawable.gr_color_sharpen, R.string.adjust_sharpen);
        contrastItem.setData(R.drawable.gr_color_contrast, R.string.adjust_contrast);
        balanceItem.setData(R.drawable.gr_color_wb, R.string.adjust_whiteblance);
        saturationItem.setData(R.drawable.gr_color_saturation, R.string.adjust_saturation);
        brightnessItem.setData(R.drawable.gr_color_gamma, R.string.adjust_gamma);
        colorTempItem.setData(R.drawable.gr_color_temperature, R.string.adjust_colortemp);
        shadowItem.setData(R.drawable.gr_color_shadow, R.string.adjust_shadow);
        highlightItem.setData(R.drawable.gr_color_highlight, R.string.adjust_highlight);

        // Range 0 to 100 with 50 as the neutral position; the initial label reads "0".
        adjustSeekBar.setMax(100);
        adjustSeekBar.setProgress(50);
        updateAdjustLabel(50);
        adjustSeekBar.setOnSeekBarChangeListener(adjustSeekListener);


        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int)(filterStrength*100));
        filterSeekBar.setOnSeekBarChangeListener(filterSeekListener);


    }


    private void setFilterPanelVisible(boolean visible) {
        if (visible) {
            // Fades the panel in over 300 ms; hiding skips the animation and takes effect at once.
            ObjectAnimator anim = ObjectAnimator.ofFloat(filterPanel, "alpha", 0f, 1f);
            anim.setDuration(300);
            anim.start();
            filterPanel.setVisibility(View.VISIBLE);

        } else {
            filterPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void setAdjustPanelVisible(boolean visible) {
        if (visible) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(adjustPanel, "alpha", 0f, 1f);
            anim.setDuration(300);
            anim.start();
            adjustPanel.setVisibility(View.VISIBLE);

        } else {
            adjustPanel.setVisibility(View.INVISIBLE);
        }
    }

    private void setSeekPanelVisible(boolean visible) {
        // Clearing first stops any pending slide, so a quick reopen does not let an earlier end
        // callback hide the panel.
        adjustSeekPanel.clearAnimation();
        if (visible) {
            // While the seek panel is shown, the back and save buttons are hidden, so Close or
            // Complete must end the adjustment first.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            anim.setFillAfter(true);
            adjustSeekPanel.startAnimation(anim);
            adjustSeekPanel.setVisibility(View.VISIBLE);
            preContainer.setVisibility(View.INVISIBLE);
            saveContainer.setVisibility(View.INVISIBLE);
        } else {

            preContainer.setVisibility(View.VISIBLE);
            saveContainer.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            anim.setFillAfter(true);
            anim.setInterpolator(new LinearInterpolator());
            // The panel becomes INVISIBLE only when the slide has ended; fillAfter keeps the last
            // frame visible until then.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adjustSeekPanel.clearAnimation();
                    adjustSeekPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            adjustSeekPanel.startAnimation(anim);

        }
    }

    private void setSharePanelVisible(boolean visible) {
        // Showing runs a sequence: the backdrop fades in, the button container slides, then the
        // tips fade in, stay for 1.5 s and fade out before becoming INVISIBLE.
        if (visible) {
            sharePanel.clearAnimation();
            sharePanel.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(sharePanel, "alpha", 0f, 1f);
            anim.setDuration(300);
            anim.start();

            shareContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(ProEditAdjustActivity.this, R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(shareTipsPanel, "alpha", 0f, 1f);
                    anim.setDuration(300);
                    anim.start();
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(shareTipsPanel, "alpha", 1f, 0f);
                            anim.setDuration(300);
                            anim.setStartDelay(1500);
                            anim.start();
                            anim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    shareTipsPanel.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    shareTipsPanel.setVisibility(View.VISIBLE);


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            shareContainer.startAnimation(animation);


        } else {

            sharePanel.clearAnimation();
            // Hiding fades the backdrop and slides the buttons away; each becomes INVISIBLE only
            // when its animation ends, while the tips are hidden at once.
            ObjectAnimator anim = ObjectAnimator.ofFloat(sharePanel, "alpha", 1f, 0f);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    sharePanel.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.setDuration(300);
            anim.start();

            shareContainer.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(ProEditAdjustActivity.this, R.anim.slide_in_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shareContainer.clearAnimation();
                    shareContainer.setVisibility(View.INVISIBLE);


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            shareContainer.startAnimation(animation);
            shareTipsPanel.clearAnimation();
            shareTipsPanel.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Builds a render config for the selected filter id; an id that FilterInfoManager does not
     * know leaves the image unchanged.
     */
    private void applyCurrentFilter() {

        FilterInfo filterInfo = FilterInfoManager.getInstance().getFilterInfoById(filterId);
        if(filterInfo != null){
            FilterConfig filterConfig = FilterEffectFactory.getInstance(this).createConfig(filterInfo);
            applyFilter(filterConfig, filterInfo.name);
        }
    }

    /**
     * A config marked original shows baseBitmap directly on the UI thread. Any other config
     * renders a copy of baseBitmap on a worker thread at the current filterStrength, so the base
     * itself is never handed to the renderer. The dialog is hidden in the finally block, so it
     * also closes when rendering throws.
     */
    private void applyFilter(final FilterConfig config, String filterName) {

        if (config != null) {

            try {
                Log.d("DBG", "start  do filter operation:" + filterName);

                if(config.isOriginal){
                    editedBitmap = baseBitmap;
                    glView.updateOriImage(baseBitmap);
                }else{

                    showProgress();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Bitmap bmCopy = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                editedBitmap = FilterRenderer.render(ProEditAdjustActivity.this, bmCopy,config,  filterStrength);

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        glView.updateOriImage(editedBitmap);
                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    // ----------------------------------- Filter -------------------------------

    ImageProcessor.ImageProcessListener imageLoadListener = new ImageProcessor.ImageProcessListener() {
        @Override
        public void onProgress(int i) {

        }

        // Only the first bitmap of the result list is used. A null one means the image could not
        // be read, so the user sees an error and the screen closes; otherwise it follows the same
        // path as a camera image.
        @Override
        public void onProcessed(final ArrayList<Bitmap> bitmaps, int i) {
            Bitmap bitmap = bitmaps.get(0);

            if (bitmap == null) {
                hideProgress();
                Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {

                sourceBitmap = bitmap;

                baseBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);


                if (sourceBitmap != null) {
                    hideProgress();
                    setupPreview();
                }
            }
        }
    };

    /**
     * Loads the chosen URI asynchronously with the size limit from ConfigValues; the result
     * arrives in imageLoadListener.
     */
    private void loadImages(ArrayList<Uri> imageUriArr) {

        try {

            imageLoader = new ImageProcessor();
            imageLoader.setListener(imageLoadListener);
            imageLoader.setUris(imageUriArr);
            imageLoader.setConfig(ConfigValues.getMaxImageSize(1));
            imageLoader.execute(new ArrayList[]{imageUriArr});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPreview() {

        // The preview keeps the image's aspect ratio; see computePreviewSize.
        Point previewSize = computePreviewSize();


        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;


        FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        previewLayoutParams.width = previewSize.x;
        previewLayoutParams.height = previewSize.y;
        previewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Centers the container horizontally and vertically within the screen height minus 184 dp
        // of bars, then shifts it down by 44 dp. For a 1920 px screen, 552 px of bars and a 1368
        // px preview, the top margin is (1920 - 552 - 1368) / 2 + 44 dp = 0 + 44 dp.
        previewLayoutParams.leftMargin = (screenWidth - previewSize.x) / 2;
        previewLayoutParams.topMargin = (screenHeight - AppUtils.dpToPx(this,184) - previewSize.y) / 2 + AppUtils.dpToPx(this,44);
        glContainer.setLayoutParams(previewLayoutParams);


        // A new GL view is created for each call; this activity becomes its delegate so that saved
        // bitmaps come back to onBitmapUpdated.
        glView = new AdjustGLSurfaceView(this);

        glView.setBackgroundColor(0xffffff);
        glView.updateOriImage(sourceBitmap);
        glView.setOperateDelegate(this);

        glContainer.addView(glView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The overlay is created once and added after the GL view so that it draws on top; the
        // touch listener toggles it.
        if (previewImage == null) {
            previewImage = new ImageView(this);
            previewImage.setScaleType(ImageView.ScaleType.FIT_START);
            glContainer.addView(previewImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        previewImage.setImageBitmap(sourceBitmap);
        previewImage.setVisibility(View.INVISIBLE);

        // A preview that does not reach the screen edges by the given margins gets the dark done
        // icon, and one that fills the area gets the white one.
        if (previewSize.x < screenWidth - AppUtils.dpToPx(this, 60) || previewSize.y < screenHeight - AppUtils.dpToPx(this, 214)) {
            filterDoneIcon.setImageResource(R.drawable.gr_filter_done_dark);
        } else {
            filterDoneIcon.setImageResource(R.drawable.gr_filter_done_white);
        }


        // Filters are listed and the filter from the intent is applied only once an image and
        // glView exist.
        populateFilters();

        applyCurrentFilter();
    }

    /**
     * Fits the image into the screen width minus 16 dp and the height minus 184 dp. The tighter
     * side sets the scale. For a 3000 by 4000 image in a 1032 by 1368 px area, 0.75 < 0.754, so
     * scale = 4000 / 1368 ≈ 2.924 and the preview is 1026 by 1368.
     */
    private Point computePreviewSize() {

        float screenWidth = getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(this,16);
        float screenHeight = getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(this,184);

       float bitmapWidth =  sourceBitmap.getWidth();
        float bitmapHeight =  sourceBitmap.getHeight();

        float scale = bitmapWidth / screenWidth;
        if (bitmapWidth / bitmapHeight < screenWidth / screenHeight) {

            scale = bitmapHeight/screenHeight;
        }
        return new Point((int) (bitmapWidth / scale), (int) (bitmapHeight / scale));
    }

    /**
     * Stores the value for the current key and pushes the mapped value to the GL view, only when
     * glView exists and the adjust tab is active. Each key uses its own curve on the 0..100
     * slider, and 50 is the no-change point for the two-sided ones.
     */
    private void applyAdjustValue(int progress) {

        if(glView != null && filterMode == false){
            adjustValues.put(currentAdjustKey,progress);

            if(currentAdjustKey == exposureKey){
                float exp = 0.0f;
                if(progress>50){
                    exp = 1.0f +(progress-50)/(float)50*0.5f;
                }else {
                    exp = 0.7f + progress/(float)50*0.3f;
                }
                Log.e(logTag,"exposure:"+exp);
            }
            // White balance runs from 0.7 at 0 through 1.0 at 50 to 1.5 at 100; for example 75
            // gives 1.0 + 25/50 * 0.5 = 1.25.
            if(currentAdjustKey == balanceKey){
                float wb = 0.0f;
                if(progress>50){
                    wb = 1.0f +(progress-50)/(float)50*0.5f;
                }else {
                    wb = 0.7f + progress/(float)50*0.3f;

                }
                Log.e(logTag,"balance:"+wb);
                glView.setWhiteblance(wb);
            }
            // Gamma falls as the slider rises: 0 gives 3.0, 50 gives 1.0 and 100 gives 0.3. The
            // lower half is steep, for example 25 gives 3.0 - 0.5 * 2.0 = 2.0.
            if(currentAdjustKey == brightnessKey){
                float gamma = 0.0f;
                if(progress<50){
                    gamma = 3.0f -  (progress)/(float)50*2.0f;
                }else {
                    gamma = 1.0f -  (progress-50)/(float)50*0.7f;
                }
                Log.e(logTag,"brightness:"+gamma);
                glView.setGamma(gamma);
            }if(currentAdjustKey == saturationKey){
                // Saturation is linear from 0 to 2, with 1.0 at 50.
                float sat = 0.0f + progress/(float)100*2.0f;
                Log.e(logTag,"saturation:"+sat);
                glView.setSaturation(sat);
            }

            if(currentAdjustKey == sharpnessKey){
                // Sharpness is linear from -1 to 1, with 0 at 50.
                float shp = -1.0f + progress/(float)100*2.0f;
                Log.e(logTag,"sharpeness:"+shp);
                glView.setSharpness(shp);
            }

            if(currentAdjustKey == contrastKey){
                // Contrast is linear from 0.5 to 1.5, with 1.0 at 50.
                float ctr = 0.5f + progress/(float)100*1.0f;
                Log.e(logTag,"constait:"+ctr);
                glView.setContrast(ctr);
            }

            if(currentAdjustKey == shadowKey){
                // Shadow is the slider value as a fraction, so 30 gives 0.3.
                float shd = 0.0f + progress/(float)100;
                Log.e(logTag,"Shadow:"+shd);
                glView.setShadow(shd);

            }

            if(currentAdjustKey == highlightKey){
                // Highlight is inverted, so 0 gives 1.0 and 100 gives 0.0.
                float hil = (100-progress)/(float)100;
                Log.e(logTag,"Highlight:"+hil);
                glView.setHighlight(hil);
            }
            if(currentAdjustKey == colorTempKey){
                // Color temperature is continuous at 50, where both halves give 6600. The lower
                // half runs 1000 to 6600, the upper half 6600 to 40000; for example 75 gives 25/50
                // * 33400 + 6600 = 23300.
                float temp = 5000.0f;
                if(progress>50){
                    temp = (progress-50)/(float)50*33400 + 6600;
                }else {
                    temp = 1000+progress/(float)50*5600;
                }
                Log.e(logTag,"Colortemprature:"+temp);
                glView.setColortemprature(temp);
            }
            if(currentAdjustKey == cornerKey){

            }

        }
    }


    /**
     * Returns a new bitmap turned by the angle; at 90 degrees width and height swap.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        // 围绕原地进行旋转
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * @param bitmap 要反转的图片
     * @param flag   反转角度 水平0/垂直1
     * @return 反转后的bitmap
     */
    private Bitmap flipBitmap(Bitmap bitmap, int flag) {
        // A negative scale on one axis mirrors the image; createBitmap shifts the transformed
        // bounds back to the origin, so the matrix needs no translation.
        float[] flip = null;

        switch (flag) {
            case 0:// 水平反转
                flip = new float[]{-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
                break;
            case 1:// 垂直反转
                flip = new float[]{1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f};
                break;
        }

        if (flip != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(flip);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // Any flag other than 0 or 1 yields null, which the click listener ignores.
        return null;
    }


    // ------------------------------- Click Listener ---------------------------------

    private View.OnClickListener rotateFlipClickListener = new View.OnClickListener() {
        // Rotation and flipping act on editedBitmap and leave baseBitmap untouched, so changing
        // the filter afterwards renders from the unrotated base.
        @Override
        public void onClick(View view) {
            Bitmap bitmap = null;
            switch (view.getId()) {
                case R.id.btn_rotate_right:
                    bitmap = rotateBitmap(editedBitmap, 90);
                    break;
                case R.id.btn_flip_h:
                    bitmap = flipBitmap(editedBitmap, 0);
                    break;
                case R.id.btn_flip_v:
                    bitmap = flipBitmap(editedBitmap, 1);
                    break;
                default:
                    break;
            }

            // The identity check skips a result that is the base bitmap itself.
            if (bitmap != null && bitmap != baseBitmap) {

                editedBitmap = bitmap;
                glView.updateOriImage(bitmap);
            }
        }
    };

    private View.OnClickListener saveClickListener =  new View.OnClickListener() {
        // The saving flag makes onBitmapUpdated treat the next delivered bitmap as the save
        // result. The filtered image then becomes the new base, and the filter state is reset so
        // later filters stack on top of it.
        @Override
        public void onClick(View view) {
            // 开始保存高分辨大图
            saving = true;
            glView.saveImage();
            logFilterSaved();
            logEvent("Saved_Photo");
            if(editedBitmap != null ){
                baseBitmap = editedBitmap;
            }

            filterSeekPanel.setVisibility(View.INVISIBLE);
            filterSeekBar.setProgress(70);
            filterStrength =0.7f;

            filterId = 10000;
            selectedFilterIndex = 0;
            filterListView.cancelSelected();
            refreshThumbnails();

            // This counter feeds showRatingDialog, which needs at least three saves; the dialog's
            // answers reset it to 0.
            int savePhotoTimes = TipPreferences.getInt("SavePhotoTimes", 0);
            TipPreferences.putInt("SavePhotoTimes",++savePhotoTimes);

            // The rating check runs one second later, after the save work has started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRatingDialog();
                }
            },1000);


        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        // Every target needs the saved bitmap except Messenger, which needs the saved file's URI;
        // before the first save nothing happens.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_share_fb:

                    if(shareBitmap != null) shareToFacebook(shareBitmap);

                    break;

                case R.id.btn_share_instagram:
                    if(shareBitmap != null) shareToInstagram(shareBitmap);

                    break;
                case R.id.btn_share_fb_message:
                    if(shareUri != null) shareToMessenger(shareUri);


                    break;
                case R.id.btn_share_line:

                    if(shareBitmap != null) shareToLine(shareBitmap);

                    break;

                case R.id.btn_share_twitter: {

                    if(shareBitmap != null) shareToTwitter(shareBitmap);

                    break;
                }
                case R.id.btn_share_weibo: {

                    if(shareBitmap != null) shareToWeibo(shareBitmap);

                    break;
                }
                default:
                    break;
            }
        }
    };

    private View.OnClickListener closeCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_close:
                    // Close undoes the live preview: rotation restores baseBitmap, and any other
                    // key reapplies the value from when the item was opened, which also writes
                    // that value back into adjustValues.
                    if(currentAdjustKey == rotateKey){
                        glView.updateOriImage(baseBitmap);

                    }else {
                        applyAdjustValue(adjustProgress);
                    }
                    break;

                case R.id.btn_complet:
                    // Complete asks the GL view to save while saving is false, so the result takes
                    // the adjustment branch of onBitmapUpdated and becomes the new base.
                    glView.saveImage();
                    break;
                default:
                    break;
            }


            setSeekPanelVisible(false);


        }
    };

    private View.OnClickListener adjustItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the key string itself, and the identity checks below depend on that.
            currentAdjustKey = view.getTag().toString();

            trackAdjustSelected(currentAdjustKey);
            adjustFunText.setText(((AdjustButtomItemView) view).getText());
            if (currentAdjustKey == rotateKey) {
                rotatePanel.setVisibility(View.VISIBLE);
                adjustSeekBar.setVisibility(View.INVISIBLE);
            } else {
                rotatePanel.setVisibility(View.INVISIBLE);
                adjustSeekBar.setVisibility(View.VISIBLE);

                // Every tagged key has an entry from initAdjustItems, so unboxing the stored value
                // does not meet a null.
                int pro = adjustValues.get(currentAdjustKey);
                adjustProgress = pro;
                adjustSeekBar.setProgress(pro);

            }

            setSeekPanelVisible(true);
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_filter:

                    if (filterMode != true) {
                        setFilterPanelVisible(true);
                        setAdjustPanelVisible(false);

                        filterMode = true;
                        filterTabButton.setSelected(true);
                        adjustTabButton.setSelected(false);
                        // Switching back to filters restarts the thumbnail index. Thumbnails are
                        // rebuilt only when a baked adjustment has cleared thumbsLoaded.
                        thumbIndex = 1;
                        if(thumbsLoaded == false){
                            thumbsLoaded = true;
                            refreshThumbnails();
                        }
                    }

                    break;
                case R.id.btn_adjust:
                    if (filterMode == true) {
                        // Marking thumbnails as loaded here means only onBitmapUpdated can trigger
                        // a rebuild on the next filter tab switch.
                        thumbsLoaded = true;
                        setFilterPanelVisible(false);
                        setAdjustPanelVisible(true);
                        filterSeekPanel.setVisibility(View.INVISIBLE);
                        filterMode = false;
                        filterTabButton.setSelected(false);
                        adjustTabButton.setSelected(true);


                    }
                    break;
                default:
                    break;
            }

        }
    };

    // ------------------------- progress ---------------------------
    private void showProgress() {
        // Only one dialog exists at a time; while one is showing, further calls do nothing, and a
        // single hideProgress closes it for all callers.
        String tip = InstaCameraApplication.appContext.getResources().getString(R.string.processing_tip);

        if (progressDialog == null) {

            progressDialog = LoadingDialog.show(this, tip, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    hideProgress();
                }
            }, false);
        }

    }

    /**
     * Dismisses and forgets the dialog, so the next showProgress creates a fresh one.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared camera image held by ImageSaver.
        ImageSaver.getInstance().reset();

        // Dismissing here keeps the dialog window from outliving the activity.
        hideProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // glView exists only after setupPreview, so lifecycle calls before the image has loaded
        // are skipped.
        if(glView != null){
            glView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onPageView();

        if(glView != null){
            glView.onResume();
        }
    }


    // ----------------------------- delegate --------------------------------

    @Override
    public void onBitmapUpdated(final Bitmap bitmap) {

        // Work is moved to the UI thread, since the bitmap may come from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Null or recycled bitmaps and the untouched source image are ignored.
                if (bitmap != null && !bitmap.isRecycled() && bitmap != sourceBitmap) {
                    if (saving) {
                        saving = false;


                        // The share copy is taken before the bitmap is written, and share actions
                        // use this copy.
                        shareBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                        showProgress();
                        // The file is written on the UI thread; only the media scan moves to a
                        // worker, and the share panel opens after that scan.
                        final File photoFile = PhotoSaver.saveBitmap(bitmap);
                        if (photoFile == null) {
                            hideProgress();
                            Toast.makeText(ProEditAdjustActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            shareUri = Uri.fromFile(photoFile);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PhotoSaver.scanFile(photoFile.getAbsolutePath(), ProEditAdjustActivity.this);
                                    ProEditAdjustActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            Log.v("DBG", " ----- save image succeed.");
                                            setSharePanelVisible(true);

                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        // Baked adjustments become both the base and the shown image, so later
                        // filters render on top of them and the thumbnails will be rebuilt.
                        thumbsLoaded = false;
                        baseBitmap = bitmap;
                        editedBitmap = bitmap;
                        glView.updateOriImage(bitmap);
                        applyAdjustValue(adjustProgress);


                        trackAdjustDone(currentAdjustKey);

                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Layers close in order: first the share panel, then the seek panel, and only then the
        // activity.
        hideProgress();

        if (sharePanel.getVisibility() == View.VISIBLE) {
            setSharePanelVisible(false);
        } else if (adjustSeekPanel.getVisibility() == View.VISIBLE) {
            setSeekPanelVisible(false);
        } else {
            finish();
        }
    }

    // --------------------Seekbar --------------------------
    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            // While dragging, only the label moves; the filter is rendered once, when the finger
            // lifts.
            updateFilterLabel(i);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            //进行滤镜处理
            int i = seekBar.getProgress();
            // The 0..100 slider becomes a 0..1 strength, so 45 gives 0.45.
            filterStrength = i / (float)100;

            applyCurrentFilter();

            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Places the number over the thumb: 16 dp plus the bar width minus 33 dp, scaled by progress.
     * For a 900 px bar, a 99 px inset and progress 50, the offset is 16 dp plus 400 px.
     */
    private void updateFilterLabel(int currentProgress){
        filterProgressText.setText(String.valueOf(currentProgress));
        FrameLayout.LayoutParams progressLabelLayParams = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
        progressLabelLayParams.leftMargin = AppUtils.dpToPx(this, 16) + (int) ((filterSeekBar.getWidth() - AppUtils.dpToPx(this, 33)) * currentProgress / 100.0f);
        filterProgressText.requestLayout();
    }

    private SeekBar.OnSeekBarChangeListener adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            // Unlike the filter slider, every change is applied to the GL view at once.
            updateAdjustLabel(i);

            //进行Adjust处理
            applyAdjustValue(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressText.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Two-sided adjustments show the offset from 50, so 30 reads "-20" and 70 reads "20", while
     * shadow and highlight show the raw value. The label's position uses the filter slider's width
     * with an 18 dp start and a 3 dp inset.
     */
    private void updateAdjustLabel(int currentProgress){
        String label = "";
        if (currentProgress > 50) {
            label = String.valueOf(currentProgress - 50);
        } else if (currentProgress < 50) {

            label = "-" + String.valueOf(50 - currentProgress);
        } else if (currentProgress == 50) {
            label = "0";
        }

        if (currentAdjustKey == highlightKey || currentAdjustKey == shadowKey) {
            label = String.valueOf(currentProgress);
        }
        progressText.setText(label);


        FrameLayout.LayoutParams progressLabelLayParams = (FrameLayout.LayoutParams) progressText.getLayoutParams();
        progressLabelLayParams.leftMargin = AppUtils.dpToPx(this, 18) + (int) ((filterSeekBar.getWidth() - AppUtils.dpToPx(this, 3)) * currentProgress / 100.0f);
        progressText.requestLayout();

        Log.d("DBG", "adjust bar width:" + adjustSeekBar.getWidth());
    }



    //------------------------ Filter Select -------------------
    @Override
    public void onFilterSelected(int i, final String name) {
        // Tapping the selected filter again toggles its strength panel, and one named "OR" (any
        // case) always hides it. A different filter shows the panel and renders the image.
        // Exceptions such as an index outside filterInfos are caught, leaving the selection
        // unchanged.
        Log.v("DBG"," ------ filterSelected:"+name);
        logFilterClick(name);
        try {

            FilterInfo filterInfo = filterInfos.get(i);

            if(filterId == filterInfo.id){
                if (filterSeekPanel.getVisibility() == View.VISIBLE || name.equalsIgnoreCase("OR")) {
                    filterSeekPanel.setVisibility(View.INVISIBLE);
                } else {
                    filterSeekPanel.setVisibility(View.VISIBLE);
                }
            }else {
                if(name.equalsIgnoreCase("OR")){
                    filterSeekPanel.setVisibility(View.INVISIBLE);
                }else {
                    filterSeekPanel.setVisibility(View.VISIBLE);
                }


                filterId = filterInfo.id;
                selectedFilterIndex = i;
                applyCurrentFilter();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //-------------------- Thumbnail Handler -------------------------

    int thumbIndex = 1;
    // Counts the thumbnail chains. Only results of the latest chain are placed.
    int thumbChain = 0;
    /**
     * Static and holding the activity only weakly, so queued thumbnail messages do not keep a
     * destroyed activity in memory.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<ProEditAdjustActivity> activityRef;

        public ActivityHandler(ProEditAdjustActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ProEditAdjustActivity activity = activityRef.get();
            if (activity == null || msg == null) return;

            // arg1 carries the chain number that was current when the render started.
            final Bitmap bitmap = (Bitmap)msg.obj;
            final int chain = msg.arg1;

            // A null render result, or one of a chain that refreshThumbnails has replaced, ends
            // that chain, because the next thumbnail is requested only from here.
            if(bitmap != null){
                activity.glContainer.post(new Runnable() {

                    @Override
                    public void run() {
                        // A result from an older chain is dropped after refreshThumbnails has
                        // started a new one, so stale thumbnails never land in the rebuilt list.
                        if (chain != activity.thumbChain) return;

                        activity.addThumbnail(bitmap);

                        //继续拉取缩略图
                        activity.generateNextThumbnail();
                    }
                });
            }

        }
    }

    /**
     * Starts a new chain: index 0 gets the plain base thumbnail, then renders proceed from index
     * 1. Increasing thumbChain turns any render still in flight into a stale result.
     */
    private void refreshThumbnails(){
        thumbIndex = 1;
        thumbChain++;
        thumbBitmap = BitmapUtils.scaleBitmap(baseBitmap, AppUtils.dpToPx(this, 40), AppUtils.dpToPx(this, 40));
        filterListView.placeFilterItem(thumbBitmap,0);
        //开始拉取缩略图
        generateNextThumbnail();
    }


    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     */
    ActivityHandler handler = new ActivityHandler(this);
    /**
     * Places the bitmap at the current index and then advances it, so each result fills the next
     * slot.
     */
    private void addThumbnail(Bitmap bitmap){
        filterListView.placeFilterItem(bitmap, thumbIndex++);
    }

    /**
     * Renders the filter at thumbIndex on a worker thread and sends the result to the handler,
     * which requests the next one. Past the last filter the chain ends and any progress dialog is
     * dismissed. With filterInfos holding 5 entries, indices 1 to 4 render, and the fifth call
     * hides the progress.
     */
    private void generateNextThumbnail() {
        if (thumbIndex < filterInfos.size()) {

            final FilterInfo filterInfo = filterInfos.get(thumbIndex);
            final int chain = thumbChain;
            if (thumbBitmap != null) {

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Each worker renders a private copy at the current filterStrength, so
                        // thumbnails reflect the slider value at the time of the request.
                        Bitmap bmCopy = thumbBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        FilterConfig filterConfig = FilterEffectFactory.getInstance(ProEditAdjustActivity.this).createConfig(filterInfo);
                        Bitmap processedBitmap = FilterRenderer.render(ProEditAdjustActivity.this, bmCopy, filterConfig, filterStrength);
                        Message msg = Message.obtain(handler, 0, chain, 0, processedBitmap);
                        handler.sendMessage(msg);
                    }
                }).start();

            }
        } else {
            hideProgress();
        }

    }




    /**
     * Action names are matched without regard to case; an unknown action does nothing. Each bitmap
     * target waits for a save first.
     */
    @Override
    public void onShareAction(String action, Object obj) {


        if(action != null){
            if (action.equalsIgnoreCase("SHARE_FB")) {
                if(shareBitmap != null) shareToFacebook(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
                if(shareUri != null) shareToMessenger(shareUri);

            }else if (action.equalsIgnoreCase("SHARE_QQ")) {
                if(shareBitmap != null) shareToQQ(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_WECHAT")) {
                if(shareBitmap != null) shareToWechat(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_TIMELINE")) {
                if(shareBitmap != null) shareToMoment(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_SINA")) {
                if(shareBitmap != null) shareToWeibo(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_TWITTER")) {
                if(shareBitmap != null) shareToTwitter(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_TUMBLR")) {
                if(shareBitmap != null) shareToTumblr(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_TALK")) {
                if(shareBitmap != null) shareToKakaoTalk(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_LINE")) {
                if(shareBitmap != null) shareToLine(shareBitmap);

            }else if (action.equalsIgnoreCase("SHARE_INSTAGRAM")) {
                if(shareBitmap != null) shareToInstagram(shareBitmap);

            }
        }

    }



    //----------------Share Actions -----------------------------------

    private void shareToLine(final Bitmap bitmap){
        // Every bitmap share follows the same pattern: show the dialog, log an event, hand the
        // bitmap to SharePlatformHelper, and hide the dialog in its callback whatever the outcome.
        showProgress();

        logEvent("PhotoSharebyLine");



        SharePlatformHelper.shareToLine(this, bitmap, "sync_line", null, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }

    private void shareToTwitter(Bitmap bitmap) {
        showProgress();

        logEvent("PhotoSharebytwitter");
        String shareHintText = getResources().getString(R.string.app_name);

        SharePlatformHelper.shareToTwitter(this, bitmap, "sync_twitter", null, shareHintText, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }
    private void shareToWeibo(Bitmap bitmap){
        showProgress();

        logEvent("PhotoSharebySinaweibo");
        String shareHintText = getResources().getString(R.string.app_name);



        SharePlatformHelper.shareToWeibo(this, bitmap, "sync_sina", null, shareHintText, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }

    private void shareToQQ(Bitmap bitmap){
        showProgress();

        logEvent("PhotoSharebyQQ");



        SharePlatformHelper.shareToQQ(this, bitmap, "sync_qq", null, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }

    private void shareToMoment(Bitmap bitmap){
        showProgress();

        logEvent("PhotoSharebyMonent");



        SharePlatformHelper.shareToMoment(this, bitmap, "sync_moment", null, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }

    private void shareToWechat(Bitmap bitmap){
        showProgress();

        logEvent("PhotoSharebyWechat");



        SharePlatformHelper.shareToWechat(this, bitmap, "sync_wechat", null, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }


    private void shareToInstagram(Bitmap bitmap) {
        showProgress();
        String shareHintText = getResources().getString(R.string.app_name);

        logEvent("PhotoSharebyInstagram");

        SharePlatformHelper.shareToInstagram(this, bitmap, "sync_instagram", shareHintText, shareHintText, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }

    private void shareToFacebook(Bitmap bitmap) {
        showProgress();
        String shareHintText = getResources().getString(R.string.app_name);

        logEvent("PhotoSharebyFacebook");
        SharePlatformHelper.shareToFacebook(this, bitmap, "sync_facebook", null, shareHintText, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }

    /**
     * Shares the saved file as JPEG through the Messenger library without a progress dialog; the
     * event is logged even when the URI is null.
     */
    private void shareToMessenger(Uri imageUri) {

        if (imageUri != null) {
            MessengerUtils.shareToMessenger(this, 30013, ShareToMessengerParams.newBuilder(imageUri, "image/jpeg").build());

        }

        logEvent("PhotoSharebyFacebookMessage");

    }

    private void shareToTumblr(Bitmap bitmap) {
        showProgress();
        String shareHintText = getResources().getString(R.string.app_name);

        logEvent("PhotoSharebyTumblr");
        SharePlatformHelper.shareToTumblr(this, bitmap, "sync_tumblr", shareHintText, shareHintText, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }

    private void shareToKakaoTalk(Bitmap bitmap){
        showProgress();
        String shareHintText = getResources().getString(R.string.app_name);

        logEvent("PhotoSharebyKakaoTalk");

        SharePlatformHelper.shareToKakaoTalk(this, bitmap, "sync_kakaotalk", shareHintText, new SharePlatformHelper.ShareCallback() {
            @Override
            public void onShareFinished(boolean success, boolean show) {
                hideProgress();
            }
        });
    }


    private void showRatingDialog() {
        int savePhotoTimes = TipPreferences.getInt("SavePhotoTimes", 0);
        boolean hasRateInSaveShareView = TipPreferences.getBoolean("hasRateInSaveShareView1", false);
        // Never shown after a five-star tap, nor when the default language is Chinese. It also
        // needs at least three saves since the counter was last reset, and a zero stored time
        // (the dialog was never answered) or a week since it was answered.
        if (hasRateInSaveShareView || Locale.getDefault().getLanguage().compareTo("zh") == 0) {
            return;
        }
        long showFiveStarAlertTime = TipPreferences.getLong("showfivestaralerttime", 0L);
        long nowTime = System.currentTimeMillis();
        long interval = nowTime - showFiveStarAlertTime;
        // Example: with three saves and an answer stored eight days ago, the interval exceeds a
        // week and the dialog shows.
        if (!(savePhotoTimes >= 3 && (showFiveStarAlertTime == 0L || interval > DateUtils.WEEK_IN_MILLIS))) {
            return;
        }

        // which carries the id of the tapped star view, mapped to a count of 1 to 5; an unknown id
        // leaves 0.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int stars = 0;
                switch (which) {
                    case R.id.dialog_five_star_0:
                        stars = 1;
                        break;
                    case R.id.dialog_five_star_1:
                        stars = 2;
                        break;
                    case R.id.dialog_five_star_2:
                        stars = 3;
                        break;
                    case R.id.dialog_five_star_3:
                        stars = 4;
                        break;
                    case R.id.dialog_five_star_4:
                        stars = 5;
                        break;
                }
                // Fewer than five stars opens a second dialog that fills as many stars as were
                // tapped; tapping its fifth star still leads to the store.
                if (stars != 5) {
                    final int fStars = stars;
                    new DialogBuilder.Builder(ProEditAdjustActivity.this)
                            .setLayout(R.layout.dialog_five_star2)
                            .setViewCallback(new DialogBuilder.ViewCallback() {
                                @Override
                                public void onCustomizeView(View view) {
                                    int[] starIds = new int[]{R.id.dialog_five_star_0, R.id.dialog_five_star_1, R.id.dialog_five_star_2, R.id.dialog_five_star_3, R.id.dialog_five_star_4};
                                    for (int i = 0; i < fStars; i++) {
                                        ((ImageView) view.findViewById(starIds[i])).setImageResource(R.drawable.icon_star_f);
                                    }
                                }
                            })
                            .setClickListener(R.id.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        // Confirming restarts the save count and stores the time,
                                        // so the dialog returns after three more saves and a week.
                                        TipPreferences.putInt("SavePhotoTimes", 0);
                                        TipPreferences.putLong("showfivestaralerttime", System.currentTimeMillis());
                                        EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", String.format("%d STAR", fStars));
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            })
                            .setClickListener(R.id.dialog_five_star_4, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppStoreHelper.openMarket(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                                    // Storing this flag stops the rating dialog for good, by the
                                    // first check above.
                                    TipPreferences.putBoolean("hasRateInSaveShareView1", true);
                                    EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                                }
                            })
                            .setCancelable(true)
                            .build()
                            .show();
                } else {
                    AppStoreHelper.openMarket(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                    TipPreferences.putBoolean("hasRateInSaveShareView1", true);
                    EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                }
            }
        };
        try {
            // Cancel resets the count and stamps the time like a low rating. Dialog failures are
            // reported to Crashlytics instead of crashing the save flow.
            new DialogBuilder.Builder(this)
                    .setLayout(R.layout.dialog_five_star)
                    .setClickListener(R.id.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            TipPreferences.putInt("SavePhotoTimes", 0);
                            TipPreferences.putLong("showfivestaralerttime", System.currentTimeMillis());
                            EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "CANCEL");
                        }
                    })
                    .setClickListener(R.id.dialog_five_star_0, listener)
                    .setClickListener(R.id.dialog_five_star_1, listener)
                    .setClickListener(R.id.dialog_five_star_2, listener)
                    .setClickListener(R.id.dialog_five_star_3, listener)
                    .setClickListener(R.id.dialog_five_star_4, listener)
                    .build()
                    .show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Forwards the key of the opened adjustment item to EventTracker.
     */
    private void trackAdjustSelected(String adjustKey){
        EventTracker.logAdjustSelected(adjustKey);

    }

    /**
     * Forwards the key whose adjustment the GL view has just baked to EventTracker.
     */
    private void trackAdjustDone(String adjustKey){
        EventTracker.logAdjustDone(adjustKey);
    }

    /**
     * Sends the same filter name event to both Flurry and Answers; failures are only printed.
     */
    private void logFilterClick(String filterName){
        try{
            Map<String, String> params = new HashMap<String, String>();
            params.put("Filter", filterName);
            FlurryAgent.logEvent("Filter_Click",params);
            Log.v(logTag,"Filter_Click"+filterName);

            CustomEvent customEvent = new CustomEvent("Filter_Click");
            customEvent.putCustomAttribute("Filter", filterName);

            Answers.getInstance().logCustom(customEvent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs only for an index inside filterInfos, from 0 up to size - 1.
     */
    private void logFilterSelected(){
        try{
            if(selectedFilterIndex >= 0 && selectedFilterIndex < filterInfos.size()){
                String filterName = filterInfos.get(selectedFilterIndex).name;

                Map<String, String> params = new HashMap<String, String>();
                params.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Selected",params);
                Log.v(logTag,"Filter_Selected"+filterName);

                CustomEvent customEvent = new CustomEvent("Filter_Selected");
                customEvent.putCustomAttribute("Filter", filterName);

                Answers.getInstance().logCustom(customEvent);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Position of the selected filter in filterInfos; 0 also stands for the reset state.
     */
    private int selectedFilterIndex = 0;

    /**
     * Index 0 is excluded here, so saving with the first filter logs no filter event.
     */
    private void  logFilterSaved(){
        try{
            if(selectedFilterIndex > 0 && selectedFilterIndex < filterInfos.size()){
                String filterName = filterInfos.get(selectedFilterIndex).name;

                Map<String, String> params = new HashMap<String, String>();
                params.put("Filter", filterName);
                FlurryAgent.logEvent("Filter_Saved",params);
                Log.v(logTag,"Filter_Saved"+filterName);

                CustomEvent customEvent = new CustomEvent("Filter_Saved");
                customEvent.putCustomAttribute("Filter", filterName);

                Answers.getInstance().logCustom(customEvent);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Any analytics failure is swallowed, so logging never interrupts the caller.
     */
    private void  logEvent(String eventName){
        try {
            FlurryAgent.logEvent(eventName);
            Answers.getInstance().logCustom(new CustomEvent(eventName));
        } catch (Exception e) {
        }
    }


    /**
     * Empty until populateFilters runs, and thumbnail indices point into this list.
     */
    private ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();

    /**
     * Filter strength from 0 to 1, shared by full renders and thumbnail renders; the default 0.7
     * matches the reset slider position of 70.
     */
    private float filterStrength = 0.7f;
}
