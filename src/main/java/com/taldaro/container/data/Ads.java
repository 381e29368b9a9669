/*
 * Holds one advertisement entry, built from a server JSON object or from a bare contents string,
 * and passed between Android components as a Parcelable. The JSON constructor copies only the keys
 * that are present, so absent keys leave fields null. Parceling writes five strings, and
 * Ads(Parcel), reached through CREATOR, reads them back in the same order.
 */
package com.taldaro.container.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads implements Parcelable {
    public String id;
    public String view;
    public String contents;
    public String startDate;
    public String endDate;
    public boolean isShown = false;

    /**
     * A null json gives an object with every string null and isShown false; if a getString call
     * throws, fields read before it keep their values.
     */
    public Ads(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("no")) {
                    this.id = json.getString("no");
                }
                if (json.has("view")) {
                    this.view = json.getString("view");
                }
                if (json.has("contents")) {
                    this.contents = json.getString("contents");
                }
                if (json.has("sdt")) {
                    this.startDate = json.getString("sdt");
                }
                if (json.has("edt")) {
                    this.endDate = json.getString("edt");
                }
                // android_view is parsed as an integer and only 1 sets isShown; "0" gives false
                // and an empty string keeps the default false.
                if (json.has("android_view")) {
                    String android_view = json.getString("android_view");
                    if (!TextUtils.isEmpty(android_view)) {
                        this.isShown = Integer.parseInt(android_view) == 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two ads are equal when their id strings match; no other field is compared.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o != null && o instanceof Ads) {
            Ads ancestor = (Ads) o;
            equals = this.id.equals(ancestor.id);
        }
        return equals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Ads(Parcel), or fields would be swapped on the
     * receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.view);
        dest.writeString(this.contents);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    public Ads(String contents) {
        this.contents = contents;
    }

    protected Ads(Parcel in) {
        this.id = in.readString();
        this.view = in.readString();
        this.contents = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
    }

    public static final Parcelable.Creator<Ads> CREATOR = new Parcelable.Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel source) {
            return new Ads(source);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };
}
