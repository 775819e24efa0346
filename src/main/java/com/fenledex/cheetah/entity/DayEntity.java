/*
 * One duration option, holding its day count, its zk factor and a name.
 */
package com.fenledex.cheetah.entity;

/**
 * A private-line duration: day count and its discount factor zk (1 = none).
 */
public class DayEntity {
    public int day;
    public double zk;
    public String name;
}
