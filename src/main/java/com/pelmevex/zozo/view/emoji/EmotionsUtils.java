/*
 * Builds a catalog of emoji and stickers, grouped into sets with layout settings, and maps sticker
 * keys to GIF file names. Three static tables hold the entries: Unicode emoji, and two sticker
 * packs keyed by colon-delimited text tokens. Each sticker pack has a second table that maps the
 * same tokens to GIF names. A shared instance, created once through instance, wraps each entry
 * table in an EmotionSet and keeps the sets in mEmotionSetList. kulouForName and niuForName build
 * their lookup maps on the first call and reuse them afterwards.
 */
package com.pelmevex.zozo.view.emoji;

import android.content.Context;

import com.pelmevex.zozo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static data lives only in the tables; per-instance state is the set list built by initEmotions
 * and the two name maps built on demand.
 */
public class EmotionsUtils {

	public static final Emotion[] EMOJIDATA = {
			Emotion.fromCodePoint(0x1f604, R.drawable.emoji_1f604, 0),
			Emotion.fromCodePoint(0x1f603, R.drawable.emoji_1f603, 0),
			Emotion.fromCodePoint(0x1f600, R.drawable.emoji_1f600, 0),
			Emotion.fromCodePoint(0x1f60a, R.drawable.emoji_1f60a, 0),
			Emotion.fromChar('\u263a', R.drawable.emoji_263a, 0),
			Emotion.fromCodePoint(0x1f609, R.drawable.emoji_1f609, 0),
			Emotion.fromCodePoint(0x1f60d, R.drawable.emoji_1f60d, 0),
			Emotion.fromCodePoint(0x1f618, R.drawable.emoji_1f618, 0),
			Emotion.fromCodePoint(0x1f61a, R.drawable.emoji_1f61a, 0),
			Emotion.fromCodePoint(0x1f617, R.drawable.emoji_1f617, 0),
			Emotion.fromCodePoint(0x1f619, R.drawable.emoji_1f619, 0),
			Emotion.fromCodePoint(0x1f61c, R.drawable.emoji_1f61c, 0),
			Emotion.fromCodePoint(0x1f61d, R.drawable.emoji_1f61d, 0),
			Emotion.fromCodePoint(0x1f61b, R.drawable.emoji_1f61b, 0),
			Emotion.fromCodePoint(0x1f633, R.drawable.emoji_1f633, 0),
			Emotion.fromCodePoint(0x1f601, R.drawable.emoji_1f601, 0),
			Emotion.fromCodePoint(0x1f614, R.drawable.emoji_1f614, 0),
			Emotion.fromCodePoint(0x1f60c, R.drawable.emoji_1f60c, 0),
			Emotion.fromCodePoint(0x1f612, R.drawable.emoji_1f612, 0),
			Emotion.fromCodePoint(0x1f61e, R.drawable.emoji_1f61e, 0),
			Emotion.fromCodePoint(0x1f623, R.drawable.emoji_1f623, 0),
			Emotion.fromCodePoint(0x1f622, R.drawable.emoji_1f622, 0),
			Emotion.fromCodePoint(0x1f602, R.drawable.emoji_1f602, 0),
			Emotion.fromCodePoint(0x1f62d, R.drawable.emoji_1f62d, 0),
			Emotion.fromCodePoint(0x1f62a, R.drawable.emoji_1f62a, 0),
			Emotion.fromCodePoint(0x1f625, R.drawable.emoji_1f625, 0),
			Emotion.fromCodePoint(0x1f630, R.drawable.emoji_1f630, 0),
			Emotion.fromCodePoint(0x1f605, R.drawable.emoji_1f605, 0),
			Emotion.fromCodePoint(0x1f613, R.drawable.emoji_1f613, 0),
			Emotion.fromCodePoint(0x1f629, R.drawable.emoji_1f629, 0),
			Emotion.fromCodePoint(0x1f62b, R.drawable.emoji_1f62b, 0),
			Emotion.fromCodePoint(0x1f628, R.drawable.emoji_1f628, 0),
			Emotion.fromCodePoint(0x1f631, R.drawable.emoji_1f631, 0),
			Emotion.fromCodePoint(0x1f620, R.drawable.emoji_1f620, 0),
			Emotion.fromCodePoint(0x1f621, R.drawable.emoji_1f621, 0),
			Emotion.fromCodePoint(0x1f624, R.drawable.emoji_1f624, 0),
			Emotion.fromCodePoint(0x1f616, R.drawable.emoji_1f616, 0),
			Emotion.fromCodePoint(0x1f606, R.drawable.emoji_1f606, 0),
			Emotion.fromCodePoint(0x1f60b, R.drawable.emoji_1f60b, 0),
			Emotion.fromCodePoint(0x1f637, R.drawable.emoji_1f637, 0),
			Emotion.fromCodePoint(0x1f60e, R.drawable.emoji_1f60e, 0),
			Emotion.fromCodePoint(0x1f634, R.drawable.emoji_1f634, 0),
			Emotion.fromCodePoint(0x1f635, R.drawable.emoji_1f635, 0),
			Emotion.fromCodePoint(0x1f632, R.drawable.emoji_1f632, 0),
			Emotion.fromCodePoint(0x1f61f, R.drawable.emoji_1f61f, 0),
			Emotion.fromCodePoint(0x1f626, R.drawable.emoji_1f626, 0),
			Emotion.fromCodePoint(0x1f627, R.drawable.emoji_1f627, 0),
			Emotion.fromCodePoint(0x1f608, R.drawable.emoji_1f608, 0),
			Emotion.fromCodePoint(0x1f47f, R.drawable.emoji_1f47f, 0),
			Emotion.fromCodePoint(0x1f62e, R.drawable.emoji_1f62e, 0),
			Emotion.fromCodePoint(0x1f62c, R.drawable.emoji_1f62c, 0),
			Emotion.fromCodePoint(0x1f610, R.drawable.emoji_1f610, 0),
			Emotion.fromCodePoint(0x1f615, R.drawable.emoji_1f615, 0),
			Emotion.fromCodePoint(0x1f62f, R.drawable.emoji_1f62f, 0),
			Emotion.fromCodePoint(0x1f636, R.drawable.emoji_1f636, 0),
			Emotion.fromCodePoint(0x1f607, R.drawable.emoji_1f607, 0),
			Emotion.fromCodePoint(0x1f60f, R.drawable.emoji_1f60f, 0),
			Emotion.fromCodePoint(0x1f611, R.drawable.emoji_1f611, 0),

			Emotion.fromCodePoint(0x1f472, R.drawable.emoji_1f472, 0),
			Emotion.fromCodePoint(0x1f473, R.drawable.emoji_1f473, 0),
			Emotion.fromCodePoint(0x1f46e, R.drawable.emoji_1f46e, 0),
			Emotion.fromCodePoint(0x1f477, R.drawable.emoji_1f477, 0),
			Emotion.fromCodePoint(0x1f482, R.drawable.emoji_1f482, 0),
			Emotion.fromCodePoint(0x1f476, R.drawable.emoji_1f476, 0),
			Emotion.fromCodePoint(0x1f466, R.drawable.emoji_1f466, 0),
			Emotion.fromCodePoint(0x1f467, R.drawable.emoji_1f467, 0),
			Emotion.fromCodePoint(0x1f468, R.drawable.emoji_1f468, 0),
			Emotion.fromCodePoint(0x1f469, R.drawable.emoji_1f469, 0),
			Emotion.fromCodePoint(0x1f474, R.drawable.emoji_1f474, 0),
			Emotion.fromCodePoint(0x1f475, R.drawable.emoji_1f475, 0),
			Emotion.fromCodePoint(0x1f471, R.drawable.emoji_1f471, 0),
			Emotion.fromCodePoint(0x1f47c, R.drawable.emoji_1f47c, 0),
			Emotion.fromCodePoint(0x1f478, R.drawable.emoji_1f478, 0),
			Emotion.fromCodePoint(0x1f63a, R.drawable.emoji_1f63a, 0),
			Emotion.fromCodePoint(0x1f638, R.drawable.emoji_1f638, 0),
			Emotion.fromCodePoint(0x1f63b, R.drawable.emoji_1f63b, 0),
			Emotion.fromCodePoint(0x1f63d, R.drawable.emoji_1f63d, 0),
			Emotion.fromCodePoint(0x1f63c, R.drawable.emoji_1f63c, 0),
			Emotion.fromCodePoint(0x1f640, R.drawable.emoji_1f640, 0),
			Emotion.fromCodePoint(0x1f63f, R.drawable.emoji_1f63f, 0),
			Emotion.fromCodePoint(0x1f639, R.drawable.emoji_1f639, 0),
			Emotion.fromCodePoint(0x1f63e, R.drawable.emoji_1f63e, 0),
			Emotion.fromCodePoint(0x1f479, R.drawable.emoji_1f479, 0),
			Emotion.fromCodePoint(0x1f47a, R.drawable.emoji_1f47a, 0),
			Emotion.fromCodePoint(0x1f648, R.drawable.emoji_1f648, 0),
			Emotion.fromCodePoint(0x1f649, R.drawable.emoji_1f649, 0),
			Emotion.fromCodePoint(0x1f64a, R.drawable.emoji_1f64a, 0),
			Emotion.fromCodePoint(0x1f480, R.drawable.emoji_1f480, 0),
			Emotion.fromCodePoint(0x1f47d, R.drawable.emoji_1f47d, 0),

			Emotion.fromCodePoint(0x1f4a9, R.drawable.emoji_1f4a9, 0),
			Emotion.fromCodePoint(0x1f525, R.drawable.emoji_1f525, 0),
			Emotion.fromChar('\u2728', R.drawable.emoji_2728, 0),
			Emotion.fromCodePoint(0x1f31f, R.drawable.emoji_1f31f, 0),
			Emotion.fromCodePoint(0x1f4ab, R.drawable.emoji_1f4ab, 0),
			Emotion.fromCodePoint(0x1f4a5, R.drawable.emoji_1f4a5, 0),
			Emotion.fromCodePoint(0x1f4a2, R.drawable.emoji_1f4a2, 0),
			Emotion.fromCodePoint(0x1f4a6, R.drawable.emoji_1f4a6, 0),
			Emotion.fromCodePoint(0x1f4a7, R.drawable.emoji_1f4a7, 0),
			Emotion.fromCodePoint(0x1f4a4, R.drawable.emoji_1f4a4, 0),
			Emotion.fromCodePoint(0x1f4a8, R.drawable.emoji_1f4a8, 0),
			Emotion.fromCodePoint(0x1f442, R.drawable.emoji_1f442, 0),
			Emotion.fromCodePoint(0x1f440, R.drawable.emoji_1f440, 0),
			Emotion.fromCodePoint(0x1f443, R.drawable.emoji_1f443, 0),
			Emotion.fromCodePoint(0x1f445, R.drawable.emoji_1f445, 0),
			Emotion.fromCodePoint(0x1f444, R.drawable.emoji_1f444, 0),
			Emotion.fromCodePoint(0x1f44d, R.drawable.emoji_1f44d, 0),
			Emotion.fromCodePoint(0x1f44e, R.drawable.emoji_1f44e, 0),
			Emotion.fromCodePoint(0x1f44c, R.drawable.emoji_1f44c, 0),
			Emotion.fromCodePoint(0x1f44a, R.drawable.emoji_1f44a, 0),
			Emotion.fromChar('\u270a', R.drawable.emoji_270a, 0),
			Emotion.fromChar('\u270c', R.drawable.emoji_270c, 0),
			Emotion.fromCodePoint(0x1f44b, R.drawable.emoji_1f44b, 0),
			Emotion.fromChar('\u270b', R.drawable.emoji_270b, 0),
			Emotion.fromCodePoint(0x1f450, R.drawable.emoji_1f450, 0),
			Emotion.fromCodePoint(0x1f446, R.drawable.emoji_1f446, 0),
			Emotion.fromCodePoint(0x1f447, R.drawable.emoji_1f447, 0),
			Emotion.fromCodePoint(0x1f449, R.drawable.emoji_1f449, 0),
			Emotion.fromCodePoint(0x1f448, R.drawable.emoji_1f448, 0),
			Emotion.fromCodePoint(0x1f64c, R.drawable.emoji_1f64c, 0),
			Emotion.fromCodePoint(0x1f64f, R.drawable.emoji_1f64f, 0),
			Emotion.fromChar('\u261d', R.drawable.emoji_261d, 0),
			Emotion.fromCodePoint(0x1f44f, R.drawable.emoji_1f44f, 0),
			Emotion.fromCodePoint(0x1f4aa, R.drawable.emoji_1f4aa, 0),
			Emotion.fromCodePoint(0x1f6b6, R.drawable.emoji_1f6b6, 0),
			Emotion.fromCodePoint(0x1f3c3, R.drawable.emoji_1f3c3, 0),
			Emotion.fromCodePoint(0x1f483, R.drawable.emoji_1f483, 0),
			Emotion.fromCodePoint(0x1f46b, R.drawable.emoji_1f46b, 0),
			Emotion.fromCodePoint(0x1f46a, R.drawable.emoji_1f46a, 0),
			Emotion.fromCodePoint(0x1f46c, R.drawable.emoji_1f46c, 0),
			Emotion.fromCodePoint(0x1f46d, R.drawable.emoji_1f46d, 0),
			Emotion.fromCodePoint(0x1f48f, R.drawable.emoji_1f48f, 0),
			Emotion.fromCodePoint(0x1f491, R.drawable.emoji_1f491, 0),
			Emotion.fromCodePoint(0x1f46f, R.drawable.emoji_1f46f, 0),
			Emotion.fromCodePoint(0x1f646, R.drawable.emoji_1f646, 0),
			Emotion.fromCodePoint(0x1f645, R.drawable.emoji_1f645, 0),
			Emotion.fromCodePoint(0x1f481, R.drawable.emoji_1f481, 0),
			Emotion.fromCodePoint(0x1f64b, R.drawable.emoji_1f64b, 0),
			Emotion.fromCodePoint(0x1f486, R.drawable.emoji_1f486, 0),
			Emotion.fromCodePoint(0x1f487, R.drawable.emoji_1f487, 0),
			Emotion.fromCodePoint(0x1f485, R.drawable.emoji_1f485, 0),
			Emotion.fromCodePoint(0x1f470, R.drawable.emoji_1f470, 0),
			Emotion.fromCodePoint(0x1f64e, R.drawable.emoji_1f64e, 0),
			Emotion.fromCodePoint(0x1f64d, R.drawable.emoji_1f64d, 0),
			Emotion.fromCodePoint(0x1f647, R.drawable.emoji_1f647, 0),

			Emotion.fromCodePoint(0x1f3a9, R.drawable.emoji_1f3a9, 0),
			Emotion.fromCodePoint(0x1f451, R.drawable.emoji_1f451, 0),
			Emotion.fromCodePoint(0x1f452, R.drawable.emoji_1f452, 0),
			Emotion.fromCodePoint(0x1f45f, R.drawable.emoji_1f45f, 0),
			Emotion.fromCodePoint(0x1f45e, R.drawable.emoji_1f45e, 0),
			Emotion.fromCodePoint(0x1f461, R.drawable.emoji_1f461, 0),
			Emotion.fromCodePoint(0x1f460, R.drawable.emoji_1f460, 0),
			Emotion.fromCodePoint(0x1f462, R.drawable.emoji_1f462, 0),
			Emotion.fromCodePoint(0x1f455, R.drawable.emoji_1f455, 0),
			Emotion.fromCodePoint(0x1f454, R.drawable.emoji_1f454, 0),
			Emotion.fromCodePoint(0x1f45a, R.drawable.emoji_1f45a, 0),
			Emotion.fromCodePoint(0x1f457, R.drawable.emoji_1f457, 0),
			Emotion.fromCodePoint(0x1f3bd, R.drawable.emoji_1f3bd, 0),
			Emotion.fromCodePoint(0x1f456, R.drawable.emoji_1f456, 0),
			Emotion.fromCodePoint(0x1f458, R.drawable.emoji_1f458, 0),
			Emotion.fromCodePoint(0x1f459, R.drawable.emoji_1f459, 0),
			Emotion.fromCodePoint(0x1f4bc, R.drawable.emoji_1f4bc, 0),
			Emotion.fromCodePoint(0x1f45c, R.drawable.emoji_1f45c, 0),
			Emotion.fromCodePoint(0x1f45d, R.drawable.emoji_1f45d, 0),
			Emotion.fromCodePoint(0x1f45b, R.drawable.emoji_1f45b, 0),
			Emotion.fromCodePoint(0x1f453, R.drawable.emoji_1f453, 0),
			Emotion.fromCodePoint(0x1f380, R.drawable.emoji_1f380, 0),
			Emotion.fromCodePoint(0x1f302, R.drawable.emoji_1f302, 0),
			Emotion.fromCodePoint(0x1f484, R.drawable.emoji_1f484, 0),
			Emotion.fromCodePoint(0x1f49b, R.drawable.emoji_1f49b, 0),
			Emotion.fromCodePoint(0x1f499, R.drawable.emoji_1f499, 0),
			Emotion.fromCodePoint(0x1f49c, R.drawable.emoji_1f49c, 0),
			Emotion.fromCodePoint(0x1f49a, R.drawable.emoji_1f49a, 0),
			Emotion.fromChar('\u2764', R.drawable.emoji_2764, 0),
			Emotion.fromCodePoint(0x1f494, R.drawable.emoji_1f494, 0), };

	/**
	 * Each key is a text token: a space, a colon, the pack prefix, a dash, the name, a colon and a
	 * space. The surrounding spaces are part of the key. All 19 keys reappear, in the same order,
	 * in KULOUGIF2NAME, and each GIF name there is the drawable's name plus ".gif". A sticker
	 * added here without a matching row there makes kulouForName return null for it.
	 */
	public static final Emotion[] KULOUDATA = {
			Emotion.fromChars(" :小骷髅-发财: ", R.drawable.kulou_facai, 2),
			Emotion.fromChars(" :小骷髅-合作愉快: ", R.drawable.kulou_hzyk, 2),
			Emotion.fromChars(" :小骷髅-牵手: ", R.drawable.kulou_qs, 2),
			Emotion.fromChars(" :小骷髅-我打你: ", R.drawable.kulou_wdn, 2),
			Emotion.fromChars(" :小骷髅-我恨你: ", R.drawable.kulou_whn, 2),
			Emotion.fromChars(" :小骷髅-我喜欢你: ", R.drawable.kulou_loveyou, 2),
			Emotion.fromChars(" :小骷髅-拥抱: ", R.drawable.kulou_yb, 2),
			Emotion.fromChars(" :小骷髅-拜拜: ", R.drawable.kulou_bye, 2),
			Emotion.fromChars(" :小骷髅-尴尬: ", R.drawable.kulou_gg, 2),
			Emotion.fromChars(" :小骷髅-恐怖: ", R.drawable.kulou_kb, 2),
			Emotion.fromChars(" :小骷髅-流涕: ", R.drawable.kulou_lt, 2),
			Emotion.fromChars(" :小骷髅-萌萌哒: ", R.drawable.kulou_mmd, 2),
			Emotion.fromChars(" :小骷髅-难过: ", R.drawable.kulou_sad, 2),
			Emotion.fromChars(" :小骷髅-生病: ", R.drawable.kulou_sick, 2),
			Emotion.fromChars(" :小骷髅-生气: ", R.drawable.kulou_angry, 2),
			Emotion.fromChars(" :小骷髅-我来了: ", R.drawable.kulou_coming, 2),
			Emotion.fromChars(" :小骷髅-无语: ", R.drawable.kulou_wy, 2),
			Emotion.fromChars(" :小骷髅-吓: ", R.drawable.kulou_xia, 2),
			Emotion.fromChars(" :小骷髅-笑: ", R.drawable.kulou_smile, 2), };
	/**
	 * Source rows for kulouMap. Keys must match KULOUDATA character for character, spaces
	 * included. If two rows shared a key, HashMap.put would keep the later GIF name.
	 */
	public static final EMGif2Name[] KULOUGIF2NAME = {
			EMGif2Name.fromChars(" :小骷髅-发财: ", "kulou_facai.gif"),
			EMGif2Name.fromChars(" :小骷髅-合作愉快: ", "kulou_hzyk.gif"),
			EMGif2Name.fromChars(" :小骷髅-牵手: ", "kulou_qs.gif"),
			EMGif2Name.fromChars(" :小骷髅-我打你: ", "kulou_wdn.gif"),
			EMGif2Name.fromChars(" :小骷髅-我恨你: ", "kulou_whn.gif"),
			EMGif2Name.fromChars(" :小骷髅-我喜欢你: ", "kulou_loveyou.gif"),
			EMGif2Name.fromChars(" :小骷髅-拥抱: ", "kulou_yb.gif"),
			EMGif2Name.fromChars(" :小骷髅-拜拜: ", "kulou_bye.gif"),
			EMGif2Name.fromChars(" :小骷髅-尴尬: ", "kulou_gg.gif"),
			EMGif2Name.fromChars(" :小骷髅-恐怖: ", "kulou_kb.gif"),
			EMGif2Name.fromChars(" :小骷髅-流涕: ", "kulou_lt.gif"),
			EMGif2Name.fromChars(" :小骷髅-萌萌哒: ", "kulou_mmd.gif"),
			EMGif2Name.fromChars(" :小骷髅-难过: ", "kulou_sad.gif"),
			EMGif2Name.fromChars(" :小骷髅-生病: ", "kulou_sick.gif"),
			EMGif2Name.fromChars(" :小骷髅-生气: ", "kulou_angry.gif"),
			EMGif2Name.fromChars(" :小骷髅-我来了: ", "kulou_coming.gif"),
			EMGif2Name.fromChars(" :小骷髅-无语: ", "kulou_wy.gif"),
			EMGif2Name.fromChars(" :小骷髅-吓: ", "kulou_xia.gif"),
			EMGif2Name.fromChars(" :小骷髅-笑: ", "kulou_smile.gif"), };

	/**
	 * Same key format as KULOUDATA, with 16 entries for the second pack; every key is mirrored in
	 * NIUGIF2NAME in the same order.
	 */
	public static final Emotion[] NIUDATA = {
			Emotion.fromChars(" :牛牛-不服不行: ", R.drawable.niu_bfbx, 2),
			Emotion.fromChars(" :牛牛-点赞: ", R.drawable.niu_dz, 2),
			Emotion.fromChars(" :牛牛-调皮: ", R.drawable.niu_tp, 2),
			Emotion.fromChars(" :牛牛-奋发图强: ", R.drawable.niu_fftq, 2),
			Emotion.fromChars(" :牛牛-更上一层楼: ", R.drawable.niu_gsycl, 2),
			Emotion.fromChars(" :牛牛-恭喜发财: ", R.drawable.niu_gxfc, 2),
			Emotion.fromChars(" :牛牛-合作愉快: ", R.drawable.niu_hzyk, 2),
			Emotion.fromChars(" :牛牛-给红包: ", R.drawable.niu_ghb, 2),
			Emotion.fromChars(" :牛牛-红包拿来: ", R.drawable.niu_hbnl, 2),
			Emotion.fromChars(" :牛牛-惊: ", R.drawable.niu_jx, 2),
			Emotion.fromChars(" :牛牛-可怜: ", R.drawable.niu_kl, 2),
			Emotion.fromChars(" :牛牛-你懂得: ", R.drawable.niu_ndd, 2),
			Emotion.fromChars(" :牛牛-任劳任怨: ", R.drawable.niu_rlry, 2),
			Emotion.fromChars(" :牛牛-上班中: ", R.drawable.niu_sbz, 2),
			Emotion.fromChars(" :牛牛-无语: ", R.drawable.niu_wy, 2),
			Emotion.fromChars(" :牛牛-牛: ", R.drawable.niu_niu, 2), };
	/**
	 * Source rows for niuMap; for example, the key " :牛牛-点赞: " resolves through niuForName to
	 * "niu_dz.gif".
	 */
	public static final EMGif2Name[] NIUGIF2NAME = {
			EMGif2Name.fromChars(" :牛牛-不服不行: ", "niu_bfbx.gif"),
			EMGif2Name.fromChars(" :牛牛-点赞: ", "niu_dz.gif"),
			EMGif2Name.fromChars(" :牛牛-调皮: ", "niu_tp.gif"),
			EMGif2Name.fromChars(" :牛牛-奋发图强: ", "niu_fftq.gif"),
			EMGif2Name.fromChars(" :牛牛-更上一层楼: ", "niu_gsycl.gif"),
			EMGif2Name.fromChars(" :牛牛-恭喜发财: ", "niu_gxfc.gif"),
			EMGif2Name.fromChars(" :牛牛-合作愉快: ", "niu_hzyk.gif"),
			EMGif2Name.fromChars(" :牛牛-给红包: ", "niu_ghb.gif"),
			EMGif2Name.fromChars(" :牛牛-红包拿来: ", "niu_hbnl.gif"),
			EMGif2Name.fromChars(" :牛牛-惊: ", "niu_jx.gif"),
			EMGif2Name.fromChars(" :牛牛-可怜: ", "niu_kl.gif"),
			EMGif2Name.fromChars(" :牛牛-你懂得: ", "niu_ndd.gif"),
			EMGif2Name.fromChars(" :牛牛-任劳任怨: ", "niu_rlry.gif"),
			EMGif2Name.fromChars(" :牛牛-上班中: ", "niu_sbz.gif"),
			EMGif2Name.fromChars(" :牛牛-无语: ", "niu_wy.gif"),
			EMGif2Name.fromChars(" :牛牛-牛: ", "niu_niu.gif"), };
	
	/**
	 * Filled by initEmotions in the order emoji, niu, kulou, so index 0 is the emoji set and index
	 * 2 the kulou set, even though the kulou tables are declared before the niu ones. Each
	 * initEmotions call assigns a new list, so a caller that kept the old list does not see the
	 * new one.
	 */
	public ArrayList<EmotionSet> mEmotionSetList;

	/**
	 * Null until the first kulouForName call, then holds one entry per KULOUGIF2NAME row for the
	 * life of this instance.
	 */
	private Map<String, String> kulouMap = null;
	private Map<String, String> niuMap = null;
	/**
	 * Stored by the constructor; for the shared object it is the context passed by whichever
	 * instance call created it.
	 */
	private Context m_ctx;
	/**
	 * volatile so that a thread that reads a non-null inst in the unlocked first check sees a
	 * fully constructed object, which double-checked locking relies on.
	 */
	private static volatile EmotionsUtils inst = null;

	/**
	 * Builds the sets immediately, so mEmotionSetList is ready when the constructor returns. The
	 * constructor is public, so code may also create separate instances, each with its own list
	 * and maps, apart from the shared one.
	 */
	public EmotionsUtils(Context ctx) {
		m_ctx = ctx;
		initEmotions();
	}

	/**
	 * Returns the one shared instance, creating it on the first call. The outer check skips
	 * locking once inst is set. The inner check, inside the lock, stops two threads that both saw
	 * null from each building an instance. Once inst exists, ctx is ignored.
	 */
	public static EmotionsUtils instance(Context ctx) {
		if (inst == null) {
			synchronized (EmotionsUtils.class) {
				if (inst == null) {
					inst = new EmotionsUtils(ctx);
				}
			}
		}
		return inst;
	}

	/**
	 * Adds three sets, each given a name, two integers, item padding, vertical spacing, a tab icon
	 * URI and its entry table. The emoji set is the only one that calls setShowDelBtn(true).
	 */
	public void initEmotions() {
		// Starting from a new list rather than appending means a second call does not duplicate
		// the sets.
		mEmotionSetList = new ArrayList<EmotionSet>();
		// tab icons are given as raw drawable resource ids
		EmotionSet emojiSet = new EmotionSet("emoji", 3, 7);
		emojiSet.setIconUri("drawable://2131232147");
		emojiSet.setItemPadding(20);
		emojiSet.setVerticalSpacing(2);
		emojiSet.setShowDelBtn(true);
		emojiSet.setEmotionList(EMOJIDATA);
		mEmotionSetList.add(emojiSet);

		// Both sticker sets share the integers 2 and 4, padding 20 and vertical spacing 5, unlike
		// the emoji set's 3, 7 and spacing 2; only the name, icon and table differ between them.
		EmotionSet niuSet = new EmotionSet("niu", 2, 4);
		niuSet.setItemPadding(20);
		niuSet.setVerticalSpacing(5);
		niuSet.setIconUri("drawable://2131232148");
		niuSet.setEmotionList(NIUDATA);
		mEmotionSetList.add(niuSet);

		EmotionSet kulouSet = new EmotionSet("kulou", 2, 4);
		kulouSet.setItemPadding(20);
		kulouSet.setVerticalSpacing(5);
		kulouSet.setIconUri("drawable://2131232149");
		kulouSet.setEmotionList(KULOUDATA);
		mEmotionSetList.add(kulouSet);
	}

	/**
	 * Returns the GIF file name for a kulou key, or null when the key is absent or emname is null,
	 * since HashMap.get returns null for a missing key. For example, " :小骷髅-笑: " gives
	 * "kulou_smile.gif", while ":小骷髅-笑:" without the spaces gives null.
	 */
	public String kulouForName(String emname) {
		// The map is built from KULOUGIF2NAME on the first call and reused afterwards. Any later
		// change to that table's rows does not reach the map.
		if (kulouMap == null) {
			kulouMap = new HashMap<String, String>();
			for (EMGif2Name e : KULOUGIF2NAME) {
				kulouMap.put(e.emname, e.gifname);
			}
		}
		return kulouMap.get(emname);
	}

	/**
	 * Works like kulouForName but over NIUGIF2NAME, with its own map so the two packs' keys never
	 * mix; a kulou key passed here returns null.
	 */
	public String niuForName(String emname) {
		if (niuMap == null) {
			niuMap = new HashMap<String, String>();
			for (EMGif2Name e : NIUGIF2NAME) {
				niuMap.put(e.emname, e.gifname);
			}
		}
		return niuMap.get(emname);
	}

	/**
	 * Pairs one sticker key with a GIF file name. kulouForName and niuForName read the public
	 * fields directly.
	 */
	private static class EMGif2Name {
		public String emname = null;
		public String gifname = null;

		public EMGif2Name(String en, String gn) {
			emname = en;
			gifname = gn;
		}

		/**
		 * Builds the same object as the constructor; the GIF tables use it in the same style as
		 * Emotion.fromChars.
		 */
		public static EMGif2Name fromChars(String emname, String gifname) {
			return new EMGif2Name(emname, gifname);
		}
	}
}
