/*
 * Templates read from the JSON key "list", left null when that key is absent.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TemplateList extends BaseModel {
    @SerializedName("list")
    public ArrayList<Template> templateList;
}
