/*
 * Base for popup data holding start time, end time and idx. These are written to and read from a
 * Parcel first, so each subclass appends its own fields after them.
 */
package com.elmevik.anibearar.utils.frdb.popup;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Popup implements Parcelable {
    public long startTime;
    public long endTime;
    public long idx;

    public Popup() {
    }

    /**
     * The read order must match writeToParcel.
     */
    protected Popup(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        idx = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(idx);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
