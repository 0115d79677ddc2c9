/*
 * Holds the response to an upload-token request: Gson fills respInfo from the JSON "data" object.
 * ResponseInfo maps each server key to a field through @SerializedName and exposes it through
 * plain getters and setters. The only conversion is in isExist, which turns the server's integer
 * flag into a boolean.
 */
package com.ixvivik.flashpaint.entities;

import com.google.gson.annotations.SerializedName;

public class QiNiuUploadTokenDTO extends  BaseHttpResponseDTO {

    @SerializedName("data")
    private ResponseInfo respInfo;

    public ResponseInfo getRespInfo() {
        return respInfo;
    }

    public void setRespInfo(ResponseInfo respInfo) {
        this.respInfo = respInfo;
    }

    /**
     * Not the same type as the Qiniu SDK's ResponseInfo that CommunityServiceWrapper imports, so
     * code that uses both must qualify one of them.
     */
    public static class ResponseInfo {
        @SerializedName("albumId")
        private String albumId; // 图集唯一ID

        @SerializedName("district")
        private String district; // 用户所在地区

        /**
         * Kept as the raw integer from the JSON; if the key is absent it stays 0.
         */
        @SerializedName("isExist")
        private int isExist;

        // 图片素材原始缩略图URL
        @SerializedName("iurl")
        private String iUrl;

        // 图片素材缩略图URL
        @SerializedName("surl")
        private String sUrl;

        @SerializedName("url")
        private String url; // 图片素材原始URL

        @SerializedName("snowFlakeId")
        private String snowFlakeId;

        @SerializedName("keyPrefix")
        private String keyPrefix; // 文件生成时的前缀

        @SerializedName("uploadToken")
        private String uploadToken;

        public String getAlbumId() {
            return albumId;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        /**
         * True only for the exact value 1; a response with 0, 2 or no isExist key gives false.
         */
        public boolean isExist() {
            return this.isExist == 1;
        }

        public void setIsExist(int isExist) {
            this.isExist = isExist;
        }

        /**
         * The accessor names keep the field spelling, getiUrl and getsUrl, so callers must use
         * these exact names.
         */
        public String getiUrl() {
            return iUrl;
        }

        public void setiUrl(String iUrl) {
            this.iUrl = iUrl;
        }

        public String getsUrl() {
            return sUrl;
        }

        public void setsUrl(String sUrl) {
            this.sUrl = sUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSnowFlakeId() {
            return snowFlakeId;
        }

        public void setSnowFlakeId(String snowFlakeId) {
            this.snowFlakeId = snowFlakeId;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }

        public void setKeyPrefix(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        public String getUploadToken() {
            return uploadToken;
        }

        public void setUploadToken(String uploadToken) {
            this.uploadToken = uploadToken;
        }
    }
}
