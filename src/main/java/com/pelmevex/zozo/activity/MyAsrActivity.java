/*
 * Runs a speech-recognition screen that also saves the microphone audio as a Speex file for
 * playback. onCreate builds a Handler, and handleMsg, behind it, turns recognizer and logger
 * messages into log text, partial and final results, and the status that drives the single start,
 * stop and cancel button. start() launches a SpeexEncoder on its own thread before starting the
 * recognizer, so onAsrAudio can pass it 320-byte frames, with leftover bytes carried between
 * callbacks in audio_data_unused. stop() and cancel() end both the recognizer and the encoder.
 * playSpeex plays the encoded file through the shared AudioPlayerHandler, and play streams a raw
 * PCM file through an AudioTrack.
 */
package com.pelmevex.zozo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.inputstream.InFileStream;
import com.baidu.aip.asrwakeup3.core.recog.IStatus;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.AsrAudioData;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.aip.asrwakeup3.core.util.FileUtil;
import com.baidu.aip.asrwakeup3.core.util.MyLogger;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.support.audio.SpeexEncoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAsrActivity extends BaseActivity implements IStatus, AsrAudioData {
    private static String TAG = "[ZOZO]";

    /**
     * Static and never assigned here; the handler actually used is the instance field below.
     */
    protected static Handler uiHandler;

    protected Handler handler;

    /**
     * Holds the last status code; the main button's click handler switches on it, and 8001 is a
     * local value set right after start() until the recognizer reports a status.
     */
    protected int status;

    /**
     * 默认false，没有开始识别；申请权限的对话框显示时为true
     */
    protected boolean running = false;

    protected boolean bCancelRecord = false;

    protected TextView txtLog;
    protected TextView txtResult;
    protected TextView txtTemp;
    protected Button btn;
    protected Button playpcm;
    protected Button playspeex;
    protected Button setting;

    protected boolean enableOffline = false;

    /**
     * 创建的资源需要onDestroy中release()
     */
    protected MyRecognizer myRecognizer;
    private MessageStatusRecogListener statusListener;

    protected String audioSavePath = null;

    protected String pcmSavePath = null;

    private SpeexEncoder encoder = null;

    private Thread encodeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InFileStream.setContext(this);
        setContentView(R.layout.activity_my_asr);
        initView();

        // Runs on the main thread, so handleMsg can update the views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }

        };

        MyLogger.setHandler(handler);
        initPermission();
        // The listener receives this handler and this activity, and its messages reach handleMsg;
        // the activity is also the AsrAudioData sink for onAsrAudio and onAsrVolume.
        statusListener = new MessageStatusRecogListener(handler, this);
        myRecognizer = new MyRecognizer(this, statusListener);

    }

    protected void handleMsg(Message msg) {
        // Any message carrying an object is appended to the log view, whatever its what code.
        if (txtLog != null && msg.obj != null) {
            txtLog.append(msg.obj.toString() + "\n");
        }
        switch (msg.what) {
            case 2:
            case 3:
            case 5:
                status = msg.what;
                updateBtnTextByStatus();
                break;
            case 4:
                // Code 4 shows msg.obj as interim text; this line assumes obj is set for that
                // code.
                txtTemp.setText(msg.obj.toString());
                status = msg.what;
                updateBtnTextByStatus();
                break;
            case 6:
                // 识别相关的结果都在这里
                if (msg.arg2 == 1) {
                    txtResult.setText(msg.obj.toString());
                }
                status = msg.what;
                // updateBtnTextByStatus has no case for 6, so the button keeps its earlier text
                // and enabled state.
                updateBtnTextByStatus();
                break;
            default:
                break;

        }
    }

    /**
     * 点击事件
     */
    protected void initView() {
        txtResult = (TextView) findViewById(R.id.txtResult);
        txtTemp = (TextView) findViewById(R.id.txtTemp);
        txtLog = (TextView) findViewById(R.id.txtLog);
        btn = (Button) findViewById(R.id.btn);
        playpcm = (Button) findViewById(R.id.playpcm);
        playspeex = (Button) findViewById(R.id.playspeex);
        setting = (Button) findViewById(R.id.setting);
        txtLog.setText("测试" + "\n");

        // Starts in status 2 so the first click reaches the start branch.
        status = 2;

        btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Statuses not listed, such as 8001 set before any message, other than the case
                // below, leave a click with no effect.
                switch (status) {
                    case 2: // 初始状态
                        start();
                        // start() returns before the recognizer reports anything, so 8001 makes
                        // the next click run stop().
                        status = 8001;
                        updateBtnTextByStatus();
                        txtLog.setText("");
                        txtResult.setText("");
                        txtTemp.setText("");
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        stop();
                        // After stop, status 10 makes the next click cancel the whole session and
                        // return to 2.
                        status = 10;
                        updateBtnTextByStatus();
                        break;
                    case 8001:
                        stop();
                        status = 10;
                        updateBtnTextByStatus();
                        break;
                    case 7:
                    case 10:
                        cancel();
                        status = 2; // 回到初始状态
                        updateBtnTextByStatus();
                        break;
                }
            }
        });

        playpcm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                play();
            }
        });

        playspeex.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                playSpeex(true);
            }
        });

        initSamplePath(this);
    }

    protected void initSamplePath(Activity context) {
        // The same directory that start() writes outspeex.spx into.
        String sampleDirPath = Environment.getExternalStorageDirectory().toString() + "/baiduASR";
        Log.d(TAG, "==========>创建目录=" + sampleDirPath);
        // start() writes outspeex.spx into this directory, so a failure to make it is logged.
        if (!FileUtil.makeDir(sampleDirPath)) {
            Log.e(TAG, "创建临时目录失败 :" + sampleDirPath);
        }
    }

    private void initPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Collects only the permissions not yet granted, so an empty list means no dialog is
        // shown.
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
        // The array is sized to the list so toArray fills it rather than allocating a new one.
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            // The permission dialog pauses this screen; running keeps onPause from closing it.
            running = true;
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }

    private void setStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Clears the flag whatever was granted; request code and results are ignored.
        running = false;
    }

    /**
     * Protected so a subclass can change what start() passes to the recognizer.
     */
    protected Map<String, Object> fetchParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pid", 15372);
        params.put("vad", "touch");
        // Each start() builds a new map, so changes here apply to the next session.
        params.put("accept-audio-volume", true);
        params.put("accept-audio-data", true);

        return params;
    }

    private void updateBtnTextByStatus() {
        switch (status) {
            case 2:
                btn.setText("开始录音");
                btn.setEnabled(true);
                // The settings button is enabled only in the initial state and disabled in every
                // other state handled below.
                setting.setEnabled(true);
                break;
            case 8001:
            case 3:
            case 4:
            case 5:
                btn.setText("停止录音");
                btn.setEnabled(true);
                setting.setEnabled(false);
                break;
            case 7:
            case 10:
                btn.setText("取消整个识别过程");
                btn.setEnabled(true);
                setting.setEnabled(false);
                break;

        }
    }

    /**
     * 开始录音，点击“开始”按钮后调用。
     */
    protected void start() {
        bCancelRecord = false;
        // Stops any playback before the encoder begins writing the same file path.
        if (AudioPlayerHandler.getInstance().isPlaying()) {
            AudioPlayerHandler.getInstance().stopPlayer();
        }
        audioSavePath = Environment.getExternalStorageDirectory() + "/baiduASR/outspeex.spx";
        Log.d(TAG, "start -- audioSavePath=" + audioSavePath);

        // Must exist before myRecognizer.start, because onAsrAudio passes audio to this encoder
        // from the start of recognition.
        encoder = new SpeexEncoder(audioSavePath, 16000, null);
        encodeThread = new Thread(encoder);
        // Recording is switched on before the thread starts, so its run loop sees it as active
        // from the first pass.
        encoder.setRecording(true, 0);
        Log.d(TAG, "chat#audio#encoder thread starts");
        encodeThread.start();

        Map<String, Object> params = fetchParams();

        myRecognizer.start(params);
    }

    /**
     * Reached only from button states that follow start(), which creates the encoder used here.
     */
    protected void stop() {
        myRecognizer.stop();
        bCancelRecord = true;
        encoder.setRecording(false,  60);
    }

    protected void cancel() {
        myRecognizer.cancel();
        bCancelRecord = true;
        encoder.setRecording(false, 60);
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer created in onCreate, as the field comment requires.
        myRecognizer.release();
        Log.i(TAG, "onDestory");
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        running = false;
        Log.i(TAG, "requestCode" + requestCode);
        // Handles request code 2 only; the first entry of the "results" list is logged through
        // MyLogger, whose handler was set in onCreate.
        if (requestCode == 2) {
            String message = "对话框的识别结果：";
            if (resultCode == RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra("results");
                if (results != null && results.size() > 0) {
                    message += results.get(0);
                }
            } else {
                message += "没有结果";
            }
            MyLogger.info(message);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // While running is false (no dialog of its own in front), pausing releases the recognizer
        // and closes the activity.
        if (!running) {
            myRecognizer.release();
            finish();
        }
    }

    @Override
    public void onSpeexEncoderFinished(String outputFile, float duration) {

    }

    /**
     * Holds bytes left over from the previous audio callback that did not fill a 320-byte frame;
     * null when none remain.
     */
    private byte[] audio_data_unused = null;

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        // 注意这个byte[]的长度会变化的
        byte[] alldata = null;
        if (audio_data_unused != null && audio_data_unused.length > 0) {
            // Leftover bytes go first so the audio order is kept across callbacks.
            alldata = new byte[audio_data_unused.length + length];
            System.arraycopy(audio_data_unused, 0, alldata, 0, audio_data_unused.length);
            System.arraycopy(data, offset, alldata, audio_data_unused.length, length);
        } else {
            alldata = new byte[length];
            System.arraycopy(data, offset, alldata, 0, length);
        }
        // 不足320字节时先缓存，等下一批数据拼接后再编码
        if (alldata.length < 320) {
            audio_data_unused = new byte[alldata.length];
            System.arraycopy(alldata, 0, audio_data_unused, 0, alldata.length);
            return;
        }
        int ptr = 0;
        int unused = 0;
        // unused is recomputed on each check, so after the loop it holds the final remainder. With
        // 100 leftover bytes plus a 1000-byte chunk, alldata is 1100, three frames (960 bytes) are
        // encoded and 140 bytes are kept.
        while ( (unused = alldata.length - ptr) >= 320) {
            byte[] data1 = new byte[320];
            System.arraycopy(alldata, ptr, data1, 0, 320);
            ptr += 320;
            short[] shortData = Helper.toShortArray(data1);
            encoder.putData(shortData, shortData.length);
            Log.d(TAG, "onAsrAudio offset=" + offset + " length=" + length + " data.length="
                    + data.length + " alldata.len" + alldata.length + " ptr=" + ptr  + " short.length=" + shortData.length);
        }
        // An exact multiple of 320, such as 640, leaves 0 and clears the buffer.
        if (unused > 0) {
            audio_data_unused = new byte[unused];
            System.arraycopy(alldata, ptr, audio_data_unused, 0, unused);
            Log.d(TAG, "===============>copy 剩余数据，长度=" + unused);
        } else {
            audio_data_unused = null;
        }
    }

    @Override
    public void onAsrVolume(int volumeRMS, int volumeDB) {
        Log.d(TAG, "onAsrVolume volumePercent=" + volumeRMS + " volume=" + volumeDB);
    }

    /**
     * forceStart true plays the saved Speex file and false only stops playback; the button always
     * passes true.
     */
    private void playSpeex(boolean forceStart) {
        if (audioSavePath == null || audioSavePath.length() == 0) {
            return;
        }
        if (forceStart) {
            String currentPath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
            Log.d(TAG, "播放声音currentPlayPath: " + currentPath);
            if (currentPath != null
                    && AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
                // Pressing again while this same file plays stops it without restarting, so the
                // button toggles playback.
                if (currentPath.equals(audioSavePath)) {
                    return;
                }
            }
            Log.d(TAG, "播放声音: " + audioSavePath);
            AudioPlayerHandler.getInstance().setAudioListener(new AudioPlayerHandler.AudioListener() {
                @Override
                public void onStop() {
                    Log.d(TAG,"播放声音结束");
                    AudioPlayerHandler instance = AudioPlayerHandler.getInstance();
                    // When playback ends, a phone that is still in in-call audio mode is switched
                    // back to normal mode.
                    if (instance.getAudioMode(MyAsrActivity.this) == AudioManager.MODE_IN_CALL) {
                        instance.setAudioMode(AudioManager.MODE_NORMAL,
                                MyAsrActivity.this);
                    }
                }
            });
            // Playback starts on a background thread after a 200 ms sleep, so the click returns at
            // once; exceptions are only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(200);
                        AudioPlayerHandler.getInstance().startPlay(audioSavePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            if (AudioPlayerHandler.getInstance().getCurrentPlayPath() != null
                    && AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
            }
        }
    }

    public void play() {
        // Returns when no PCM path has been set.
        if (pcmSavePath == null || pcmSavePath.length() == 0) {
            return;
        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(pcmSavePath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The buffer uses the smallest size that AudioTrack accepts for 16 kHz mono 16-bit audio,
        // matching the encoder's 16000 rate.
        int bufferSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO, // 注意，单声道
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
                16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        byte[] buffer = new byte[bufferSize];
        track.play();
        int index;
        // Reads the file one byte at a time into the buffer until it is full or no data is
        // available.
        do {
            index = 0;
            try {
                while (dis.available() > 0 && index < buffer.length) {
                    buffer[index++] = dis.readByte(); // 比特byte,写入到缓存的pos
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Writes the whole buffer each pass, even when fewer bytes were read.
            track.write(buffer, 0, buffer.length); // 写入流内容，一批批往里面写

        } while (index == bufferSize);
        // Stops and releases the track on this thread after the last write, so the method blocks
        // until all the data has been written.
        track.stop();
        track.release();

    }
}
