/*
 * Records a voice clip, then swaps its record controls for play and send controls. The record
 * button toggles onRecord, which runs an AudioRecordHandler on its own thread and animates a
 * chronometer and a prompt. Results come back as messages to the static uiHandler built in
 * initAudioHandler. That handler either stores the clip path and rounded length in url and timelen
 * or brings the record controls back. Playback of url goes through playVoice, an optional
 * download, and onPlay on the shared AudioPlayerHandler. btnrecord marks a recording the user
 * started; isrecording marks one whose result has not arrived yet.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.handler.AudioRecordHandler;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.audio.SpeexEncoder;

import java.io.File;

public class DreamVoiceDialog extends Dialog {

    /**
     * Static and shared by every instance. initAudioHandler replaces it on each construction, and
     * onRecord registers whatever value it holds when recording starts.
     */
    private static Handler uiHandler = null;
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TIME = "time";
    private TextView mRecordingPrompt;
    private FloatingActionButton mRecordButton = null;
    public Button sendPlay;
    private Chronometer mChronometer = null;
    /**
     * Drives the dot animation of the prompt. The values 0, 1 and 2 give one, two and three dots,
     * and after three dots the count wraps to 0.
     */
    private int mRecordPromptCount = 0;
    /**
     * True from a user-started recording until that recording is stopped. While true, the record
     * button means stop, and showRecordViews uses it to stop a recording still running.
     */
    private boolean btnrecord = false;
    private String audioSavePath = null;
    private BaseActivity context;
    private AudioRecordHandler audioRecorderInstance = null;
    private Thread audioRecorderThread = null;
    /**
     * Set when recording starts and cleared only by the finished or failed message. Until then the
     * record button ignores start taps, even after the user has stopped.
     */
    private boolean isrecording = false;
    private ImageView deleter;
    /**
     * Path of the last clip accepted by the finished message. playVoice and onPlay use this file.
     */
    public String url = "";
    /**
     * Length of that clip in whole seconds, capped at 60.
     */
    public int timelen = 0;
    private boolean isdownvoice = false;
    private Handler mHandler = new Handler();

    private FloatingActionButton mPlayButton = null;
    private boolean playing = false;
    private ImageView playView;

    /**
     * initAudioHandler must run here, before any onRecord call, because onRecord registers
     * uiHandler with AudioRecordHandler.
     */
    public DreamVoiceDialog(BaseActivity context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_voice_record);

        initView();
        initAudioHandler();
    }

    private void initView() {
        mChronometer = (Chronometer) findViewById(R.id.chronometer);
        deleter = (ImageView) findViewById(R.id.deleter);
        playView = (ImageView) findViewById(R.id.playvideo);
        sendPlay = (Button) findViewById(R.id.sendBt);
        mRecordingPrompt = (TextView) findViewById(R.id.recording_status_text);
        mRecordButton = (FloatingActionButton) findViewById(R.id.btnRecord);
        Resources resources = context.getResources();
        mRecordButton.setColorNormal(resources.getColor(R.color.recordprimary));
        mRecordButton.setColorPressed(resources
                .getColor(R.color.recordprimary_dark));

        // A tap with btnrecord false starts recording only if no earlier result is pending. A tap
        // with btnrecord true stops recording.
        mRecordButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!btnrecord) {
                    if (!isrecording) {
                        btnrecord = true;
                        onRecord(true);
                    }
                } else {
                    btnrecord = false;
                    onRecord(false);
                }
            }

        });

        // The delete icon only dismisses; onStop then stops any recording or playback.
        deleter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DreamVoiceDialog.this.dismiss();
            }
        });
    }

    /**
     * With start true, begins a new recording into a fresh path from Helper.getAudioSavePath and
     * starts the chronometer. With start false, it resets the chronometer and prompt, tells the
     * recorder to stop and shows the play controls. The false branch needs audioRecorderInstance
     * to be set. That holds because callers stop only when btnrecord is true, and only a start
     * sets it.
     */
    private void onRecord(boolean start) {
        if (start) {
            mRecordButton.setImageResource(R.drawable.ic_media_stop);
            audioSavePath = Helper.getAudioSavePath(Login.instance().globalkey,
                    context);
            audioRecorderInstance = new AudioRecordHandler(audioSavePath);
            AudioRecordHandler.registerAudioHandler(uiHandler);
            audioRecorderThread = new Thread(audioRecorderInstance);
            audioRecorderInstance.setRecording(true);

            Log.d("[ZOZO]",
                    "VoiceRecordActivity audio record thread starts :"
                            + audioSavePath);

            audioRecorderThread.start();

            // Setting the base to the current time makes the chronometer count from zero for this
            // recording.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.start();
            mChronometer
                    .setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer chronometer) {
                            // Trace from the count of 1 left by the start code. The first tick
                            // shows two dots and makes the count 2. The next shows three dots and
                            // sets -1, then 0. The one after shows one dot and makes the count 1
                            // again.
                            if (mRecordPromptCount == 0) {
                                mRecordingPrompt.setText(context
                                        .getString(R.string.record_in_progress)
                                        + ".");
                            } else if (mRecordPromptCount == 1) {
                                mRecordingPrompt.setText(context
                                        .getString(R.string.record_in_progress)
                                        + "..");
                            } else if (mRecordPromptCount == 2) {
                                mRecordingPrompt.setText(context
                                        .getString(R.string.record_in_progress)
                                        + "...");
                                mRecordPromptCount = -1;
                            }
                            mRecordPromptCount++;
                        }
                    });

            // The first dot appears at once and the count moves to 1, so the first tick shows two
            // dots.
            mRecordingPrompt.setText(context
                    .getString(R.string.record_in_progress) + ".");
            mRecordPromptCount++;
            isrecording = true;

        } else {
            mRecordButton.setImageResource(R.drawable.ic_mic_white_36dp);
            mChronometer.stop();
            // Setting the base to the current time makes the display read zero after stopping.
            mChronometer.setBase(SystemClock.elapsedRealtime());

            mRecordingPrompt.setText(context
                    .getString(R.string.record_prompt));
            if (audioRecorderInstance.isRecording()) {
                audioRecorderInstance.setRecording(false);
            }

            // Play controls appear as soon as stop is requested, before the finished message
            // arrives. A too-short or failed result then brings the record controls back.
            setRecordViewsShown(false);
            // The listener reads the url field at tap time, so it plays the latest accepted
            // recording.
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(DreamVoiceDialog.this.url);
                }
            });


        }
    }


    /**
     * Handler() binds to the calling thread's looper. Called from the constructor, it runs these
     * cases on the thread that built the dialog.
     */
    protected void initAudioHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // recording finished
                    case 6:
                        isrecording = false;
                        SpeexEncoder.SpeexEncoderJob job = (SpeexEncoder.SpeexEncoderJob) msg.obj;
                        // The instanceof test fails only for a null msg.obj, because the cast
                        // above throws for any other type. An empty path is rejected as well.
                        if (!(job instanceof SpeexEncoder.SpeexEncoderJob)
                                || job.audiopath.length() == 0) {
                            Log.d("[ZOZO]", "RECORD_AUDIO_FINISHED ERROR");
                            break;
                        }
                        Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_FINISHED: "
                                + job.audiolen);
                        // A clip shorter than 0.5 s raises a toast and brings back the record
                        // controls; url and timelen keep their earlier values.
                        if (job.audiolen >= 0.5) {
                            float timelen = job.audiolen;
                            if (timelen > 60) {
                                timelen = 60;
                            }
                            // Rounds to the nearest whole second by adding half a second. For 3.7
                            // s: (37+5)/10 = 4.2, which gives 4. For 3.4 s: 3.9, which gives 3. A
                            // 75 s clip is first capped at 60 and gives 60.
                            int showtime = (int) ((timelen * 10 + 5) / 10);
                            Log.d("[ZOZO]", "job.audiopath:" + job.audiopath
                                    + " job.audiolen:" + job.audiolen);
                            url = job.audiopath;
                            DreamVoiceDialog.this.timelen = showtime;
                        } else {
                            context.showMiddleToast(R.string.record_too_short);
                            showRecordViews();
                        }
                        break;
                    // recording failed
                    case 7:
                        Log.d("[ZOZO]", "RECORD_AUDIO_FAILED");
                        isrecording = false;
                        showRecordViews();
                        break;
                    // recording exceeded the maximum length
                    case 4:
                        // btnrecord is cleared before onRecord(false), so the next tap on the
                        // record button is read as a start.
                        Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_TOO_LONG");
                        context.showMiddleToast(R.string.record_exceed_maxtime);
                        btnrecord = false;
                        onRecord(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Looks for the file named by the last path segment of remoteUrl under
     * Helper.getShifuRemoteAudioSavePath; for "/x/y/rec.spx" that name is "rec.spx". A missing
     * file is fetched first. Null or empty input does nothing.
     */
    private void playVoice(String remoteUrl) {
        if (remoteUrl != null && remoteUrl.length() > 0) {
            String localVoice;

            String name = remoteUrl;

            int pos = remoteUrl.lastIndexOf("/");
            if (pos >= 0) {
                name = remoteUrl.substring(pos + 1, remoteUrl.length());
            }
            localVoice = Helper.getShifuRemoteAudioSavePath(name, context);

            File voiceFile = new File(localVoice);
            if (voiceFile.exists()) {
                // play voice file
                doPlayVoice(localVoice);
            } else {
                // download it;
                doWebDownloadVoice(remoteUrl, localVoice);
            }

            Log.d("[ZOZO]", "playVoice O:" + remoteUrl + " l:" + localVoice);
        }

    }


    /**
     * Allows one download at a time. While isdownvoice is set, further calls return at once, and
     * both callbacks clear it. WebMgr.composeDialectResPath builds the server path.
     */
    private void doWebDownloadVoice(String remoteVoice,
                                    final String localVoice) {

        if (isdownvoice) {
            return;
        }
        isdownvoice = true;

        WebMgr.instance()
                .download_fileWithBlock(WebMgr.composeDialectResPath(remoteVoice),
                        localVoice, new DownloadCompletion() {
                            @Override
                            public void onSuccess(String url, String filePath) {
                                isdownvoice = false;
                                doPlayVoice(localVoice);
                            }

                            @Override
                            public void onFailed(String url, int error) {
                                isdownvoice = false;
                                Log.e("[ZOZO]","下载失败");
                            }

                            @Override
                            public void onProgress(long current, long max) {
                            }
                        });

    }


    /**
     * The voice argument is only tested for being non-empty. initPlay then plays the url field,
     * posted through mHandler onto the thread that built the dialog.
     */
    private void doPlayVoice(String voice) {
        if (voice != null && voice.length() > 0) {
            try {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initPlay();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * With finish false the method toggles playback of url. A busy player is stopped, and if it
     * was playing url the method ends there with the play icon shown. Otherwise it installs a stop
     * listener and starts url on a new thread after about 200 ms. It sets the pause icon and the
     * keep-screen-on flag at once. With finish true it only stops the player and resets the icon
     * and flag.
     */
    private void onPlay(boolean finish) {
        if (!finish) {
            String currentfile = AudioPlayerHandler.getInstance()
                    .getCurrentPlayPath();
            if (currentfile != null
                    && AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
                if (currentfile.equals(url)) {
                    playing = false;
                    playView.setImageResource(R.drawable.ic_media_play);
                    context.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }
            }
            Log.d("[ZOZO]", "播放声音: " + url);

            // The stop callback clears playing and the screen flag. It puts the audio mode back to
            // MODE_NORMAL if it was left in MODE_IN_CALL.
            AudioPlayerHandler.getInstance().setAudioListener(
                    new AudioPlayerHandler.AudioListener() {
                        @Override
                        public void onStop() {
                            Log.d("[ZOZO]", "播放声音结束");
                            playing = false;
                            playView.setImageResource(R.drawable.ic_mediaplay_dream);
                            if (context != null) {
                                context.getWindow()
                                        .clearFlags(
                                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                            AudioPlayerHandler handler = AudioPlayerHandler
                                    .getInstance();
                            if (getContext() != null
                                    && handler.getAudioMode(getContext()) == AudioManager.MODE_IN_CALL) {
                                handler.setAudioMode(AudioManager.MODE_NORMAL,
                                        getContext());
                            }
                        }
                    });

            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        AudioPlayerHandler.getInstance().startPlay(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }.start();

            playing = true;
            playView.setImageResource(R.drawable.ic_media_dreampause);
            context.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {
            if (AudioPlayerHandler.getInstance().getCurrentPlayPath() != null
                    && AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
            }
            playing = false;
            playView.setImageResource(R.drawable.ic_media_play);
            context.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    private void initPlay() {
        onPlay(false);
    }

    /**
     * Stops a recording still marked as running before showing the record controls. The btnrecord
     * check keeps onRecord(false) from running when no recording was started.
     */
    private void showRecordViews() {
        if (btnrecord) {
            btnrecord = false;
            onRecord(false);
        }
        setRecordViewsShown(true);
    }

    /** Shows either the record controls or the play and send controls, never both. */
    private void setRecordViewsShown(boolean shown) {
        int record = shown ? View.VISIBLE : View.INVISIBLE;
        int play = shown ? View.INVISIBLE : View.VISIBLE;
        mRecordButton.setVisibility(record);
        findViewById(R.id.btnRecord_label).setVisibility(record);
        mRecordingPrompt.setVisibility(record);
        mChronometer.setVisibility(record);
        playView.setVisibility(play);
        findViewById(R.id.playvideo_label).setVisibility(play);
        sendPlay.setVisibility(play);
    }

    /**
     * Dialog calls this when the dialog stops, including on dismiss. It stops a live recorder, the
     * chronometer and any playback this dialog started, so none of them keeps running after the
     * dialog closes.
     */
    @Override
    protected void onStop() {
        if (audioRecorderInstance != null && audioRecorderInstance.isRecording()) {
            audioRecorderInstance.setRecording(false);
        }
        mChronometer.stop();
        if (playing) {
            onPlay(true);
        }
        super.onStop();
    }
}
