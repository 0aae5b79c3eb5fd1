/*
 * Holds newbie gift texts, both plain and local versions, plus a flag that marks a newbie. It is
 * Parcelable: writeToParcel writes five strings and an int in a fixed order and the Parcel
 * constructor reads them back in the same order. Getters return the stored fields without
 * transforming them.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NewbieGiftData implements Parcelable {

    private String psContext;
    private String context;
    private String title;
    private String titleLocal;
    private String contextLocal;

    public String getTitleLocal() {
        return titleLocal;
    }

    public void setTitleLocal(String titleLocal) {
        this.titleLocal = titleLocal;
    }

    public String getContextLocal() {
        return contextLocal;
    }

    public void setContextLocal(String contextLocal) {
        this.contextLocal = contextLocal;
    }

    /**
     * isNewbie is false for instances built with the empty constructor until setIsNewbie is
     * called.
     */
    private boolean isNewbie;
    public NewbieGiftData (){

    }


    /**
     * Android reads this static CREATOR to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<NewbieGiftData> CREATOR = new Creator<NewbieGiftData>() {
        @Override
        public NewbieGiftData createFromParcel(Parcel in) {
            return new NewbieGiftData(in);
        }

        @Override
        public NewbieGiftData[] newArray(int size) {
            return new NewbieGiftData[size];
        }
    };

    public String getPsContext() {
        return psContext;
    }

    public void setPsContext(String psContext) {
        this.psContext = psContext;
    }

    public String getContext() {
        return contextLocal;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTitle() {
        return titleLocal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNewbie() {
        return isNewbie;
    }

    public void setIsNewbie(boolean isNewbie) {
        this.isNewbie = isNewbie;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both.
     */
    protected NewbieGiftData(Parcel in) {
        psContext = in.readString();
        context = in.readString();
        title = in.readString();
        titleLocal = in.readString();
        contextLocal = in.readString();
        // The flag comes back from an int: 1 gives true and every other value gives false,
        // matching the 1 or 0 written below.
        isNewbie = in.readInt() == 1 ? true : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings first, then the flag as int 1 or 0; the constructor above depends on this
        // sequence.
        dest.writeString(psContext);
        dest.writeString(context);
        dest.writeString(title);
        dest.writeString(titleLocal);
        dest.writeString(contextLocal);
        dest.writeInt(isNewbie ? 1 : 0);
    }
}
