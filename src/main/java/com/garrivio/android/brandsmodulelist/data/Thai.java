package com.garrivio.android.brandsmodulelist.data;

/**
 * Places Thai marks for fonts that do not position them themselves: target is the source with
 * tone marks and vowels above or below a consonant swapped for the shifted forms such fonts keep
 * in the private use area (U+F700 to U+F71A): a tone mark with no vowel above it moves down, a
 * mark over a consonant with a tall stem (ป ฝ ฟ ฬ) moves left, a vowel below ฎ ฏ moves down, and
 * ญ ฐ lose their tail above a vowel below.
 */
public class Thai {
	public String target;

	public Thai(String source) {
		StringBuilder t = new StringBuilder(source);
		for (int i = 1; i < source.length(); i++) {
			char c = source.charAt(i), prev = source.charAt(i - 1);
			if (above(c) && tall(prev)) {
				t.setCharAt(i, "\uf710\uf701\uf702\uf703\uf704\uf712\uf711".charAt("\u0e31\u0e34\u0e35\u0e36\u0e37\u0e47\u0e4d".indexOf(c)));
			} else if (c >= '\u0e48' && c <= '\u0e4c') {
				boolean vowel = above(prev) || (i + 1 < source.length() && source.charAt(i + 1) == '\u0e33');
				char base = (above(prev) || (prev >= '\u0e38' && prev <= '\u0e3a')) && i > 1 ? source.charAt(i - 2) : prev;
				if (base < '\u0e01' || base > '\u0e2e')
					continue;
				if (vowel)
					t.setCharAt(i, tall(base) ? (char) (c - 0x0e48 + 0xf713) : c);
				else
					t.setCharAt(i, (char) (c - 0x0e48 + (tall(base) ? 0xf705 : 0xf70a)));
			} else if (c >= '\u0e38' && c <= '\u0e3a') {
				if (prev == '\u0e0d' || prev == '\u0e10')
					t.setCharAt(i - 1, prev == '\u0e0d' ? '\uf70f' : '\uf700');
				else if (prev == '\u0e0e' || prev == '\u0e0f')
					t.setCharAt(i, (char) (c - 0x0e38 + 0xf718));
			}
		}
		target = t.toString();
	}

	private static boolean above(char c) {
		return c == '\u0e31' || (c >= '\u0e34' && c <= '\u0e37') || c == '\u0e47' || c == '\u0e4d';
	}

	private static boolean tall(char c) {
		return c == '\u0e1b' || c == '\u0e1d' || c == '\u0e1f' || c == '\u0e2c';
	}
}
