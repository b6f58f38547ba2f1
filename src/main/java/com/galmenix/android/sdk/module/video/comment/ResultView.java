/*
 * Shows a completion layout with an animated tick, then notifies a DismissListener after a
 * two-second delay posted on a UI handler.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.UiHandler;
import com.galmenix.android.sdk.uikit.widget.HHCircleTickView;

public class ResultView extends FrameLayout {

	private LinearLayout completeLayout;
	private HHCircleTickView tickView;

	private DismissListener listener;

	public ResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.hh_comment_result_layout, this);
		completeLayout = findViewById(R.id.evaluate_complete_layout);
		tickView = findViewById(R.id.thanks_tick);
	}

	void setListener(DismissListener listener) {this.listener = listener; }

	void showAndScheduleDismiss() {
		showCompleteLayout();
		tickView.startTick();
		// The listener is read when the runnable fires rather than when it is posted, so a
		// listener set during the delay is still called; with none set, the delay ends without
		// effect.
		UiHandler.get(getContext()).postDelayed(hideRunnable, 2000);
	}

	/**
	 * Each call posts another delayed dismiss.
	 */
	void show() {
		showAndScheduleDismiss();
	}

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (null != listener) {
				listener.onDismiss();
			}
		}
	};

	void showCompleteLayout() {
		completeLayout.setVisibility(View.VISIBLE);
	}

	interface DismissListener {
		void onDismiss();
	}
}
