package com.fenledex.cheetah.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Remote app configuration parsed by Gson. The annotations give the JSON keys, which differ from
 * the Java names.
 */
public class ConfigEntity {
    @SerializedName("sstime")
    public int ssLoopTime;
    @SerializedName("tgddz")
    public String promoteUrl;
    @SerializedName("qq")
    public String qqCode;
    @SerializedName("downurl")
    public String downloadUrl;
    /**
     * Flags arrive as ints, not booleans. A key missing from the JSON leaves 0.
     */
    @SerializedName("yqmts")
    public int isShowReward;
    @SerializedName("webname")
    public String appName;
    @SerializedName("usrtype")
    public int registerType;
    @SerializedName("version")
    public String version;
    @SerializedName("sharetext")
    public String shareContent;
    /**
     * Null when the key is missing, so check before iterating.
     */
    @SerializedName("skipserver")
    public List<String> skipServerIPList;
    @SerializedName("sharelink")
    public String shareLink;
    @SerializedName("kefuHtml")
    public String kefuHtml;//客服 html
    @SerializedName("op")
    public int payOption;
    @SerializedName("closed")
    public int serviceClosed;  //维护
    @SerializedName("closed_tip")
    public String serviceClosedTip;
    /**
     * Pages of the user agreement and the privacy policy, linked from the register screens.
     */
    public String userAgreementUrl;
    public String privacyUrl;

    /**
     * Whether mobile has the form of a mobile number: digits only, 6 to 15 of them, after an
     * optional "+".
     */
    public boolean isMobileRegEx(String mobile) {
        return mobile != null && mobile.matches("\\+?\\d{6,15}");
    }
}
