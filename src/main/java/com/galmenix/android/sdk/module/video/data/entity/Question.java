/*
 * A question put to the user after a call, with its id and two answer texts.
 */
package com.galmenix.android.sdk.module.video.data.entity;

import java.io.Serializable;

public class Question implements Serializable {
    public String id;
    public String content;
    public String answerOne;
    public String answerTwo;
}
