// Stand-in for cn.jzvd.JZVideoPlayer of jiaozivideoplayer (not served): a small video player
// view that plays its URL with MediaPlayer on a SurfaceView. Tapping the play button starts the
// video (stopping any other player); tapping the view while playing pauses or resumes it. It
// has no full-screen or floating mode, so backPress() never has anything to close.
package cn.jzvd;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JZVideoPlayer extends FrameLayout {
    private static final String TAG = "JZVD";

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 3;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 4;
    public static final int CURRENT_STATE_ERROR = 5;

    /** The player now holding a MediaPlayer, if any. Only one plays at a time. */
    private static JZVideoPlayer sCurrent;

    protected String url;
    protected int currentScreen;
    protected Object[] objects;
    protected int currentState = CURRENT_STATE_NORMAL;

    protected SurfaceView surfaceView;
    protected ImageView startButton;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                // The view left the screen (e.g. a list row was recycled): stop its video.
                if (mediaPlayer != null) {
                    release();
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PAUSE) {
                    mediaPlayer.start();
                    setState(CURRENT_STATE_PLAYING);
                } else if (currentState != CURRENT_STATE_PREPARING
                        && currentState != CURRENT_STATE_PLAYING) {
                    startVideo();
                }
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    mediaPlayer.pause();
                    setState(CURRENT_STATE_PAUSE);
                }
            }
        });
    }

    /**
     * url is played as given (a file path or an http URL). screen is the screen mode (0 = in a
     * list); objects[0], when present, is the title.
     */
    public void setUp(String url, int screen, Object... objects) {
        if (this == sCurrent) {
            release();
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        setState(CURRENT_STATE_NORMAL);
    }

    protected void startVideo() {
        if (url == null || url.length() == 0) {
            return;
        }
        releaseAllVideos();
        sCurrent = this;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(CURRENT_STATE_PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                setState(CURRENT_STATE_AUTO_COMPLETE);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra + " " + url);
                release();
                setState(CURRENT_STATE_ERROR);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            setState(CURRENT_STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            release();
            setState(CURRENT_STATE_ERROR);
        }
    }

    /**
     * Stops this player's video and frees its MediaPlayer.
     */
    protected void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
        if (currentState == CURRENT_STATE_PREPARING || currentState == CURRENT_STATE_PLAYING
                || currentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_NORMAL);
        }
    }

    protected void setState(int state) {
        currentState = state;
        startButton.setVisibility(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PREPARING
                ? View.GONE : View.VISIBLE);
    }

    public static void releaseAllVideos() {
        if (sCurrent != null) {
            sCurrent.release();
        }
    }

    /**
     * Returns true when a player used the back press. Players here are never full screen, so
     * there is nothing to leave and this returns false.
     */
    public static boolean backPress() {
        return false;
    }
}
