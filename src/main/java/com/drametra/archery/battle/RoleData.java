/*
 * Per-role stats and display text. BattleAgent scales each stat by its delta as base +
 * delta*(level-1) and copies the type and charge fields unchanged.
 */
package com.drametra.archery.battle;

public class RoleData {
    public int id;
    public float demage;
    public float demageDelta;
    public int demageType;
    public float armor;
    public float armorDelta;
    public int armorType;
    public float speed;
    public float speedDelta;
    public float hp;
    public float hpDelta;
    public String name;
    /**
     * Ult energy gained per attack and per hit taken.
     */
    public float hittingCharge;
    public float getHitCharge;
    public float criticalHitDemage;

    public String skillDescription;
    public String skillName;
    public String skillWord;
    public String roleDescription;
    public String roleIntroduce;
    public String weaponDescription;
    public String weapon;


    public int unlockCoin;
    public int unlockDiamond;
    public int unlockDay;

    public String demageStr;
    public String armorStr;
    public String speedStr;
    public String hpStr;

    public String crStr;
}
