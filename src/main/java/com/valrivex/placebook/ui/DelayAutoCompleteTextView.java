package com.valrivex.placebook.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * An AutoCompleteTextView that filters only once typing has paused for FILTER_DELAY_MS, showing
 * the loading indicator until the filter completes.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {
	private static final int FILTER_DELAY_MS = 750;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar loadingIndicator;

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingIndicator(ProgressBar progressBar) {
		loadingIndicator = progressBar;
	}

	@Override
	protected void performFiltering(final CharSequence text, final int keyCode) {
		// Shown at once, not after the delay, so a pending lookup is visible.
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(View.VISIBLE);
		}
		// Each keystroke replaces the pending filter, so only the last text is looked up.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			public void run() {
				// Calls the inherited filtering, not this override, so it doesn't reschedule
				// itself.
				DelayAutoCompleteTextView.super.performFiltering(text, keyCode);
			}
		}, FILTER_DELAY_MS);
	}

	@Override
	public void onFilterComplete(int count) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(View.GONE);
		}
		super.onFilterComplete(count);
	}
}
