/*
 * Card that shows a doctor's photo and name, inflated from its layout into this frame. Both
 * binding methods load the photo URL through ImageLoader and set the name; bindDoctorInfo also
 * logs the URL through f.c first.
 */
package com.galmenix.android.sdk.module.video.widget.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.uikit.utils.ImageLoader;

public class AudioChatView extends FrameLayout {
    private FrameLayout contentLayout;
    private ImageView photoView;
    private TextView nameView;

    public AudioChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        // Inflating with this as the root attaches the layout's views directly to this frame.
        inflate(getContext(), R.layout.hh_chat_audio_layout, this);
        contentLayout = findViewById(R.id.chat_audio_content);
        photoView = findViewById(R.id.chat_audio_photo);
        nameView = findViewById(R.id.chat_audio_name);
    }

    /**
     * doctor must not be null, because its fields are read without a check; the view checks only
     * skip lookups that found nothing.
     */
    public void bindDoctorInfo(HHDoctorInfo doctor){
        f.c("doctorPhoto - " + doctor.photourl);
        if(photoView!=null){
            ImageLoader.load(getContext(),photoView,doctor.photourl);
        }
        if(nameView!=null){
            nameView.setText(doctor.name);
        }
    }

    public void setDoctor(HHDoctorInfo doctor){
        if(photoView!=null){
            ImageLoader.load(getContext(),photoView,doctor.photourl);
        }
        if(nameView!=null){
            nameView.setText(doctor.name);
        }
    }
}
