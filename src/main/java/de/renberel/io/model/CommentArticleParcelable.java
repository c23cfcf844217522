/*
 * Comment record with no setters that can travel between Android components as a Parcel.
 * writeToParcel writes the fourteen fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Parcel values carry no names, so
 * both sequences must change together. The public constructor sets every field directly, and the
 * getters expose them.
 */
package de.renberel.io.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentArticleParcelable implements Parcelable {
    private int    mId;
    private int    mArticleId;
    private String mComment;
    private int    mAuthorId;
    private String mAuthorName;
    private long   mCreationDate;
    private String mAvatarUrl;
    private String mUserRol;
    private int    mLevel;
    private int    mParentId;
    private int    mVotesUp;
    private int    mVotesDown;
    private String mVoted;
    private int    mDeleted;
    
    /**
     * Takes every field in the same order as the Parcel layout; deleted is kept as an int,
     * matching writeInt and readInt.
     */
    public CommentArticleParcelable(int id,
                                    int articleId,
                                    String comment,
                                    int authorId,
                                    String authorName,
                                    long creationDate,
                                    String avatarUrl,
                                    String userRol,
                                    int level,
                                    int parentId,
                                    int votesUp,
                                    int votesDown,
                                    String voted,
                                    int deleted){
            mId           = id;
            mArticleId    = articleId;
            mComment      = comment;
            mAuthorId     = authorId;
            mAuthorName   = authorName;
            mCreationDate = creationDate;
            mAvatarUrl    = avatarUrl;
            mUserRol      = userRol;
            mLevel        = level;
            mParentId     = parentId;
            mVotesUp      = votesUp;
            mVotesDown    = votesDown;
            mVoted        = voted;
            mDeleted      = deleted;
    }
    
    @Override
    public int describeContents() {
            // Returns 0 because no field holds a file descriptor.
            return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
            out.writeInt(mId);
            out.writeInt(mArticleId);
            out.writeString(mComment);
            out.writeInt(mAuthorId);
            out.writeString(mAuthorName);
            out.writeLong(mCreationDate);
            out.writeString(mAvatarUrl);
            out.writeString(mUserRol);
            out.writeInt(mLevel);
            out.writeInt(mParentId);
            out.writeInt(mVotesUp);
            out.writeInt(mVotesDown);
            out.writeString(mVoted);
            out.writeInt(mDeleted);
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances from a Parcel; without
     * it, unparceling this type fails.
     */
    public static final Parcelable.Creator<CommentArticleParcelable> CREATOR = new Parcelable.Creator<CommentArticleParcelable>() {

            @Override
            public CommentArticleParcelable createFromParcel(Parcel in) {
                    return new CommentArticleParcelable(in);
            }

            @Override
            public CommentArticleParcelable[] newArray(int size) {
                    // Only allocates an array of nulls of the requested size for the framework to
                    // fill.
                    return new CommentArticleParcelable[size];
            }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Swapping two reads of the same
     * type, such as votesUp and votesDown, would silently mix values. A read of the wrong type
     * would misalign every later read.
     */
    private CommentArticleParcelable(Parcel in) {
            mId           = in.readInt();
            mArticleId    = in.readInt();
            mComment      = in.readString();
            mAuthorId     = in.readInt();
            mAuthorName   = in.readString();
            mCreationDate = in.readLong();
            mAvatarUrl    = in.readString();
            mUserRol      = in.readString();
            mLevel        = in.readInt();
            mParentId     = in.readInt();
            mVotesUp      = in.readInt();
            mVotesDown    = in.readInt();
            mVoted        = in.readString();
            mDeleted      = in.readInt();
    }

	public int getId() {
		return mId;
	}

	public int getArticleId() {
		return mArticleId;
	}

	public String getComment() {
		return mComment;
	}

	public int getAuthorId() {
		return mAuthorId;
	}

	public String getAuthorName() {
		return mAuthorName;
	}

	public long getCreationDate() {
		return mCreationDate;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	public String getUserRol() {
		return mUserRol;
	}

	public int getLevel() {
		return mLevel;
	}

	public int getParentId() {
		return mParentId;
	}

	public int getVotesUp() {
		return mVotesUp;
	}

	public int getVotesDown() {
		return mVotesDown;
	}

	public String getVoted() {
		return mVoted;
	}

	public int getDeleted() {
		return mDeleted;
	}    
}
