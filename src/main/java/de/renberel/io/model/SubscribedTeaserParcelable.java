/*
 * Adds an unread-comment count and an updated-article value to TeaserParcelable's parcel form. The
 * two extra ints are written after the parent's fields and read back in the same order. CREATOR
 * builds this subclass, so unparceling keeps the extra fields.
 */
package de.renberel.io.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribedTeaserParcelable extends TeaserParcelable {

    public static final Parcelable.Creator<SubscribedTeaserParcelable> CREATOR = new Parcelable.Creator<SubscribedTeaserParcelable>() {

        @Override
        public SubscribedTeaserParcelable createFromParcel(Parcel in) {
            return new SubscribedTeaserParcelable(in);
        }

        @Override
        public SubscribedTeaserParcelable[] newArray(int size) {
            return new SubscribedTeaserParcelable[size];
        }
    };

    private int mNumUnreadComments;
    /**
     * Kept as an int rather than a boolean, so it passes through Parcel writeInt and readInt like
     * the count.
     */
    private int mUpdatedArticle;

    /**
     * super(in) has to run first because the parent's fields lead the parcel. Reading these two
     * ints earlier would consume the parent's bytes.
     */
    protected SubscribedTeaserParcelable(Parcel in) {
        super(in);
        mNumUnreadComments = in.readInt();
        mUpdatedArticle = in.readInt();
    }

    public SubscribedTeaserParcelable(int id, String className, String reviewType, String title,
                                      String previewImageUrl, int numComments, long publishingDate, long modificationDate,
                                      String[] categories, int numUnreadComments, int updatedArticle) {
        super(id, className, reviewType, title, previewImageUrl, numComments, publishingDate, modificationDate,
                categories);
        this.mNumUnreadComments = numUnreadComments;
        this.mUpdatedArticle = updatedArticle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writing the parent first matches the read order of the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeInt(mNumUnreadComments);
        out.writeInt(mUpdatedArticle);
    }

    public int getNumUnreadComments() {
        return mNumUnreadComments;
    }

    public int getUpdatedArticle() {
        return mUpdatedArticle;
    }
}
