package com.fenledex.cheetah.entity;

import java.util.List;

/**
 * Reply holding code, msg and the list of pay channels.
 */
public class PayTypeResponseEntity {
    public int code;
    public String msg;
    public List<PayTypeEntity> payTypeEntityList;
}
