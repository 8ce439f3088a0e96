package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of get_apk_version: the newest version code (compared with
 * SystemUtils.getVersionCode), the APK url and title for SystemUtils.downloadApk, and the SHA-1
 * hash that PackageInstallReceiver checks against the "apk_hash" preference.
 */
public class Update {

    @SerializedName("version_code")
    public int versionCode;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("url")
    public String url;

    @SerializedName("desc")
    public String desc;

    @SerializedName("hash")
    public String hash;
}
