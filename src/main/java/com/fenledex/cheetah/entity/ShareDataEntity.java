package com.fenledex.cheetah.entity;

import java.util.List;

/**
 * Holds an int count and a list of ShareUserEntity.
 */
public class ShareDataEntity {
    public int count;
    public List<ShareUserEntity> shareUserList;
}
