// Stand-in for the Weibo SDK's message (not served by Maven Central): text and a web page.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    /**
     * This field is typed WebpageObject here, whereas the Weibo SDK types mediaObject as
     * BaseMediaObject and also carries image and video fields.
     */
    public WebpageObject mediaObject;
}
