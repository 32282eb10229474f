/*
 * Without @SerializedName, Gson reads name from the key "name" by default.
 */
package com.belleto.qihong.pojo;

public class Tag extends BaseModel {
    public String name;
}
