/*
 * Carries a transfer's state in two forms: Gson maps lowercase JSON keys onto the fields, and the
 * Parcelable methods copy the same nineteen fields between Android components. Getters and setters
 * cover every field except p2p's pair, which is also present, so callers read and write them
 * directly. Progress is held in bytesSent, bytesReceived and bytesTotal beside fileSize, with no
 * code here relating them. The only constructor takes a Parcel, so Gson creates instances without
 * running any constructor.
 */
package com.ixvivik.flashpaint.transmit;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransmitMessage implements Parcelable {

    @SerializedName("asreceiver")
    private boolean asReceiver;

    /**
     * The three byte counters are only carried; nothing in this class checks that sent or received
     * stays within bytesTotal.
     */
    @SerializedName("bytessent")
    private long bytesSent;

    @SerializedName("bytesreceived")
    private long bytesReceived;

    @SerializedName("bytestotal")
    private long bytesTotal;

    /**
     * Times are plain longs; this class fixes no unit and does no conversion.
     */
    @SerializedName("createdatetime")
    private long createDateTime;

    @SerializedName("filedesc")
    private String fileDesc;

    @SerializedName("filename")
    private String fileName;

    @SerializedName("filesize")
    private long fileSize;

    @SerializedName("fileurl")
    private String fileUrl;

    /**
     * filePath has a JSON key like the others, so it travels in both JSON and the Parcel.
     */
    @SerializedName("filepath")
    private String filePath;

    @SerializedName("guid")
    private String guid;

    @SerializedName("modifieddatetime")
    private long modifiedDateTime;

    @SerializedName("p2p")
    private boolean p2p;

    @SerializedName("peername")
    private String peerName;

    /**
     * result, sendType and status are ints with no range checked here; any value passes through
     * JSON and the Parcel unchanged.
     */
    @SerializedName("result")
    private int result;

    @SerializedName("sendtype")
    private int sendType;

    @SerializedName("status")
    private int status;

    @SerializedName("success")
    private boolean success;

    /**
     * The JSON key must match this spelling exactly, or the flag stays false after parsing.
     */
    @SerializedName("transfering")
    private boolean transfering;

    public boolean isAsReceiver() {
        return asReceiver;
    }

    public void setAsReceiver(boolean asReceiver) {
        this.asReceiver = asReceiver;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isP2p() {
        return p2p;
    }

    public void setP2p(boolean p2p) {
        this.p2p = p2p;
    }

    public long getModifiedDateTime() {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(long modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isTransfering() {
        return transfering;
    }

    public void setTransfering(boolean transfering) {
        this.transfering = transfering;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel has no field names, so
     * adding, removing or reordering a field must be done in both places at the same position, or
     * later values shift into the wrong fields.
     */
    protected TransmitMessage(Parcel in) {
        // Booleans travel as ints; only 1 reads back as true, and any other value reads as false.
        this.asReceiver = in.readInt() == 1;
        this.createDateTime = in.readLong();
        // readString gives back null wherever writeString wrote null, so nullable text fields
        // survive the round trip.
        this.fileDesc = in.readString();
        this.fileName = in.readString();
        this.bytesSent = in.readLong();
        this.bytesReceived = in.readLong();
        this.bytesTotal = in.readLong();
        // Longs take 8 bytes and ints 4, so the kinds must line up: if success were read after
        // fileSize, the int would take half of fileSize's long and every later field would shift.
        this.success = in.readInt() == 1;
        this.fileSize = in.readLong();
        this.fileUrl = in.readString();
        this.filePath = in.readString();
        this.guid = in.readString();
        this.p2p = in.readInt() == 1;
        this.modifiedDateTime = in.readLong();
        this.peerName = in.readString();
        // The ints are copied as they are, with no mapping, so unknown codes survive the trip.
        this.result = in.readInt();
        this.sendType = in.readInt();
        this.status = in.readInt();
        this.transfering = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. Booleans go out as 1 or 0
        // because they are written with writeInt.
        dest.writeInt(this.asReceiver ? 1 : 0);
        dest.writeLong(this.createDateTime);
        // Strings may be null here; writeString records null, and the matching readString restores
        // it.
        dest.writeString(this.fileDesc);
        dest.writeString(this.fileName);
        dest.writeLong(this.bytesSent);
        dest.writeLong(this.bytesReceived);
        dest.writeLong(this.bytesTotal);
        // success is written between bytesTotal and fileSize, the same slot the constructor reads
        // it from.
        dest.writeInt(this.success ? 1 : 0);
        dest.writeLong(this.fileSize);
        dest.writeString(this.fileUrl);
        dest.writeString(this.filePath);
        dest.writeString(this.guid);
        dest.writeInt(this.p2p ? 1 : 0);
        dest.writeLong(this.modifiedDateTime);
        dest.writeString(this.peerName);
        // The three ints go out in the order result, sendType, status, matching the reads in the
        // constructor.
        dest.writeInt(this.result);
        dest.writeInt(this.sendType);
        dest.writeInt(this.status);
        // transfering is the last value written, so it is the last value the constructor reads.
        dest.writeInt(this.transfering ? 1 : 0);
    }

    /**
     * Android uses this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TransmitMessage> CREATOR = new Parcelable.Creator<TransmitMessage>() {
        @Override
        public TransmitMessage createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new TransmitMessage(in);
        }

        @Override
        public TransmitMessage[] newArray(int size) {
            // Returns an array of the requested size whose entries start as null.
            return new TransmitMessage[size];
        }
    };

}
