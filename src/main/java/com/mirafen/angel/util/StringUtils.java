/*
 * Null-safe checks for empty strings and for strings made only of ASCII digits.
 */
package com.mirafen.angel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	final static public boolean isEmpty(String string) {
		return string == null || string.length() < 1;
	}

	final static public boolean isNumeric(String numeric) {
		try {
			if (isEmpty(numeric)) {
				return false;
			}
			// Needs one or more of 0-9: "007" passes, while "-1", "1.5" and " 1" fail.
			Pattern pattern = Pattern.compile("^[0-9]+$");
			Matcher matcher = pattern.matcher(numeric);

			return matcher.matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
