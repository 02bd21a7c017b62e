/*
 * Immutable analytics record written to a Parcel as feature, event and then result code, so a
 * reader must take them in that order. BaseOperation fills it with "MPOS", the operation's type
 * name and its RESULT_CODE.
 */
package com.samsung.android.knox.analytics;

import android.os.Parcel;

/**
 * One analytics record: the feature, the event and its result code.
 */
public final class KnoxAnalyticsData {
    public final String feature;
    public final String event;
    public final int resultCode;

    public KnoxAnalyticsData(String feature, String event, int resultCode) {
        this.feature = feature;
        this.event = event;
        this.resultCode = resultCode;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.feature);
        parcel.writeString(this.event);
        parcel.writeInt(this.resultCode);
    }

    @Override
    public final String toString() {
        return "KnoxAnalyticsData{feature=" + this.feature + ", event=" + this.event + ", resultCode=" + this.resultCode + "}";
    }
}
