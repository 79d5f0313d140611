/*
 * Shows the current track's artist and title with play, pause, next and previous buttons, driven
 * by the platform remote control display interface. onResume registers a binder stub with
 * AudioManager; the stub posts every remote call to mHandler, which applies only the updates whose
 * generation id matches the current client. Button presses go out as media key down and up events,
 * either to the client's PendingIntent when one is known or as ordered broadcasts. Calls are
 * expected in the order onResume, onPause, cleanUp, and after cleanUp both onResume and onPause do
 * nothing.
 */
package com.sonyericsson.lockscreen.generic;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.IRemoteControlDisplay;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlDisplayRegistry;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sonyericsson.lockscreen.LockScreen;
import com.sonyericsson.lockscreen.uxpnxt.R;

import java.lang.ref.WeakReference;

public class MusicControls implements View.OnClickListener {
    private AudioManager mAudioManager;
    private Callback mCallback;

    private TextView mTrackArtist;
    private TextView mTrackTitle;
    private ViewSwitcher mPlayPauseSwitcher;
    private ImageButton mBtnPlay;
    private ImageButton mBtnPause;
    private ImageButton mBtnNext;
    private ImageButton mBtnPrev;
    private Context mContext;

    private boolean mShowingMusic = false;
    private Metadata mMetadata = new Metadata();
    /**
     * Last play state applied to the buttons; it is reset to 0 on resume, so the next reported
     * state that differs from 0 is applied.
     */
    private int mCurrentPlayState;

    /**
     * Media button target of the current remote control client, replaced on each generation
     * change; while it is null, media keys go out as broadcasts.
     */
    private PendingIntent mClientIntent;
    private IRemoteControlDisplayWeak mIRCD;
    /**
     * Generation id of the current client; state and metadata messages that carry a different id
     * are dropped.
     */
    private int mClientGeneration;
    /**
     * Once true, onResume and onPause do nothing, so a cleaned-up instance never re-registers or
     * touches its released views.
     */
    private boolean mCleanUpCalled;

    private static final int MSG_UPDATE_STATE = 100;
    private static final int MSG_SET_METADATA = 101;
    private static final int MSG_SET_TRANSPORT_CONTROLS = 102;
    private static final int MSG_SET_GENERATION_ID = 103;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // mIRCD is null after onPause or cleanUp, so messages that the binder stub posts after
            // unregistering are ignored.
            if (mIRCD != null) {

                switch (msg.what) {
                    case MSG_UPDATE_STATE:
                        // Example: a client with generation 5 is replaced by generation 6, and a
                        // late state update tagged 5 is skipped here.
                        if (mClientGeneration == msg.arg1) {
                            updatePlayPauseState(msg.arg2);
                        }
                        break;

                    case MSG_SET_METADATA:
                        if (mClientGeneration == msg.arg1) {
                            updateMetadata((Bundle) msg.obj);
                        }
                        break;

                    case MSG_SET_GENERATION_ID:
                        // Generation changes are applied without any check; arg2 carries the
                        // clearing flag, which is not read here.
                        mClientGeneration = msg.arg1;
                        mClientIntent = (PendingIntent) msg.obj;
                        break;
                }

            }
        };
    };

    /**
     * Implemented by the hosting lock screen: showMusicControls is called at most once per resume,
     * when playback starts or buffers, and pokeWakelock is called on every button click.
     */
    public interface Callback {
        public void showMusicControls();

        public void pokeWakelock();
    };

    /**
     * Precondition: parent contains the two track texts, the switcher and all four buttons; a
     * missing button throws when its listener is set.
     */
    public MusicControls(ViewGroup parent, Callback callback) {

        mCallback = callback;
        mTrackArtist = (TextView) parent.findViewById(R.id.track_artist);
        mTrackTitle = (TextView) parent.findViewById(R.id.track_title);
        mPlayPauseSwitcher = (ViewSwitcher) parent.findViewById(R.id.play_pause);
        mBtnPlay = (ImageButton) parent.findViewById(R.id.play);
        mBtnPlay.setOnClickListener(this);
        mBtnPause = (ImageButton) parent.findViewById(R.id.pause);
        mBtnPause.setOnClickListener(this);
        mBtnNext = (ImageButton) parent.findViewById(R.id.next);
        mBtnNext.setOnClickListener(this);
        mBtnPrev = (ImageButton) parent.findViewById(R.id.previous);
        mBtnPrev.setOnClickListener(this);
        mContext = parent.getContext();
    }

    /**
     * Registers a fresh stub, shows the play button and redraws the stored metadata, which keeps
     * the previous track's text or the no-music message if there is none.
     */
    public void onResume(Context context) {

        if (!mCleanUpCalled) {

            mContext = context;

            mCurrentPlayState = 0;
            mIRCD = new IRemoteControlDisplayWeak(mHandler);
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            RemoteControlDisplayRegistry.registerRemoteControlDisplay(mIRCD);
            showPlayButton(true);
            populateMetadata();
            // Cleared so that the next playing or buffering state asks the host to show the
            // controls again.
            mShowingMusic = false;
        }
    }

    /**
     * Unregisters the stub and drops every pending message, so no update reaches the views while
     * paused.
     */
    public void onPause(Context context) {

        if (!mCleanUpCalled) {

            if (mIRCD != null) {
                RemoteControlDisplayRegistry.unregisterRemoteControlDisplay(mIRCD);
                mIRCD = null;
                mHandler.removeMessages(MSG_UPDATE_STATE);
                mHandler.removeMessages(MSG_SET_METADATA);
                mHandler.removeMessages(MSG_SET_TRANSPORT_CONTROLS);
                mHandler.removeMessages(MSG_SET_GENERATION_ID);
            }

            mContext = null;
        }
    }

    /**
     * Final teardown: unregisters the same way as onPause if still registered, releases all views
     * and the callback, then sets mCleanUpCalled so later lifecycle calls do nothing.
     */
    public void cleanUp(Context context) {

        if (mIRCD != null) {
            RemoteControlDisplayRegistry.unregisterRemoteControlDisplay(mIRCD);
            mIRCD = null;
            mHandler.removeMessages(MSG_UPDATE_STATE);
            mHandler.removeMessages(MSG_SET_METADATA);
            mHandler.removeMessages(MSG_SET_TRANSPORT_CONTROLS);
            mHandler.removeMessages(MSG_SET_GENERATION_ID);
        }

        mTrackArtist = null;
        mTrackTitle = null;
        mBtnPrev = null;
        mBtnNext = null;
        mBtnPlay = null;
        mBtnPause = null;
        mPlayPauseSwitcher = null;
        mContext = null;
        mCallback = null;

        mCleanUpCalled = true;
    }

    private void updateMetadata(Bundle bundle) {
        // Bundle keys are the decimal strings of MediaMetadataRetriever key constants; the album
        // artist is used when the artist is missing or empty.
        mMetadata.artist = bundle.getString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        if (TextUtils.isEmpty(mMetadata.artist)) {
            mMetadata.artist = bundle.getString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
        }
        mMetadata.trackTitle = bundle.getString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_TITLE));
        mMetadata.albumTitle = bundle.getString(Integer.toString(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        populateMetadata();
    }

    /**
     * When there is neither an artist nor a title, the play button is shown, the title line shows
     * the no-music string and the artist line is blanked.
     */
    private void populateMetadata() {

        if (TextUtils.isEmpty(mMetadata.artist) && TextUtils.isEmpty(mMetadata.trackTitle)) {
            showPlayButton(true);
            mTrackTitle.setText(R.string.lockscreen_no_music_available);
            mTrackArtist.setText("");
        } else {
            mTrackTitle.setText(mMetadata.trackTitle);
            mTrackArtist.setText(mMetadata.artist);
        }

    }

    /**
     * A repeated state is skipped. Playing and buffering show the pause button and ask the host
     * once to show the music controls; error and every other state show the play button.
     */
    private void updatePlayPauseState(int state) {

        if (state != mCurrentPlayState) {

            switch (state) {

                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (!mShowingMusic) {
                        mCallback.showMusicControls();
                        mShowingMusic = true;
                    }
                    showPlayButton(false);
                    break;

                case RemoteControlClient.PLAYSTATE_BUFFERING:
                    if (!mShowingMusic) {
                        mCallback.showMusicControls();
                        mShowingMusic = true;
                    }
                    showPlayButton(false);
                    break;

                case RemoteControlClient.PLAYSTATE_ERROR:
                    showPlayButton(true);
                    break;

                default:
                    showPlayButton(true);
                    break;
            }

            mCurrentPlayState = state;
        }
    }

    private void showPlayButton(boolean play) {

        if (mPlayPauseSwitcher != null) {
            // Child 0 of the switcher is the play button and child 1 is the pause button; the
            // switcher is null after cleanUp, hence the check.
            int viewId = play ? 0 /* Play button */ : 1 /* Pause button */;

            if (mPlayPauseSwitcher.getDisplayedChild() != viewId) {
                mPlayPauseSwitcher.setDisplayedChild(viewId);
            }
        }
    }

    /**
     * Every click keeps the screen awake and sets mShowingMusic, so later playing states do not
     * call showMusicControls again.
     */
    @Override
    public void onClick(View v) {

        mCallback.pokeWakelock();
        mShowingMusic = true;

        if (v == mBtnPrev) {
            sendMediaButtonClick(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        } else if (v == mBtnNext) {
            sendMediaButtonClick(KeyEvent.KEYCODE_MEDIA_NEXT);
        } else if (v == mBtnPlay) {
            sendMediaButtonClick(KeyEvent.KEYCODE_MEDIA_PLAY);
        } else if (v == mBtnPause) {
            sendMediaButtonClick(KeyEvent.KEYCODE_MEDIA_PAUSE);
        }

    }

    /**
     * Sends a full press, down then up, each in its own ACTION_MEDIA_BUTTON intent, and only logs
     * a cancelled client intent. It relies on mContext, which the constructor or onResume sets and
     * onPause or cleanUp clears.
     */
    protected void sendMediaButtonClick(int keyCode) {

        KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Intent keyDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyDownIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyDown);

        KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        Intent keyUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        keyUpIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyUp);

        if (mClientIntent == null) {
            mContext.sendOrderedBroadcast(keyDownIntent, null);
            mContext.sendOrderedBroadcast(keyUpIntent, null);
        } else {
            try {
                mClientIntent.send(mContext, 0, keyDownIntent);
                mClientIntent.send(mContext, 0, keyUpIntent);
            } catch (PendingIntent.CanceledException e) {
                Log.e(LockScreen.TAG, "Error sending intent for media button:" + e);
            }
        }
    }

    /**
     * The binder stub only posts to the handler through a weak reference, so a remote side that
     * holds the stub does not keep the handler, and through it this MusicControls, alive.
     */
    private static class IRemoteControlDisplayWeak extends IRemoteControlDisplay.Stub {
        private WeakReference<Handler> mLocalHandler;

        IRemoteControlDisplayWeak(Handler handler) {
            mLocalHandler = new WeakReference<Handler>(handler);
        }

        /**
         * Packs the generation into arg1 and the state into arg2, which is how handleMessage reads
         * MSG_UPDATE_STATE.
         */
        public void setPlaybackState(int generationId, int state, long stateChangeTimeMs) {

            Handler handler = mLocalHandler.get();

            if (handler != null) {
                handler.obtainMessage(MSG_UPDATE_STATE, generationId, state).sendToTarget();
            }
        }

        public void setMetadata(int generationId, Bundle metadata) {

            Handler handler = mLocalHandler.get();

            if (handler != null) {
                handler.obtainMessage(MSG_SET_METADATA, generationId, 0, metadata).sendToTarget();
            }
        }

        public void setTransportControlFlags(int generationId, int flags) {

            Handler handler = mLocalHandler.get();

            if (handler != null) {
                handler.obtainMessage(MSG_SET_TRANSPORT_CONTROLS, generationId, flags)
                        .sendToTarget();
            }
        }

        public void setArtwork(int generationId, Bitmap bitmap) {
            // NOOP
        }

        /**
         * Handled like setMetadata; the bitmap is ignored, as it is in setArtwork.
         */
        public void setAllMetadata(int generationId, Bundle metadata, Bitmap bitmap) {

            Handler handler = mLocalHandler.get();

            if (handler != null) {
                handler.obtainMessage(MSG_SET_METADATA, generationId, 0, metadata).sendToTarget();
            }
        }

        public void setCurrentClientId(int clientGeneration, PendingIntent mediaIntent,
                boolean clearing) throws RemoteException {

            Handler handler = mLocalHandler.get();

            if (handler != null) {
                // The client's media intent travels in obj so that handleMessage can store it as
                // mClientIntent.
                handler.obtainMessage(MSG_SET_GENERATION_ID, clientGeneration, (clearing ? 1 : 0)
                        /* arg2 */, mediaIntent).sendToTarget();
            }

        }
    };

    /**
     * Last received track fields; albumTitle is stored but appears only in toString.
     */
    private static class Metadata {

        private String artist;
        private String trackTitle;
        private String albumTitle;

        @Override
        public String toString() {

            return "Metadata[artist=" + artist +
                    " trackTitle=" + trackTitle +
                    " albumTitle=" + albumTitle + "]";
        }
    }
}
