/*
 * System popup data that Firebase fills into its public fields, ignoring unknown keys. It is
 * passed between components as a Parcelable that stores the base Popup fields before its own link,
 * content, button and version fields.
 */
package com.elmevik.anibearar.utils.frdb.popup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class SystemPopup extends Popup implements Parcelable {
    public int connectionType;
    public String connectionId;
    public String connectionTitle;
    public String connectionFilename;
    public String content;
    public int okButtonType;
    public boolean detailButtonEnabled;
    public String androidVersion;

    /**
     * Firebase needs this no-argument constructor to create the object before it fills the fields.
     */
    public SystemPopup() {
    }

    /**
     * Field reads mirror writeToParcel exactly, so a new field must be added at the same position
     * in both methods.
     */
    protected SystemPopup(Parcel in) {
        super(in);
        connectionType = in.readInt();
        connectionId = in.readString();
        connectionTitle = in.readString();
        connectionFilename = in.readString();
        content = in.readString();
        okButtonType = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        detailButtonEnabled = in.readByte() != 0;
        androidVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(connectionType);
        dest.writeString(connectionId);
        dest.writeString(connectionTitle);
        dest.writeString(connectionFilename);
        dest.writeString(content);
        dest.writeInt(okButtonType);
        dest.writeByte((byte) (detailButtonEnabled ? 1 : 0));
        dest.writeString(androidVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SystemPopup> CREATOR = new Creator<SystemPopup>() {
        @Override
        public SystemPopup createFromParcel(Parcel in) {
            return new SystemPopup(in);
        }

        @Override
        public SystemPopup[] newArray(int size) {
            return new SystemPopup[size];
        }
    };
}
