/*
 * Carries a teaser's id, class, review type, title, preview image, comment count, two dates and
 * categories through an Android Parcel. writeToParcel and the Parcel constructor walk the fields
 * in one fixed order, and that order is the parcel layout. SubscribedTeaserParcelable appends its
 * own fields after these. Both constructors are protected, so code outside the package and its
 * subclasses gets instances through CREATOR.
 */
package de.renberel.io.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TeaserParcelable implements Parcelable {

    public static final Parcelable.Creator<TeaserParcelable> CREATOR = new Parcelable.Creator<TeaserParcelable>() {

        @Override
        public TeaserParcelable createFromParcel(Parcel in) {
            return new TeaserParcelable(in);
        }

        @Override
        public TeaserParcelable[] newArray(int size) {
            return new TeaserParcelable[size];
        }
    };

    private int mId;
    private String mClassName;
    private String mReviewType;
    private String mTitle;
    private String mPreviewImageUrl;
    /**
     * The dates are boxed Long fields and the getters return Long, but they pass through the
     * parcel as primitive longs.
     */
    private Long mPublishingDate;
    private Long mModificationDate;
    private int mNumComments;
    private String[] mCategories;

    /**
     * The read order has to match writeToParcel exactly: an int, four strings, two longs, an int,
     * then a string array.
     */
    protected TeaserParcelable(Parcel in) {
        mId = in.readInt();
        mClassName = in.readString();
        mReviewType = in.readString();
        mTitle = in.readString();
        mPreviewImageUrl = in.readString();
        mPublishingDate = in.readLong();
        mModificationDate = in.readLong();
        mNumComments = in.readInt();
        mCategories = in.createStringArray();
    }

    /**
     * The parameter order differs from the parcel order, because numComments comes before the two
     * dates here but after them in the parcel.
     */
    protected TeaserParcelable(int id, String className, String reviewType, String title, String previewImageUrl,
                               int numComments, long publishingDate, long modificationDate, String[] categories) {
        this.mId = id;
        this.mClassName = className;
        this.mReviewType = reviewType;
        this.mTitle = title;
        this.mPreviewImageUrl = previewImageUrl;
        this.mPublishingDate = publishingDate;
        this.mModificationDate = modificationDate;
        this.mNumComments = numComments;
        this.mCategories = categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mId);
        out.writeString(mClassName);
        out.writeString(mReviewType);
        out.writeString(mTitle);
        out.writeString(mPreviewImageUrl);
        out.writeLong(mPublishingDate);
        out.writeLong(mModificationDate);
        out.writeInt(mNumComments);
        // writeStringArray records the array length with the elements, so createStringArray on the
        // read side can rebuild it.
        out.writeStringArray(mCategories);
    }

    public int getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getReviewType() {
        return mReviewType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPreviewImageUrl() {
        return mPreviewImageUrl;
    }

    public Long getPublishingDate() {
        return mPublishingDate;
    }

    public Long getModificationDate() {
        return mModificationDate;
    }

    public int getNumComments() {
        return mNumComments;
    }

    public String[] getCategories() {
        return mCategories;
    }
}
