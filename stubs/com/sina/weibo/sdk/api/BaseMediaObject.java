// Stand-in for the Weibo SDK: the fields common to the media objects of a share.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
}
