/*
 * Wraps a VideoView for a creative's media. setProperties sets the source and options and
 * setListener the OverlayListener; then playAudio or playVideo tells the listener the overlay
 * opened and starts playback when autoplay is on. The player removes itself from its parent on
 * completion, on error or on release, and tells the listener each time it actually had a parent.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a creative's audio or video. When the media ends (unless it loops) or fails, the player
 * leaves its parent and the listener is told.
 */
public class VideoPlayer extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Starts as default properties, so the play methods never see null.
     */
    private BDMRAView.PlayerProperties properties = new BDMRAView.PlayerProperties();
    private OverlayListener listener;

    public VideoPlayer(Context context) {
        super(context);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setProperties(BDMRAView.PlayerProperties properties, String url) {
        if (properties != null) {
            this.properties = properties;
        }
        setVideoURI(Uri.parse(url));
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    public void playAudio() {
        play();
    }

    public void playVideo() {
        // Playback controls are attached only when the properties ask for them.
        if (properties.controls) {
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            setMediaController(controller);
        }
        play();
    }

    private void play() {
        if (listener != null) {
            listener.onOpen();
        }
        // Without autoplay the listener is still told the overlay opened, but playback is not
        // started here.
        if (properties.autoplay) {
            start();
        }
    }

    public void release() {
        stopPlayback();
        dismiss();
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        // A second dismiss, such as release after completion, finds no parent and does not tell
        // the listener again.
        if (parent != null) {
            parent.removeView(this);
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // With looping on, MediaPlayer does not report completion, so the player stays until it is
        // released.
        mp.setLooping(properties.loop);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        dismiss();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dismiss();
        // Returning true marks the error handled, so VideoView shows no error dialog and does not
        // also call onCompletion.
        return true;
    }
}
