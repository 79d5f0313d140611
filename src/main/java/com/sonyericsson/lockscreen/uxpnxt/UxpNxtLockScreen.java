/*
 * Implements a full-screen lock screen view: the constructor inflates the layout and wires the top
 * slider icons, the blinds layout, the horizontal widget slider and a TopSliderController that
 * reacts to drags on them. The wallpaper is decoded and its main color extracted on a background
 * AsyncTask, then applied through the monitor's poster; the result is kept in a process-wide
 * WallpaperMemoryCache that is fed by one shared CompositeContentObserver. SIM, service, battery,
 * alarm and time events from KeyguardUpdateMonitor and a PhoneStateListener drive the carrier and
 * status texts. onResume, onPause and cleanUp register and unregister the monitor, clock and music
 * controls under one write lock, and cleanUp ends the cycle for good. Starting the camera
 * dismisses the lock screen on the next activity start and posts a timeout that recreates the
 * screen if it is still alive.
 */
package com.sonyericsson.lockscreen.uxpnxt;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.policy.impl.KeyguardScreenCallback;
import com.android.internal.telephony.IccCard;
import com.sonyericsson.colorextraction.ColorExtractor;
import com.sonyericsson.colorextraction.ColorInfo;
import com.sonyericsson.colorextraction.evaluator.MainColorEvaluator;
import com.sonyericsson.lockscreen.generic.AbstractLockScreen;
import com.sonyericsson.lockscreen.generic.CameraCallback;
import com.sonyericsson.lockscreen.generic.LockScreenRootView;
import com.sonyericsson.lockscreen.generic.MusicControls;
import com.sonyericsson.lockscreen.generic.SemcDigitalClock;
import com.sonyericsson.lockscreen.generic.StaticTopSliderSettings;
import com.sonyericsson.lockscreen.settings.WallpaperUtil;
import com.sonyericsson.lockscreen.util.ChoreographerFrameRenderer;
import com.sonyericsson.lockscreen.util.CompositeContentObserver;
import com.sonyericsson.lockscreen.util.ElapsedRealtimeClock;
import com.sonyericsson.lockscreen.util.KeyguardUpdateMonitor;
import com.sonyericsson.lockscreen.util.MetricUtils;
import com.sonyericsson.lockscreen.util.RunnablePoster;
import com.sonyericsson.lockscreen.util.SharedPreferencesStorage;
import com.sonyericsson.view.NavigationBarExtensions;
import com.velnenor.lockscreen.topslider.Backplate;
import com.velnenor.lockscreen.topslider.CameraIconGetter;
import com.velnenor.lockscreen.topslider.HorizontalWidgetSlider;
import com.velnenor.lockscreen.topslider.IconTouchStrategy;
import com.velnenor.lockscreen.topslider.TopSlider;
import com.velnenor.lockscreen.topslider.TopSliderSettings;
import com.velnenor.lockscreen.wallpaper.WallpaperMemoryCache;
import com.velnenor.lockscreen.widget.blindslayout.BlindsListener;
import com.velnenor.lockscreen.widget.blindslayout.BlindsRelativeLayout;
import com.velnenor.lockscreen.widget.blindslayout.RealBlindsDrawer;
import com.velnenor.lockscreen.widget.blindslayout.ResourceBlindsSettings;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Acts as its own RunnablePoster: the constructor installs this as the camera poster, so the
 * camera timeout is posted and removed through this view's message queue unless a different poster
 * is set.
 */
public class UxpNxtLockScreen extends AbstractLockScreen implements KeyguardUpdateMonitor.InfoCallback,
        CameraCallback, ScreenInfo, RunnablePoster {
    private static final String TAG = "LockScreen";

    private static final boolean DEBUG = false;

    /**
     * Derived from the SIM state by getCurrentStatus and used by updateCarrierLayout to pick the
     * carrier text.
     */
    enum Status {
        Normal, // Normal case (sim card present, it's not pin locked)
        PersoLocked, // Perso locked
        SimMissing, // Sim card is missing
        SimMissingLocked, // Sim card is missing, and device isn't provisioned; don't allow access
        SimPukLocked, // Sim card is PUK locked because SIM pin lock failed
        SimLocked, // Sim card is locked (to get back to Normal from this state,
                   // you must enter a valid SIM pin)
        EmergencyLocked,
    }

    /**
     * Minimum number of milliseconds between two user-interaction reports in
     * onInterceptTouchEvent.
     */
    public static final int MOTION_CHECK_INTERVAL = 1000; // 1s
    /**
     * Shared by every instance in the process and created only once under sLock; each instance
     * adds and removes its own mWallpaperObserver here instead of registering with the
     * ContentResolver itself.
     */
    private static CompositeContentObserver sPersistentWallpaperContentObserver;
    private ContentObserver mWallpaperObserver;
    private ViewGroup mClockWidget;
    private ViewGroup mMusicWidget;
    private LockScreenRootView mRootView;
    /**
     * Orientation captured in setupView; onLayout compares it with the actual width and height to
     * detect a rotation.
     */
    private boolean mPortrait = true;
    private boolean mAllowLandscape = false;

    /**
     * Converted to pixels once in setupView and stored in mKeepAliveMotionAmountPixels.
     */
    private static final int DP_KEEP_ALIVE_MOTION_AMOUNT = 100;
    private static final int DP_KEEP_ALIVE_MOTION_AMOUNT_PER_SEC = 100;
    /**
     * Sum of horizontal and vertical finger travel, in pixels, that must build up before a move
     * counts as user interaction.
     */
    private long mKeepAliveMotionAmountPixels;

    /**
     * Sum of absolute x and y deltas over all moves since the last report; it is reset only when a
     * report is made, so it carries over between gestures.
     */
    private long mAccumulatedMotion = 0;
    /**
     * Starts at 0, so the first move that passes the pixel threshold is reported without waiting
     * for the interval.
     */
    private long mTimeOfLastMotionCheck;

    private KeyguardScreenCallback mCallback;

    /**
     * True between a registration in onResume and the next unregisterLocked; it keeps onResume
     * from registering twice and onPause or cleanUp from unregistering twice.
     */
    private boolean mObserversRegistered;
    /**
     * The three volatile collaborators below are set through the public setters; the constructor
     * installs defaults before setupView runs.
     */
    private volatile LockScreenCallback mLockScreenBehavior;
    private volatile LockScreenDismisser mLockScreenDismisser;
    private volatile RunnablePoster mCameraRunnablePoster;

    private BlindsRelativeLayout mBlindsLayout;

    private TextView mOwner;

    /**
     * Delay after which mCameraStartedTimeoutRunnable recreates the lock screen if it has not been
     * removed.
     */
    public static final int STARTING_CAMERA_TIMEOUT_IN_MS = 4000;
    private final TopSliderSettings mTopSliderSettings;
    private float mLastXTouchPos;
    private float mLastYTouchPos;

    private TopSlider mTopSlider;
    private SemcDigitalClock mSemcDigitalClock;
    private MusicControls mMusicControls;
    /**
     * mPendingR1 shows a message and mPendingR2 clears it; both are kept so a new toastMessage can
     * cancel an older pair.
     */
    private Runnable mPendingR1;
    private Runnable mPendingR2;
    private Runnable mCameraStartedTimeoutRunnable;

    // Left status panel
    private TextView mNextAlarm;
    private TextView mBatteryInfo;

    // Carrier
    private TextView mCarrier;
    private TextView mScreenLocked;
    private TelephonyManager mTelephonyManager;
    private boolean mIsEmergencyOnly;
    private PhoneStateListener mPhoneStateListener;

    private SharedPreferencesStorage mStorage;

    private HorizontalWidgetSlider mHorizontalWidgetSlider;
    /**
     * Page indices of mHorizontalWidgetSlider; the placeholder page is active at start and the
     * page a tap on the blinds returns to.
     */
    public static final int WIDGET_INDEX_MUSIC = 0;
    public static final int WIDGET_INDEX_PLACEHOLDER = 1;

    private TopSliderController mTopSliderController;

    public IconTouchStrategy mMusicIconDragStrategy;
    public IconTouchStrategy mCameraIconDragStrategy;
    private volatile CameraController mCameraController;
    /**
     * Set once in cleanUp; after that onResume and onPause no longer register or unregister
     * anything.
     */
    private boolean mCleanUpCalled;
    private PowerManager mPowerManager;

    /**
     * onResume(), onPause() and cleanUp() take the write lock so that observer registration
     * state changes one at a time.
     */
    private ReadWriteLock mRegistrationLock;

    /**
     * Guards lazy creation of the static observer and cache, because several instances may be
     * constructed.
     */
    private static Object sLock = new Object();
    /**
     * Overwritten from resources by every setupView and returned by getCarrierString when neither
     * PLMN nor SPN is known.
     */
    private static CharSequence sDefaultSpn;
    /**
     * Static so that a recreated lock screen can show the last decoded wallpaper at once instead
     * of decoding it again.
     */
    private static WallpaperMemoryCache sWallpaperMemoryCache;
    private HintPresenter mHintPresenter;
    private Context mContext;

    /**
     * Installs the default camera controller, dismisser, behavior and poster before setupView,
     * because the listeners and strategies created there call through these fields.
     */
    public UxpNxtLockScreen(Context context, KeyguardScreenCallback callback) {
        super(context, callback);

        mContext = context;
        mTopSliderSettings = new StaticTopSliderSettings(context.getResources().getDisplayMetrics());
        mCameraIconGetter = new CameraIconGetter(context);

        setCameraController(new RealCameraController());

        LockScreenHelper lockScreenBehavior = new LockScreenHelper(callback);
        setLockScreenDismisser(lockScreenBehavior);
        setLockScreenBehavior(lockScreenBehavior);
        setCameraRunnablePoster(this);
        // Posted by startCamera and removed in cleanUp; if it runs while the view is not
        // destroyed, observers are dropped and the dismisser builds a fresh lock screen, so the
        // screen does not stay stuck with touch disabled and the progress bar shown.
        mCameraStartedTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                if (!isDestroyed()) {
                    unregisterLocked();
                    mLockScreenDismisser.recreateLockScreen(getContext());
                }
            }
        };

        setupView(context, callback);
    }

    private void setupView(Context context, KeyguardScreenCallback callback) {
        mCallback = callback;

        // The theme is set before inflation so the inflated views resolve DeviceDefault
        // attributes.
        context.setTheme(android.R.style.Theme_DeviceDefault);

        // For example, if dipToPixels maps 100 dp to 200 px on a dense display, a drag must travel
        // 200 px in total before it keeps the screen alive.
        mKeepAliveMotionAmountPixels = (long)MetricUtils.dipToPixels(context,
                DP_KEEP_ALIVE_MOTION_AMOUNT);
        mStorage = new SharedPreferencesStorage(context);
        inflate(context, R.layout.main, this);

        mRootView = (LockScreenRootView) findViewById(R.id.somc_blinds_lockscreen_root);
        mTopSlider = (TopSlider) findViewById(R.id.top_slider);
        mTopSlider.setTopSliderSettings(mTopSliderSettings);
        mTopSlider.getLeftIcon().setIcons(
                getResources().getDrawable(R.drawable.music_icon),
                getResources().getDrawable(R.drawable.music_glow_icon)
                );
        mTopSlider.getLeftIcon().setIconTouchStrategy(mMusicIconDragStrategy);
        // When the getter returns no camera icon or no highlight icon, the right slider icon is
        // disabled and no icons are set on it.
        Drawable default_camera_icon = mCameraIconGetter.getCameraIcon();
        Drawable default_camera_highlight_icon = mCameraIconGetter.getCameraHighlightIcon();

        if (default_camera_icon == null || default_camera_highlight_icon == null) {
            mTopSlider.getRightIcon().setEnabled(false);
        } else {
            mTopSlider.getRightIcon().setIcons(
                    default_camera_icon,
                    default_camera_highlight_icon
                    );
        }

        mTopSlider.getRightIcon().setIconTouchStrategy(mCameraIconDragStrategy);
        mPowerManager = ((PowerManager)getContext().getSystemService(Context.POWER_SERVICE));

        mRegistrationLock = new ReentrantReadWriteLock();

        // Read before the wallpaper decision below: a landscape screen on a device without
        // landscape support loads no wallpaper.
        mPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        mAllowLandscape = (getResources().getBoolean(R.bool.config_landscapeSupport));

        mOwner = (TextView)findViewById(R.id.owner);
        // The owner-info toggle defaults to 1 when the setting is absent, so the owner text is
        // shown unless it was turned off.
        if (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCK_SCREEN_OWNER_INFO_ENABLED, 1) != 0) {
            mOwner.setText(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCK_SCREEN_OWNER_INFO));
        }
        sDefaultSpn = getContext().getText(R.string.lockscreen_carrier_default);

        // Left status panel
        mNextAlarm = (TextView)findViewById(R.id.status1);
        mBatteryInfo = (TextView)findViewById(R.id.status2);

        // Carrier
        mCarrier = (TextView)findViewById(R.id.carrier);
        // Stores the emergency-only flag before recomputing the status, because
        // updateCarrierLayout reads mIsEmergencyOnly for the locked and missing cases.
        mPhoneStateListener = new PhoneStateListener() {
            public void onServiceStateChanged(final ServiceState serviceState) {
                mIsEmergencyOnly = serviceState.isEmergencyOnly();
                updateCarrierLayout(getCurrentStatus(getMonitor().getSimState()));
            }
        };
        mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener stays registered across pause and resume and is removed only in cleanUp
        // with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

        mScreenLocked = (TextView)findViewById(R.id.screenLockMsg);
        mClockWidget = (ViewGroup)findViewById(R.id.clock_and_date);
        mMusicWidget = ((ViewGroup)findViewById(R.id.music_controls));
        mSemcDigitalClock = new SemcDigitalClock(mClockWidget);

        mHorizontalWidgetSlider = (HorizontalWidgetSlider)findViewById(R.id.horizontal_widget_slider);
        // Touch on the widget slider is off and the placeholder page is active until a drag
        // strategy or the controller changes pages.
        mHorizontalWidgetSlider.setTouchEnabled(false);
        mHorizontalWidgetSlider.setKeyguardScreenCallback(callback);
        mHorizontalWidgetSlider.init((LinearLayout)findViewById(R.id.horizontal_widget_slider_layout));
        mHorizontalWidgetSlider.setActiveWidget(WIDGET_INDEX_PLACEHOLDER);

        mBlindsLayout = (BlindsRelativeLayout)findViewById(R.id.somc_blinds_lockscreen_root);
        mBlindsLayout.setListener(new BlindsListener() {
            @Override
            public void onExitTransitionFinished() {
                // The wakelock is poked before dismissing so the screen stays on while the unlock
                // finishes.
                getCallback().pokeWakelock();
                dismissLockScreen();
            }

            @Override
            public void onBlindsTapped() {
                // A tap on the blinds slides back to the placeholder page, and does nothing when
                // the placeholder is already showing.
                if (mHorizontalWidgetSlider.getActiveWidget() != WIDGET_INDEX_PLACEHOLDER) {
                    mHorizontalWidgetSlider.setActiveWidgetSmoothly(WIDGET_INDEX_PLACEHOLDER);
                }
            }
        });

        ResourceBlindsSettings resourceBlindsSettings = new ResourceBlindsSettings(getResources());
        mBlindsLayout.setBlindsSettings(resourceBlindsSettings);

        mBlindsLayout.setFrameRenderer(new ChoreographerFrameRenderer(Choreographer.getInstance()));
        mBlindsLayout.setBlindsDrawer(new RealBlindsDrawer(resourceBlindsSettings, mBlindsLayout));
        // Both drag strategies get the same backplate, icons, clock, music widget, slider and
        // blinds, so the drawing they do is shared; the camera strategy also gets this view as its
        // CameraCallback, letting a finished drag reach startCamera.
        mMusicIconDragStrategy = new MusicIconTouchStrategy(
                mTopSlider.getBackplate(),
                mTopSlider.getLeftIcon(),
                mTopSlider.getRightIcon(),
                mClockWidget,
                mMusicWidget,
                mTopSliderSettings,
                mHorizontalWidgetSlider,
                mBlindsLayout
                );

        mTopSlider.getLeftIcon().setIconTouchStrategy(mMusicIconDragStrategy);

        mCameraIconDragStrategy = new CameraIconTouchStrategy(
                mTopSlider.getBackplate(),
                mTopSlider.getLeftIcon(),
                mTopSlider.getRightIcon(),
                mClockWidget,
                mMusicWidget,
                mTopSliderSettings,
                mHorizontalWidgetSlider,
                mBlindsLayout,
                this
                );

        mTopSlider.getRightIcon().setIconTouchStrategy(mCameraIconDragStrategy);

        // The controller is then set as the listener for the widget slider's page and animator
        // events and for the backplate's animator and backplate events, so all slider feedback
        // meets in one place.
        mTopSliderController = new TopSliderController(
                mTopSlider.getBackplate(),
                mTopSlider.getLeftIcon(),
                mTopSlider.getRightIcon(),
                mHorizontalWidgetSlider,
                mClockWidget,
                mBlindsLayout,
                this,
                callback,
                this
                );

        mHorizontalWidgetSlider.setActiveWidgetListener(mTopSliderController);
        mTopSlider.getBackplate().setAnimatorListener(mTopSliderController);
        mTopSlider.getBackplate().setBackplateListener(mTopSliderController);
        mHorizontalWidgetSlider.setAnimatorListener(mTopSliderController);

        mMusicControls = new MusicControls(mMusicWidget, mTopSliderController);

        setupHint();

        // Created on the constructing thread, so wallpaper observer callbacks are delivered on
        // that thread's looper.
        Handler uiThreadHandler = new Handler();
        lazilyInitializeStaticStuff(getContext().getContentResolver(), uiThreadHandler);

        // On any wallpaper change the view goes black at once, the shared cache is cleared, and a
        // new decode is started; the black frame covers the time the decode takes.
        setWallpaperObserver(new ContentObserver(uiThreadHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                setWallpaper(null, 0);
                sWallpaperMemoryCache.clear();
                new SetBackgroundImageTask().execute();
            }
        });

        // Paired with reenableCacheInvalidation in cleanUp, so the cached bitmap is held while
        // this instance is alive.
        sWallpaperMemoryCache.suppressCacheInvalidation();

        // In an unsupported landscape layout the widget slider is hidden and neither the wallpaper
        // load nor registerCallbacks runs.
        if (!mPortrait && !mAllowLandscape) {
            mHorizontalWidgetSlider.setVisibility(GONE);
        } else {
            // A cached bitmap is reused only if it exists and is not recycled; otherwise a new
            // background decode is started.
            Bitmap cachedBitmap = sWallpaperMemoryCache.getCachedBitmap();
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                new SetBackgroundImageTask().execute();
            } else {
                setWallpaper(cachedBitmap, sWallpaperMemoryCache.getCachedExtractedColor());
            }

            registerCallbacks();
        }
    }

    /**
     * Runs once per process under sLock: the composite observer is created first because the cache
     * registers itself with it, so each later wallpaper change reaches the cache and every
     * instance observer.
     */
    private static void lazilyInitializeStaticStuff(ContentResolver contentResolver, Handler uiHandler) {
        synchronized (sLock) {
            if (sPersistentWallpaperContentObserver == null) {
                sPersistentWallpaperContentObserver = new CompositeContentObserver(uiHandler);
                WallpaperUtil.observeLockscreenWallpaper(contentResolver, sPersistentWallpaperContentObserver);
            }

            if (sWallpaperMemoryCache == null) {
                sWallpaperMemoryCache = new WallpaperMemoryCache();
                sPersistentWallpaperContentObserver.registerContentObserver(sWallpaperMemoryCache);
            }
        }
    }

    /**
     * Immutable pair passed from the background decode to the main thread.
     */
    private static class SetBackgroundImageTaskResult {
        public final Bitmap bitmap;
        public final int bitmapColor;

        public SetBackgroundImageTaskResult(Bitmap bitmap, int bitmapColor) {
            this.bitmap = bitmap;
            this.bitmapColor = bitmapColor;
        }
    }

    /**
     * Loads the wallpaper and extracts its main color; this may take some time, so it is done
     * off the main thread.
     */
    private class SetBackgroundImageTask extends AsyncTask<Void, Void, SetBackgroundImageTaskResult> {

        /**
         * Runs through the monitor's poster so that the view and the shared cache are updated
         * together.
         */
        private class SetBackgroundImageRunnable implements Runnable {

            private final Bitmap mBitmap;
            private final int mBitmapColor;

            SetBackgroundImageRunnable(SetBackgroundImageTaskResult result) {
                mBitmap = result.bitmap;
                mBitmapColor = result.bitmapColor;
            }

            @Override
            public void run() {
                setWallpaper(mBitmap, mBitmapColor);
                // The cache is filled only after the bitmap is shown, so a recreated screen reuses
                // exactly what this one displayed.
                sWallpaperMemoryCache.setBitmapAndColor(mBitmap, mBitmapColor);
            }
        }

        @Override
        protected SetBackgroundImageTaskResult doInBackground(Void ... args) {
            final ContentResolver cr = getContext().getContentResolver();
            Bitmap bitmap = WallpaperLoader.getWallpaper(cr);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_wallpaper);
            }

            // Stays 0 when no bitmap could be decoded; setWallpaper treats 0 as "leave the
            // backplate overlay unchanged".
            int bitmapColor = 0;
            if (bitmap != null) {
                ColorExtractor colorExtractor = new ColorExtractor(new MainColorEvaluator());
                ColorInfo colorInfo = colorExtractor.extract(bitmap);
                bitmapColor = colorInfo.mRgb;
            }

            return new SetBackgroundImageTaskResult(bitmap, bitmapColor);
        }

        @Override
        protected void onPostExecute(SetBackgroundImageTaskResult result) {
            // A null or recycled result is logged and the current background, possibly the black
            // one set by the observer, is kept.
            if (result == null || result.bitmap == null || result.bitmap.isRecycled()) {
                Log.e(TAG, "Could not set the wallpaper, bitmap was either null or was recycled");
            } else {
                getMonitor().post(new SetBackgroundImageRunnable(result));
            }
        }
    }

    /**
     * Runs with the blinds suppressed, and the finally block turns them back on even if a view
     * call throws. A null bitmap paints the background black, and a color of 0 leaves the
     * backplate overlay as it was.
     */
    private void setWallpaper(Bitmap bitmap, int bitmapColor) {
        try {
            // Disable blinds right before drawing wallpaper
            mBlindsLayout.suppressBlinds();

            ImageView iv = (ImageView)findViewById(R.id.background_image);

            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setImageResource(android.R.color.black);
            }

            if (bitmapColor != 0) {
                Backplate backplate = mTopSlider.getBackplate();
                backplate.setOverlayColor(bitmapColor);
                backplate.setOverlayColorEnabled(true);
            }

            mBlindsLayout.invalidate();
        } finally {
            // Enable blinds, when everything is drawn and invalidation is complete
            mBlindsLayout.reenableBlinds();
        }
    }

    /**
     * The hint presenter hears about the unlock before the dismisser runs, so the hint state is
     * recorded while the view still exists.
     */
    private void dismissLockScreen() {
        mHintPresenter.reportUnlockSuccess();
        mLockScreenDismisser.dismissLockScreen(LockScreenDismisser.DismissMode.DISMISS_NOW);
    }

    /**
     * Builds the unlock hint presenter over the hint and background views with mStorage, then
     * applies the current hint state at once.
     */
    private void setupHint() {
        View unlockHint = findViewById(R.id.hint);
        View backgroundImageView = findViewById(R.id.background_image);

        mHintPresenter = new HintPresenter(
                mContext,
                new ResourceHintSettings(getResources()),
                unlockHint,
                backgroundImageView,
                mStorage
        );
        setHintPresenter(mHintPresenter);

        mHintPresenter.updateHintState();
    }

    /*package*/ void setWallpaperObserver(ContentObserver observer) {
        if (mWallpaperObserver != observer) {
            if (mWallpaperObserver != null) {
                sPersistentWallpaperContentObserver.unregisterContentObserver(mWallpaperObserver);
            }

            mWallpaperObserver = observer;

            if (mWallpaperObserver != null) {
                sPersistentWallpaperContentObserver.registerContentObserver(mWallpaperObserver);
            }
        }
    }

    /**
     * Recreates the lock screen when the view size no longer matches its orientation.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: built in portrait and laid out at 1280x720, w is greater than h, so the screen
        // is recreated instead of laid out in the wrong shape.
        int w = getWidth();
        int h = getHeight();
        if ((mPortrait && w > h) || (!mPortrait && w < h)) {
            mLockScreenDismisser.recreateLockScreen(getContext());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void onResume(){
        // With the screen off the whole resume is skipped, including super.onResume, so nothing is
        // registered until a later onResume arrives with the screen on.
        if (!mPowerManager.isScreenOn()) {
            return;
        }

        // Register observers that were unregistered on pause
        mRegistrationLock.writeLock().lock();

        try {
            super.onResume();

            // Registers only when nothing is registered yet and cleanUp has not run, so repeated
            // resumes do not stack receivers.
            if (!mObserversRegistered && !mCleanUpCalled) {
                getMonitor().onStart();

                mSemcDigitalClock.registerReceiversAndObservers(getContext());

                mMusicControls.onResume(getContext());

                mObserversRegistered = true;
            }
        } finally {
            mRegistrationLock.writeLock().unlock();
        }

        // The status texts are refreshed outside the lock from the monitor's current values,
        // because events that arrived while paused were missed.
        refreshBatteryStringAndIcon(
                getMonitor().shouldShowBatteryInfo(),
                getMonitor().getBatteryLevel(),
                getMonitor().isDevicePluggedIn()
                );
        updateCarrierLayout(getCurrentStatus(getMonitor().getSimState()));
        refreshAlarmDisplay();
        // Selecting the owner TextView lets its marquee scroll.
        mOwner.setSelected(true); // Allow marquee to work
    }

    @Override
    public void onPause() {
        // Takes the same write lock as onResume and cleanUp so registration state changes one at a
        // time.
        mRegistrationLock.writeLock().lock();

        try {
            super.onPause();

            if (mObserversRegistered && !mCleanUpCalled) {
                unregisterLocked();
            }
        } finally {
            mRegistrationLock.writeLock().unlock();
        }

        // Drops the blinds drawing cache after the lock is released to free its bitmap memory
        // while paused.
        mBlindsLayout.destroyDrawingCache();
    }

    /**
     * Unregisters all observers and listeners and releases the widgets.
     */
    @Override
    public void cleanUp() {
        mBlindsLayout.destroyDrawingCache();
        mRegistrationLock.writeLock().lock();
        // The camera timeout is removed first so it cannot recreate a lock screen that is being
        // torn down.
        mCameraRunnablePoster.removeCallbacks(mCameraStartedTimeoutRunnable);

        try {
            // Only unregisters if onResume registered; a screen that was never resumed has nothing
            // to undo.
            if (mObserversRegistered) {
                unregisterLocked();
            }

            super.cleanUp();
            // Set after super.cleanUp so that any later onResume or onPause skips registration
            // entirely.
            mCleanUpCalled = true;
            mMusicControls.cleanUp(getContext());
            mHorizontalWidgetSlider.cleanUp();
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            // Lets the shared cache be invalidated again now that this instance no longer shows
            // its bitmap.
            sWallpaperMemoryCache.reenableCacheInvalidation();
            setWallpaperObserver(null);

            // Cleared after their own cleanup calls; onTimeChanged checks mSemcDigitalClock for
            // null because of this.
            mMusicControls = null;
            mSemcDigitalClock = null;
            mTelephonyManager = null;
            mPhoneStateListener = null;

        } finally {
            mRegistrationLock.writeLock().unlock();
        }
    }

    /**
     * Undoes the registration from onResume and clears the flag; onPause and cleanUp call it while
     * holding the write lock.
     */
    private void unregisterLocked() {
        getMonitor().onStop();
        mSemcDigitalClock.unregisterReceiversAndObservers(getContext());
        mMusicControls.onPause(getContext());
        mObserversRegistered = false;
    }

    /**
     * Reads the next alarm setting and shows or hides it.
     */
    private void refreshAlarmDisplay() {
        String alarmStr = Settings.System
                .getString(getContext().getContentResolver(),
                        Settings.System.NEXT_ALARM_FORMATTED);

        if (mNextAlarm != null) {
            // Both a null and an empty alarm string hide the view.
            if (alarmStr == null || TextUtils.isEmpty(alarmStr)) {
                mNextAlarm.setVisibility(GONE);
            } else {
                mNextAlarm.setText(alarmStr);
                mNextAlarm.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * When battery info is not available the view is hidden; otherwise the icon shows charging if
     * plugged in and low battery if not, and the text shows the level, for example 57 gives "57%".
     */
    private void refreshBatteryStringAndIcon(boolean isBatteryInformationAvailable, int batteryLevel,
            boolean isDevicePluggedIn) {
        if (mBatteryInfo == null) {
            Log.i(TAG, "Battery info null when trying to refresh content");
        } else {
            if (!isBatteryInformationAvailable) {
                mBatteryInfo.setVisibility(GONE);
            } else {
                mBatteryInfo.setVisibility(VISIBLE);
                int batteryDrawable = isDevicePluggedIn ? R.drawable.semc_lockscreen_charging
                        : R.drawable.semc_lockscreen_low_battery;
                mBatteryInfo.setCompoundDrawablesWithIntrinsicBounds(
                        batteryDrawable, 0, 0, 0);
                mBatteryInfo.setText(batteryLevel + "%");
            }
        }
    }

    private void updateCarrierText(int textResourceId) {
        if (mCarrier != null) {
            mCarrier.setText(textResourceId);
        }
    }

    private void updateCarrierText(CharSequence text) {
        if (mCarrier != null) {
            mCarrier.setText(text);
        }
    }

    /**
     * Example: PLMN "A" and SPN "B" give "A | B"; only one of them returns that one; neither
     * returns sDefaultSpn.
     */
    static CharSequence getCarrierString(CharSequence telephonyPlmn,
            CharSequence telephonySpn) {
        if (telephonyPlmn != null && telephonySpn == null) {
            return telephonyPlmn;
        } else if (telephonyPlmn != null && telephonySpn != null) {
            return telephonyPlmn + " | " + telephonySpn;
        } else if (telephonyPlmn == null && telephonySpn != null) {
            return telephonySpn;
        } else {
            return sDefaultSpn;
        }
    }

    /**
     * Shows the screen-locked view, sets the message on the next loop pass and clears the text
     * 3500 ms later; a new call first cancels both pending runnables, so an older clear cannot
     * wipe a newer message. The view is made visible here and stays visible after the text is
     * cleared.
     */
    private void toastMessage(final TextView textView, final String message) {
        if (textView != null) {
            if (mPendingR1 != null) {
                textView.removeCallbacks(mPendingR1);
                mPendingR1 = null;
            }
            if (mPendingR2 != null) {
                textView.removeCallbacks(mPendingR2);
                mPendingR2 = null;
            }

            setScreenLockedVisibility(VISIBLE);
            mPendingR1 = new Runnable() {
                @Override
                public void run() {
                    textView.setText(message);
                }
            };
            textView.postDelayed(mPendingR1, 0);
            mPendingR2 = new Runnable() {
                @Override
                public void run() {
                    textView.setText("");
                }
            };
            textView.postDelayed(mPendingR2, 3500);
        }
    }

    private void setScreenLockedVisibility(int visibility) {
        if (mScreenLocked != null) {
            mScreenLocked.setVisibility(visibility);
        }
    }

    @Override
    public void onRefreshBatteryInfo(boolean showBatteryInfo, boolean pluggedIn,
            int batteryLevel) {
        refreshBatteryStringAndIcon(showBatteryInfo, batteryLevel, pluggedIn);
    }

    @Override
    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
        updateCarrierLayout(getCurrentStatus(getMonitor().getSimState()));
    }

    @Override
    public void onTimeChanged() {
        if (mSemcDigitalClock != null) {
            mSemcDigitalClock.updateTimeAndDate();
        }
    }

    @Override
    public void onPhoneStateChanged(String newState) {
    }

    @Override
    public void onSimStateChanged(IccCard.State simState) {
        updateCarrierLayout(getCurrentStatus(simState));
    }

    /**
     * Any non-null value of the emergency_lock secure setting wins over the SIM state. An
     * unprovisioned device with no SIM gives SimMissingLocked before airplane mode is checked.
     */
    private Status getCurrentStatus(IccCard.State simState) {
        ContentResolver resolver = getContext().getContentResolver();
        Status currentStatus = Status.SimMissing;
        String emergency = Settings.Secure.getString(resolver, "emergency_lock");

        if (emergency != null) {
            return Status.EmergencyLocked;
        }

        boolean provisioned = getMonitor().isDeviceProvisioned();
        if (!provisioned && simState == IccCard.State.ABSENT) {
            // disable access to phone
            return Status.SimMissingLocked;
        }

        boolean airplaneOn = Settings.System.getInt(resolver,
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;

        switch (simState) {
            case ABSENT:
                // With airplane mode on, a missing SIM is treated as Normal so the carrier line
                // does not report it.
                currentStatus = airplaneOn ? Status.Normal : Status.SimMissing;
                break;

            case PERSO_LOCKED:
                currentStatus = Status.PersoLocked;
                break;

            case NOT_READY:
                currentStatus = Status.SimMissing;
                break;

            case PIN_REQUIRED:
                currentStatus = Status.SimLocked;
                break;

            case PUK_REQUIRED:
                currentStatus = Status.SimPukLocked;
                break;

            case READY:
                currentStatus = Status.Normal;
                break;

            case UNKNOWN:
                currentStatus = Status.SimMissing;
                break;

            default:
                currentStatus = Status.SimMissing;
        }

        return currentStatus;
    }

    /**
     * In the locked cases an emergency-only service adds the message after the PLMN, for example
     * PLMN "X" with a PIN lock gives "X | " followed by the SIM-locked text; without
     * emergency-only service only the message resource is shown.
     */
    private void updateCarrierLayout(Status currentStatus) {
        switch (currentStatus) {
            case Normal:
                updateCarrierText(getCarrierString(
                        getMonitor().getTelephonyPlmn(),
                        getMonitor().getTelephonySpn()));
                break;

            case PersoLocked:
                if (mIsEmergencyOnly) {
                    updateCarrierText(getCarrierString(
                            getMonitor().getTelephonyPlmn(),
                            getContext().getText(
                                    R.string.lockscreen_network_locked_message)));
                } else {
                    updateCarrierText(R.string.lockscreen_network_locked_message);
                }
                break;

            case SimMissing:
                TelephonyManager tele = ((TelephonyManager) getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE));

                // A card that is present but unusable shows the invalid SIM text; with no card the
                // missing SIM text is shown only if a PLMN or SPN is known, and otherwise the
                // default carrier string.
                if (tele != null && tele.hasIccCard()) {
                    // ICC CARD is present, but cannot be used (locked).
                    updateCarrierText(getCarrierString(
                            getMonitor().getTelephonyPlmn(),
                            getContext().getText(
                                    R.string.carrier_invalid_sim_card)));
                } else {
                    if (getMonitor().getTelephonyPlmn() != null
                            || getMonitor().getTelephonySpn() != null) {
                        updateCarrierText(getCarrierString(
                                getMonitor().getTelephonyPlmn(),
                                getContext().getText(
                                        R.string.lockscreen_missing_sim_message_short)));
                    } else {
                        updateCarrierText(getCarrierString(null, null));
                    }
                }
                break;

            case SimMissingLocked:
                if (mIsEmergencyOnly) {
                    updateCarrierText(getCarrierString(getMonitor().getTelephonyPlmn(),
                            getContext().getText(R.string.lockscreen_missing_sim_message_short)));
                } else {
                    updateCarrierText(R.string.lockscreen_missing_sim_message_short);
                }
                break;

            case SimLocked:
                if (mIsEmergencyOnly) {
                    updateCarrierText(getCarrierString(getMonitor().getTelephonyPlmn(),
                            getContext().getText(R.string.lockscreen_sim_locked_message)));
                } else {
                    updateCarrierText(R.string.lockscreen_sim_locked_message);
                }
                break;

            case SimPukLocked:
                if (mIsEmergencyOnly) {
                    updateCarrierText(getCarrierString(getMonitor().getTelephonyPlmn(),
                            getContext().getText(R.string.lockscreen_sim_puk_locked_message)));
                } else {
                    updateCarrierText(R.string.lockscreen_sim_puk_locked_message);
                }
                break;

            // Shows the normal carrier text and briefly shows the value of the emergency_lock
            // setting in the screen-locked view.
            case EmergencyLocked:
                updateCarrierText(getCarrierString(getMonitor().getTelephonyPlmn(),
                        getMonitor().getTelephonySpn()));
                String emergency = Settings.Secure.getString(
                        getContext().getContentResolver(), "emergency_lock");
                toastMessage(mScreenLocked, emergency);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Observes touches without consuming them: it always returns the superclass result, so
        // children still receive every event.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // NOTE: mAccumulatedMotion is not reset at the onset of a touch event.

            mLastXTouchPos = event.getX();
            mLastYTouchPos = event.getY();

            break;

        case MotionEvent.ACTION_MOVE:
            // Example: a move from (10,10) to (40,50) adds 30 + 40 = 70 pixels.
            mAccumulatedMotion += Math.abs(event.getX() - mLastXTouchPos)
                    + Math.abs(event.getY() - mLastYTouchPos);

            mLastXTouchPos = event.getX();
            mLastYTouchPos = event.getY();

            long now = System.currentTimeMillis();
            // A report needs both more than MOTION_CHECK_INTERVAL ms since the last report and
            // enough travel, so a long slow drag reports at most about once per second.
            if ((now - mTimeOfLastMotionCheck) > MOTION_CHECK_INTERVAL
                    && mAccumulatedMotion >= mKeepAliveMotionAmountPixels) {

                mLockScreenBehavior.onUserInteraction();

                mAccumulatedMotion = 0;
                mTimeOfLastMotionCheck = now;
            }

            break;

        default:
            // No action
            break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void startCamera() {
        View progressBar = findViewById(R.id.camera_start_progress);
        progressBar.setVisibility(VISIBLE);
        mRootView.setTouchEnabled(false);
        mLockScreenDismisser.dismissLockScreen(LockScreenDismisser.DismissMode.DISMISS_ON_NEXT_ACTIVITY_START);

        mCameraController.requestCameraStart();
        mCameraRunnablePoster.postDelayed(mCameraStartedTimeoutRunnable, STARTING_CAMERA_TIMEOUT_IN_MS);
    }

    /**
     * Starts the camera by sending an ordered broadcast of the camera button action carrying a
     * camera key-down event; the subject extra tells the receiver whether the keyguard is secure.
     */
    private class RealCameraController implements CameraController {
        @Override
        public void requestCameraStart() {
            Intent cameraIntent = new Intent(Intent.ACTION_CAMERA_BUTTON, null);
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
            cameraIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);

            if (mCallback.isSecure()) {
                cameraIntent.putExtra(Intent.EXTRA_SUBJECT, "start-secure");
            } else {
                cameraIntent.putExtra(Intent.EXTRA_SUBJECT, "start");
            }

            getContext().sendOrderedBroadcast(cameraIntent, null);
        }
    }

    @Override
    public long getTimeSinceScreenOffInMs() {
        return mElapsedRealtimeClock.getCurrentTime() - mScreenOffTime;
    }

    /**
     * Instance initializers run after super() and before the constructor body, in textual order,
     * so the clock exists before mScreenOffTime reads it.
     */
    private final ElapsedRealtimeClock mElapsedRealtimeClock = new ElapsedRealtimeClock();
    private long mScreenOffTime = mElapsedRealtimeClock.getCurrentTime();
    /**
     * Assigned in the constructor before setupView reads the camera icons.
     */
    private CameraIconGetter mCameraIconGetter;

    /**
     * The public setters below replace the defaults installed by the constructor; the three
     * volatile fields make a new value visible to other threads.
     */
    public void setCameraController(CameraController cam) {
        this.mCameraController  = cam;
    }

    public void setCameraRunnablePoster(RunnablePoster runnablePoster) {
        mCameraRunnablePoster = runnablePoster;
    }

    public void setLockScreenBehavior(LockScreenCallback lockScreenCallback) {
        mLockScreenBehavior = lockScreenCallback;
    }

    public void setLockScreenDismisser(LockScreenDismisser lockScreenDismisser) {
        mLockScreenDismisser = lockScreenDismisser;
    }

    private void setHintPresenter(HintPresenter presenter) {
        mHintPresenter = presenter;
    }


    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        // The system UI flags are applied on every attach, because a new window does not keep them
        // from a previous one.
        super.onAttachedToWindow();

        // Suppress the navigation bar together with the window's system UI flags.
        final int flags = NavigationBarExtensions.SYSTEM_UI_FLAG_SUPPRESS_NAVIGATION | 0x320;

        setSystemUiVisibility(flags);
    }
}
