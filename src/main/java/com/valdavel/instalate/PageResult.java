/*
 * Holds the outcome of fetching one PageRequest: the page text, error codes with an extra string
 * each, and display details such as a provider name, an icon value and a link to show the user.
 * The URI is not stored here; getUri and setUri go through the request, so a result and its
 * request share it.
 */
package com.valdavel.instalate;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class PageResult implements Parcelable {

    private String mResult = "";
    /**
     * Keyed by error code; setting the same code twice keeps only the latest extra, and hasErrors
     * is true as soon as any key exists.
     */
    private final Map<String, String> mErrors = new HashMap<>();

    private String mProviderName = "";
    private int mProviderIcon;

    private Uri mBrowserLink;
    private PageRequest mRequest;

    /**
     * Reads fields in the order writeToParcel writes them, with the error map last; the two must
     * change together.
     */
    protected PageResult(Parcel in) {
        mResult = in.readString();
        mProviderName = in.readString();
        mProviderIcon = in.readInt();
        mBrowserLink = in.readParcelable(Uri.class.getClassLoader());
        mRequest = in.readParcelable(PageRequest.class.getClassLoader());
        App.readStringMapFromParcel(in, mErrors);
    }

    public static final Creator<PageResult> CREATOR = new Creator<PageResult>() {
        @Override
        public PageResult createFromParcel(Parcel in) {
            return new PageResult(in);
        }

        @Override
        public PageResult[] newArray(int size) {
            return new PageResult[size];
        }
    };

    /**
     * The request must not be null, since getUri, setUri and getBrowserLink may dereference it.
     */
    public PageResult(@NonNull PageRequest request) {
        mRequest = request;
    }

    public String get() {
        return mResult;
    }

    public void set(String text) {
        this.mResult = text;
    }

    /**
     * Records the code with an empty extra, which still counts for hasError and hasErrors.
     */
    public void setError(@NonNull String key) {
        setError(key, "");
    }

    public void setError(@NonNull String key, @NonNull String extra) {
        mErrors.put(key, extra);
    }

    public boolean hasError(@NonNull String key) {
        return mErrors.containsKey(key);
    }

    public boolean hasErrors() {
        return mErrors.size() != 0;
    }

    @NonNull
    public Map<String, String> getErrors() {
        return mErrors;
    }

    @Nullable
    public String getErrorExtra(@NonNull String key) {
        return mErrors.get(key);
    }

    public void clearErrors() {
        mErrors.clear();
    }


    public String getProviderName() {
        return mProviderName;
    }

    public void setProviderName(String providerName) {
        this.mProviderName = providerName;
    }

    public int getProviderIcon() {
        return mProviderIcon;
    }

    public void setProviderIcon(int providerIconRes) {
        this.mProviderIcon = providerIconRes;
    }

    public PageRequest getRequest() {
        return mRequest;
    }

    public void setRequest(PageRequest request) {
        this.mRequest = request;
    }

    public Uri getUri() {
        return mRequest.getUri();
    }

    public void setUri(Uri uri) {
        // Writes through to the request, so the PageRequest sees the new URI too.
        mRequest.setUri(uri);
    }

    public Uri getBrowserLink() {
        // user-facing link of page source, falls back to the request uri
        if (mBrowserLink == null) {
            return getUri();
        }
        return mBrowserLink;
    }

    public void setBrowserLink(Uri link) {
        this.mBrowserLink = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResult);
        dest.writeString(mProviderName);
        dest.writeInt(mProviderIcon);
        dest.writeParcelable(mBrowserLink, flags);
        dest.writeParcelable(mRequest, flags);
        App.writeStringMapToParcel(dest, mErrors);
    }

}
