/*
 * Plays a cheer for a correct answer and a zonk for a wrong one, both from a single SoundPool that
 * is loaded when the object is built.
 */
package at.bs.euro2016.services;

import android.media.AudioManager;
import android.media.SoundPool;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;

public class SoundService {

    private BaseActivity mActivity;
    private float mVolume;

    private int mCheerId;
    private int mZonkId;

    private SoundPool soundPool;

    public SoundService(BaseActivity activity) {
        mActivity = activity;

        initSounds();
    }

    private void initSounds() {

        //initialize sound pool and load the answer sounds
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);

        mCheerId = soundPool.load(mActivity, R.raw.cheer, 1);
        mZonkId = soundPool.load(mActivity, R.raw.zonk, 2);

        mVolume = 0.6f;
    }

    public void playSoundCorrectAnswer() {

        if(soundPool == null) initSounds();

        soundPool.play(mCheerId, mVolume, mVolume, 1, 0, 1f);
    }

    public void playSoundInCorrectAnswer() {

        if(soundPool == null) initSounds();

        soundPool.play(mZonkId, mVolume, mVolume, 1, 0, 1f);
    }
}
