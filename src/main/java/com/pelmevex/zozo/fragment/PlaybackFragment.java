/*
 * Plays one recorded voice file in a small dialog with a single play/pause button. newInstance
 * stores the file path in the fragment arguments, onCreate reads it back, and onCreateDialog
 * builds the view and posts initPlay so playback starts on the next main-thread turn. onPlay
 * toggles playback through the shared AudioPlayerHandler singleton and the volatile playing flag.
 * The click handler, a short-lived start thread and the player's stop listener all read or write
 * that flag. onStop pauses through onPlay(true), so leaving the screen stops the sound.
 */
package com.pelmevex.zozo.fragment;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.melnykov.fab.FloatingActionButton;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.handler.AudioPlayerHandler;

public class PlaybackFragment extends DialogFragment {

    private static final String ARG_ITEM = "recording_item";

    /**
     * Path handed to AudioPlayerHandler.startPlay, and compared with the player's current path to
     * decide whether a play request is a toggle.
     */
    private String voicefile;

    private Handler mHandler = new Handler();
    private FloatingActionButton mPlayButton = null;
    /**
     * Volatile because the delayed start thread reads it off the main thread.
     */
    private volatile boolean playing=false;
    public PlaybackFragment() {
    }

    /**
     * Keeping the path in the arguments lets it survive the fragment being recreated.
     */
    public static PlaybackFragment newInstance(String voicefile) {
        PlaybackFragment f = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM, voicefile);
        f.setArguments(args);

        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        voicefile  = args.getString(ARG_ITEM);
        Log.e("[ZOZO]","voicefile"+voicefile);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_media_playback, null);
        mPlayButton = (FloatingActionButton) view.findViewById(R.id.fab_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state as the pause flag: a tap while playing pauses, and a
                // tap while idle plays.
                onPlay( playing);
            }
        });
        builder.setView(view);
        Dialog dialog = builder.create();
        // Hides the dialog's title.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 除去title

        // Posted rather than called directly, so mPlayButton and the dialog already exist when
        // onPlay runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initPlay();
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the window background transparent.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final AlertDialog d = (AlertDialog) getDialog();
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
        negativeButton.setEnabled(false);
        Button neutralButton = d.getButton(Dialog.BUTTON_NEUTRAL);
        neutralButton.setEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses playback and clears keep-screen-on whenever the dialog leaves the screen.
        onPlay(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initPlay(){

        onPlay(false);
    }

    private void onPlay(boolean isPause) {
        if(isPause){
            // Stops the shared player only if it is actually playing something; the flag, icon and
            // screen flag are reset either way.
            if (AudioPlayerHandler.getInstance().getCurrentPlayPath() != null) {
                if (AudioPlayerHandler.getInstance().isPlaying()) {
                    AudioPlayerHandler.getInstance().stopPlayer();
                }
            }
            playing = false;
            mPlayButton.setImageResource(R.drawable.ic_media_play);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else {
            String curPlayPath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
            Log.d("[ZOZO]", "播放声音currentPlayPath: " + curPlayPath);
            // Anything already playing is stopped first. If it was this same file, the call acts
            // as a pause and returns without restarting.
            if (null != curPlayPath && AudioPlayerHandler.getInstance().isPlaying()) {
                AudioPlayerHandler.getInstance().stopPlayer();
                if (curPlayPath.equals(voicefile)) {
                    playing = false;
                    mPlayButton.setImageResource(R.drawable.ic_media_play);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }
            }
            Log.d("[ZOZO]", "播放声音: " + voicefile);

            // Replaces the singleton's listener, so this dialog is the one told when playback
            // ends. The listener resets the button and switches audio back to normal mode if the
            // player left it in call mode.
            AudioPlayerHandler.getInstance().setAudioListener(new AudioPlayerHandler.AudioListener() {
                @Override
                public void onStop() {
                    Log.d("[ZOZO]", "播放声音结束");
                    playing = false;
                    mPlayButton.setImageResource(R.drawable.ic_media_play);
                    if (null != getActivity()) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    AudioPlayerHandler audioPlayerHandler = AudioPlayerHandler.getInstance();
                    if (null != getContext() && audioPlayerHandler.getAudioMode(getContext()) == AudioManager.MODE_IN_CALL) {
                        audioPlayerHandler.setAudioMode(AudioManager.MODE_NORMAL, getContext());
                    }
                }
            });

            // Playback starts after 200 ms on a background thread, and only if playing is still
            // true at that point, so a quick second tap or onStop in that window cancels it.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        if (playing) {
                            AudioPlayerHandler.getInstance().startPlay(voicefile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            // Set right after the thread starts, well inside its 200 ms wait, so the check there
            // normally sees true.
            playing = true;
            mPlayButton.setImageResource(R.drawable.ic_media_pause);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
