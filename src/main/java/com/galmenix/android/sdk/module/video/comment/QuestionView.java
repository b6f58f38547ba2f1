/*
 * Two-answer question panel. The first tap on either answer locks out further taps, marks that
 * button selected and runs exit animations on both buttons, fading only the other one. After a
 * delay of 1500 on the UiHandler, the panel hides itself and passes the chosen text to the answer
 * listener once. cancelHide removes that delayed hide; the owning dialog calls it when the user
 * closes the dialog or opens the complaint form. bindQuestion sets the texts, and a null question
 * keeps the layout's own texts.
 */
package com.galmenix.android.sdk.module.video.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.data.entity.Question;
import com.galmenix.android.sdk.uikit.UiHandler;

public class QuestionView extends FrameLayout {
    private TextView questionText;
    private Button answerOneButton;
    private Button answerTwoButton;
    private OnAnswerListener answerListener;
    /**
     * Set on the first tap and never reset, so each instance accepts a single answer.
     */
    private boolean answered = false;
    /**
     * One runnable instance is kept so cancelHide removes the same object that scheduleHide
     * posted.
     */
    private Runnable hideRunnable = () -> hide();

    public QuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.hh_comment_question_view, this);
        answerOneButton = findViewById(R.id.answer_one);
        answerTwoButton = findViewById(R.id.answer_two);
        questionText = findViewById(R.id.content);
        answerOneButton.setOnClickListener(v -> onAnswerOneClick(v));
        answerTwoButton.setOnClickListener(v -> onAnswerTwoClick(v));
    }

    private void onAnswerOneClick(View v) {
        if (answered) return;
        answered = true;
        // The tapped button moves without fading and the other one fades out; setFillAfter keeps
        // both at their end state.
        answerOneButton.setSelected(true);
        animateAnswerTwo(true);
        animateAnswerOne(false);
        scheduleHide();
    }

    private void onAnswerTwoClick(View v) {
        if (answered) return;
        answered = true;
        answerTwoButton.setSelected(true);
        animateAnswerOne(true);
        animateAnswerTwo(false);
        scheduleHide();
    }

    void bindQuestion(Question question) {
        if (question == null) return;
        questionText.setText(question.content);
        answerOneButton.setText(question.answerOne);
        answerTwoButton.setText(question.answerTwo);
    }

    /**
     * Checks answer one first; if neither button is selected, it returns an empty string.
     */
    String getSelectedText() {
        String result = "";
        if (answerOneButton.isSelected()) {
            result = answerOneButton.getText().toString();
        } else if (answerTwoButton.isSelected()) {
            result = answerTwoButton.getText().toString();
        }
        return result;
    }

    private void animateAnswerOne(boolean fade) {
        // The fade flag picks between the animation with alpha and the one without; the left-side
        // animation is used for answer one.
        int resource = fade ? R.anim.hh_comment_question_left : R.anim.hh_comment_question_left_no_alpha;
        Animation translate = AnimationUtils.loadAnimation(getContext(), resource);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translate.setFillAfter(true);
        answerOneButton.startAnimation(translate);
    }

    private void animateAnswerTwo(boolean fade) {
        // The same choice as animateAnswerOne, using the right-side animations for answer two.
        int resource = fade ? R.anim.hh_comment_question_right : R.anim.hh_comment_question_right_no_alpha;
        Animation translate = AnimationUtils.loadAnimation(getContext(), resource);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translate.setFillAfter(true);
        answerTwoButton.startAnimation(translate);
    }

    private void scheduleHide() {
        // The same hideRunnable instance is posted here, so it can be removed later.
        UiHandler.get(getContext()).postDelayed(hideRunnable, 1500);
    }

    private void hide() {
        // The panel hides whether or not a listener is set.
        setVisibility(GONE);
        if (answerListener != null) {
            answerListener.onNext(getSelectedText());
            // The listener is cleared after the call so a second hide cannot report the answer
            // again.
            answerListener = null;
        }
    }

    void setAnswerListener(OnAnswerListener listener) {
        this.answerListener = listener;
    }

    void cancelHide() {
        try{
            // Any exception while removing the pending hide is caught, so callers such as
            // closeAndFinish still continue.
            UiHandler.get(getContext()).removeCallbacks(hideRunnable);
        }catch (Exception e){
            f.b(e.getMessage());
        }
    }

    interface OnAnswerListener {
        void onNext(String content);
    }
}
