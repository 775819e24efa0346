/*
 * Gson model of one line entry as received in the nodelist array. Annotated fields read the JSON
 * key named in their annotation. Fields without an annotation, such as delay and proname, are read
 * under their own names when Gson uses its default naming, and otherwise keep 0 or null.
 */
package com.fenledex.cheetah.entity;

import com.google.gson.annotations.SerializedName;

public class LineEntity {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public int type;
    /**
     * Either key fills ssPort, and if both appear, the one parsed last wins.
     */
    @SerializedName(value = "socket", alternate = "ssport")
    public int ssPort;
    /**
     * Either key fills vpnIP, with the same last-wins rule as ssPort.
     */
    @SerializedName(value = "vpnip", alternate = "connip")
    public String vpnIP;
    @SerializedName("sstype")
    public String sstype;
    @SerializedName("vpnyuanip")
    public String vpnSrcIP;
    @SerializedName("openvpn")
    public int openVpnPort;  /*连接端口*/
    @SerializedName("canconn")
    public int canConnect;
    @SerializedName("load")
    public int load;
    @SerializedName("ssname")
    public String ssname;
    @SerializedName("sspwd")
    public String sspwd;
    public String proname;
    public long delay;      //延迟
    @SerializedName("intro")
    public String instructions;
    @SerializedName("guoqi")
    public int areaID;
    @SerializedName("ikev")
    public int ikev;
    @SerializedName("tags")
    public String tags;//标签
    public int dqid;
    public int proid;
    @SerializedName("canconn_tip")
    public String canNotConnectTip;
    public long addtime;  //添加时间
    public long starttime;  //开始时间
    public long endtime;  //结束时间
    @SerializedName("radiusid")
    public int availableID;
}
