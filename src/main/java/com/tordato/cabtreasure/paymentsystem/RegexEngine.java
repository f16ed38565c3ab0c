package com.tordato.cabtreasure.paymentsystem;

import android.view.View;

/**
 * Card-field checks: the payment screens are told which pattern a field's text matched.
 */
public class RegexEngine {

	public interface RegexEngineNotifier {
		void notifyRegex(String regex, View view);
	}
}
