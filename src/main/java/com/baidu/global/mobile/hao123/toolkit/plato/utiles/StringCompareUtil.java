package com.baidu.global.mobile.hao123.toolkit.plato.utiles;

import org.apache.commons.lang.StringUtils;

public class StringCompareUtil {

	/**
	 * similarity from the Levenshtein distance: 1 for the same text, 0 for nothing in common
	 */
	public static double similarityInLev(String s1, String s2) {
		int maxLength = Math.max(s1.length(), s2.length());
		if (maxLength == 0) {
			return 1.0;
		}
		return 1.0 - (double) StringUtils.getLevenshteinDistance(s1, s2) / maxLength;
	}
}
