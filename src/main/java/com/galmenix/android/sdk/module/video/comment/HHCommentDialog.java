/*
 * Bottom dialog that takes a user through reviewing a finished call: a two-answer question, then a
 * rating, then a result panel. A complain button replaces these with a feedback form.
 * createAndShow stores the CallResult and finish listener before setContentView, because
 * onContentViewReady fills the question and rating panels from callResult. Each step's listener
 * shows the next panel and sends its data through a CommentDC created on first use, keyed by
 * callResult.orderId. The close button, or the result view's own dismiss, runs closeAndFinish,
 * which dismisses the dialog and notifies the finish listener.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.data.CommentDC;
import com.galmenix.android.sdk.module.video.data.entity.CallResult;

public class HHCommentDialog extends HHBaseBottomDialog {

    private OnFinishListener finishListener;
    private CallResult callResult;
    private CommentDC commentDC;

    private TextView titleView;
    private FeedbackView feedbackView;
    private ResultView resultView;
    private RatingView ratingView;
    private QuestionView questionView;
    private Button complainButton;

    /**
     * Private, so dialogs are only built through createAndShow.
     */
    private HHCommentDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onContentViewReady() {
        findViewById(R.id.close).setOnClickListener(view -> onCloseClick(view));
        titleView = findViewById(R.id.title);
        feedbackView = findViewById(R.id.feedback);
        resultView = findViewById(R.id.result);
        ratingView = findViewById(R.id.rating);
        questionView = findViewById(R.id.question);
        // QuestionView calls this once, after its hide delay, with the text of the chosen answer.
        questionView.setAnswerListener(content -> showRating(content));
        ratingView.setListener((rating, content) -> showResult(rating, content));
        complainButton = findViewById(R.id.complain);
        complainButton.setOnClickListener(view -> onComplainClick(view));
        feedbackView.setSubmitListener((content, phone) -> showThanks(content, phone));
        resultView.setListener(new ResultView.DismissListener() {
            @Override
            public void onDismiss() {
                closeAndFinish();
            }
        });
        // Without a CallResult the panels keep their layout text, and every submit method returns
        // without sending anything.
        if (callResult != null) {
            questionView.bindQuestion(callResult.question);
            ratingView.setRateContents(callResult.rateContentList);
        }
    }

    private void onCloseClick(View view) {
        closeAndFinish();
    }

    private void showRating(String content) {
        ratingView.setVisibility(View.VISIBLE);
        submitComment(content);
    }

    private void showResult(int rating, String content) {
        // The rating path uses the result view with its scheduled dismiss; the complaint path
        // below uses show() instead.
        resultView.showAndScheduleDismiss();
        complainButton.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        submitRating(rating, content);
    }

    private void onComplainClick(View view) {
        showComplaintForm();
    }

    private void showThanks(String content, String phone) {
        submitFeedback(content, phone);
        resultView.show();
        complainButton.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    private void closeAndFinish() {
        try {
            // dismiss() only starts the exit animation, so the finish listener runs before the
            // dialog has gone. cancelHide then drops a pending question hide, so an answer given
            // shortly before closing is never passed on or submitted.
            dismiss();
            if(finishListener != null)finishListener.onFinish();
            questionView.cancelHide();
        } catch (Exception e) {
            f.b(e.getMessage());
        }
    }

    private void showComplaintForm() {
        // Cancelling first stops a pending question hide from showing the rating view and
        // submitting the answer after the form is up.
        questionView.cancelHide();

        feedbackView.setVisibility(View.VISIBLE);
        questionView.setVisibility(View.GONE);
        ratingView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        complainButton.setVisibility(View.GONE);

        //更换title
        titleView.setText(R.string.hh_comment_complaint);
    }

    public static HHCommentDialog createAndShow(Context context, CallResult result, OnFinishListener finishListener) {
        HHCommentDialog dialog = new HHCommentDialog(context);
        dialog.callResult = result;
        dialog.finishListener = finishListener;
        try {
            // setContentView inflates the layout and calls onContentViewReady. An exception from
            // inflation or show is caught, and the dialog is returned even if it is not showing.
            dialog.setContentView(R.layout.hh_doctor_comment_layout);
            dialog.show();
        } catch (Exception e) {
            f.b(e.getMessage());
        }
        return dialog;
    }

    private void submitComment(String content) {
        // The question is required because its id is part of the request.
        if (callResult == null || callResult.question == null) {
            return;
        }
        getCommentDC().create(callResult.orderId, callResult.question.id, content, null);
    }

    private void submitRating(int rating, String content) {
        if (callResult == null) {
            return;
        }
        getCommentDC().rate(callResult.orderId, content, rating, null);
    }

    private void submitFeedback(String content, String phone) {
        if (callResult == null) {
            return;
        }
        // Content and phone are joined with a comma into one string; for example, content "too
        // noisy" with an empty phone is sent as "too noisy,".
        getCommentDC().feedback(callResult.orderId, content + "," + phone, null);
    }

    private CommentDC getCommentDC() {
        // Created on the first submit and reused for later ones.
        if (commentDC == null) {
            commentDC = new CommentDC(getContext());
        }
        return commentDC;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
