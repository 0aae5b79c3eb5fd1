/*
 * Parcels itself as a single JSON string. writeToParcel serializes the whole object, nested items
 * included, with Gson, and CREATOR parses that string back, so the fields need no parcel code of
 * their own.
 */
package com.selmelia.renronex_android.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Follow-up picker of an option ("checkBox" list or "inputText"), handed to FeedbackSubItemsFragment.
 */
public class FeedbackSubDesc implements Parcelable {
    public String type;
    public ArrayList<FeedbackSubItems> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<FeedbackSubDesc> CREATOR = new Creator<FeedbackSubDesc>() {
        @Override
        public FeedbackSubDesc createFromParcel(Parcel source) {
            // Reads exactly the one string that writeToParcel wrote.
            return new Gson().fromJson(source.readString(), FeedbackSubDesc.class);
        }

        @Override
        public FeedbackSubDesc[] newArray(int size) {
            return new FeedbackSubDesc[size];
        }
    };
}
