/*
 * Packs an image URL and caption into an Android Parcel and rebuilds them through CREATOR, so the
 * pair can be put into a Bundle or Intent.
 */
package de.renberel.io.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryImageParcelable implements Parcelable {

    /**
     * The Android framework looks up the static CREATOR field to unparcel this type. It delegates
     * to the private Parcel constructor.
     */
    public static final Parcelable.Creator<GalleryImageParcelable> CREATOR = new Parcelable.Creator<GalleryImageParcelable>() {

        @Override
        public GalleryImageParcelable createFromParcel(Parcel in) {
            return new GalleryImageParcelable(in);
        }

        @Override
        public GalleryImageParcelable[] newArray(int size) {
            return new GalleryImageParcelable[size];
        }
    };

    private String mUrl;
    private String mCaption;

    /**
     * Reads the fields in the order writeToParcel writes them, URL then caption. If either side
     * changed its order, the two values would come back swapped.
     */
    private GalleryImageParcelable(Parcel in) {
        mUrl = in.readString();
        mCaption = in.readString();
    }

    public GalleryImageParcelable(String url, String caption) {
        this.mUrl = url;
        this.mCaption = caption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUrl);
        out.writeString(mCaption);
    }

    public String getCaption() {
        return mCaption;
    }

    public String getUrl() {
        return mUrl;
    }

}
