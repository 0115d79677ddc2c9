/*
 * Holds one file-transfer record both as a Room row in the transmit_records table and as a
 * Parcelable that can be passed between Android components. Records are built either from a
 * TransmitMessage or from a local photo, then stored and looked up by guid through the DAO. Two
 * records are compared by guid alone. The parcel form carries the transfer fields in a fixed
 * order, and the Parcel constructor and writeToParcel must keep that order in step.
 */
package com.ixvivik.flashpaint.transmit;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

@Entity(tableName = "transmit_records")
public class TransmitRecordItem implements Parcelable {

    /**
     * Primary key, so Room needs it set before an insert. equals and hashCode dereference it, so
     * it must also be set before an item is compared or put in a hash-based collection.
     */
    @PrimaryKey
    @ColumnInfo(name = "guid")
    @NonNull
    public String guid;

    @ColumnInfo(name = "asreceiver")
    public boolean asReceiver;

    @ColumnInfo(name = "createdatetime")
    public long createDateTime;

    @ColumnInfo(name = "filedesc")
    public String fileDesc;

    @ColumnInfo(name = "filename")
    public String fileName;

    @ColumnInfo(name = "filesize")
    public long fileSize;

    @ColumnInfo(name = "fileurl")
    public String fileUrl;

    @ColumnInfo(name = "remotefileurl")
    public String remoteFileUrl;

    @ColumnInfo(name = "modifieddatetime")
    public long modifiedDateTime;

    @ColumnInfo(name = "peername")
    public String peerName;
    /**
     * Stored under the column avatarUrl. Neither factory below fills it, and it is not written to
     * the parcel, so a copy rebuilt from a Parcel has null here.
     */
    @ColumnInfo(name = "avatarUrl")
    public String avatar;

    @ColumnInfo(name = "result")
    public int result;

    @ColumnInfo(name = "sendtype")
    public int sendType;

    @ColumnInfo(name = "status")
    public int status;

    @ColumnInfo(name = "transfering")
    public boolean transfering;

    /**
     * Persisted like the other columns but left out of the parcel, so a copy rebuilt from a Parcel
     * always starts unselected.
     */
    @ColumnInfo(name = "selected")
    public boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public TransmitRecordItem() {

    }

    /**
     * Copies the message field by field: the message's local file path goes to fileUrl and its URL
     * goes to remoteFileUrl. A null message yields an item with default values and a null guid.
     */
    public static TransmitRecordItem valueOf(TransmitMessage message) {
        TransmitRecordItem item = new TransmitRecordItem();
        if (null != message) {
            item.guid = message.getGuid();
            item.asReceiver = message.isAsReceiver();
            item.createDateTime = message.getCreateDateTime();
            item.fileDesc = message.getFileDesc();
            item.fileName = message.getFileName();
            item.fileSize = message.getFileSize();
            item.fileUrl = message.getFilePath();
            item.remoteFileUrl = message.getFileUrl();
            item.modifiedDateTime = message.getModifiedDateTime();
            item.peerName = message.getPeerName();
            item.result = message.getResult();
            item.sendType = message.getSendType();
            item.status = message.getStatus();
            item.transfering = message.isTransfering();
        }
        return item;
    }

    /**
     * Builds an outgoing record for a local photo: a fresh random guid, asReceiver false, empty
     * remote URL and peer name, and result, sendType and status all 0. A null photo yields an item
     * with default values and a null guid.
     */
    public static TransmitRecordItem valueOf(LocalPhotoItem localPhotoItem) {

        TransmitRecordItem item = new TransmitRecordItem();

        if (null != localPhotoItem) {
            item.guid = UUID.randomUUID().toString();
            item.asReceiver = false;
            // Epoch milliseconds divided by 1000, so the stored time is in whole seconds; 12,345
            // ms becomes 12. The locale changes only the calendar fields, not this instant.
            item.createDateTime = Calendar.getInstance(Locale.CHINA).getTime().getTime() / 1000;
            item.fileDesc = "Image File";
            File file = new File(localPhotoItem.path);
            item.fileName = file.getName();
            // File.length returns 0 when the path does not exist, so a missing photo is recorded
            // with size 0.
            item.fileSize = file.length();
            item.fileUrl = localPhotoItem.path;
            item.remoteFileUrl = "";
            item.modifiedDateTime = item.createDateTime;
            item.peerName = "";
            item.result = 0;
            item.sendType = 0;
            item.status = 0;
            item.transfering = false;
        }

        return item;

    }

    /**
     * Records match when their guids match, whatever their other fields. This item's guid must be
     * non-null; a null guid on the target simply gives false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof TransmitRecordItem)) {
            return false;
        }
        TransmitRecordItem target = (TransmitRecordItem) obj;
        return this.guid.equals(target.guid);
    }

    @Override
    public int hashCode() {
        // Derived from guid only, so it agrees with equals.
        return 31 + this.guid.hashCode();
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them; booleans travel as the ints
     * 1 and 0.
     */
    protected TransmitRecordItem(Parcel in) {
        this.guid = in.readString();
        this.asReceiver = in.readInt() == 1;
        this.createDateTime = in.readLong();
        this.fileDesc = in.readString();
        this.fileName = in.readString();
        this.fileSize = in.readLong();
        this.fileUrl = in.readString();
        this.remoteFileUrl = in.readString();
        this.modifiedDateTime = in.readLong();
        this.peerName = in.readString();
        this.result = in.readInt();
        this.sendType = in.readInt();
        this.status = in.readInt();
        this.transfering = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeInt(this.asReceiver ? 1 : 0);
        dest.writeLong(this.createDateTime);
        dest.writeString(this.fileDesc);
        dest.writeString(this.fileName);
        dest.writeLong(this.fileSize);
        dest.writeString(this.fileUrl);
        dest.writeString(this.remoteFileUrl);
        dest.writeLong(this.modifiedDateTime);
        dest.writeString(this.peerName);
        dest.writeInt(this.result);
        dest.writeInt(this.sendType);
        dest.writeInt(this.status);
        dest.writeInt(this.transfering ? 1 : 0);
    }

    /**
     * Android calls this to rebuild items from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<TransmitRecordItem> CREATOR = new Parcelable.Creator<TransmitRecordItem>() {
        @Override
        public TransmitRecordItem createFromParcel(Parcel in) {
            return new TransmitRecordItem(in);
        }

        @Override
        public TransmitRecordItem[] newArray(int size) {
            return new TransmitRecordItem[size];
        }
    };

}
