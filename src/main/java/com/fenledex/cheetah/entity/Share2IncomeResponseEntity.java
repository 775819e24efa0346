package com.fenledex.cheetah.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Share2IncomeResponseEntity {
    public int code;
    public String msg;
    /**
     * Same reply (tgfl_baobiao) as Share2RegisteredResponseEntity, so the same key.
     */
    @SerializedName("data")
    public List<Share2IncomeEntity> incomeData;
}
