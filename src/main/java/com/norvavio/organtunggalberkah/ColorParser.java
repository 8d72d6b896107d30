/*
 * Wraps Color.parseColor so the colour text the screens supply is parsed in one place.
 */
package com.norvavio.organtunggalberkah;

import android.graphics.Color;

/** Parses the colours the screens give as text. */
final class ColorParser {

	private ColorParser() {
	}

	/**
	 * "#rrggbb", "#aarrggbb" or a colour name such as "red" as a colour int; throws
	 * IllegalArgumentException otherwise.
	 */
	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
