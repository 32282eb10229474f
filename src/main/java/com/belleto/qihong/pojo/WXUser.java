/*
 * No @SerializedName: Gson matches each key by field name, and a missing sex stays 0.
 */
package com.belleto.qihong.pojo;

public class WXUser extends BaseModel {
    public int sex;

    public String headimgurl;

    public String unionid;

    public String nickname;

    public String city;

    public String province;

    public String openid;

}
