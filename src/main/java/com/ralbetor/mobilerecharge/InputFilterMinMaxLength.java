package com.ralbetor.mobilerecharge;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the length of a field's text to at most max characters. Text shorter
 * than min stays allowed while it is typed or cleared; callers check the
 * minimum when the form is sent.
 */
public class InputFilterMinMaxLength implements InputFilter {

	private int max;

	public InputFilterMinMaxLength(int min, int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// This is the length after the edit: the kept text plus the inserted text. For example, in
		// 10 characters, replacing 2 with 3 gives 11.
		int length = dest.length() - (dend - dstart) + (end - start);
		if (length <= max) {
			return null;
		}
		// An empty result rejects the whole insertion, while null keeps it as typed.
		return "";
	}
}
