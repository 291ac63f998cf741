// Stand-in for com.amap.api.services.core.PoiItem of the AMap search SDK (not served).
// A place found by a POI search; it travels in Intent extras, hence Parcelable.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private String title;
    private String snippet;
    private LatLonPoint latLonPoint;
    private String provinceName;
    private String cityName;
    private String adName;

    public PoiItem(String title, String snippet, LatLonPoint latLonPoint,
                   String provinceName, String cityName, String adName) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeParcelable(latLonPoint, flags);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(adName);
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel source) {
            String title = source.readString();
            String snippet = source.readString();
            LatLonPoint point = source.readParcelable(LatLonPoint.class.getClassLoader());
            String province = source.readString();
            String city = source.readString();
            String ad = source.readString();
            return new PoiItem(title, snippet, point, province, city, ad);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
