/*
 * Wraps one MediaPlayer in a SurfaceView. The surface callbacks attach and detach the display,
 * setDataSource starts asynchronous preparation, and the player's prepared, completion and error
 * callbacks go on to a PlayListener. The prepared flag gates the queries, so isPlaying,
 * getDuration and getCurrentPosition read false or 0 until onPrepared runs and again after
 * release(). A play() before preparation only sets playWhenPrepared, which onPrepared acts on and
 * which stop() and release() cancel.
 */
package com.lorvino.lib.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Plays one video url with MediaPlayer.
 */
public class HVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * What the owner of the view hears of playback.
     */
    public interface PlayListener {

        void onPrepared();

        void onStart();

        void onCompletion();

        void onError(int what);
    }

    /**
     * The player is created with the view, and the view becomes its prepared, completion and error
     * listener in the constructor.
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Set only in onPrepared and cleared in release; the getters check it before they touch the
     * player.
     */
    private boolean prepared;
    /**
     * Remembers a play() that came before preparation so that onPrepared can repeat it.
     */
    private boolean playWhenPrepared;
    private PlayListener listener;

    public HVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Starts preparing the url; play() before it is prepared starts it once it is.
     */
    public void setDataSource(Context context, Uri uri) {
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (IOException e) {
            // A failure to set the source goes down the same onError path as a player error, so
            // the listener gets MEDIA_ERROR_IO.
            onError(player, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    public void play() {
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        // Cleared here as well, because onPrepared calls back into play() when the flag is set.
        playWhenPrepared = false;
        player.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void stop() {
        playWhenPrepared = false;
        // Before preparation isPlaying is false, so nothing reaches the player then.
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void soundOff() {
        player.setVolume(0f, 0f);
    }

    public void soundOn() {
        player.setVolume(1f, 1f);
    }

    /**
     * Frees the player; the view plays nothing after this.
     */
    public void release() {
        // Removed first, so the surface callbacks no longer call setDisplay on the released
        // player.
        getHolder().removeCallback(this);
        prepared = false;
        playWhenPrepared = false;
        player.release();
    }

    /**
     * Sizes the view to width x height, narrowed to the video's aspect once that is known.
     */
    public void adaptVideoSize(int width, int height) {
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares the aspect ratios by cross-multiplying: a box wider than the video narrows
            // the width, otherwise the height shrinks. For a 1920x1200 box and 1280x720 video,
            // 1920*720=1382400 is not above 1200*1280=1536000, so the height becomes
            // 1920*720/1280=1080.
            if (width * videoHeight > height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
        }
        // getLayoutParams is null until the view has params, so the view must be in a layout
        // before this is called.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before the listener and the pending play run, so both see a ready player.
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
        if (playWhenPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(what);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display leaves playback state as it is.
        player.setDisplay(null);
    }
}
