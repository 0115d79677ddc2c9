/*
 * Holds the app-update response: Gson fills updateInfo from the JSON "data" object, and UpdateInfo
 * maps the keys versionMsg, versionNum, size, time and url onto its fields. UpdateInfo can also
 * travel between Android components as a Parcel. For that, writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.ixvivik.flashpaint.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Get Current APP update info
 */
public class AppUpdateDTO extends BaseHttpResponseDTO {

    /**
     * Response Update info
     */
    @SerializedName("data")
    private UpdateInfo updateInfo;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public static class UpdateInfo implements Parcelable {
        /**
         * Version desc
         */
        @SerializedName("versionMsg")
        private String versionDesc;

        /**
         * Version number
         */
        @SerializedName("versionNum")
        private String versionNum;

        /**
         * Package size
         */
        @SerializedName("size")
        private String packageSize;

        /**
         * Update time
         */
        @SerializedName("time")
        private String updateTime;

        /**
         * Download url
         */
        @SerializedName("url")
        private String downloadUrl;

        public String getVersionDesc() {
            return versionDesc;
        }

        public String getVersionNum() {
            return versionNum;
        }

        public String getPackageSize() {
            return packageSize;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        /**
         * Reads the five strings in exactly the order writeToParcel writes them. If only one side
         * is reordered, every value shifts into the wrong field; for example, the version number
         * would land in versionDesc.
         */
        protected UpdateInfo(Parcel in) {
            this.versionDesc = in.readString();
            this.versionNum = in.readString();
            this.packageSize = in.readString();
            this.updateTime = in.readString();
            this.downloadUrl = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.versionDesc);
            dest.writeString(this.versionNum);
            dest.writeString(this.packageSize);
            dest.writeString(this.updateTime);
            dest.writeString(this.downloadUrl);
        }

        /**
         * Android finds this creator by its name to rebuild single instances and arrays when
         * unparcelling, so it must stay public, static, final and named CREATOR.
         */
        public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {

            @Override
            public UpdateInfo createFromParcel(Parcel source) {
                return new UpdateInfo(source);
            }

            @Override
            public UpdateInfo[] newArray(int size) {
                return new UpdateInfo[size];
            }
        };
    }
}
