/*
 * Gson model of a user account record, each field read from the JSON key named in its annotation.
 * Keys absent from the JSON leave the field at 0 or null.
 */
package com.fenledex.cheetah.entity;

import com.google.gson.annotations.SerializedName;

public class UserEntity {
    @SerializedName("user_id")
    public int userID;

    @SerializedName("user_tgid")
    public String invitationCode;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_pwd")
    public String loginPassword;
    @SerializedName("AccessKey")
    public String accessKey;
    @SerializedName("user_sxid")
    public int userSxid;
    @SerializedName("user_tglever")
    public int userTglever;
    @SerializedName("group_id")
    public int groupID;
    @SerializedName("group_name")
    public String groupName;
    @SerializedName("user_endtime")
    public String userOverTime;//用户到期时间
    @SerializedName("email")
    public String email;//用户绑定邮箱
    @SerializedName("mobile")
    public String mobile;      //用户绑定电话
    /**
     * Gson reads this only from a JSON string, so the id set arrives as one string and callers
     * split it themselves. A JSON array under this key would fail to parse.
     */
    @SerializedName("radiusids")
    public String availableScope;  //用户可连接的节点 id 集合
    @SerializedName("exptimes")
    public long exptimes;
    @SerializedName("conn_md5")
    public int needMD5Connect;
    @SerializedName("usecount")
    public int connectCount; //用户连接次数
    @SerializedName("czurl")
    public String payUrl;
}
