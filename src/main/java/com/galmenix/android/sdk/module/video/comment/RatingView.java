/*
 * Collects a star rating plus optional preset comment tags and hands them to a SubmitListener.
 * Each change of the rating bar truncates the value to an int, updates the tip text, and rebuilds
 * the tag grid from rateContents. The grid keeps only good entries when the rating reaches 5, and
 * only non-good entries otherwise. Tapping a tag flips its selected flag, and the commit button
 * hides the view and reports the rating with the selected tag names. setRateContents must be
 * called before the first rating change, because the tag list is built at that moment.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.comment.HHCommentAdapter.CommentItem;
import com.galmenix.android.sdk.module.video.data.entity.RateContent;
import com.galmenix.android.sdk.uikit.widget.ratingbar.HHBaseRatingBar;

import java.util.ArrayList;
import java.util.List;

public class RatingView extends FrameLayout {

	private TextView tipView;
	private RecyclerView recyclerView;
	private Button commitButton;

	private int rating;
	private List<CommentItem> items;
	private HHCommentAdapter adapter;
	/**
	 * Source for the tag grid, read on every rating change, so a null or empty list yields no
	 * tags.
	 */
	List<RateContent> rateContents;

	private SubmitListener listener;
	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	void setListener(SubmitListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		inflate(getContext(), R.layout.hh_comment_rating_view, this);
		tipView = findViewById(R.id.content);
		recyclerView = findViewById(R.id.recycler);
		commitButton = findViewById(R.id.commit_btn);
		commitButton.setOnClickListener(v -> onCommitClick(v));
		HHScaleRatingBar ratingBar = findViewById(R.id.ratingbar);
		ratingBar.setOnRatingChangeListener(this::onRatingChanged);
		setupRecyclerView();
	}

	private void onCommitClick(View v) {
		setVisibility(View.GONE);
		if (null != listener) {
			String content = getContent();
			listener.onNext(rating, content);
			// Cleared after the first report, so later commits skip onNext unless setListener is
			// called again.
			listener = null;
		}
	}

	private void onRatingChanged(HHBaseRatingBar ratingBar, float rating) {
		// The float is truncated, so 4.5 stars becomes 4 and counts as not good.
		this.rating = (int) rating;
		showRating(this.rating);
	}

	private int getSpanCount() {
		Configuration configuration = getContext().getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 3;
		}
		return 2;
	}

	private void setupRecyclerView() {
		int horizontalSpace = getContext().getResources().getDimensionPixelSize(R.dimen.hh_comment_horizontal_spacing);
		int verticalSpace = getContext().getResources().getDimensionPixelSize(R.dimen.hh_comment_vertical_spacing);
		// Read only once, so the grid keeps the orientation in effect when the view was built: 3
		// columns in landscape, 2 otherwise.
		int spanCount = getSpanCount();
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
		recyclerView.addItemDecoration(new HHSpacesItemDecoration(
				spanCount, horizontalSpace, verticalSpace));
	}

	void setRateContents(List<RateContent> rateContents) {
		this.rateContents = rateContents;
	}

	private void showRating(int rating) {
		recyclerView.setVisibility(View.VISIBLE);
		commitButton.setVisibility(View.VISIBLE);
		tipView.setText(getRateDesc(rating));
		loadComments(rating);
	}

	private void loadComments(int rating) {
		boolean isGood = rating >= 5;
		// A fresh list and adapter replace the old ones, so tags selected before the rating
		// changed are discarded.
		items = buildComments(isGood);
		adapter = new HHCommentAdapter(items);
		adapter.setItemClickListener(index -> toggleComment(index));
		recyclerView.setAdapter(adapter);
	}

	private void toggleComment(int index) {
		CommentItem item = items.get(index);
		item.selected = !item.selected;
		adapter.notifyItemChanged(index);
	}

	private List<CommentItem> buildComments(boolean isGood) {
		List<CommentItem> comments = new ArrayList<>();
		if (null != rateContents && !rateContents.isEmpty()) {
			for (RateContent rc: rateContents) {
				if (isGood) {
					if (rc.isGood()) {
						comments.add(new CommentItem(rc.content, false));
					}
				} else {
					if(!rc.isGood()) {
						comments.add(new CommentItem(rc.content, false));
					}
				}
			}
		}
		return comments;
	}

	String getRateDesc(int rate) {
		try {
			String[] arrays = getContext().getResources().getStringArray(R.array.rating_tip_array);
			// Ratings are 1-based, so rating 1 reads element 0. A rating of 0 or one above the
			// array length throws, and the catch then yields an empty tip.
			return arrays[rate - 1];
		} catch (Exception ex) {
			f.b("getRateDes error:" + ex.getMessage());
			return "";
		}
	}

	/**
	 * Each selected tag is followed by a comma, so selecting "A" then "B" gives "A,B,", and no
	 * selection gives an empty string.
	 */
	private String getContent() {
		StringBuilder builder = new StringBuilder();
		if (null != items && !items.isEmpty()) {
			for (CommentItem item : items) {
				if (item.selected) {
					builder.append(item.name);
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}

	interface SubmitListener {
		void onNext(int rate, String content);
	}
}
