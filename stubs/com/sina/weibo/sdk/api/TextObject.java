// Stand-in for the Weibo SDK's text part of a message (not served by Maven Central).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
