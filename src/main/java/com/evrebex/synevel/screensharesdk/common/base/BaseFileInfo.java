/*
 * Holds one media file's metadata, including a group id and a last-in-group flag, and can cross
 * boundaries as a Parcel or through Java serialization. The URI is kept as a String, which lets
 * Java serialization work because Uri itself is not Serializable, and is parsed back on each
 * getUri call. Fields are public and also reachable through plain getters and setters.
 */
package com.evrebex.synevel.screensharesdk.common.base;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseFileInfo implements Serializable, Parcelable {
    /**
     * Fixed so serialized forms stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -5379275814197363849L;
    public int mFileType;
    public String mName;
    public String mUri;
    public String mResolution;
    public long mDuration;
    public long mSize;
    public long mDate;
    public long mGroupId;
    public boolean mIsGroupLast;
    public String mCacheFilePath;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
     * the same change in both places, or every later field is read from the wrong position.
     */
    public BaseFileInfo(Parcel in) {
        mFileType = in.readInt();
        mName = in.readString();
        mUri = in.readString();
        mDuration = in.readLong();
        mSize = in.readLong();
        mDate = in.readLong();
        mGroupId = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        mIsGroupLast = in.readByte() != 0;
        mCacheFilePath = in.readString();
    }

    /**
     * Used by the Parcelable framework to rebuild single instances and arrays.
     */
    public static final Creator<BaseFileInfo> CREATOR = new Creator<BaseFileInfo>() {
        @Override
        public BaseFileInfo createFromParcel(Parcel in) {
            return new BaseFileInfo(in);
        }

        @Override
        public BaseFileInfo[] newArray(int size) {
            return new BaseFileInfo[size];
        }
    };

    public String getCacheFilePath() {
        return mCacheFilePath;
    }

    public long getDate() {
        return mDate;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getFileType() {
        return mFileType;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public String getName() {
        return mName;
    }

    public String getResolution() {
        return mResolution;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Builds a new Uri from the stored string on every call.
     */
    public Uri getUri() {
        return Uri.parse(mUri);
    }

    public boolean isGroupLast() {
        return mIsGroupLast;
    }

    public void setCacheFilePath(String cacheFilePath) {
        mCacheFilePath = cacheFilePath;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public void setGroupLast(boolean groupLast) {
        mIsGroupLast = groupLast;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setResolution(String resolution) {
        mResolution = resolution;
    }

    public void setSize(long size) {
        mSize = size;
    }

    /**
     * Stores the string form, so uri must not be null.
     */
    public void setUri(Uri uri) {
        mUri = uri.toString();
    }

    /**
     * Leaves every field at its Java default of 0, false or null.
     */
    public BaseFileInfo() {

    }

    public BaseFileInfo(int fileType, Uri uri, String name) {
        mFileType = fileType;
        mName = name;
        mUri = uri.toString();
    }

    /**
     * Drops the part of the duration below a thousand: 12345 becomes 12000, and since division
     * truncates toward zero, -1500 becomes -1000.
     */
    public long getSbDuration() {
        return mDuration / 1000 * 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFileType);
        dest.writeString(mName);
        dest.writeString(mUri);
        dest.writeLong(mDuration);
        dest.writeLong(mSize);
        dest.writeLong(mDate);
        dest.writeLong(mGroupId);
        dest.writeByte((byte) (mIsGroupLast ? 1 : 0));
        dest.writeString(mCacheFilePath);
    }
}
