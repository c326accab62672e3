/*
 * A lazily built singleton that preloads eleven raw sound clips into one SoundPool and plays them
 * by number. The first getInstance call builds it. When the preference is on, the device is a PDA
 * and it has no SIM card, construction raises the music stream to its maximum, then it loads the
 * clips. Each play method posts playback 5 ms later on a Handler, and the device sound-type
 * preference chooses full or zero volume. After destory the pool is null and later plays do
 * nothing, since init only runs from the constructor.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.AppUtil;

import net.jaltador.small.Small;

public class SoundUtil {

    private SoundPool soundPool;
    Handler mHandle;

    private SoundUtil() {
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so that thread must have one. Every playback then runs on it.
        mHandle = new Handler();

        if (JustSP.get().getBoolean("key_wave_sound_max", true) && JustSP.get().isPdaDevice() && !AppUtil.hasSimCard(Small.getContext())) {
            AudioManager mAudioManager = (AudioManager) Small.getContext().getSystemService(Context.AUDIO_SERVICE);
            int volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        init(Small.getContext());
    }


    public static SoundUtil getInstance() {
        return SoundUtilHolder.soundUtil;
    }

    private void init(Context mContext) {
        if (soundPool == null) {
            // Allows up to 10 clips at once on the music stream. The order of the loads below
            // fixes each clip's number.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            //air
            soundPool.load(mContext, R.raw.air, 1);
            //end
            soundPool.load(mContext, R.raw.end, 1);
            //tip
            soundPool.load(mContext, R.raw.tip, 1);
            //picijieshu
            soundPool.load(mContext, R.raw.picijieshu, 1);
            //reregister
            soundPool.load(mContext, R.raw.reregister, 1);
            //take_photo
            soundPool.load(mContext, R.raw.take_photo, 1);
            //dingding
            soundPool.load(mContext, R.raw.dingding, 1);
            //noneedsku
            soundPool.load(mContext, R.raw.noneedsku, 1);
            //扫描重复
            soundPool.load(mContext, R.raw.scanrepeat, 1);
            //请录入序列号
            soundPool.load(mContext, R.raw.not_unable_sn, 1);
            //支付成功
            soundPool.load(mContext, R.raw.pay_success, 1);
        }
    }

    public void playSuccess() {
        // Each number is the clip's position in init's load order, counting from 1. For example,
        // 11 is the eleventh load, pay_success, and 6 is take_photo.
        playSound(11);
    }

    public void playCamera() {
        playSound(6);
    }

    /**
     * 无须录入商品
     */
    public void playNoneedSku() {
        playSound(8);
    }

    /**
     * 此商品已录入
     */
    public void playScanRepeat() {
        playSound(9);
    }

    public void playAir() {
        playSound(1);
    }

    public void playTip() {
        playSound(3);
    }

    public void playEnd() {
        playSound(2);
    }

    public void playDingding() {
        playSound(7);
    }

    public void playPiciEnd() {
        playSound(4);
    }

    /**提示录入SN*/
    public void playNotUnableSn(){ playSound(10);}

    /**序列号重复*/
    public void playRepeatRegister() {
        playSound(5);
    }

    public void playSound(final int soundId) {
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read on every play, so a change to the preference takes effect on the next
                    // sound.
                    boolean isLound = JustSP.get().getDeviceSoundType();
                    if (isLound) {
                        if (soundPool != null) {
                            // Left and right volume are 1, with priority 0, no loop and normal
                            // rate.
                            soundPool.play(soundId, 1, 1, 0, 0, 1);
                        }
                    } else {
                        if (soundPool != null) {
                            // Zero volume on both channels, so the clip plays silently.
                            soundPool.play(soundId, 0, 0, 0, 0, 1);
                        }
                    }
                } catch (Throwable throwable) {
                    // Any playback error is shown to the user as a toast instead of being thrown
                    // from the Handler.
                    ToastUtil.getInstance().showToast(throwable.getMessage());
                }
            }
        }, 5);
    }


    public void destory() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = null;
    }

    /**
     * The holder's static field is initialized once, on first access, which makes creation lazy
     * and builds only one instance.
     */
    private final static class SoundUtilHolder {
        final static SoundUtil soundUtil = new SoundUtil();
    }

}
