/*
 * Runs a camera screen that shows a live filtered preview, takes photos and records videos of up
 * to about a minute. onCreate wires the views to listeners and passes the preview surface to the
 * base class. A tap, a volume key or a countdown reaches takePhoto, and the picture callback
 * a(byte[]) then rotates, scales and crops the bytes on a worker thread, saves them and opens the
 * edit screen. A long press starts recording: a Timer posts ticks to RecordProgressHandler, which
 * fills the ring and stops at the limit, and the encode callbacks then either play the file or
 * delete it. Sensor readings keep `orientation` current for the editor, and a background
 * microphone probe sets recordAllowed, which startRecording checks.
 */
package com.brinedor.starcamera.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Sticker.camerasa.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.beautyui.RoundProgressBar;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.fotoproedit.activity.ProEditAdjustActivity;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.commonview.CircleProgressBar;
import com.brinedor.starcamera.commonview.EnumState;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.commonview.SAutoBgFrameLayout;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.StorageHelper;
import unnamed.ToggleStore;
import unnamed.PathHelper;
import unnamed.CountdownController;
import unnamed.StoragePaths;
import unnamed.AppUtils;
import unnamed.ImageSaver;
import unnamed.BitmapDecoder;
import unnamed.PermissionUtils;
import unnamed.ErrorHandler;
import unnamed.CameraRotation;
import unnamed.PhotoSaver;
import unnamed.FilterDataProvider;
import unnamed.ConfigValues;
import unnamed.EventLogger;
import unnamed.FlagStore;
import unnamed.AnalyticsReporter;
import unnamed.TipPreferences;
import unnamed.ToastHelper;
import unnamed.FilterItem;
import unnamed.DisplayRotation;
import unnamed.CameraEvents;
import unnamed.LoadingDialog;

/**
 * Implements the surface view's two callback interfaces and CameraEvents.Listener. The fields p,
 * q, r, n, o, s and y are used here without being declared, so they come from
 * CameraCaptureActivity.
 */
public class ActivityCameraNew extends CameraCaptureActivity
        implements CameraGLSurfaceView.b,CameraGLSurfaceView.c, CameraEvents.Listener{


    private String logTag = "ActivityCameraNew";

    /**
     * Set once by readScreenSize in onCreate. They are read for the 4:3 band heights and for the
     * fullscreen crop ratio in a(byte[]).
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Bands above and below the preview. Their heights are animated to frame the chosen preview
     * ratio.
     */
    private View topView, bottomView;
    private FrameLayout captureBar;
    private FrameLayout filterContainer;
    private FrameLayout bottomActionBar;

    private FrameLayout cameraPreviewContainer;
    private FilterListView filterListView;
    private ImageView switchCameraView, flashView, delayView;
    private ImageView frameButton;
    private SAutoBgFrameLayout captureButton;
    private SAutoBgFrameLayout filterButton;
    private SAutoBgFrameLayout galleryButton;
    private Button backButton;
    String recordFilePath;
    private ImageView fullscreenIcon;
    private ImageView takePicTip;

    private View fillLightView;
    private TextView countdownText;
    private TextView filterText;
    private TextView filterProgressText;
    private CircleProgressBar recordProgressBar;
    private RoundProgressBar roundProgressBar;

    private FrameLayout recordTipLayout;

    /**
     * Incremented by each picture callback and reset to 0 when the edit screen opens.
     */
    private int photoCount = 0;
    private ImageView waitPhotoImage;

    /**
     * Index into p.getFlashLightList(). The flash click advances it, and updateFlashIcon applies
     * the entry it points to.
     */
    private int flashIndex = 0;
    private int zoomIndex = 0;
    /**
     * toggleDelay only switches between TIME_NONE and TIME_3, but showCountdownLabel also handles
     * the other values.
     */
    private EnumState.TimeState timerMode = EnumState.TimeState.TIME_NONE;
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;
    private GestureDetector gestureDetector;
    private boolean hasOutputUri;
    private Uri outputUri;

    public static String captureStateKey = "capture_state";

    /**
     * Request code for the gallery picker. onActivityResult matches it to pass the picked image to
     * the editor.
     */
    public final int photoRequestCode = 1243;

    /**
     * Makes toggleFilterPanel ignore calls while a hide animation is running. It is cleared in
     * that animation's end listener.
     */
    private boolean filterPanelAnimating = false;
    /**
     * Gates the alpha updates in showCountdownText. updateRecordProgress(true) clears it so a
     * running fade stops touching the ring.
     */
    private boolean progressAnimating = false;
    private String pendingText = "";

    /**
     * Starts as true and is overwritten by the microphone probe through message 3 to
     * permissionHandler. startRecording refuses to record while it is false.
     */
    private boolean recordAllowed = true;
    /**
     * Counts RecordTimerTask ticks, one every 100 ms. It is reset by the task at the limit and by
     * cancelRecordTimers.
     */
    private int recordTicks = 0;
    private Timer recordTimer = null;
    private RecordTimerTask recordTimerTask = null;
    private RecordProgressHandler recordProgressHandler = null;
    private LoadingDialog recordDialog;

    /**
     * Returning true consumes the long press, so the click listener on the same button does not
     * also fire and take a photo.
     */
    private View.OnLongClickListener recordLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (recordTipLayout != null) {
                recordTipLayout.setVisibility(View.GONE);
            }
            // A long press during a recording stops it. In the prepare or photo states it starts a
            // new recording instead.
            if (p.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                stopRecording();
            } else if (p.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD
                    || p.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {

                // All three permissions are needed to record. If any is missing,
                // requestRecordPermissions asks for them and the user must long-press again.
                String[] permissions = {
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                if (PermissionUtils.hasPermissions(ActivityCameraNew.this, permissions)) {
                    startRecording();

                    EventLogger.logEvent("ActivityCamera_Video_Record_Clicked");

                    if (filterContainer.getVisibility() == View.VISIBLE) {
                        toggleFilterPanel(false);
                    }
                    // Marks this as a video capture. a(boolean) only plays the result back when
                    // captureMode is not 0.
                    captureMode = 1;
                } else {
                    requestRecordPermissions();
                }
            }
            return true;
        }
    };

    /**
     * Shared by the capture, filter, gallery, back, frame and delay buttons. For 300 ms after a
     * ratio change, ratioChanging makes every tap a no-op.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ratioChanging) {
                return;
            }
            switch (view.getId()) {
                case R.id.btn_capture:
                    // A plain tap while recording stops the recording rather than taking a photo
                    // in the middle of it.
                    if (p.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                        stopRecording();
                    } else {
                        captureMode = 0;
                        onCaptureClick();
                        EventLogger.logEvent("ActivityCamera_BtnShotClicked");
                    }
                    break;
                case R.id.btn_filter:
                    // Opens the panel when it is hidden and closes it when it is shown.
                    toggleFilterPanel(filterContainer.getVisibility() != View.VISIBLE);
                    break;
                case R.id.btn_gallery:
                    FlurryAgent.logEvent("ActivityCamera_PhotoSelectorClicked");
                    Intent intent = new Intent(ActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                    // The picked image returns through onActivityResult under photoRequestCode.
                    startActivityForResult(intent, photoRequestCode);
                    break;
                case R.id.btn_back:
                    finish();
                    FlurryAgent.logEvent("ActivityCamera_Back");
                    break;
                case R.id.btn_frame:
                    cyclePreviewRatio();
                    break;
                case R.id.btn_delay:
                    toggleDelay();
                    break;
            }

            // Any handled tap also dismisses the first-run recording tip.
            if (recordTipLayout != null){
                recordTipLayout.setVisibility(View.GONE);
            }
        }
    };
    private SeekBar filterSeekBar;

    private FilterListView.OnFilterClickListener filterItemListener = new FilterListView.OnFilterClickListener() {
        @Override
        public void onFilterClicked(int position, FilterItem item, boolean isFromUserTouch) {
            Log.v("DBG"," ---- FilterList onItemClicked:"+position);
            // A tap on the selected item only toggles the strength bar. A tap on another item, a swipe
            // or a selection from code changes the filter. Position 0 never shows the bar.
            if (isFromUserTouch){

                if (filterSeekBar.getVisibility() == View.VISIBLE){
                    animateFilterSeekBar(false);
                }else {
                    if (position != 0) {
                        animateFilterSeekBar(true);
                    }
                }
            }else {
                if (filterContainer.getVisibility() == View.VISIBLE && filterSeekBar.getVisibility() != View.VISIBLE) {
                    if (position != 0) {
                        animateFilterSeekBar(true);
                    }
                }

                // The current filterLevel is set again together with the new type, so the new
                // filter starts at the strength already chosen on the seek bar.
                if (item != null) {
                    selectedFilterName = item.name;
                    logFilterEvent(true, selectedFilterName);
                    showFilterName(item.name);
                    selectedFilterId = item.id;
                    p.setFilterLevel(filterLevel);
                    p.setFilterType(FilterDataProvider.getFilterType(selectedFilterId));
                }
            }
        }
    };

    /**
     * Covers the preview in solid black for 800 ms. cyclePreviewRatio calls it on the switches
     * into and out of fullscreen.
     */
    private void showFullscreenFlash(){
        fullscreenIcon.setBackgroundColor(Color.BLACK);
        fullscreenIcon.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fullscreenIcon.setVisibility(View.INVISIBLE);
            }
        }, 800);
    }

    /**
     * Created as a field, so it handles messages on the thread that builds the activity. Only
     * message 3 is acted on, and its obj is the Boolean sent by checkMicrophone.
     */
    public class PermissionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    recordAllowed = (boolean) msg.obj;
                    break;
            }
        }
    }

    private PermissionHandler permissionHandler = new PermissionHandler();

    /**
     * Default filter id, overridden by the "SelectedInfoId" intent extra and by list selections.
     * It is passed to the editor.
     */
    private int selectedFilterId = 10000;

    private String selectedFilterName = "OR";

    /**
     * Null means no countdown has been started. CaptureCountdownHandler sets it back to null on
     * messages 0 and 2.
     */
    private CountdownController countdownTask = null;

    /**
     * Filter strength from 0 to 1. The seek bar shows it times 100, so 0.7 starts the bar at 70.
     */
    private float filterLevel = 0.7f;

    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            // Turns seek bar progress 0..100 into a level 0..1, for example 45 becomes 0.45, and
            // applies it at once.
            filterLevel = i / 100.f;
            p.setFilterLevel(filterLevel);

            Log.d("DBG","onProgressChanged:"+i);

            updateFilterProgressText(i);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The numeric label is visible only while the user drags the thumb.
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Cycles through the flash modes p reports, wrapping with the modulo: with three modes, index
     * 2 becomes 3 % 3 = 0. An empty list leaves the index unchanged.
     */
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (p.getFlashLightList().size() != 0) {
                flashIndex++;
                flashIndex = flashIndex % p.getFlashLightList().size();
                updateFlashIcon(flashIndex);

                FlurryAgent.logEvent("ActivityCamera_BtnFlash");
            }
        }
    };


    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FlurryAgent.logEvent("ActivityCamera_BtnSwitch");

            // The orientation is computed for the facing opposite to the current one and set
            // before n() runs.
            p.setCamDisplayOrientation(DisplayRotation.getCameraDisplayOrientation(ActivityCameraNew.this, !p.isFrontFacing()));

            n();
            // Clears the taking-photo flag so takePhoto is not blocked afterwards. updateFlashIcon
            // then re-reads p.getFlashLightList() and reapplies the mode at flashIndex.
            p.setIsTakingPhoto(false);
            updateFlashIcon(flashIndex);
        }
    };


    /**
     * Uses request code 245. onRequestPermissionsResult only resumes the preview for that code
     * when CAMERA was granted; it does not start a recording.
     */
    public void requestRecordPermissions() {
        PermissionUtils.requestPermissions(this, 245,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});

    }


    /**
     * Smoothed pitch and roll in whole degrees, produced by smoothAngle and read by
     * computeOrientation.
     */
    private float averagePitch = 0.f;
    private float averageRoll = 0.f;
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] accelerometerValues = null;
    private float[] magneticValues = new float[3];
    private float[] orientationAngles = new float[3];
    /**
     * Window length of the moving average in smoothAngle. With 1, each history array holds only
     * the latest reading.
     */
    int historySize = 1;
    private float[] pitchHistory = new float[historySize];
    private float[] rollHistory = new float[historySize];


    /**
     * Candidate values for `orientation`, which starts as orientationLeft and is sent to the
     * editor as the "ori" extra.
     */
    private final int orientationLeft = 6;
    private final int orientationRight = 3;
    private final int orientationPortrait = 1;
    private final int orientationReversePortrait = 8;
    private int orientation = orientationLeft;

    /**
     * Worker pool for decoding, rotating and saving pictures away from the UI thread in a(byte[]).
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private SensorManager sensorManager;
    private SensorEventListener sensorListener = null;
    private Sensor accelerometerSensor;
    private Sensor magneticSensor;

    // Current capture mode.
    public int captureMode = 0;


    /**
     * False between onPause and onResume. a(boolean) plays a finished video only while this is
     * true.
     */
    boolean isResumed = true;

    /**
     * Audio sources that checkMicrophone tries in this order until one gives an initialized
     * AudioRecord.
     */
    private static final int[] audioSources = {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};

    /**
     * Shared static formatter producing names of the form yyyyMMdd-HHmmss. The shown caller,
     * startRecording, uses it from the UI thread.
     */
    private static final SimpleDateFormat fileDateFormat =
            new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    private static final String currentTimestamp() {
        GregorianCalendar cal = new GregorianCalendar();
        return fileDateFormat.format(cal.getTime());
    }

    /**
     * Builds the recording's file name as "Palette-" + timestamp + ".mp4". startRecording places
     * it in the video directory.
     */
    private static final String newVideoFileName() {
        return "Palette-" + currentTimestamp() + ".mp4";
    }


    /**
     * This runs on the Timer thread and only posts messages, so all UI work happens on the
     * handler's looper. It is scheduled every 100 ms, so the counter holds ticks.
     * More than 600 ticks means about 60 s, the same span that fills the progress ring.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            recordTicks++;
            recordProgressHandler.sendEmptyMessage(1);

            // After resetting, the task keeps firing until cancelRecordTimers cancels it from an
            // encode callback. If that does not happen, another stop request follows after another
            // 601 ticks.
            if (recordTicks > 10 * 60) {
                recordTicks = 0;
                recordProgressHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Updates the record progress and stops recording at the time limit.
     */
    public class RecordProgressHandler extends Handler {
        /**
         * Message 1 redraws the ring from the wall clock rather than from recordTicks. Message 2
         * stops the recording at the time limit.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateRecordProgressBar();
                    break;
                case 2:
                    stopRecording();
                    break;
            }
        }
    }

    /**
     * Set when recording starts. updateRecordProgressBar measures progress from it, and
     * stopRecording measures the 500 ms minimum from it.
     */
    private long recordStartTime = 0;


    /**
     * Set by stopRecording for recordings under 500 ms. a(boolean) then deletes the file instead
     * of playing it.
     */
    private boolean recordTooShort = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera_new_main);

        if (getIntent() != null) {
            // Lets the caller preselect a filter. Without the extra, the id stays 10000.
            selectedFilterId = getIntent().getIntExtra("SelectedInfoId", 10000);
        }


        r = new CameraEvents.Dispatcher(this);

        // Both callbacks are attached to the surface view before super.a receives it together with
        // this activity.
        BeautyCameraGLSurfaceView cameraSurfaceView = findViewById(R.id.cameraPreview_surfaceView);
        cameraSurfaceView.setCameraCaptureCallBack(this);
        cameraSurfaceView.setCameraOperateCallBack(this);
        super.a(cameraSurfaceView, this, true);

        // The shutter sound preference defaults to off when it has never been stored.
        boolean soundOn = ToggleStore.getBoolean(ToggleStore.KEY_SOUND_ON, this, false);
        p.setSoundOn(soundOn);


        p.setVideoBgColor(1.0f, 1.0f, 1.0f);

        // Must run before the call below, because that call is passed screenWidth and
        // screenHeight.
        readScreenSize();

        a(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        // Asks for a 1440 by 1080 preview, a 4:3 size that matches the 4:3 band layout in
        // adjustPreviewLayout.
        p.setDesiredPreviewSize(1440, 1080);

        if (getIntent().getExtras() != null) {

            // Keeps the EXTRA_OUTPUT target when another app started this screen through a capture
            // intent.
            outputUri = getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            hasOutputUri = outputUri != null;
        }

        switchCameraView = findViewById(R.id.img_switch_camera);
        flashView = findViewById(R.id.img_flash_camera);
        delayView = findViewById(R.id.btn_delay);
        cameraPreviewContainer = findViewById(R.id.cameraPreview_afl);
        captureBar = findViewById(R.id.bar_capturePhoto);
        recordProgressBar = findViewById(R.id.circleProgressBar);
        countdownText = findViewById(R.id.progressBarText);
        filterText = findViewById(R.id.filterText);
        takePicTip = findViewById(R.id.takepicTip);
        backButton = findViewById(R.id.btn_back);
        noTouchContainer = findViewById(R.id.notouchcontainer);
        // This overlay is shown while a picture is processed in a(byte[]) and hidden again in
        // openEditAdjust.
        noTouchContainer.setVisibility(View.INVISIBLE);

        waitPhotoImage = findViewById(R.id.img_wait_take_photo);
        fillLightView = findViewById(R.id.view_filllight_use);
        fillLightView.setVisibility(View.INVISIBLE);


        fullscreenIcon = findViewById(R.id.iv_fullscreen);
        fullscreenIcon.setVisibility(View.INVISIBLE);


        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);


        filterContainer = findViewById(R.id.ly_filter_container);
        filterListView = findViewById(R.id.filter_list_view);
        frameButton = findViewById(R.id.btn_frame);
        filterSeekBar = findViewById(R.id.filter_seekbar);
        // The bar runs from 0 to 100. It starts at filterLevel times 100, that is 70, and its
        // listener keeps filterLevel in step.
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterLevel * 100));
        filterSeekBar.setOnSeekBarChangeListener(filterSeekListener);
        filterProgressText = findViewById(R.id.tv_filter_progress);
        recordTipLayout = findViewById(R.id.layout_tip_record);
        captureButton = findViewById(R.id.btn_capture);
        filterButton = findViewById(R.id.btn_filter);
        galleryButton = findViewById(R.id.btn_gallery);
        bottomActionBar = findViewById(R.id.bottom_action_bar);

        roundProgressBar = findViewById(R.id.round_progressbar);


        captureButton.setOnLongClickListener(recordLongClickListener);
        captureButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        switchCameraView.setOnClickListener(switchClickListener);
        flashView.setOnClickListener(flashClickListener);
        frameButton.setOnClickListener(clickListener);

        delayView.setOnClickListener(clickListener);

        // Created on the UI thread, so messages sent from the Timer thread are handled on the UI
        // thread.
        recordProgressHandler = new RecordProgressHandler();

        initOpts();

        cameraSurfaceView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Installs a one-shot layout listener that sizes the preview, bars and buttons once the
        // camera preview size is known.
        setupPreviewLayoutListener();

        takePicTip.setVisibility(View.INVISIBLE);


        setupFilterList();


        // Shows the record tip on first launch only, then probes the microphone after a delay.
        showRecordTipOnce();
        scheduleAudioCheck();

        adjustPreviewLayout();
    }

    /**
     * Posted so the layout params exist when it runs. On a 1080 by 1920 screen the top band gets 0
     * and the bottom band gets 1920 - 1080*4/3 = 480, framing a 4:3 preview.
     */
    private void adjustPreviewLayout() {
        topView.post(new Runnable() {

            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();

                params.height = 0;
                topView.requestLayout();

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) bottomView.getLayoutParams();

                params2.height = screenHeight - (int) (screenWidth * 4 / (float) 3);
                bottomView.requestLayout();

                topView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The preference is written false on the first showing, so later launches keep the tip hidden.
     */
    private void showRecordTipOnce() {
        boolean showTip = TipPreferences.getBoolean("ShowRecordTips", true);
        if (showTip){
            TipPreferences.putBoolean("ShowRecordTips",false);

            recordTipLayout.setVisibility(View.VISIBLE);

        }else {
            recordTipLayout.setVisibility(View.GONE);
        }
    }

    private void setupFilterList() {
        filterListView.setAdapter(new FilterAdapter(this, FilterDataProvider.getFilterItems()));
        filterListView.setCommonListener(filterItemListener);
        // Preselects index 2 as soon as the list is filled, so the camera starts with that filter
        // instead of none.
        filterListView.setSelectedByIndex(2);
        Log.v("DBG"," ----- RandomSelected:");
    }

    /**
     * Sets up autofocus and the starting filter level. No filter type or softening is applied
     * until a list selection sets one.
     */
    private void initOpts() {

        if (p != null) {
            p.setUseAutoFocus(true);

            p.setFilterLevel(filterLevel);

            p.setFilterType(null);

            p.setSoftenLevel(0);

        }
    }

    private FrameLayout noTouchContainer;

    /**
     * Returns true for every touch so the preview consumes them. Only touches on the surface view
     * reach the gesture detector.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (view.getId()) {
                case R.id.cameraPreview_surfaceView:
                    gestureDetector.onTouchEvent(motionEvent);
                    break;
            }
            return true;
        }
    };

    /**
     * A confirmed single tap on the preview closes an open filter panel.
     */
    private void dismissFilterPanelOnTap() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
        }
    }

    /**
     * Uses onSingleTapConfirmed for dismissal, so the detector waits until a tap cannot be the
     * first half of a double tap.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            dismissFilterPanelOnTap();
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float x1 = e1.getX();
            float x2 = e2.getX();

            float y1 = e1.getY();
            float y2 = e2.getY();

            // Horizontal distance minus vertical distance. A swipe from x 400 to 300 that drifts
            // 20 px vertically gives 100 - 20 = 80, which passes the 50 px test.
            float diffX = Math.abs(x2 - x1) - Math.abs(y2 - y1);

            if (diffX > 50 && Math.abs(velocityX) > 0) {
                // A leftward swipe (x decreasing by more than 50) selects the next filter, and a
                // rightward swipe selects the previous one.
                if (x1 - x2 > 50) {
                    filterListView.nextOneSelected(true);
                    Log.v(logTag, "ScreenSliderRight");
                } else if (x2 - x1 > 50) {
                    filterListView.nextOneSelected(false);
                    Log.v(logTag, "ScreenSliderLeft");
                }
            }


            // Returns false, so the fling is not reported as consumed.
            return false;
        }
    };

    /**
     * Cycles 1:1 to 4:3, 4:3 or none to fullscreen, and fullscreen to 1:1. Each step updates the
     * icon, the video size and the control colors, then animates the bands.
     */
    private void cyclePreviewRatio() {
        CameraGLSurfaceView.EnumPreviewRatio currentRatio = p.getPreviewRatio();

        if (currentRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            frameButton.setImageResource(R.drawable.btn_frame_three2four_white);

            p.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            p.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            // Every ratio other than 1:1 uses white icons, because the preview lies behind them
            // there.
            updateControlsForRatio(true);
        } else if (currentRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three ||
                currentRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            showFullscreenFlash();

            frameButton.setImageResource(R.drawable.btn_frame_full);
            p.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen);
            p.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen);
            updateControlsForRatio(true);
        } else if (currentRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
            showFullscreenFlash();

            frameButton.setImageResource(R.drawable.btn_frame_one2one);
            p.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            p.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            updateControlsForRatio(false);
        }
        animatePreviewRatio(p.getPreviewRatio());
    }

    /**
     * Uses the default display's width and height, which later drive the band sizes and the
     * fullscreen crop.
     */
    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Set for 300 ms by animatePreviewRatio, matching the band animation length, and checked by
     * clickListener.
     */
    private boolean ratioChanging = false;

    private void animatePreviewRatio(CameraGLSurfaceView.EnumPreviewRatio ratio) {

        ratioChanging = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ratioChanging = false;
            }
        }, 300);

        // Fullscreen matches neither branch, so both bands animate to 0. On a 1080 by 1920 screen,
        // 4:3 gives 0 and 480, and 1:1 gives 180 and 1920 - 180 - 1080 = 660.
        int topTargetHeight = 0;
        int bottomTargetHeight = 0;

        if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three || ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            topTargetHeight = 0;
            bottomTargetHeight = screenHeight - (int) (screenWidth * 4 / (float) 3);
        } else if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            topTargetHeight = (int) (screenWidth / (float) 6);
            bottomTargetHeight = screenHeight - topTargetHeight - screenWidth;
        }


        // Animates from the band's current measured height, so a ratio change that starts
        // mid-animation does not jump.
        ValueAnimator topAnimator = ValueAnimator.ofInt(topView.getMeasuredHeight(), topTargetHeight).setDuration(300);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newHeight = (int) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
                params.height = newHeight;
                topView.requestLayout();
            }
        });

        topAnimator.start();


        ValueAnimator bottomAnimator = ValueAnimator.ofInt(bottomView.getMeasuredHeight(), bottomTargetHeight).setDuration(300);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newHeight = (int) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
                params.height = newHeight;
                bottomView.requestLayout();
            }
        });

        bottomAnimator.start();
    }

    /**
     * Applies the icon set for the new ratio. Flash and delay icons are refreshed too, because
     * they choose white or dark from p's ratio.
     */
    private void updateControlsForRatio(boolean useWhiteIcon) {
        if (useWhiteIcon) {
            backButton.setBackgroundResource(R.drawable.btn_back_white);

            switchCameraView.setImageResource(R.drawable.btn_cam_switch_white);
        } else {
            backButton.setBackgroundResource(R.drawable.btn_back);
            switchCameraView.setImageResource(R.drawable.btn_cam_switch);
        }

        updateFlashIcon(flashIndex);
        updateDelayIcon(timerMode);

    }

    /**
     * Switches between no delay and a 3-second delay, updates the icon and pushes the new mode to
     * any existing countdown.
     */
    private void toggleDelay() {
        if (timerMode == EnumState.TimeState.TIME_NONE) {
            timerMode = EnumState.TimeState.TIME_3;
        } else {
            timerMode = EnumState.TimeState.TIME_NONE;
        }
        updateDelayIcon(timerMode);
        syncCountdownMode();
    }

    /**
     * Makes the view visible, plays the animation resource on it and, unless constantVisible is
     * true, hides it again when the animation ends.
     */
    private void animateView(final View view, int animationResId, final boolean constantVisible) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, animationResId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!constantVisible) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });

        view.startAnimation(animation);
    }


    /**
     * SeekBar.OnSeekBarChangeListener 中更新，同时 更新UI
     *
     * @param progress
     */
    private void updateFilterProgressText(int progress) {

        filterProgressText.setText(String.valueOf(progress));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();

        // Places the label above the thumb: 40 dp plus the progress share of the bar width minus
        // 37 dp. At density 2 with a 600 px bar and progress 50, that is 80 + (600 - 74) * 0.5 =
        // 343 px.
        params.leftMargin = AppUtils.dpToPx(this, 40) + (int) ((filterSeekBar.getWidth() - AppUtils.dpToPx(this, 37)) * progress / 100.f);

        filterProgressText.requestLayout();

    }

    /**
     * Refreshes the flash icon on the UI thread, so it works from whatever thread invokes the
     * callback.
     */
    @Override
    public void f() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashIcon(flashIndex);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks the screen as paused so a(boolean) does not launch playback. The sensors are
        // released and the capture button's recording look is cleared.
        isResumed = false;
        Log.i(logTag, "onPause complete");

        unregisterSensors();

        captureButton.setBackgroundResource(R.drawable.btn_cam);
        roundProgressBar.setVisibility(View.INVISIBLE);

    }

    public boolean isCameraResumed() {
        return isResumed;
    }

    @Override
    public void onBackPressed() {
        if (filterContainer.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
        } else {
            finish();
        }
    }

    /**
     * The volume keys behave like the capture button: they stop a recording or take a photo.
     * Returning true keeps the system from also changing the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                if (p.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                    stopRecording();
                } else {
                    captureMode = 0;
                    onCaptureClick();
                    FlurryAgent.logEvent("ActivityCamera_VOLUME");
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {

        // The display orientation for the current facing is set before super.onResume runs.
        p.setCamDisplayOrientation(DisplayRotation.getCameraDisplayOrientation(this, p.isFrontFacing()));

        super.onResume();

        // Empties the temporary photo folder each time the screen comes back.
        clearTempPhotos(this);

        registerSensors();

        fillLightView.setVisibility(View.INVISIBLE);
        y = false;


        isResumed = true;

        String[] permissions = {
                android.Manifest.permission.CAMERA,
        };

        // Without camera permission the preview stays stopped. onRequestPermissionsResult resumes
        // it when the grant arrives under code 245.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            resumePreview();
        }

        ImageSaver.getInstance().reset();

        // Reports preview and picture aspect ratios once per install. For example, a 1440 by 1080
        // preview reports 0.75, after which the flag is stored false.
        if (FlagStore.getBoolean(FlagStore.KEY_REPORT_PREVIEW_RATIO, true)) {
            float previewRatio = p.getPreviewHeight() / (float) p.getPreviewWidth();
            float pictureRatio = p.getDesiredHeight() / (float) p.getDesiredWidth();
            AnalyticsReporter.logPreviewRatio(String.valueOf(previewRatio), String.valueOf(pictureRatio));
            FlagStore.putBoolean(FlagStore.KEY_REPORT_PREVIEW_RATIO, false);
        }

    }

    /**
     * Takes a photo unless one is already being taken.
     */
    public void takePhoto() {
        // The guard stops a second capture while p still reports a photo in progress. The tip
        // animation is posted to the UI thread, so callers on other threads are handled.
        if (!p.getIsTakingPhoto()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateView(takePicTip, R.anim.anim_takepic_tip, false);
                }
            });

            showWaitTipAnimation();

            p.takePhoto();
        }
    }

    /**
     * The same ring serves as the countdown display. It is shown reset to 0 only when a delay is
     * set, and clearing progressAnimating stops a running fade from changing its alpha.
     */
    private void updateRecordProgress(boolean show) {
        if (show) {
            recordProgressBar.clearAnimation();
            progressAnimating = false;
            recordProgressBar.setAlpha(1.f);
            if (timerMode != EnumState.TimeState.TIME_NONE) {
                recordProgressBar.setVisibility(View.VISIBLE);
                recordProgressBar.setProgress(0);
            } else {
                recordProgressBar.setVisibility(View.GONE);
            }
        } else {
            recordProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * An empty mode list shows the off icon and disables the button. An index past the end changes
     * nothing. "torch" reuses the on icon, and each mode is applied to p as it is shown.
     */
    private void updateFlashIcon(int flashIndex) {

        int flashon = R.drawable.btn_flashon;
        int flashonwhite = R.drawable.btn_flashon_white;
        int flashauto = R.drawable.btn_flashauto;
        int flashautowhite = R.drawable.btn_flashauto_white;
        int flashoff = R.drawable.btn_flashoff;
        int flashoffwhite = R.drawable.btn_flashoff_white;


        ArrayList<String> list = p.getFlashLightList();

        boolean useWhiteIcon = (p.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);

        if (list.size() == 0) {
            flashView.setClickable(false);
            flashView.setImageResource(
                    useWhiteIcon ? flashoffwhite : flashoff);
        } else if (flashIndex < list.size()) {
            flashView.setClickable(true);

            if (list.get(flashIndex).equals("auto")) {
                flashView.setImageResource(
                        useWhiteIcon ? flashautowhite : flashauto);
                p.setCameraFlashlight("auto");
            }
            if (list.get(flashIndex).equals("off")) {
                flashView.setImageResource(
                        useWhiteIcon ? flashoffwhite : flashoff);
                p.setCameraFlashlight("off");

            }
            if (list.get(flashIndex).equals("on")) {
                flashView.setImageResource(
                        useWhiteIcon ? flashonwhite : flashon);
                p.setCameraFlashlight("on");

            }
            if (list.get(flashIndex).equals("torch")) {
                flashView.setImageResource(
                        useWhiteIcon ? flashonwhite : flashon);
                p.setCameraFlashlight("torch");

            }
        }
    }

    /**
     * Shows the plain icon for no delay and the 3-second icon otherwise, using white icons on
     * every ratio but 1:1.
     */
    private void updateDelayIcon(EnumState.TimeState t) {
        boolean useWhiteIcon = p.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
        if (t == EnumState.TimeState.TIME_NONE) {
            delayView.setImageResource(useWhiteIcon ? R.drawable.btn_delay_white : R.drawable.btn_delay);
        } else {
            delayView.setImageResource(useWhiteIcon ? R.drawable.btn_delay3_white : R.drawable.btn_delay3);

        }
    }

    /**
     * Without a delay the photo is taken at once. With a delay, the first press starts a countdown
     * and later presses pause or resume it until the handler clears countdownTask.
     */
    private void onCaptureClick() {
        Log.i(logTag, "onCaptureClick: ");


        updateRecordProgress(true);

        if (timerMode == EnumState.TimeState.TIME_NONE) {
            this.takePhoto();


        } else {
            if (countdownTask == null) {
                startCountdown();
            } else {
                if (countdownTask.isRunning()) {
                    countdownTask.pause();
                } else {
                    countdownTask.resume();
                }
            }
        }
    }

    /**
     * Runs on every countdown tick and on each delay toggle. It re-shows the label and keeps the
     * controller's mode in step with timerMode.
     */
    private void syncCountdownMode() {
        showCountdownLabel();

        if (countdownTask != null) {
            countdownTask.setTimeState(timerMode);
        }
    }

    /**
     * Only non-empty labels are animated, so TIME_NONE shows nothing.
     */
    private void showCountdownLabel() {
        String label = "";
        switch (timerMode) {
            case TIME_1:
                label = "1";
                break;
            case TIME_2:
                label = "2";
                break;
            case TIME_3:
                label = "3";
                break;
            case TIME_5:
                label = "5";
                break;
            case TIME_NONE:
                label = "";
                break;
        }

        if (label != null && label.length() > 0) {
            showCountdownText(label);
        }
    }


    /**
     * Receives countdown messages, because startCountdown hands this handler to
     * CountdownController, and a(byte[]) sends message 2 itself. countdownActive lets message 3
     * restart the countdown only after message 0 set it.
     */
    public class CaptureCountdownHandler extends Handler {
        public boolean countdownActive = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 drops the controller and hides the ring. Message 2 also drops it,
                    // but clears countdownActive.
                    countdownTask = null;
                    countdownActive = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRecordProgress(false);
                            switchCameraView.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                case 1: {
                    // Advances the ring by one step and wraps it to 0 at the maximum, so with a
                    // maximum of 10 the eleventh tick shows 0 again.
                    int progress = recordProgressBar.getProgress() + 1;
                    recordProgressBar.setProgress(progress);
                    if (progress == recordProgressBar.getMaxProgress()) {
                        recordProgressBar.setProgress(0);
                    }
                    switchCameraView.setVisibility(View.INVISIBLE);
                    break;
                }
                case 2:
                    countdownTask = null;
                    countdownActive = false;
                    switchCameraView.setVisibility(View.VISIBLE);
                    break;
                // Restarts the countdown when one was active, then shares case 4's step of showing
                // the switch button again.
                case 3:
                    if (countdownActive) {
                        startCountdown();
                    }
                    // falls through
                case 4:
                    switchCameraView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Picture callback. It updates the UI, blocks touches and stops the preview, then processes
     * the bytes on the executor and opens the editor on the UI thread.
     */
    @Override
    public void a(final byte[] data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideWaitAnimation();
                fillLightView.setVisibility(View.INVISIBLE);
            }
        });

        this.photoCount++;

        // Message 2 clears countdownTask, so the next capture press starts a fresh countdown.
        captureHandler.sendEmptyMessage(2);

        noTouchContainer.setVisibility(View.VISIBLE);

        p.stopPreview();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // The same limit is used when decoding and when capping the rotated image below.
                int maxSize = ConfigValues.getMaxImageSize(1);
                Bitmap fullImageData = BitmapDecoder.decode(data, data, maxSize, maxSize);
                Log.v(logTag, "realImage:" + fullImageData.getWidth() + " ," + fullImageData.getHeight() + " maxSize:" + maxSize);

                Matrix m = new Matrix();

                // The rotation depends on the facing. A front camera picture is also mirrored
                // horizontally, so it matches what the preview showed.
                m.postRotate(CameraRotation.getPictureRotation(p.isFrontFacing()));

                if (p.isFrontFacing()) {
                    m.postScale(-1, 1);
                }
                Bitmap dstImage = Bitmap.createBitmap(fullImageData, 0, 0, fullImageData.getWidth(), fullImageData.getHeight(), m, true);


                int outputWidth = dstImage.getWidth();
                int outputHeight = dstImage.getHeight();

                // Caps the longer side at maxSize and keeps the aspect ratio. With 4000 by 3000
                // and a limit of 2048, scale is 1.333, so the output becomes 2048 by 1536.
                if (Math.max(dstImage.getWidth(), dstImage.getHeight()) > maxSize) {

                    float scale = dstImage.getWidth() / (float) dstImage.getHeight();

                    if (scale > 1) {
                        outputWidth = outputWidth > maxSize ? maxSize : outputWidth;

                        outputHeight = (int) (outputWidth / scale);

                    } else {

                        outputHeight = outputHeight > maxSize ? maxSize : outputHeight;


                        outputWidth = (int) (outputHeight * scale);
                    }
                }


                // Rounds each odd side down by one, so 2049 by 1537 becomes 2048 by 1536 and both
                // sides are even.
                if (outputWidth % 2 != 0 || outputHeight % 2 != 0) {
                    if (outputWidth % 2 != 0) {
                        outputWidth--;
                    }

                    if (outputHeight % 2 != 0) {
                        outputHeight--;
                    }
                }


                Bitmap output = Bitmap.createScaledBitmap(dstImage, outputWidth, outputHeight, true);

                if (p.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    // centerCrop
                    int xStart = 0, yStart = 0, cropWidth = 0, cropHeight = 0;

                    // Center square crop. For 2048 by 1536, xStart is 256 and the square is 1536
                    // on each side. For portrait images the offset goes to yStart.
                    if (outputWidth > outputHeight) {
                        xStart = (outputWidth - outputHeight) / 2;
                        cropWidth = outputHeight;
                        cropHeight = outputHeight;
                    } else {
                        xStart = 0;
                        yStart = (outputHeight - outputWidth) / 2;
                        cropWidth = outputWidth;
                        cropHeight = outputWidth;
                    }

                    output = Bitmap.createBitmap(output, xStart, yStart, cropWidth, cropHeight);
                } else if (p.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
                    // crop to the screen's aspect ratio, keeping the top edge
                    int xStart = 0, yStart = 0, cropWidth = outputWidth, cropHeight = outputHeight;

                    float previewRatio = screenWidth * 1f / screenHeight;
                    float outputRatio = outputWidth * 1f / outputHeight;

                    // On a 1080 by 1920 screen the ratio is 0.5625. A 1536 by 2048 output has
                    // ratio 0.75, so its width becomes 0.5625 * 2048 = 1152 with xStart (1536 -
                    // 1152) / 2 = 192.
                    if (outputRatio >= previewRatio) {
                        xStart = (int) ((outputWidth - outputHeight * previewRatio) / 2f);
                        cropWidth = (int) (previewRatio * outputHeight);
                    } else {
                        cropHeight = (int) (outputWidth / previewRatio);
                    }
                    output = Bitmap.createBitmap(output, xStart, yStart, cropWidth, cropHeight);
                }


                // Every shot is saved under the same name, so each capture overwrites the previous
                // file before the editor reads it.
                String fileName = "origin.jpg";

                String path = PathHelper.getFilePath(InstaCameraApplication.appContext, fileName);

                ImageSaver.getInstance().saveBitmap(output, path, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        logCameraEvent();

                        // false with a null Uri marks the image as coming from the camera. The
                        // editor then opens with fromCameraKey true and no image Uri extra.
                        ActivityCameraNew.this.openEditAdjust(false, null);
                    }
                });
            }
        });
    }

    private void logCameraEvent() {
        AnalyticsReporter.logImageSource("Camera");
    }

    /**
     * 清理拍照容易保存目录
     *
     * @param context
     */
    private static void clearTempPhotos(Context context) {
        // Deletes only the files directly inside camera_photo_temp. Any failure is sent to
        // Crashlytics and otherwise ignored.
        try {
            File file = new File(PhotoSaver.getRootPath() + "/camera_photo_temp");
            if (file != null && file.exists() && file.isDirectory()) {
                String[] files = file.list();
                for (int i = 0; i < files.length; i++) {
                    File tempFile = new File(file, files[i]);
                    tempFile.delete();
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }


    private void setupPreviewLayoutListener() {
        ViewTreeObserver vto = captureBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Returns until p reports a non-zero preview size. The listener stays registered
                // until one full pass has run and removed it.
                if (p.getPreviewHeight() == 0 || p.getPreviewWidth() == 0) {
                    return;
                }
                int height = getResources().getDisplayMetrics().heightPixels;
                int width = getResources().getDisplayMetrics().widthPixels;

                // Minimum bar height scales 130 dp per 320 dp of width. At density 3 and a width
                // of 1080 px that is 1080 / 960 * 390, about 438 px, leaving 1920 - 438 = 1482 px.
                int takingBarH_MIN = (int) ((float) width / AppUtils.dpToPx(ActivityCameraNew.this, 320f)
                        * AppUtils.dpToPx(ActivityCameraNew.this, 130f));
                int availableHeight = height - takingBarH_MIN;

                int previewWidth = p.getPreviewWidth();
                int previewHeight = p.getPreviewHeight();

                int takingBarH;
                // With a 1440 by 1080 preview, 1080/1482 = 0.73 is under 1080/1440 = 0.75. The bar
                // then takes the space under a width-filling preview: 1920 - 1080*1440/1080 = 480
                // px.
                if ((float) width / availableHeight < (float) previewHeight / previewWidth) {
                    takingBarH = height - (int) ((float) width * previewWidth / previewHeight);
                } else {
                    takingBarH = takingBarH_MIN;
                }

                Log.v(logTag, logTag + " takingBarH:" + takingBarH + " MIN takingBarH:" + takingBarH_MIN);

                FrameLayout.LayoutParams previewFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                previewFrameLayoutParams.leftMargin = 0;
                previewFrameLayoutParams.height = height;
                previewFrameLayoutParams.width = width;
                previewFrameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                cameraPreviewContainer.setLayoutParams(previewFrameLayoutParams);

                // n and o keep the container width and height so that j() can pass the same size
                // to p again later.
                o = height;
                n = width;

                p.setSurfaceContainerSize(n, o);

                Log.v("DBG----", "ScreenSize:" + width + " ," + height);

                FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                barLayoutParams.leftMargin = 0;
                barLayoutParams.bottomMargin = 0;
                barLayoutParams.height = takingBarH;
                barLayoutParams.width = width;
                barLayoutParams.gravity = Gravity.BOTTOM;
                captureBar.setLayoutParams(barLayoutParams);

                FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                bottomBarParams.bottomMargin = 0;
                bottomBarParams.height = takingBarH;
                bottomBarParams.width = width;
                bottomBarParams.gravity = Gravity.BOTTOM;
                bottomActionBar.setLayoutParams(bottomBarParams);

                FrameLayout.LayoutParams filterContainerParam = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
                filterContainerParam.leftMargin = 0;
                // A negative top margin equal to its height places the filter panel just above the
                // screen. toggleFilterPanel slides it down by that height.
                filterContainerParam.topMargin = -filterContainerParam.height;
                filterContainerParam.width = width;
                filterContainerParam.gravity = Gravity.TOP;
                filterContainer.setLayoutParams(filterContainerParam);

                FrameLayout.LayoutParams seekBarParams = (FrameLayout.LayoutParams) filterSeekBar.getLayoutParams();
                seekBarParams.bottomMargin = takingBarH + AppUtils.dpToPx(ActivityCameraNew.this, 10.f);
                seekBarParams.gravity = Gravity.BOTTOM;
                filterSeekBar.setLayoutParams(seekBarParams);


                FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
                progressParams.bottomMargin = takingBarH + AppUtils.dpToPx(ActivityCameraNew.this, 45.f);
                progressParams.gravity = Gravity.BOTTOM;
                filterProgressText.setLayoutParams(progressParams);


                FrameLayout.LayoutParams recordTipParams = (FrameLayout.LayoutParams) recordTipLayout.getLayoutParams();
                // Puts the record tip 10 px above the capture button's top edge: the bar height
                // minus the empty space below the centered button.
                recordTipParams.bottomMargin = takingBarH - (takingBarH - captureButton.getHeight()) / 2 + 10;

                recordTipParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                recordTipLayout.requestLayout();

                layoutBottomButtons(width);

                Message message = q.obtainMessage(2);
                q.sendMessage(message);

                takePicTip.bringToFront();


                // removeOnGlobalLayoutListener exists from API 16. Older devices use the older
                // name, and either way the listener runs only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    captureBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    captureBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Spaces five equal buttons across the width. With width 1080 and 120 px buttons the gap is
     * (1080 - 600) / 4 = 120, so the frame button sits 240 px from the left and flash 240 px from
     * the right.
     */
    private void layoutBottomButtons(int width) {
        int buttonWidth = backButton.getWidth();

        int padding = (width - buttonWidth * 5) / 4;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameButton.getLayoutParams();
        params.leftMargin = buttonWidth + padding;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        frameButton.requestLayout();

        FrameLayout.LayoutParams paramsRight = (FrameLayout.LayoutParams) flashView.getLayoutParams();
        paramsRight.rightMargin = buttonWidth + padding;
        paramsRight.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        flashView.requestLayout();
    }

    /**
     * Showing makes the bar visible before the fade-in. Hiding waits for the fade-out to end
     * before setting it invisible, so the fade stays visible.
     */
    private void animateFilterSeekBar(final boolean show) {
        if (show) {
            filterSeekBar.setVisibility(View.VISIBLE);
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(filterSeekBar, "alpha", show ? 0.f : 1.f, show ? 1.f : 0.f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!show) {
                    filterSeekBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Opening slides the panel down by its height, shrinks the bottom bar by the same amount and
     * scales the capture button from 1 to 0.8. Closing reverses all three.
     */
    private void toggleFilterPanel(final boolean show) {
        if (filterPanelAnimating) {
            return;
        }
        final int startTopMargin = filterContainer.getTop();
        final int startBarHeight = bottomActionBar.getHeight();
        final int panelHeight = filterContainer.getHeight();
        // The guard is held only for the close animation, whose end listener clears it. The open
        // branch clears it right away.
        filterPanelAnimating = true;

        ValueAnimator panelAnimator = ValueAnimator.ofInt(0, panelHeight);
        panelAnimator.setDuration(300);
        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int offset = (int) valueAnimator.getAnimatedValue();
                if (show) {
                    ((FrameLayout.LayoutParams) filterContainer.getLayoutParams()).topMargin = startTopMargin + offset;
                    filterContainer.requestLayout();

                    FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                    barParams.height = startBarHeight - offset;
                    barParams.gravity = Gravity.BOTTOM;
                    bottomActionBar.requestLayout();

                    // With a 200 px panel at offset 100, scale is 1 - 100 * 0.2 / 200 = 0.9 and
                    // the seek bar's alpha is 0.5.
                    float scale = 1.f - offset * 0.2f / panelHeight;
                    captureButton.setScaleX(scale);
                    captureButton.setScaleY(scale);
                    roundProgressBar.setScaleX(scale);
                    roundProgressBar.setScaleY(scale);
                    filterSeekBar.setAlpha((float) offset / panelHeight);
                } else {
                    ((FrameLayout.LayoutParams) filterContainer.getLayoutParams()).topMargin = startTopMargin - offset;
                    filterContainer.requestLayout();

                    FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                    barParams.height = startBarHeight + offset;
                    barParams.gravity = Gravity.BOTTOM;
                    bottomActionBar.requestLayout();

                    float scale = 0.8f + offset * 0.2f / panelHeight;
                    captureButton.setScaleX(scale);
                    captureButton.setScaleY(scale);
                    roundProgressBar.setScaleX(scale);
                    roundProgressBar.setScaleY(scale);
                    filterSeekBar.setAlpha(1.f - (float) offset / panelHeight);
                    Log.v("DBG", " ---- scale:" + scale);
                }
            }
        });

        if (!show) {
            panelAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    filterContainer.setVisibility(View.INVISIBLE);
                    filterSeekBar.setVisibility(View.INVISIBLE);
                    filterPanelAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            filterPanelAnimating = false;
            filterContainer.setVisibility(View.VISIBLE);
        }
        panelAnimator.start();
    }

    /**
     * Created as a field on the activity's thread, and shared by startCountdown and a(byte[]).
     */
    private CaptureCountdownHandler captureHandler = new CaptureCountdownHandler();


    /**
     * Starts the Flurry session on each onStart. onStop ends it, so sessions follow the visible
     * lifetime.
     */
    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setContinueSessionMillis(90000);
        FlurryAgent.logEvent("userActive");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Failure callback for a recording. It stops the timers, closes the processing dialog, tells
     * the user and removes the partial file before rescanning its path.
     */
    @Override
    protected void c() {

        cancelRecordTimers();
        dismissRecordDialog();

        Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();


        ActivityCameraNew.this.deleteRecursively(new File(recordFilePath));

        PhotoSaver.scanFile(recordFilePath, this);
        s = true;
    }

    /**
     * Encode-finished callback. It always closes the dialog, and it acts further only while p's
     * state is recording or preparing to record.
     */
    @Override
    public void a(boolean result) {


        Log.v("DBG", "onEncodeFinished");
        s = true;
        ActivityCameraNew.this.dismissRecordDialog();

        if (p == null) return;

        CameraGLSurfaceView.EnumCameraCaptureState captureState = p.getCaptureState();
        if (captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD
                || captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {

            this.cancelRecordTimers();

            // When result is false, the file is played if it was long enough, taken in video mode
            // and the screen is resumed. Otherwise it is deleted and its path rescanned.
            if (!result) {
                if (!recordTooShort && captureMode != 0 && isResumed) {
                    playVideo(recordFilePath);
                } else {
                    // the recording is not kept
                    s = true;
                    ActivityCameraNew.this.deleteRecursively(new File(recordFilePath));
                    PhotoSaver.scanFile(recordFilePath, this);
                }
            }
        }
    }

    /**
     * Deletes the children first, then the directory or file itself, because a directory can only
     * be deleted once it is empty.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursively(child);

            }
            fileOrDirectory.delete();
        }
    }


    @Override
    public void i() {

    }

    /**
     * Passes filter id, level and sensor orientation to the editor. A picked image also gets its
     * Uri, and fromCameraKey is the inverse of pickPhoto.
     */
    private void openEditAdjust(boolean pickPhoto, Uri originUri) {
        try {
            if (!pickPhoto) {
                ActivityCameraNew.this.logFilterEvent(false, selectedFilterName);
            }
            Intent intent = new Intent(this, ProEditAdjustActivity.class);
            intent.putExtra(ProEditAdjustActivity.selectedFilterIdKey, selectedFilterId);
            intent.putExtra(ProEditAdjustActivity.selectedFilterLevelKey, filterLevel);
            intent.putExtra("ori", orientation);
            if (originUri != null) {
                intent.putExtra(ProEditAdjustActivity.selectedImageUriKey, originUri.toString());
            }
            intent.putExtra(ProEditAdjustActivity.fromCameraKey, !pickPhoto);
            startActivity(intent);
            //设置Activity的切换效果
            overridePendingTransition(R.anim.fade_in, 0);
            System.gc();
            // Resets per-capture state once the editor is launched, so the touch overlay set in
            // a(byte[]) is lifted.
            photoCount = 0;
            noTouchContainer.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * The video extras take the preview height as width and the preview width as height.
     * captureMode is set back to photo after the player is launched.
     */
    public void playVideo(String path) {
        Intent videoPlay = new Intent(this, ActivityMediaPlayerTest.class);
        Bundle bundle = new Bundle();

        bundle.putString("movie_name", path);
        bundle.putInt("video_width", p.getPreviewHeight());
        bundle.putInt("video_height", p.getPreviewWidth());

        videoPlay.putExtras(bundle);
        startActivity(videoPlay);
        this.captureMode = 0;
    }


    @Override
    public void j() {
        // Reapplies the container size saved in n and o by the layout listener.
        p.setSurfaceContainerSize(n, o);
        Log.v("DBG----", "surface containerSize:" + n + " , " + o);
    }

    @Override
    public void b(boolean myself) {

    }

    @Override
    public void g() {

        p.setIsSwitchCamera(false);
    }

    /**
     * Does nothing until p has a camera. It resumes p, restarts the preview and clears the
     * taking-photo flag so a new shot is accepted.
     */
    private void resumePreview() {
        try {
            if (p.getCamera() != null) {
                p.resumeAll();
                p.getCamera().startPreview();
                p.setIsTakingPhoto(false);

            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private void showFilterName(String name) {

        filterText.clearAnimation();
        filterText.setText(name);

        // "anim" is only a label: the update listener applies the 0..1 value itself. At 0.5 the
        // text is scaled 1.1 and half transparent.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(filterText, "anim", 0, 1.f).setDuration(300);

        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float r = (float) valueAnimator.getAnimatedValue();
                filterText.setScaleX(1 + r * 0.2f);
                filterText.setScaleY(1 + r * 0.2f);
                filterText.setAlpha(r);
            }
        });


        // When the 300 ms zoom-in ends, a second 300 ms animation fades the name from 1 to 0 and
        // then hides it.
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                ObjectAnimator stopAnimator = ObjectAnimator.ofFloat(filterText, "alpha", 1, 0).setDuration(300);
                stopAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        filterText.setVisibility(View.INVISIBLE);
                    }
                });
                stopAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                filterText.setVisibility(View.VISIBLE);
            }

        });


        fadeInAnimator.start();


    }


    /**
     * Fades the countdown text and the ring in over 1 s and out over 1 s. Alpha is changed only
     * while progressAnimating stays true.
     */
    private void showCountdownText(String text) {

        countdownText.clearAnimation();
        recordProgressBar.clearAnimation();
        countdownText.setText(text);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.f).setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (progressAnimating) {
                    float alpha = (float) valueAnimator.getAnimatedValue();
                    recordProgressBar.setAlpha(alpha);

                    countdownText.setAlpha(alpha);

                }
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                countdownText.setVisibility(View.VISIBLE);
                recordProgressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0).setDuration(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (progressAnimating) {
                            float alpha = (float) animator.getAnimatedValue();
                            recordProgressBar.setAlpha(alpha);
                            countdownText.setAlpha(alpha);
                        }
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The ring is hidden only if progressAnimating is still true, so a ring
                        // shown again by updateRecordProgress is left visible. Both alphas are
                        // restored to 1.
                        if (progressAnimating) {
                            recordProgressBar.setVisibility(View.INVISIBLE);
                        }

                        countdownText.setVisibility(View.INVISIBLE);

                        recordProgressBar.setAlpha(1);
                        countdownText.setAlpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                        if (progressAnimating) {
                            recordProgressBar.setVisibility(View.INVISIBLE);
                        }
                        countdownText.setVisibility(View.INVISIBLE);
                        recordProgressBar.setAlpha(1);
                        countdownText.setAlpha(1);

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

                countdownText.setVisibility(View.INVISIBLE);
                recordProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        valueAnimator.start();
        // Set after start(), which is fine because the update callbacks run on later frames.
        progressAnimating = true;


    }

    /**
     * Each call builds a new controller bound to captureHandler. Its tick callback re-shows the
     * remaining-time label.
     */
    private void startCountdown() {
        countdownTask = new CountdownController(ActivityCameraNew.this, timerMode, captureHandler,
                new CountdownController.Callback() {
                    @Override
                    public void onTick() {
                        syncCountdownMode();
                    }
                });
        countdownTask.start();
    }

    /**
     * showDialog(1) builds the dialog through onCreateDialog. dismissRecordDialog then calls
     * removeDialog(1), so the next recording gets a fresh dialog.
     */
    private void showRecordDialog() {
        this.showDialog(1);
    }

    private void dismissRecordDialog() {
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
        removeDialog(1);
    }

    /**
     * Dialog 1 shows while a recording is being written.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        recordDialog = new LoadingDialog(this);
        recordDialog.setMessage(getString(R.string.processing_tip));
        return recordDialog;
    }

    /**
     * Shifts the history left, stores the new reading in whole degrees and returns the mean. With
     * historySize 1 the result is just the rounded reading: 0.5236 rad gives 30.
     */
    private float smoothAngle(float rad, float[] history) {
        float degree = (float) Math.round(Math.toDegrees(rad));
        float sum = 0.f;
        for (int i = 1; i < historySize; i++) {
            history[i - 1] = history[i];
            sum += history[i];
        }
        history[historySize - 1] = degree;
        sum += history[historySize - 1];

        return sum / historySize;
    }

    /**
     * Hysteresis: in Left or ReversePortrait the result stays in that pair while roll is within
     * ±30. From Left, pitch 10 and roll 45 fail that test and the pitch test, so roll > 0 gives
     * Right.
     */
    private int computeOrientation() {
        int result;

        if ((orientation == orientationLeft || orientation == orientationReversePortrait) &&
                (averageRoll > -30.f && averageRoll < 30.f)) {
            if (averagePitch > 0.f) {
                result = orientationReversePortrait;
            } else {
                result = orientationLeft;
            }
        } else if (Math.abs(averagePitch) >= 30.f) {
            if (averagePitch > 0.f) {
                result = orientationReversePortrait;
            } else {
                result = orientationLeft;
            }
        } else {
            if (averageRoll > 0.f) {
                result = orientationRight;
            } else {
                result = orientationPortrait;
            }
        }
        return result;
    }

    /**
     * Each listener is unregistered only for sensors that were found, so devices without a sensor
     * are handled.
     */
    private void unregisterSensors() {
        if (secondarySensorListener != null && secondarySensor != null) {
            sensorManager.unregisterListener(secondarySensorListener, secondarySensor);
        }
        if (sensorListener != null && accelerometerSensor != null) {
            sensorManager.unregisterListener(sensorListener, accelerometerSensor);
        }
        if (sensorListener != null && magneticSensor != null) {
            sensorManager.unregisterListener(sensorListener, magneticSensor);
        }
    }

    /**
     * Builds a new listener on every onResume. It listens to both sensors at the UI rate, and
     * onPause unregisters them.
     */
    private void registerSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensorManager != null) {

            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { //加速度传感器
                        accelerometerValues = event.values;
                    }
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) { //地磁场传感器
                        magneticValues = event.values;
                    }
                    // Orientation is updated only once both sensors have reported and a rotation
                    // matrix can be built from them.
                    if (accelerometerValues != null && magneticValues != null &&
                            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                                    accelerometerValues, magneticValues)) {
                        // getOrientation fills azimuth, pitch and roll in radians. Only pitch
                        // (index 1) and roll (index 2) are smoothed here.
                        SensorManager.getOrientation(rotationMatrix, orientationAngles);

                        averagePitch = smoothAngle(orientationAngles[1], pitchHistory);
                        averageRoll = smoothAngle(orientationAngles[2], rollHistory);

                        orientation = computeOrientation();

                        Log.e(logTag, "averagePitch=" + averagePitch + ", averageRoll" +
                                averageRoll + ", orientation = " + orientation);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e(logTag, "accuracy = " + accuracy);
                }
            };
            if (accelerometerSensor != null) {
                sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            }
            if (magneticSensor != null) {
                sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    private Sensor secondarySensor;
    SensorEventListener secondarySensorListener;

    /**
     * Starts from the idle look. The recording state hides every control except the capture button
     * and shows the progress ring, and the prepare state brings them back.
     */
    private void updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState state) {

        captureButton.setBackgroundResource(R.drawable.btn_cam);
        roundProgressBar.setVisibility(View.INVISIBLE);

        switch (state) {
            case STATE_PREPARE_CONTINOUS_RECORD:
                captureButton.setBackgroundResource(R.drawable.btn_cam);
                roundProgressBar.setVisibility(View.INVISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                frameButton.setVisibility(View.VISIBLE);
                delayView.setVisibility(View.VISIBLE);
                flashView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                break;
            case STATE_CONTINOUS_RECORD:

                roundProgressBar.setVisibility(View.VISIBLE);
                captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
                filterButton.setVisibility(View.INVISIBLE);
                galleryButton.setVisibility(View.INVISIBLE);
                frameButton.setVisibility(View.INVISIBLE);
                delayView.setVisibility(View.INVISIBLE);
                flashView.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);

                break;
            default:
                break;
        }

    }

    /**
     * Waits one second after onCreate before probing the microphone on a background thread.
     */
    private void scheduleAudioCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMicrophone(permissionHandler);
            }
        }, 1000);
    }

    /**
     * Returns true at once. The real answer arrives later as message 3 to the handler, and
     * recordAllowed is set from it.
     */
    private boolean checkMicrophone(final PermissionHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord audioRecord = null;
                for (final int source : audioSources) {
                    try {
                        // Tries 44.1 kHz mono 16-bit with a 25600-byte buffer. A source that
                        // throws or fails to initialize is released and the next one is tried.
                        audioRecord = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            break;
                        } else {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord != null)
                        break;
                }
                if (audioRecord == null) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, false));
                    }
                    return;
                }
                // One read of up to 1024 bytes decides the result: any count of 0 or more means
                // recording works, and an exception or stop failure means it does not.
                int bufferSize = 1024;
                ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);

                // a failure to start means recording is not available
                try {
                    audioRecord.startRecording();
                } catch (Exception e) {
                    if (audioRecord != null)
                        audioRecord.release();

                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, false));
                    }
                    return;
                }
                // a failed or negative read also means recording is not available
                boolean result = false;
                try {
                    buffer.clear();
                    int readBytes = audioRecord.read(buffer, bufferSize);
                    result = readBytes >= 0;
                } catch (Exception ex) {
                    result = false;
                } finally {
                    try {
                        buffer.clear();
                        audioRecord.stop();
                    } catch (Exception e) {
                        result = false;
                    }
                }

                if (audioRecord != null)
                    audioRecord.release();


                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(3, result));
                }
            }
        }).start();
        return true;
    }

    /**
     * Camera error callback. It reports the text and exception, then shows the error dialog on the
     * UI thread and logs any failure while doing so.
     */
    @Override
    public void a(String logText, Exception ex) {
        AnalyticsReporter.logCameraError(logText);
        Crashlytics.logException(ex);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ErrorHandler.showCameraError(ActivityCameraNew.this);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }

            }
        });
    }

    @Override
    public void a(int errorID) {

    }


    /**
     * Progress is the share of 60 s elapsed, so 30 s gives 50. It is also called when the timers
     * are cancelled.
     */
    private void updateRecordProgressBar() {
        long elapsedTime = System.currentTimeMillis() - recordStartTime;

        float progress = elapsedTime * 100.f / (60.f * 1000);
        Log.v("dbgfilterlog", "progress:" + progress + " recordtime:" + elapsedTime);

        roundProgressBar.setProgress(progress);
    }


    public void startRecording() {
        // While the microphone probe has reported failure, a dialog is shown and nothing is
        // recorded.
        if (!recordAllowed) {
            StorageHelper.showRecordUnavailableDialog(this, null);
        } else {
            captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
            roundProgressBar.setVisibility(View.VISIBLE);

            recordFilePath = new File(StoragePaths.getVideoDirectory(InstaCameraApplication.appContext).toString(),
                    ActivityCameraNew.newVideoFileName()).toString();


            // The start time is stored and the too-short flag cleared before b(recordFilePath) is
            // called, so both are ready when its result is handled.
            recordStartTime = System.currentTimeMillis();
            recordTooShort = false;

            EnumRecordResult result = b(recordFilePath);
            switch (result) {
                case RESULT_SUCCESS:
                    p.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                    updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);

                    // Only a successful start creates the timer. It fires immediately and then
                    // every 100 ms, and each tick redraws the progress ring.
                    recordTimer = new Timer();
                    recordTimerTask = new RecordTimerTask();
                    recordTimer.schedule(recordTimerTask, 0, 100);
                    break;
                case RESULT_FAIL_NOT_PREPARE:
                    p.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                    break;
                case RESULT_FAIL_PERMISSION_DENY:
                    Toast.makeText(InstaCameraApplication.appContext, R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Under 500 ms the recording is flagged too short and the screen is made ready for the next
     * shot. The encode callback then deletes the file.
     */
    private void stopRecording() {
        if (System.currentTimeMillis() - recordStartTime < 500) {
            recordTooShort = true;
            o();
            p.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            Toast.makeText(InstaCameraApplication.appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
        } else {
            // A recording that is long enough shows the processing dialog, which an encode
            // callback closes, and its path is scanned.
            o();

            p.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateCaptureButtons(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            showRecordDialog();

            PhotoSaver.scanFile(recordFilePath, InstaCameraApplication.appContext);
        }
    }

    /**
     * Cancels both the Timer and its task, then zeroes the tick count and redraws the ring once
     * from recordStartTime.
     */
    private void cancelRecordTimers() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }

        recordTicks = 0;
        updateRecordProgressBar();
    }

    /**
     * Blinks the wait image between 1 and 0.3 alpha every 100 ms until hideWaitAnimation runs from
     * the picture callback.
     */
    private void showWaitTipAnimation() {

        waitPhotoImage.setVisibility(View.VISIBLE);

        Animation alphaAnimation = new AlphaAnimation(1.f, 0.3f);

        alphaAnimation.setDuration(100L);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        waitPhotoImage.startAnimation(alphaAnimation);
    }

    private void hideWaitAnimation() {
        waitPhotoImage.setVisibility(View.INVISIBLE);
        waitPhotoImage.clearAnimation();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case photoRequestCode:
                    // A successful result without data tells the user nothing was picked. A Uri
                    // opens the editor in pick mode.
                    if (data == null) {
                        ToastHelper.show(this, getResources().getString(R.string.photoPickerNotFoundText1));
                    } else {
                        Uri localUri = data.getData();
                        if (localUri != null) {
                            EventLogger.logSource("PickPhoto");
                            openEditAdjust(true, localUri);
                        }
                    }

                    break;
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 245:
                // Code 245 resumes the preview only if CAMERA is among the granted entries. Code
                // 246 starts recording without reading grantResults.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            resumePreview();
                        }
                    }
                }
                break;
            case 246:
                startRecording();
                break;
        }
    }

    /**
     * Reports a filter event to Flurry and Answers.
     *
     * @param clickAction true for the click event, false for the selected event
     * @param currentType the current filter name
     */
    private void logFilterEvent(boolean clickAction, String currentType) {
        // Any failure in reporting is printed and swallowed, so analytics errors do not affect
        // filter selection or capture.
        try {
            HashMap<String, String> params = new HashMap<>();


            params.put("Filter", currentType);
            FlurryAgent.logEvent(clickAction ? "Filter_Cam_Click" : "Filter_Cam_Selected", params);
            Log.v(logTag, clickAction ? "Filter_Cam_Click" : "Filter_Cam_Selected" + currentType);

            Answers.getInstance().logCustom(new CustomEvent(clickAction ? "Filter_Cam_Click" : "Filter_Cam_Selected")
                    .putCustomAttribute("Filter", currentType));


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
