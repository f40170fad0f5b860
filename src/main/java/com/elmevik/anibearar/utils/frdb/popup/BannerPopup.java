/*
 * Banner popup data that Firebase fills into its public fields, ignoring unknown keys. It is
 * passed between components as a Parcelable that stores the shared Popup fields before its own.
 */
package com.elmevik.anibearar.utils.frdb.popup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class BannerPopup extends Popup implements Parcelable {
    public String title;
    public int daysOffType;
    /**
     * FrdbUtils.getBannerPreferenceKey builds this banner's preference key from this value.
     */
    public long registeredTime;

    public BannerPopup() {
    }

    /**
     * Reads must follow writeToParcel's order: Popup's fields through super first, then title,
     * daysOffType and registeredTime.
     */
    protected BannerPopup(Parcel in) {
        super(in);
        title = in.readString();
        daysOffType = in.readInt();
        registeredTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(daysOffType);
        dest.writeLong(registeredTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerPopup> CREATOR = new Creator<BannerPopup>() {
        @Override
        public BannerPopup createFromParcel(Parcel in) {
            return new BannerPopup(in);
        }

        @Override
        public BannerPopup[] newArray(int size) {
            return new BannerPopup[size];
        }
    };
}
