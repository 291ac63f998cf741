/*
 * Records audio and returns the file path and length to the caller. A button tap flips btnrecord.
 * Starting creates an AudioRecordHandler for a path from Helper, registers uiHandler with it and
 * runs it on a new thread, while a chronometer and an animated prompt show progress. Stopping
 * clears the recorder's recording flag. Results come back as messages to uiHandler: "finished"
 * returns the path and rounded seconds when the audio is at least 0.5 s, "too long" stops
 * recording, and "failed" clears isrecording.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.handler.AudioRecordHandler;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.audio.SpeexEncoder;

/*
*	录音界面
*
**/

public class VoiceRecordActivity extends BaseActivity {
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_TIME = "time";
 
	private FloatingActionButton mRecordButton = null;
	private TextView mRecordingPrompt;
	private Chronometer mChronometer = null;
	private int mRecordPromptCount = 0;

	/**
	 * btnrecord follows the button's start/stop state. isrecording stays true from a start until a
	 * finished or failed message arrives.
	 */
	private boolean btnrecord = false;
	private String audioSavePath = null;			// 音频保存路径
	private AudioRecordHandler audioRecorderInstance = null;
	private Thread audioRecorderThread = null;
	/**
	 * Static and reassigned by initAudioHandler each time the screen is created; onRecord
	 * registers it with the recorder at each start.
	 */
	private static Handler uiHandler;
	private boolean isrecording = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_record);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		initAudioHandler();		
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();//返回目录按钮
                return true;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }


	private void initViews(){
		mChronometer = (Chronometer) findViewById(R.id.chronometer);
		mRecordingPrompt = (TextView) findViewById(R.id.recording_status_text);
		mRecordButton = (FloatingActionButton)findViewById(R.id.btnRecord);
		mRecordButton.setColorNormal(getResources().getColor(R.color.recordprimary));
		mRecordButton.setColorPressed(getResources().getColor(R.color.recordprimary_dark));
		mRecordButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When the button is in start mode but isrecording is still true, because the
				// previous recording has not reported back, the tap is ignored.
				if (!btnrecord) {
					if (!isrecording) {
						btnrecord = true;
			   			onRecord(true);
			   		}
		   		}
		   		else {
					btnrecord = false;
					onRecord(false);
				}
			}
		});
	}


	private void onRecord(boolean start) {
		 if (start) {
		   		mRecordButton.setImageResource(R.drawable.ic_media_stop);
			    audioSavePath = Helper.getAudioSavePath(Login.instance().globalkey,this);
				audioRecorderInstance = new AudioRecordHandler(audioSavePath);
				// The handler is registered before the thread starts, so every message from this
				// recording reaches uiHandler.
				AudioRecordHandler.registerAudioHandler(uiHandler);
				//开启音频录制线程
				audioRecorderThread = new Thread(audioRecorderInstance);
				audioRecorderInstance.setRecording(true);		
				Log.d("[ZOZO]",  "VoiceRecordActivity audio record thread starts :"+audioSavePath);
				audioRecorderThread.start();			
			 // Starts the chronometer.
			    mChronometer.setBase(SystemClock.elapsedRealtime());
			    mChronometer.start();
			    mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			      @Override
			      public void onChronometerTick(Chronometer chrono) {
			        if (mRecordPromptCount == 0) {
			          mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
			        } else if (mRecordPromptCount == 1) {
			          mRecordingPrompt.setText(getString(R.string.record_in_progress) + "..");
			        } else if (mRecordPromptCount == 2) {
			          mRecordingPrompt.setText(getString(R.string.record_in_progress) + "...");
			          mRecordPromptCount = -1;
			        }
			        mRecordPromptCount++;
			      }
			    });
			 	// Update prompt text.
			    mRecordingPrompt.setText(getString(R.string.record_in_progress) + ".");
			    mRecordPromptCount++;
		      	isrecording = true;		
		  } else {
		    // Stops the chronometer, restores the prompt and stops recording.
		    mRecordButton.setImageResource(R.drawable.ic_mic_white_36dp);
		    mChronometer.stop();
			// Resetting the base makes the stopped display read zero again.
			mChronometer.setBase(SystemClock.elapsedRealtime());
		    mRecordingPrompt.setText(getString(R.string.record_prompt));
   		    if (audioRecorderInstance.isRecording()) {
				audioRecorderInstance.setRecording(false);		
			}
  		}
  	}

	@Override
	protected void onDestroy() {
		// Leaving the screen while recording stops the recorder, so it lets go of the microphone.
		if (audioRecorderInstance != null && audioRecorderInstance.isRecording()) {
			audioRecorderInstance.setRecording(false);
		}
		super.onDestroy();
	}

	protected void initAudioHandler() {
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SpeexEncoder.SpeexEncoderJob job;
				switch(msg.what) {
				case 6: // RECORD_AUDIO_FINISHED
					isrecording = false;
					job = (SpeexEncoder.SpeexEncoderJob)msg.obj;
					// A null obj fails the instanceof test, so the or stops before audiopath is
					// read.
					if (!(job instanceof SpeexEncoder.SpeexEncoderJob) ||
							job.audiopath.length()==0) {
              			Log.d("[ZOZO]", "RECORD_AUDIO_FINISHED ERROR");
              			break;
					}
		
					Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_FINISHED: "+job.audiolen);
					// Shorter recordings show a toast and keep the screen open for another try.
					if(job.audiolen>= 0.5) {
						// 录音时长最多按60秒计算
						float recordlen = job.audiolen;
						if(recordlen>60.0F){
							recordlen=60.0F;
						}
						// Adding 0.5 and truncating rounds to the nearest second: 2.4 gives 2.9,
						// which becomes 2; 2.6 gives 3.1, which becomes 3; the capped 60.0 gives
						// 60.5, which becomes 60.
						int audiolen =(int)((recordlen*10.0F+5.0F)/10.0F);
						  
						Log.d("[ZOZO]",  "job.audiopath:"+job.audiopath+" job.audiolen:"+job.audiolen);
 						Intent intent = new Intent();
 				    	intent.putExtra(EXTRA_PATH,job.audiopath);
 				    	intent.putExtra(EXTRA_TIME,audiolen); 
						setResult(RESULT_OK, intent);
				    	finish();
					}
					else{
						showMiddleToast(R.string.record_too_short);
					}
					break;
				case 4: // RECORD_AUDIO_TOO_LONG
					Log.d("[ZOZO]",  "HandlerConstant.RECORD_AUDIO_TOO_LONG");
					showMiddleToast(R.string.record_exceed_maxtime);
					// Works like a second tap: btnrecord is reset first, so the next tap starts a
					// new recording.
					btnrecord = false;
					onRecord(false);
					break;
				case 7: // RECORD_AUDIO_FAILED
					Log.d("[ZOZO]", "RECORD_AUDIO_FAILED");
					isrecording = false;
					break;
				default:break;
				}
				
			}
		};
	}

}
