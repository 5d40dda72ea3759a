// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): the one media player that the
// player views share, as in GSY, played by Android's MediaPlayer. Preparing a new url releases what
// played before. A player that went full window comes back with backFromWindowFull.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    /** What the shared media player tells the view that plays on it. */
    public interface Listener {
        void onPrepared();

        void onAutoCompletion();

        void onError(int what, int extra);

        void onBuffering(boolean buffering);

        void onSeekComplete();

        void onReleased();
    }

    private static GSYVideoManager instance;
    private MediaPlayer mediaPlayer;
    private Listener listener;
    private Surface surface;
    private boolean needMute;
    private boolean prepared;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Brings a player shown full window back to its place; false when none was. */
    public static boolean backFromWindowFull(Context context) {
        // The context is ignored in this stub, which asks StandardGSYVideoPlayer to leave full
        // window instead; GSY uses the context to reach the activity's content view and looks
        // there for the player shown full window.
        return StandardGSYVideoPlayer.quitWindowFullscreen();
    }

    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    public void prepare(String url, Listener listener) {
        // GSY takes the player listener through a separate setter, and its prepare takes headers,
        // looping, speed and cache settings besides the url; this stub takes only the url and the
        // listener.
        releaseMediaPlayer();
        this.listener = listener;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer) {
                prepared = true;
                applyMute();
                listener.onPrepared();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                listener.onAutoCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                listener.onError(what, extra);
            }
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mp == mediaPlayer && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                listener.onBuffering(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            }
            return false;
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp == mediaPlayer) {
                listener.onSeekComplete();
            }
        });
        try {
            player.setDataSource(url);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void releaseMediaPlayer() {
        Listener released = listener;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
        prepared = false;
        if (released != null) {
            released.onReleased();
        }
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        applyMute();
    }

    public boolean isNeedMute() {
        return needMute;
    }

    private void applyMute() {
        if (mediaPlayer != null && prepared) {
            float volume = needMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    /** In milliseconds; 0 before the video is prepared. */
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }
}
