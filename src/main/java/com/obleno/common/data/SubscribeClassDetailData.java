/*
 * Holds the details of one class offering and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. The two sequences must stay in
 * step: a Parcel stores no field names, so a shifted read yields wrong values or mismatched types.
 * The public constructor sets only lobbySn and leaves the other fields at their defaults until the
 * setters run.
 */
package com.obleno.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeClassDetailData implements Parcelable {

    private String titleEN;
    private String description;
    private String title;
    private String materialImage;
    private String consultant;
    private String materialSn;
    private String level;
    private int consultantSn;
    private String consultantImage;
    private String lobbyType;
    private int lobbySn;
    private boolean isClientLevelMatched;
    private boolean isDuplicate;
    private String titleLocal;
    private String descriptionLocal;

    public String getTitleLocal() {
        return titleLocal;
    }

    public void setTitleLocal(String titleLocal) {
        this.titleLocal = titleLocal;
    }

    public String getDescriptionLocal() {
        return descriptionLocal;
    }

    public void setDescriptionLocal(String descriptionLocal) {
        this.descriptionLocal = descriptionLocal;
    }

    public boolean isDuplicate() {
        return isDuplicate;
    }

    public void setDuplicate(boolean duplicate) {
        isDuplicate = duplicate;
    }

    /**
     * A new instance has null strings, consultantSn 0 and both flags false, and those defaults are
     * what get parcelled if no setters are called.
     */
    public SubscribeClassDetailData(int lobbySn) {
        this.lobbySn = lobbySn;
    }

    /**
     * Reads seven strings, consultantSn as an int, four more strings, lobbySn as an int, and then
     * the two flags. Adding a field means adding one read here and one write in writeToParcel at
     * the matching position.
     */
    protected SubscribeClassDetailData(Parcel in) {
        titleEN = in.readString();
        description = in.readString();
        title = in.readString();
        materialImage = in.readString();
        consultant = in.readString();
        materialSn = in.readString();
        level = in.readString();
        consultantSn = in.readInt();
        consultantImage = in.readString();
        descriptionLocal = in.readString();
        titleLocal = in.readString();
        lobbyType = in.readString();
        lobbySn = in.readInt();
        // Booleans travel as ints, and only the value 1 restores true, so any other int, such as
        // 0, reads back as false.
        isClientLevelMatched = in.readInt() == 1;
        isDuplicate = in.readInt() == 1;
    }

    /**
     * Zero declares that the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleEN);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(materialImage);
        dest.writeString(consultant);
        dest.writeString(materialSn);
        dest.writeString(level);
        dest.writeInt(consultantSn);
        dest.writeString(consultantImage);
        // descriptionLocal is written before titleLocal, the same order in which the constructor
        // reads them, even though the fields are declared the other way round.
        dest.writeString(descriptionLocal);
        dest.writeString(titleLocal);
        dest.writeString(lobbyType);
        dest.writeInt(lobbySn);
        // Writes 1 for true and 0 for false, which matches the == 1 test on the read side.
        dest.writeInt(isClientLevelMatched ? 1 : 0);
        dest.writeInt(isDuplicate ? 1: 0);
    }

    /**
     * Android's unparceling looks up this public static field by the name CREATOR.
     * createFromParcel hands the Parcel to the protected constructor, and newArray builds typed
     * arrays whose slots are all null until they are filled.
     */
    public static final Parcelable.Creator<SubscribeClassDetailData> CREATOR = new Parcelable.Creator<SubscribeClassDetailData>() {
        @Override
        public SubscribeClassDetailData createFromParcel(Parcel in) {
            return new SubscribeClassDetailData(in);
        }

        @Override
        public SubscribeClassDetailData[] newArray(int size) {
            return new SubscribeClassDetailData[size];
        }
    };

    public String getTitleEN() {
        return titleEN;
    }

    public void setTitleEN(String titleEN) {
        this.titleEN = titleEN;
    }

    public String getDescription() {
        return descriptionLocal;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return titleLocal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMaterialImage() {
        return materialImage;
    }

    public void setMaterialImage(String materialImage) {
        this.materialImage = materialImage;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public void setMaterialSn(String materialSn) {
        this.materialSn = materialSn;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getConsultantSn() {
        return consultantSn;
    }

    public void setConsultantSn(int consultantSn) {
        this.consultantSn = consultantSn;
    }

    public boolean isClientLevelMatched() {
        return isClientLevelMatched;
    }

    public void setIsClientLevelMatched(boolean isClientLevelMatched) {
        this.isClientLevelMatched = isClientLevelMatched;
    }



    public String getConsultantImage() {
        return consultantImage;
    }

    public void setConsultantImage(String consultantImage) {
        this.consultantImage = consultantImage;
    }

    public String getLobbyType() {
        return lobbyType;
    }

    public void setLobbyType(String lobbyType) {
        this.lobbyType = lobbyType;
    }

    public int getLobbySn() {
        return lobbySn;
    }

    public void setLobbySn(int lobbySn) {
        this.lobbySn = lobbySn;
    }
}
