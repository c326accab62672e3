/*
 * Plays a short spoken clip for a carrier code. The constructor loads nineteen raw clips into a
 * SoundPool and maps each known code string to a sound ID; play looks up the code and plays the
 * matching clip once. Several codes share one clip, and any unknown code falls back to ID 7.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tortarel.JustErp.lib.logic.R;

import java.util.HashMap;

public class KDWaveSound {
	private SoundPool soundPool;
	private Context mContext;
	private HashMap<String, Integer> soundIndex = null;

	public KDWaveSound(Context ctx) {
		try {
			this.mContext = ctx;
			// Up to 10 clips can sound at once on the music stream. The loads run asynchronously,
			// so a play issued right after construction may be silent.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			soundPool.load(mContext, R.raw.kd_anneng, 1);
			soundPool.load(mContext, R.raw.kd_baishikuaidi, 1);
			soundPool.load(mContext, R.raw.kd_debangkuaidi, 1);
			soundPool.load(mContext, R.raw.kd_ems, 1);
			soundPool.load(mContext, R.raw.kd_jingdongkuaidi, 1);
			soundPool.load(mContext, R.raw.kd_kuayue, 1);
			soundPool.load(mContext, R.raw.kd_qita, 1);
			soundPool.load(mContext, R.raw.kd_quanfeng, 1);
			soundPool.load(mContext, R.raw.kd_shengtong, 1);
			soundPool.load(mContext, R.raw.kd_tiantiankuaidi, 1);
			soundPool.load(mContext, R.raw.kd_wuxuwuliu, 1);
			soundPool.load(mContext, R.raw.kd_xianchangquhuo, 1);
			soundPool.load(mContext, R.raw.kd_yousu, 1);
			soundPool.load(mContext, R.raw.kd_yuantong, 1);
			soundPool.load(mContext, R.raw.kd_yunda, 1);
			soundPool.load(mContext, R.raw.kd_zhaijisong, 1);
			soundPool.load(mContext, R.raw.kd_zhongguoyouzheng, 1);
			soundPool.load(mContext, R.raw.kd_zhongtong, 1);
			soundPool.load(mContext, R.raw.kd_shunfeng, 1);
			// The values are passed straight to play as SoundPool sound IDs and match the position
			// of the load calls above, counted from 1. Adding or reordering a load means
			// renumbering these entries.
			soundIndex = new HashMap<String, Integer>();
			soundIndex.put("2608021499_235", 1);
			soundIndex.put("DISTRIBUTOR_1201786X", 1);
			soundIndex.put("DISTRIBUTOR_12017865", 1);
			soundIndex.put("HTKY", 2);
			soundIndex.put("BESTQJT", 2);
			soundIndex.put("DBKD", 3);
			soundIndex.put("DBL", 3);
			soundIndex.put("EMS", 4);
			soundIndex.put("EYB", 4);
			soundIndex.put("JD", 5);
			soundIndex.put("JDKD", 5);
			soundIndex.put("KYE", 6);

			soundIndex.put("qita", 7);

			soundIndex.put("QFKD", 8);
			soundIndex.put("STO", 9);
			soundIndex.put("STO-SPEEDA", 9);
			soundIndex.put("TTKDEX", 10);
			soundIndex.put("DUMMY", 11);
			soundIndex.put("OTHER.DOOR", 12);
			soundIndex.put("UC", 13);
			soundIndex.put("YTO", 14);
			soundIndex.put("YUNDA", 15);
			soundIndex.put("ZJS", 16);
			soundIndex.put("5000000007756", 17);
			soundIndex.put("POSTB", 17);
			soundIndex.put("DISTRIBUTOR_13222803", 18);
			soundIndex.put("ZTO", 18);
			soundIndex.put("SF.DSTH", 19);
			soundIndex.put("SF.SP", 19);
			soundIndex.put("SF", 19);
			soundIndex.put("SF.COLLECT", 19);
			soundIndex.put("SF.ZP", 19);
			soundIndex.put("SF.ZPJJ", 19);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param kd_name
	 *            物流简称
	 */
	public void play(String kd_name) {
		try {
			// 7 is the seventh load above, the same ID mapped from "qita". It is used for any code
			// not in the map, including null.
			int index = 7;
			if (this.soundIndex.containsKey(kd_name)) {
				index = this.soundIndex.get(kd_name);
			}

			soundPool.play(index,// 声音资源
					1, // 左声道
					1, // 右声道
					0, // 优先级，0表示音频最低
					0, // 循环次数，0是不循环，-1是永远循环
					1); // 回放速度，该值为0.5-2.0之间
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
