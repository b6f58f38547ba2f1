/*
 * Shows a speaker wave image whose drawable reflects one of three audio levels. The constructor
 * inflates the layout and finds the wave image, which setLevel then swaps to the drawable for MAX,
 * MIDDLE or MIN.
 */
package com.galmenix.android.sdk.video.multi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galmenix.android.sdk.lego.R;

public class AudioView extends FrameLayout {
    private ImageView waveImage;

    public AudioView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_avchat_audio_speaker_view,this);
        waveImage = findViewById(R.id.hh_audio_wave);
    }

    void setLevel(Level level) {
        // Starting from the max drawable keeps id assigned even if no case matches; a null level
        // throws at the switch.
        int id = com.galmenix.android.sdk.R.drawable.hh_av_chat_audio_wave_max;
        switch (level) {
            case MAX:
                id = com.galmenix.android.sdk.R.drawable.hh_av_chat_audio_wave_max;
                break;
            case MIN:
                id = com.galmenix.android.sdk.R.drawable.hh_avchat_audio_wave_min;
                break;
            case MIDDLE:
                id = com.galmenix.android.sdk.R.drawable.hh_avchat_audio_wave_middle;
                break;
        }
        waveImage.setImageResource(id);
    }

    public enum Level {
        MAX, MIN, MIDDLE
    }
}
