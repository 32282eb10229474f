// Stand-in for the AMap search SDK: one place of the place search, read from the list shipped with
// PoiSearch (places.json).
package com.amap.api.services.core;

import com.google.gson.annotations.SerializedName;

public class PoiItem {

    @SerializedName("title")
    private String title;
    @SerializedName("address")
    private String snippet;
    @SerializedName("city")
    private String city;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Used by PoiSearch to match a query's city.
     */
    public String getCityName() {
        return city;
    }
}
