/*
 * Carries an article's id, class name, review type and state through an Android Parcel.
 * writeToParcel writes int, string, string, int, and CREATOR rebuilds the object through the
 * private Parcel constructor, which reads the values back in that same order.
 */
package de.renberel.io.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleParcelable implements Parcelable {

	private int mId;
	private String mClassName;
	private String mReviewType;
	private int mState;

	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one order without
	 * the other mixes up the values.
	 */
	private ArticleParcelable(Parcel in){
		mId = in.readInt();
		mClassName = in.readString();
		mReviewType = in.readString();
		mState = in.readInt();
	}
	
	public ArticleParcelable(int id, String className, String reviewType, int state){
		mId = id;
		mClassName = className;
		mReviewType = reviewType;
		mState = state;
	}
	
	public static final Parcelable.Creator<ArticleParcelable> CREATOR = new Parcelable.Creator<ArticleParcelable>() {
		public ArticleParcelable createFromParcel(Parcel in) {
			return new ArticleParcelable(in);
		}
		
		public ArticleParcelable[] newArray(int size) {
			return new ArticleParcelable[size];
		}
	};
	
	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}
	
	/** Serialize the object */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mId);
		out.writeString(mClassName);
		out.writeString(mReviewType);
		out.writeInt(mState);
	}
	
	/**
	 * @return the mId
	 */
	public int getId() {
		return mId;
	}

	public String getClassName() {
		return mClassName;
	}
	
	public String getReviewType() {
		return mReviewType;
	}
	
	public int getState() {
		return mState;
	}
	
}
