/*
 * Converts Chinese text to pinyin with pinyin4j, character by character, using one shared instance
 * whose output format is set once in the constructor.
 */
package com.lorvivia.zjh.property.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(pinyin4j)
 */
public class CharacterParser {

	/**
	 * Eager singleton: the format is configured once and reused for every conversion.
	 */
	private static final CharacterParser sInstance = new CharacterParser();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		// Lowercase with no tone marks, and ü written as v.
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return sInstance;
	}

	/**
	 * 整句转拼音：汉字取第一个读音(小写无声调)，其他字符原样保留，如"张san" -> "zhangsan"
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		// Works per char, so a character outside the basic plane arrives as two surrogate chars,
		// each appended unchanged.
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				// Returns null for characters that are not Chinese, such as letters and digits,
				// which are then kept as they are.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings contributes only its first, so the choice for
				// such characters is fixed by the library's ordering.
				builder.append(pinyins[0]);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
