// Stand-in for part of the ambient SDK (com.zenralia.ambient), which no registry serves; its
// implementation classes (com.zenralia.ambient.api.impl) came with the app. Called members only.
package com.zenralia.ambient.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Auth token (the SDK's obfuscated name is kept, as the app names it): a() returns the token
 * string. It travels as the "AuthToken" extra of the sign-in result, so it is Parcelable.
 */
public class a_2 implements Parcelable {
    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }

    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel source) {
            return new a_2(source.readString());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
