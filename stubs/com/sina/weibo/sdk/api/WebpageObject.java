// Stand-in for the Weibo SDK: a web page link to share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
