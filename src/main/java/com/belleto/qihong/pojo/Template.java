/*
 * One template option read by Gson: its id, display name and preview picture URL.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Template extends BaseModel {
    @SerializedName("TemplateID")
    public String templateID;

    @SerializedName("TemplateName")
    public String templateName;

    @SerializedName("TemplatePicURL")
    public String templatePicURL;
}
