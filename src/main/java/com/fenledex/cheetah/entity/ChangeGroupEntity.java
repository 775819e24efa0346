/*
 * Both sides use GroupInfo, whose name and end time are kept as server text.
 */
package com.fenledex.cheetah.entity;

/**
 * VIP type change: the group before and after the change, and how many changes are left.
 */
public class ChangeGroupEntity {
    public GroupInfo groupInfoBefore;
    public GroupInfo groupInfoAfter;
    public int changeTimes;

    public static class GroupInfo {
        public String groupName;
        public String endTime;
    }
}
