package com.soltavan.contactpro.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

public class TonePlayer {
    /** The length of DTMF tones in milliseconds */
    private static final int TONE_LENGTH_MS = 150;

    /** The DTMF tone volume relative to other sounds in the stream */
    private static final int TONE_RELATIVE_VOLUME = 80;

    /** The DTMF tone stream type */
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;

    private ToneGenerator mToneGenerator;
    private Object mToneGeneratorLock = new Object();

    /** Whether or not if we should play tones for touch tones */
    private boolean mDTMFToneEnabled;
    private Activity mActivity;
    
    public TonePlayer(Activity context) {
    	mActivity = context;
    }
    
    public void prepareTone() {
        mDTMFToneEnabled = Settings.System.getInt(mActivity.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

        // create the tone generator if necessary
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
                    mActivity.setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
                } catch (RuntimeException ex) {
                    mToneGenerator = null;
                }
            }
        }
    }

    public void pauseTone() {
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    // keys 1-9 are the digits, 10 is star, 11 is zero, 12 is pound
    public void playKeyTone(int keyCode) {
        switch (keyCode) {
            case 1:
                playTone(ToneGenerator.TONE_DTMF_1);
                break;
            case 2:
                playTone(ToneGenerator.TONE_DTMF_2);
                break;
            case 3:
                playTone(ToneGenerator.TONE_DTMF_3);
                break;
            case 4:
                playTone(ToneGenerator.TONE_DTMF_4);
                break;
            case 5:
                playTone(ToneGenerator.TONE_DTMF_5);
                break;
            case 6:
                playTone(ToneGenerator.TONE_DTMF_6);
                break;
            case 7:
                playTone(ToneGenerator.TONE_DTMF_7);
                break;
            case 8:
                playTone(ToneGenerator.TONE_DTMF_8);
                break;
            case 9:
                playTone(ToneGenerator.TONE_DTMF_9);
                break;
            case 10:
                playTone(ToneGenerator.TONE_DTMF_S);
                break;
            case 11:
                playTone(ToneGenerator.TONE_DTMF_0);
                break;
            case 12:
                playTone(ToneGenerator.TONE_DTMF_P);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the specified tone for TONE_LENGTH_MS milliseconds.
     *
     * Tones are played only if the DTMF tone system setting is enabled,
     * and are NOT played if the device is in silent or vibrate mode.
     *
     * @param tone a tone code from {@link ToneGenerator}
     */
    private void playTone(int tone) {
        // if local tone playback is disabled, just return.
        if (!mDTMFToneEnabled) {
            return;
        }
        AudioManager audioManager =
            (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
            || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }

}
