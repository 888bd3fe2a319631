package com.garrivio.android.brandsmodulelist.data;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Wraps text to a width in pixels, measured with the view's paint: at the last space of a full
 * line, or, in Thai text, which has no spaces, before the character that no longer fits. A mark
 * stays with the character it sits on, and a leading vowel goes to the next line with its
 * consonant.
 */
public class breakWord {
	private String breaked;

	public breakWord(TextView view, String text, Context context, int width) {
		Paint paint = view.getPaint();
		StringBuilder out = new StringBuilder(text);
		int start = 0, space = -1;
		for (int i = 0; i < out.length(); i++) {
			char c = out.charAt(i);
			if (c == '\n') {
				start = i + 1;
				space = -1;
				continue;
			}
			if (c == ' ') {
				space = i;
				continue;
			}
			if (isMark(c))
				continue;
			int end = i + 1;
			while (end < out.length() && isMark(out.charAt(end)))
				end++;
			if (i == start || paint.measureText(out, start, end) <= width)
				continue;
			if (space > start) {
				out.setCharAt(space, '\n');
				start = space + 1;
				space = -1;
				i--;
				continue;
			}
			int at = out.charAt(i - 1) >= '\u0e40' && out.charAt(i - 1) <= '\u0e44' && i - 1 > start ? i - 1 : i;
			out.insert(at, '\n');
			start = at + 1;
			i = at;
		}
		breaked = out.toString();
	}

	/** Thai vowels and tone marks written above or below a consonant, and sara am. */
	static boolean isMark(char c) {
		return c == '\u0e31' || (c >= '\u0e33' && c <= '\u0e3a') || (c >= '\u0e47' && c <= '\u0e4e');
	}

	public String getBreakedWord() {
		return breaked;
	}
}
