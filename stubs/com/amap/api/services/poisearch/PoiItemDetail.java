// Stand-in for the AMap search SDK: the answer of a place-detail search, which this stand-in never
// makes; only the listener's signature needs it.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
}
