// Stand-in for the AMap search SDK: a place search over the short list of places shipped beside this
// class (places.json). A place matches when the keyword is in its title or address (an empty keyword
// matches all) and it lies in the query's city (an empty city matches all). The answer comes
// asynchronously on the main thread with rCode 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static List<PoiItem> sPlaces;

    private Query mQuery;
    private OnPoiSearchListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final Query query = mQuery;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PoiItem> pois = search(query);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            // The code is 0 here even when nothing matched or places.json could
                            // not be read, whereas the real SDK reports failures through it.
                            mListener.onPoiSearched(new PoiResult(query, pois), 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * This stub searches only the bundled list, and the query's category is stored but never read;
     * the real SDK asks the AMap service and narrows results by category.
     */
    private static ArrayList<PoiItem> search(Query query) {
        String keyword = query == null || query.keyword == null ? "" : query.keyword.trim();
        String city = query == null || query.city == null ? "" : query.city.trim();
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem place : places()) {
            boolean keywordMatches = keyword.length() == 0
                    || contains(place.getTitle(), keyword) || contains(place.getSnippet(), keyword);
            boolean cityMatches = city.length() == 0 || sameCity(place.getCityName(), city);
            if (keywordMatches && cityMatches) {
                found.add(place);
            }
        }
        return found;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    // "北京" and "北京市" name the same city.
    private static boolean sameCity(String placeCity, String city) {
        return placeCity != null && (placeCity.contains(city) || city.contains(placeCity));
    }

    private static synchronized List<PoiItem> places() {
        if (sPlaces == null) {
            sPlaces = new ArrayList<PoiItem>();
            InputStream in = PoiSearch.class.getResourceAsStream("places.json");
            if (in != null) {
                try {
                    List<PoiItem> read = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                            new TypeToken<List<PoiItem>>() {
                            }.getType());
                    if (read != null) {
                        sPlaces.addAll(read);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sPlaces;
    }

    public static class Query {

        private String keyword;
        private String ctgr;
        private String city;

        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.ctgr = ctgr;
            this.city = city;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
