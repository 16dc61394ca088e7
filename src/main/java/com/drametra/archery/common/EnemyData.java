/*
 * Data record for one enemy: its role id, its level, and its equipment list.
 */
package com.drametra.archery.common;

import java.util.ArrayList;
import java.util.List;

public class EnemyData {
    public int roleId;
    public int roleLevel;
    public List<EquipData> equipData = new ArrayList<EquipData>();
}
