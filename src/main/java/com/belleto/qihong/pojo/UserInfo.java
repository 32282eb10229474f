/*
 * Models a user's profile page as Gson reads it, one field per JSON area: title, base info,
 * pictures, comments, recipes, records and lessons. The nested static classes give each area's
 * shape, and CommentArea is reused by RecipeDetail. Every value is a String or list left null when
 * its key is absent, so callers check before use.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo extends BaseModel {

    /**
     * Extends User, so Gson fills the inherited id, nickname and picture fields from the same
     * TitleArea object as these.
     */
    public static class TitleArea extends User {
        @SerializedName("TitlePicURL")
        public String titlePicURL;

        @SerializedName("RecipeSum")
        public String recipeSum;

        /**
         * All counts here are text; parse before arithmetic and handle null.
         */
        @SerializedName("RecordSum")
        public String recordSum;

        @SerializedName("OrganizationCount")
        public String organizationCount;

        @SerializedName("LessonSum")
        public String lessSum;

        @SerializedName("FollowedCount")
        public String followedCount;

        @SerializedName("FansCount")
        public String fansCount;

        /**
         * FollowedStatus is raw text, so any check on it is a string comparison.
         */
        @SerializedName("FollowedStatus")
        public String followedStatus;

        @SerializedName("UserType")
        public String userType;
    }

    /**
     * Organization contact details: URL, name, address, phone and hours, all as sent.
     */
    public static class BaseInfoArea extends BaseModel {
        @SerializedName("URL")
        public String url;

        @SerializedName("OrganizationName")
        public String organizationName;

        @SerializedName("Address")
        public String address;

        @SerializedName("Phone")
        public String phone;

        @SerializedName("BusinessHours")
        public String businessHours;

        @SerializedName("AdditionInfo")
        public String additionInfo;
    }

    public static class PicArea extends BaseModel {
        @SerializedName("PicURL")
        public String picUrl;
    }

    public static class CommentArea extends BaseModel {
        @SerializedName("CommentSum")
        public String commentSum;

        @SerializedName("CommentList")
        public List<Comment> commentList;
    }

    /**
     * The JSON for this wrapper is an object whose OrganizationArea key holds the organization
     * array.
     */
    public static class OrganizationArea extends BaseModel {
        public static class Organization extends BaseModel {
            @SerializedName("UserPicURL")
            public String userPicURLString;

            @SerializedName("OrganizationName")
            public String organizationName;

            @SerializedName("Address")
            public String address;

            @SerializedName("Phone")
            public String phone;

            @SerializedName("UserID")
            public String userID;
        }

        @SerializedName("OrganizationArea")
        public List<Organization> organizationList;
    }

    @SerializedName("TitleArea")
    public TitleArea titleArea;

    @SerializedName("BaseInfoArea")
    public BaseInfoArea baseInfoArea;

    /**
     * The picture area arrives as an array of objects, each holding one PicURL.
     */
    @SerializedName("PicArea")
    public List<PicArea> picAreaList;

    @SerializedName("CommentArea")
    public CommentArea commentArea;

    @SerializedName("RecipeArea")
    public List<Recipe> recipeAreas;

    @SerializedName("RecordArea")
    public List<BakeRecord> recordArea;

    @SerializedName("LessonArea")
    public List<Lesson> lessonsAreaa;


}
