/*
 * Models one recipe's detail page as Gson reads it, one top-level field per JSON area, with nested
 * static classes giving each area's shape. Materials and steps nest a second list level, and the
 * title area adds its own fields to those it inherits from Recipe. Achievement entries implement
 * AdvertiseData so they can be passed wherever that interface is taken. Absent keys leave strings
 * null and lists null rather than empty.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;
import com.calnenix.android.advertiseview.AdvertiseData;

import java.util.ArrayList;

public class RecipeDetail extends BaseModel {

    /**
     * Extends Recipe, so Gson fills the inherited Recipe fields from the same TitleArea object as
     * these; Gson rejects a class whose hierarchy declares two fields with the same serialized
     * name, so new keys here must not repeat one in Recipe.
     */
    public static class TitleArea extends Recipe {
        @SerializedName("UserID")
        public String userID;

        @SerializedName("ShortName")
        public String shortName;

        @SerializedName("Quantity")
        public String quantity;

        @SerializedName("Unit")
        public String unit;

        @SerializedName("Favorite")
        public String favorite;

        /**
         * Counts such as RecordSum arrive as text; callers must parse them and handle null or
         * non-numeric values.
         */
        @SerializedName("RecordSum")
        public String recordSum;

        @SerializedName("CommentBefore")
        public String commentBefore;

        @SerializedName("CommentAfter")
        public String commentAfter;

        @SerializedName("Classify")
        public String classify;

        @SerializedName("Keyword")
        public String Keyword;
    }

    public static class EquipmentArea extends BaseModel {
        @SerializedName("EquipID")
        public String equipID;

        @SerializedName("EquipmentName")
        public String equipmentName;

        @SerializedName("EquipmentPicURL")
        public String equipmentPicURL;

        @SerializedName("Quantity")
        public String  quantity;
    }

    public static class MaterialArea extends BaseModel {
        @SerializedName("MaterialAreaName")
        public String materialAreaName;

        /**
         * Each element of the Material_Content array becomes one MaterialContent in JSON order;
         * the list is null, not empty, when the key is missing.
         */
        @SerializedName("Material_Content")
        public ArrayList<MaterialContent> contentList;

        public static class MaterialContent extends BaseModel {
            @SerializedName("MaterialID")
            public String materialID;

            @SerializedName("MaterialName")
            public String materialName;

            @SerializedName("Unit")
            public String unit;

            @SerializedName("Quantity")
            public String quantity;

            @SerializedName("MaterialPicURL")
            public String materialPicURL;
        }
    }

    public static class MouldArea extends BaseModel {
        @SerializedName("MouldID")
        public String mouldID;

        @SerializedName("MouldName")
        public String mouldName;

        @SerializedName("Quantity")
        public String quantity;

        @SerializedName("Coefficient")
        public String  cofficient;

        @SerializedName("MouldPicURL")
        public String mouldPicURL;
    }



    public static class StepArea extends BaseModel {
        /**
         * StepNumber is text, so ordering steps by it needs a numeric parse; comparing the strings
         * would put "10" before "2".
         */
        @SerializedName("StepNumber")
        public String stepNumber;

        @SerializedName("StepContent")
        public String stepContent;

        @SerializedName("Time")
        public String time;

        @SerializedName("Recipe_StepPic")
        public ArrayList<RecipeStepPic> stepPicList;

        @SerializedName("Term")
        public ArrayList<Term> termList;

        public static class RecipeStepPic extends BaseModel {
            @SerializedName("RecipeStepPicID")
            public String recipeStepPicID;

            @SerializedName("RecipeStepPicURL")
            public String recipeStepPicURL;
        }

        public static class Term extends BaseModel {
            @SerializedName("TermName")
            public String termName;

            @SerializedName("TermURL")
            public String termURL;
        }
    }

    /**
     * Implements AdvertiseData so achievement pictures can feed any consumer of that interface;
     * only the image URL carries data from JSON.
     */
    public static class AchievementArea extends BaseModel implements AdvertiseData {
        @SerializedName("RecipePicURL")
        public String recipePicURL;

        /**
         * No identifier is supplied, so callers of getAdId get null.
         */
        @Override
        public String getAdId() {
            return null;
        }

        @Override
        public String getAdTitle() {
            // Title and summary are empty strings rather than null, so consumers get blank text.
            return "";
        }

        @Override
        public String getAdSummary() {
            return "";
        }

        /**
         * The image comes from the RecipePicURL key and is null if that key was absent.
         */
        @Override
        public String getAdImageUrl() {
            return recipePicURL;
        }
    }

    @SerializedName("AchievementArea")
    public  ArrayList<AchievementArea> achievementAreas;

    @SerializedName("TitleArea")
    public TitleArea titleArea;

    @SerializedName("MaterialArea")
    public ArrayList<MaterialArea> materialAreas;

    @SerializedName("EquipmentArea")
    public ArrayList<EquipmentArea> equipmentAreas;

    @SerializedName("MouldArea")
    public ArrayList<MouldArea> mouldAreas;

    @SerializedName("StepArea")
    public ArrayList<StepArea> stepAreas;

    /**
     * Reuses UserInfo's comment area shape: a total as text plus a list of comments.
     */
    @SerializedName("CommentArea")
    public UserInfo.CommentArea commentArea;

    @SerializedName("RecordArea")
    public ArrayList<BakeRecord> recordAreas;

    /**
     * Share content uses the TemplateContent shape: title, picture URLs, page URL and text.
     */
    @SerializedName("ShareArea")
    public TemplateContent shareArea;


}
