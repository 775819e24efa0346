package com.fenledex.cheetah.entity;

import java.util.List;

/**
 * Reply holding code, msg and the list of withdrawals.
 */
public class Share2WithdrawnResponseEntity {
    public int code;
    public String msg;
    public List<Share2WithdrawnEntity> withdrawnData;
}
