/*
 * Plays audio prompts. Short clips use a lazily built SoundPool held behind a SoftReference in a
 * singleton, and are played digit by digit or as whole-number clips. Longer clips use MediaPlayer,
 * which can raise the music stream to maximum volume and restore it afterwards. The first
 * loadAndPlay only builds the pool and remembers the text; the load-complete listener plays that
 * text once the sample with id lastIndex has loaded. soundIndex maps characters and clip names to
 * sample ids and must match the load order. JustSP settings choose the number voice and the finish
 * sounds, and can turn device sound off.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.SystemUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

import net.jaltador.small.Small;

/**
 * 声音帮助类
 */
public class WaveSound {

    // 播放器管理
    AudioManager mAudioManager;
    // 尚未播放完成的调音量播放数及其开始前的音量
    private int pendingRestores = 0;
    /**
     * Only meaningful while pendingRestores is above zero. It then holds the volume from before
     * the first play in an overlapping run.
     */
    private int originalVolume;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WaveSound waveSound;
    /**
     * Maps a character ("0"-"9", "-", "?", "|") or a raw clip name such as "num_35" to its
     * SoundPool sample id.
     */
    private HashMap<String, Integer> soundIndex = null;
    /**
     * A soft reference lets the pool be collected when memory is low; the next loadAndPlay then
     * finds it gone and rebuilds it.
     */
    private SoftReference<SoundPool> soundPoolSf;
    /**
     * The highest sample id handed out so far. The load listener only replays the text for this
     * id.
     */
    private int lastIndex = 0;
    /**
     * The latest requested text, kept so the load listener can replay it once loading finishes.
     */
    private String soundText;
    private Resources resources;
    JustSP mSp;

    private WaveSound() {
    }

    public static WaveSound getInstance() {
        if (waveSound == null)
            waveSound = new WaveSound();

        return waveSound;
    }

    private void initSoundPool() {
        try {
            final Context context = Small.getContext();
            if (mSp == null)
                mSp = JustSP.get();
            resources = context.getResources();
            // At most 10 streams play at once, on the music stream.
            SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            // 加载音频资源
            soundPool.load(context, R.raw.num_0, 1);
            soundPool.load(context, R.raw.num_1, 1);
            soundPool.load(context, R.raw.num_2, 1);
            soundPool.load(context, R.raw.num_3, 1);
            soundPool.load(context, R.raw.num_4, 1);
            soundPool.load(context, R.raw.num_5, 1);
            soundPool.load(context, R.raw.num_6, 1);
            soundPool.load(context, R.raw.num_7, 1);
            soundPool.load(context, R.raw.num_8, 1);
            soundPool.load(context, R.raw.num_9, 1);
            soundPool.load(context, R.raw.gang, 1);
            soundPool.load(context, R.raw.read_confirm, 1);
            soundPool.load(context, R.raw.input_qty, 1);

            soundIndex = new HashMap<String, Integer>();
            // These ids assume the thirteen loads above got sample ids 1 to 13 in load order.
            // Adding or reordering a load means updating this table and lastIndex.
            soundIndex.put("0", 1);
            soundIndex.put("1", 2);
            soundIndex.put("2", 3);
            soundIndex.put("3", 4);
            soundIndex.put("4", 5);
            soundIndex.put("5", 6);
            soundIndex.put("6", 7);
            soundIndex.put("7", 8);
            soundIndex.put("8", 9);
            soundIndex.put("9", 10);

            soundIndex.put("-", 11);
            soundIndex.put("?", 12);
            soundIndex.put("|", 13);

            soundPoolSf = new SoftReference<SoundPool>(soundPool);
            lastIndex = 13;
        } catch (Exception error) {
            // On failure soundPoolSf keeps its previous value, so a later loadAndPlay tries to
            // build the pool again.
            ToastUtil.getInstance().showToastLong("系统资源已用尽，声音无法播放，请重启手机:" + error.getMessage());
        }
    }

    public void destroy() {
        // release frees the pool's native resources, and clear empties the reference so the next
        // loadAndPlay rebuilds it. lastIndex goes back to 0 to match.
        if (soundPoolSf != null && soundPoolSf.get() != null) {
            soundPoolSf.get().release();
            soundPoolSf.clear();
        }

        if (soundIndex != null) {
            soundIndex.clear();
        }
        lastIndex = 0;
    }

    // 最后一个音频加载完成后播放等待中的文本
    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Fires once per loaded sample. On the first build only sample 13 triggers playback. A
            // clip loaded later raises lastIndex, so the pending text is replayed once that clip
            // is ready.
            if (!StringUtil.isEmpty(soundText) && sampleId == lastIndex) {
                loadAndPlay(soundText);
            }
        }
    };

    public void loadAndPlay(String text) {
        try {
            // Uses a 400 ms gap between characters.
            loadAndPlay(text, 400);
        } catch (Exception error) {
            ToastUtil.getInstance().showToastLong("系统资源已用尽，声音无法播放，请重启手机:" + error.getMessage());
        }
    }

    public void loadAndPlay(String text, int speed) {
        try {
            // The text is stored before the pool check, so a call that only builds the pool still
            // gets played by the load listener.
            soundText = text;
            if (soundPoolSf == null || soundPoolSf.get() == null) {
                initSoundPool();
            } else {
                // Any text that parses to an int of at most 99 takes the number path; everything
                // else is spoken character by character.
                if (isLegalNumber(text)) {
                    playNumText(text);
                } else {
                    playDelimiterText(text, speed);
                }
            }
        } catch (Exception error) {
            ToastUtil.getInstance().showToastLong("系统资源已用尽，声音无法播放，请重启手机:" + error.getMessage());
        }

    }


    public boolean isLegalNumber(String text) {
        try {
            // parseInt accepts a sign and leading zeros, so "-5" and "07" also count. Text that
            // does not parse gives false.
            int number = Integer.parseInt(text);
            if (number <= 99) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    // 逐字符播放文本
    public void playDelimiterText(String text, int speed) {

        // Runs off the calling thread and sleeps speed ms after each character so clips do not
        // overlap; for example, "12-3" at 400 ms takes about 1.6 s.
        AsyncUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Integer index;
                    float currentVol;
                    for (char val : text.toCharArray()) {
                        index = soundIndex.get(String.valueOf(val));

                        // 根据系统型号调整音量
                        if (SystemUtil.getSystemModel().equals("c5000ljst")) {
                            // Two device models, matched by their system model string, get a lower
                            // playback volume; all others play at full volume.
                            currentVol = 0.4F;
                        } else if (SystemUtil.getSystemModel().equals("c5000ljust")) {
                            currentVol = 0.5F;
                        } else {
                            currentVol = 1F;
                        }

                        // Same volume on both channels, priority 0, no loop, normal rate.
                        soundPoolSf.get().play(index, currentVol, currentVol, 0, 0, 1F);
                        Thread.sleep(speed);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 播放0-99的数字
    public void playNumText(String text) {

        // Below 10 the text keeps its value, so "7" is found directly as sample id 8.
        int number = Integer.parseInt(text);
        // 10-99的数字按所选的播报声音整段播放
        String soundIndex = mSp.getString(JustSP.KEY_SEED_NUM_SOUND_INDEX);
        if (StringUtil.isEmpty(soundIndex))
            soundIndex = "0";

        // For 10 to 99 the voice setting picks the clip-name prefix: 35 with setting "0" becomes
        // "num_35", and with "1" becomes "nu_35". Any other value except "3" spells the digits out
        // instead.
        if (number >= 10) {
            if (soundIndex.equals("0"))
            {
                text = "num_" + number;
            } else if (soundIndex.equals("1"))//"女生播报"
            {
                text = "nu_" + number;
            } else if (soundIndex.equals("3"))
            {
                text = "nus_" + number;
            } else {
                playDelimiterText(text, 400);
                return;
            }
        }

        // Clips already loaded play at once; a new clip name is loaded first and played later by
        // the load listener.
        if (this.soundIndex.containsKey(text)) {
            float currentVol;
            // 根据系统型号调整音量
            int indexInt = this.soundIndex.get(text);
            if (SystemUtil.getSystemModel().equals("c5000ljst")) {
                currentVol = 0.4F;
            } else if (SystemUtil.getSystemModel().equals("c5000ljust")) {
                currentVol = 0.5F;
            } else {
                currentVol = 1F;
            }

            soundPoolSf.get().play(indexInt, currentVol, currentVol, 0, 0, 1F);

        } else {
            // 未加载过的音频先加载，加载完成后由回调播放
            int resId = getResId(text, R.raw.class);
            soundPoolSf.get().load(Small.getContext(), resId, 1);
            this.soundIndex.put(text, ++lastIndex);
        }
    }

    public int getResId(String variableName, Class<?> c) {
        try {
            // For a static field the object passed to getInt is ignored. A missing name gives -1.
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void playHasGift(Context context) {
        startMediaPlayer(context, R.raw.youzengpin);
    }// 播放有赠品

    public void playCheckoutFinish(Context context) {
        if (mSp == null)
            mSp = JustSP.get();

        // Setting "0", "1" or "2" picks the finish sound, and an empty setting counts as "0". Any
        // other value plays nothing.
        String soundIndex = mSp.getString(JustSP.KEY_END_SOUND_INDEX);
        if (StringUtil.isEmpty(soundIndex))
            soundIndex = "0";

        if (soundIndex.equals("0"))//"经典播报"
        {
            startMediaPlayer(context, R.raw.dingding);
        } else if (soundIndex.equals("1"))//"女生播报"
        {
            startMediaPlayer(context, R.raw.end);
        } else if (soundIndex.equals("2"))
        {
            startMediaPlayer(context, R.raw.yanhuo_jieshu);
        }
    }

    public void playSeedFinish(Context context) {
        if (mSp == null)
            mSp = JustSP.get();

        // Same choice as the checkout finish, read from the seed-finish setting, with its own
        // third clip.
        String soundIndex = mSp.getString(JustSP.KEY_SEED_END_SOUND_INDEX);
        if (StringUtil.isEmpty(soundIndex))
            soundIndex = "0";

        if (soundIndex.equals("0"))//"经典播报"
        {
            startMediaPlayer(context, R.raw.dingding);
        } else if (soundIndex.equals("1"))//"女生播报"
        {
            startMediaPlayer(context, R.raw.end);
        } else if (soundIndex.equals("2"))
        {
            startMediaPlayer(context, R.raw.seedfinish);
        }
    }

    public void playSkuForbid(Context context) {
        startMediaPlayer(context, R.raw.sku_forbid);
    }

    public void playSkuForbidNoMax(Context context) {
        //不调整音量播放
        playMediaPlayer(context, R.raw.sku_forbid);
    }

    //播放，完成后恢复原来的音量
    public void startMediaPlayer(Context context, int resid) {
        try {
            // With device sound switched off nothing plays and the volume is not touched.
            if (!JustSP.get().getDeviceSoundType())
                return;

            if (mAudioManager == null)
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            int maxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // While an earlier play is still pending, the stream is already raised, so the saved
            // original is reused. For example, at 5 of 15 the first play raises it to 15 and saves
            // 5. A second play before the first ends also saves 5, and only the last completion
            // restores 5.
            int currentVolume = pendingRestores > 0 ? originalVolume : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            //开关开启时调到最大音量，播放完成后恢复原来的音量
            if (JustSP.get().getBoolean("key_wave_sound_max", true) && currentVolume < maxMusicVolume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusicVolume, 0);
            }
            //启动Mediaplayer
            MediaPlayer mp = MediaPlayer.create(context, resid);
            //播放完毕后回收，并恢复原来的音量
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    //恢复原来的音量
                    pendingRestores--;
                    if (pendingRestores == 0)
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                }
            });
            mp.start();
            // Both are updated only after start succeeds. If creating or starting the player
            // throws, the count stays the same and a toast is shown.
            originalVolume = currentVolume;
            pendingRestores++;
        } catch (Exception error) {
            ToastUtil.getInstance().showToastLong("系统资源已用尽，声音无法播放，请重启手机:" + error.getMessage());
        }
    }

    //播放不调整音量
    public void playMediaPlayer(Context context, int resid) {
        try {

            if (!JustSP.get().getDeviceSoundType())
                return;

            if (mAudioManager == null)
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // 原来音量
            int oldVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Sets the music volume to its current value, so the level stays as it was.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVol, 0);
            MediaPlayer mp = MediaPlayer.create(context, resid);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });


            mp.start();
        } catch (Exception error) {
            ToastUtil.getInstance().showToastLong("系统资源已用尽，声音无法播放，请重启手机:" + error.getMessage());
        }
    }

    /**
     * Plays any raw resource through the path that may raise the volume.
     */
    public void playString(Context context, int res) {
        startMediaPlayer(context, res);
    }
}
