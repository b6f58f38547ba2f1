// Stand-in for the Weibo SDK's web-page part of a message (not served by Maven Central).
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
}
