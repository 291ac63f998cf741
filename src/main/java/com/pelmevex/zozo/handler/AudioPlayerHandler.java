package com.pelmevex.zozo.handler;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmevex.zozospx.Speex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one voice file at a time. A .spx file (the Ogg pages written by SpeexWriteClient) has its
 * packets decoded with the Speex codec into an AudioTrack on a playback thread; any other file
 * goes to MediaPlayer. When playback ends, or is stopped, the listener's onStop runs on the main
 * thread.
 */
public class AudioPlayerHandler {

    public interface AudioListener {
        void onStop();
    }

    private static AudioPlayerHandler inst = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioListener audioListener;
    private String currentPlayPath = null;
    private volatile boolean playing = false;
    private PlayThread playThread = null;

    public static synchronized AudioPlayerHandler getInstance() {
        if (inst == null) {
            inst = new AudioPlayerHandler();
        }
        return inst;
    }

    private AudioPlayerHandler() {
    }

    public void setAudioListener(AudioListener listener) {
        this.audioListener = listener;
    }

    public String getCurrentPlayPath() {
        return currentPlayPath;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Stops whatever plays and starts the file; returns at once.
     */
    public synchronized void startPlay(String path) {
        stopPlayer();
        currentPlayPath = path;
        playing = true;
        playThread = new PlayThread(path, audioListener);
        playThread.start();
    }

    public synchronized void stopPlayer() {
        if (playThread != null) {
            playThread.cancel();
            playThread = null;
        }
        playing = false;
    }

    /**
     * Stops playback and forgets the file and the listener (the screen that set them is going).
     */
    public synchronized void clear() {
        stopPlayer();
        currentPlayPath = null;
        audioListener = null;
    }

    public int getAudioMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getMode();
    }

    /**
     * MODE_NORMAL plays through the loudspeaker, the call modes through the earpiece.
     */
    public void setAudioMode(int mode, Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(mode);
        am.setSpeakerphoneOn(mode == AudioManager.MODE_NORMAL);
    }

    private static boolean isOggFile(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] magic = new byte[4];
            return in.read(magic) == 4 && magic[0] == 'O' && magic[1] == 'g' && magic[2] == 'g' && magic[3] == 'S';
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onPlayThreadEnd(final PlayThread thread, final AudioListener listener) {
        synchronized (this) {
            if (playThread == thread) {
                playThread = null;
                playing = false;
            }
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStop();
                }
            });
        }
    }

    private class PlayThread extends Thread {
        private final String path;
        private final AudioListener listener;
        private volatile boolean cancelled = false;
        private AudioTrack track;

        PlayThread(String path, AudioListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void cancel() {
            cancelled = true;
            AudioTrack t = track;
            if (t != null) {
                try {
                    t.pause();
                    t.flush();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            if (!isOggFile(path)) {
                playWithMediaPlayer();
                return;
            }
            DataInputStream in = null;
            Speex speex = new Speex();
            speex.init();
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
                short[] pcm = new short[4096];
                int pageIndex = 0;
                while (!cancelled) {
                    byte[][] packets = readPage(in);
                    if (packets == null) {
                        break;
                    }
                    if (pageIndex == 0) {
                        // header packet: the sample rate is the int32 at byte 36
                        int rate = 8000;
                        if (packets.length > 0 && packets[0].length >= 40) {
                            byte[] h = packets[0];
                            rate = (h[36] & 0xff) | ((h[37] & 0xff) << 8) | ((h[38] & 0xff) << 16) | ((h[39] & 0xff) << 24);
                        }
                        openTrack(rate);
                    } else if (pageIndex > 1) {
                        for (byte[] packet : packets) {
                            if (cancelled) {
                                break;
                            }
                            int n = speex.decode(packet, pcm, packet.length);
                            if (n > 0 && track != null) {
                                track.write(pcm, 0, n);
                            }
                        }
                    }
                    pageIndex++;
                }
                if (!cancelled && track != null) {
                    // let the buffered end of the clip play out
                    int total = track.getPlaybackHeadPosition();
                    long waitUntil = System.currentTimeMillis() + 1000;
                    while (!cancelled && System.currentTimeMillis() < waitUntil) {
                        Thread.sleep(50);
                        int pos = track.getPlaybackHeadPosition();
                        if (pos == total) {
                            break;
                        }
                        total = pos;
                    }
                }
            } catch (IOException e) {
                Log.e("[ZOZO]", "AudioPlayerHandler play failed: " + path + " " + e);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                speex.close();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (track != null) {
                    try {
                        track.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    track.release();
                    track = null;
                }
                onPlayThreadEnd(this, listener);
            }
        }

        /**
         * Files that are not Ogg (other recordings, downloaded clips) go to the system player.
         */
        private void playWithMediaPlayer() {
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(path);
                mp.prepare();
                mp.start();
                while (!cancelled && mp.isPlaying()) {
                    Thread.sleep(50);
                }
            } catch (IOException e) {
                Log.e("[ZOZO]", "AudioPlayerHandler play failed: " + path + " " + e);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                mp.release();
                onPlayThreadEnd(this, listener);
            }
        }

        private void openTrack(int rate) {
            int minBuf = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 4096), AudioTrack.MODE_STREAM);
            track.play();
        }

        /**
         * Reads one Ogg page and returns its packets; null at the end of the file.
         */
        private byte[][] readPage(DataInputStream in) throws IOException {
            byte[] header = new byte[27];
            try {
                in.readFully(header);
            } catch (EOFException e) {
                return null;
            }
            if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
                throw new IOException("not an Ogg page");
            }
            int segments = header[26] & 0xff;
            byte[] lacing = new byte[segments];
            in.readFully(lacing);
            int count = 0;
            for (int i = 0; i < segments; i++) {
                if ((lacing[i] & 0xff) < 255) {
                    count++;
                }
            }
            byte[][] packets = new byte[count][];
            int p = 0;
            int len = 0;
            for (int i = 0; i < segments; i++) {
                len += lacing[i] & 0xff;
                if ((lacing[i] & 0xff) < 255) {
                    byte[] packet = new byte[len];
                    in.readFully(packet);
                    packets[p++] = packet;
                    len = 0;
                }
            }
            return packets;
        }
    }
}
