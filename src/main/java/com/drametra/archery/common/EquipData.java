/*
 * Data record for one equipment piece: its type, quality, level and set.
 */
package com.drametra.archery.common;

public class EquipData {
    public int equipType;
    public int equipQuality;
    public int equipLevel;
    public int equipSetId;
}
