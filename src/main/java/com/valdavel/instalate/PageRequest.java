/*
 * Bundles the URI, text charset and optional headers that getPageSource needs to fetch a page, and
 * can be passed through a Parcel.
 */
package com.valdavel.instalate;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class PageRequest implements Parcelable {

    /**
     * getPageSource treats this empty default URI as nothing to fetch until setUri is called.
     */
    private Uri mUri = Uri.parse("");
    private String mCharset = "UTF-8";
    /**
     * May stay null, in which case no extra headers are sent.
     */
    private NetworkUtils.HTTPHeaders mHTTPHeaders;

    public PageRequest() {}

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        this.mCharset = charset;
    }

    public NetworkUtils.HTTPHeaders getHTTPHeaders() {
        return mHTTPHeaders;
    }

    public void setHTTPHeaders(@Nullable NetworkUtils.HTTPHeaders httpHeaders) {
        this.mHTTPHeaders = httpHeaders;
    }


    /**
     * Fields are read in the same order writeToParcel writes them (URI, charset, headers);
     * changing one order without the other mixes up the fields.
     */
    protected PageRequest(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mCharset = in.readString();
        mHTTPHeaders = in.readParcelable(NetworkUtils.HTTPHeaders.class.getClassLoader());
    }

    public static final Creator<PageRequest> CREATOR = new Creator<PageRequest>() {
        @Override
        public PageRequest createFromParcel(Parcel in) {
            return new PageRequest(in);
        }

        @Override
        public PageRequest[] newArray(int size) {
            return new PageRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
        dest.writeString(mCharset);
        dest.writeParcelable(mHTTPHeaders, flags);
    }
}
