/*
 * Holds one combatant's stats in three layers: base values scaled by level from a RoleData row,
 * totals after equipment and set bonuses, and real values that buffs then adjust.
 * calcEquipmentEffect rebuilds the totals and calls calcBuffEffect, which copies them into the
 * real fields before each buff's onAfterEquip runs; it then sets maxHP and fires each buff's
 * onGameStart. In a fight, attack computes damage through BattleMath and passes it to the target's
 * onHit. onHit lowers HP, charges ult energy, and reflects thorns and on-death damage back to the
 * attacker. Buffs hook into every step through the callback methods, and the per-round bonuses
 * reset after each attack.
 */
package com.drametra.archery.battle;

import com.drametra.archery.battle.buff.Buff;
import com.drametra.archery.battle.buff.PoisonBuff;
import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.battle.skills.Skill;
import com.drametra.archery.battle.utils.BattleMath;
import com.drametra.archery.common.DailyTaskData;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;

import java.util.ArrayList;
import java.util.List;

public class BattleAgent {
    public int roleId;
    public float maxHP;
    public float totalHP;
    public float realHP;
    public float ultEnergy;
    public boolean isDead =false;
    /**
     * canUseSkill requires ultEnergy to reach this cap, and addUltEnergy clamps to it.
     */
    public float maxUltEnergy = 100;
    public float totalDemage;
    public float realDemage;
    public int demageType;
    public float extraDemage = 0;
    public float addDemagePercent;
    /**
     * Flat amount added after BattleMath.calcRealDemage, so armor and type ratios do not scale it.
     */
    public float extraDemageValueThisAttack = 0;
    public float totalArmor;
    public float realArmor;
    public boolean enemyNoArmor;        //TODO 敌人无护甲
    public int armorType;
    public float totalSpeed;
    public float realSpeed;
    public float extraSpeedByCriticalHit = 0;
    public float extraDemageByCriticalHit = 0;
    public float totalCriticalHitDemage;
    public float realCriticalHitDemage;
    public float totalHittingCharge;
    public float realHittingCharge;
    public boolean isCriticalHit = false;
    /**
     * attack forces a critical hit when the target's HP fraction is below this, e.g. 0.3 with the
     * target at 25% HP.
     */
    public float mustCriticalHitPercent = 0;
    public float totalGetHitCharge;
    public float realGetHitCharge;
    public float totalTrait;
    public float realTrait;

    public boolean canSubEnemySpeed = false;
    public float subEnemySpeed = 0;
    public float beSubSpeed = 0;        //被敌人减速，行动开始时清零
    /**
     * Subtracted together with beSubArmor from 1 in getRealArmor, so a sum above 1 makes the armor
     * term negative.
     */
    public float removeArmorPercent;
    public float beSubArmor = 0;        //被减甲
    public float roundExtraDemage = 0;  //额外伤害（攻击后清零）
    public float roundExtraCriticalHitDemage = 0;    //额外暴击伤害（攻击后清零）
    public float roundExtraRealDemage = 0;           //额外直接伤害（攻击后清零）
    public float extraArmorByUltEnergy = 0;         //基础护甲值 * (1 + extraArmorByUltEnergy)
    public float extraArmorByEnemyNum = 0;          //基础护甲值 * (1 + extraArmorByEnemyNum)
    public float extraArmorByHp = 0;                //基础护甲值 * (1 + extraArmorByHp)
    //EFFECT---------------------------
    public float blockDemagePercent = 0;    //格挡
    public float extraRemoveDemage = 0;     //受到伤害减免比例
    public float antiDemage = 0;            //荆棘
    public float addDemageByUlt = 0;        //技能攻击额外伤害
    public float addArmorByUlt = 0;         //技能攻击后增加的护甲百分比
    public boolean canAddUltEnergy = true;  //是否可以储怒
    public boolean canAvoidDie = false;     //回光，躲避一次死亡
    public float avoidDieResumeHp = 0;      //回光，躲避死亡时恢复最大血量 * 这个百分比
    public float extraUltCharge = 0;        //下次储怒额外比例，储怒后清零
    public float antiDemageWhenDead = 0;    //死亡时对攻击者造成的伤害

    public boolean canAttackAgain = false;  //是否可以攻击第二轮

    /**
     * Buff hooks run in list order; addBuff keeps poison from stacking by calling remove on
     * existing poison buffs.
     */
    private List<Buff> buffs = new ArrayList<Buff>();
    /**
     * The update methods append to this list without clearing it, then recompute every total from
     * base.
     */
    private List<Equipment> equips = new ArrayList<Equipment>();

    /**
     * Multiplies speed in getReadSpeed; unlike beSubSpeed, actionStart does not clear it.
     */
    public float beSubSpeedByIce = 0;   //被冰冻减速

    public Skill skill;

    public float baseHP;
    public float baseDemage;
    public float baseArmor;
    public float baseSpeed;

    public float baseCriticalHitDemage;
    public float baseHittingCharge;
    public float baseGetHitCharge;
    public float baseTrait;

    private boolean justShow;
    private int level;

    private PlayerAgent playerAgent;

    /**
     * Level-scaled stats grow linearly as base + delta * (lv - 1), e.g. hp 100, hpDelta 10, lv 5
     * gives 140. Crit damage and charge rates are not scaled. A show-only agent returns before the
     * skill lookup, so skill stays null. No totals or real values exist until an update method
     * runs calcEquipmentEffect.
     */
    public BattleAgent(PlayerAgent pa, RoleData role, int lv, boolean showOnly) {
        justShow = showOnly;
        playerAgent = pa;
        roleId = role.id;
        baseHP = role.hp + role.hpDelta * (lv - 1);
        baseDemage = role.demage + role.demageDelta * (lv - 1);
        demageType = role.demageType;
        baseArmor = role.armor + role.armorDelta * (lv - 1);
        armorType = role.armorType;
        baseSpeed = role.speed + role.speedDelta * (lv - 1);

        baseCriticalHitDemage = role.criticalHitDemage;
        baseHittingCharge = role.hittingCharge;
        baseGetHitCharge = role.getHitCharge;

        level = lv;

        if(showOnly)
            return;
        skill = GM.instance().getSkillById(roleId);
    }

    public boolean canBlockDemage() {
        // Math.random is in [0, 1), so 0 never blocks and 1 or more always blocks.
        return Math.random() < blockDemagePercent;
    }
    public boolean canUseSkill() {
        if(playerAgent.camp == 0) {
        }
        return ultEnergy >= maxUltEnergy;
    }
    public void disableAttackAgain() {
        canAttackAgain = false;
    }

    public int getLevel() {
        return level;
    }

    public PlayerAgent getPlayerAgent() {
        return playerAgent;
    }

    public void updateWithHeroData(HeroData heroData) {
        if(heroData != null) {
            // Reads exactly six slots, so heroData.equips must hold at least six entries; a null
            // heroData still recomputes from base stats.
            for(int i = 0; i < 6; i++) {
                if(heroData.equips[i] != null) {
                    equips.add(heroData.equips[i]);
                }
            }
        }
        calcEquipmentEffect();
    }

    public void updateWidthEquips(Equipment[] eqs) {

        if(eqs != null) {
            for(int i = 0; i < eqs.length; i++) {
                if(eqs[i] != null) {
                    equips.add(eqs[i]);
                }
            }
        }
        calcEquipmentEffect();
    }

    public void updateWidthGuide() {

    }

    public boolean canAttackAgain() {
        return canAttackAgain;
    }

    public float getHpPercent() {
        // maxHP stays 0 until calcEquipmentEffect runs, so the ratio is not meaningful before
        // then.
        return realHP/maxHP;
    }

    public float getUEPercent() {
        return ultEnergy/maxUltEnergy;
    }

    /**
     * Message code for onNoti, which heals 5% of max HP.
     */
    public static final int ResumeHp5 = 1;

    /**
     * Resets every real stat from its total, including realHP, which is a full heal, and clears
     * realFireDemage. Each buff's onAfterEquip then reapplies its change from a clean state.
     */
    public void calcBuffEffect() {
        realHP = totalHP;
        realDemage = totalDemage;
        realArmor = totalArmor;
        realSpeed = totalSpeed;
        realCriticalHitDemage = totalCriticalHitDemage;
        realHittingCharge = totalHittingCharge;
        realGetHitCharge = totalGetHitCharge;
        realTrait = totalTrait;
        realFireDemage = 0;
        for(int i = 0; i < buffs.size(); i++) {
            buffs.get(i).onAfterEquip();
        }

    }

    /**
     * Order matters: equipment and set bonuses write the totals, buffs then write the real values,
     * and maxHP is read from totalHP only after all of these. Buffs' onGameStart runs last, once
     * the stats are final.
     */
    public void calcEquipmentEffect() {
        totalHP = baseHP;
        totalDemage = baseDemage;
        totalArmor = baseArmor;
        totalSpeed = baseSpeed;
        totalCriticalHitDemage = baseCriticalHitDemage;
        totalHittingCharge = baseHittingCharge;
        totalGetHitCharge = baseGetHitCharge;
        totalTrait = baseTrait;

        for(int i = 0; i < equips.size(); i++) {
            if(equips.get(i) != null)
                equips.get(i).calcEffect(this);
        }

        calcSetEffect();
        calcBuffEffect();

        maxHP = totalHP;

        for(int i = 0; i < buffs.size(); i++) {
            buffs.get(i).onGameStart();
        }
    }

    public float realFireDemage;
    /**
     * True when the damage is at least current HP; attack uses it to trigger canAvoidDie.
     */
    public boolean isDeadlyDemage(float demage) {
            return realHP <= demage;
    }

    /**
     * Each distinct equipSetId is handled once, with alreadyCalc tracking which ones are done. Its
     * pieces are counted, and the first piece found calls calcSetEffect2 at two or more pieces and
     * also calcSetEffect4 at four or more. For example, five pieces of one set apply both bonuses
     * once.
     */
    public void calcSetEffect() {

        List<Integer> alreadyCalc = new ArrayList<Integer>();
        for(int i = 0; i < equips.size(); i++) {
            Equipment eq = equips.get(i);
            boolean needCalc = true;
            for(int j = 0; j < alreadyCalc.size(); j++) {
                if(alreadyCalc.get(j).equals(eq.equipSetId)) {
                    needCalc = false;
                    break;
                }
            }
            if(needCalc) {
                alreadyCalc.add(eq.equipSetId);
                List<Equipment> tmp = new ArrayList<Equipment>();
                for(int n = 0; n < equips.size(); n++) {
                    if (equips.get(n).equipSetId == eq.equipSetId) {
                        tmp.add(equips.get(n));
                    }
                }

                if(tmp.size() >= 2) {
                    eq.calcSetEffect2(this);
                }
                if(tmp.size() >= 4) {
                    eq.calcSetEffect4(this);
                }
            }
        }
    }

    /**
     * A new poison replaces earlier poisons; other buff types stack.
     */
    public void addBuff(Buff buf) {
        if(buf instanceof PoisonBuff) {
            for(int i = 0; i < buffs.size(); i++) {
                if(buffs.get(i) instanceof PoisonBuff) {
                    buffs.get(i).remove();
                }
            }
        }
        buffs.add(buf);
    }

    public void delBuff(Buff buf) {
        buffs.remove(buf);
    }

    /**
     * After the cast, kill hooks fire if the target is dead, and then the skill-hit callback runs
     * whether or not the skill exists.
     */
    public void skillAttack(BattleAgent to) {
        if(skill != null)
            skill.skillCast(this, to);
        else {
            GM.instance().addDataDebugInfo("I don't have ult.");
        }

        if(to.isDead) {
            onKillEnemy();
        }
        if (onSkillHitCb != null)
            onSkillHitCb.onCallback(true);
    }
    public KCallback onSkillHitCb;
    public void setOnSkillHitCb(KCallback cb) {
        onSkillHitCb = cb;
    }

    public float getRealArmor() {
        // Example: realArmor 100 with extras 0.1, 0 and 0.2 gives 130. Reductions of 0.2 and 0.1
        // leave 0.7, giving 91. Adding totalArmor 100 times addArmorByUlt 0.5 gives 141.
        float ra = realArmor * (extraArmorByUltEnergy + 1 + extraArmorByEnemyNum + extraArmorByHp) * (1 - removeArmorPercent - beSubArmor) + totalArmor * addArmorByUlt;
        return ra;
    }

    /**
     * @param isCriticalHit     物理攻击是暴击
     */
    public void attack(BattleAgent to, boolean isCriticalHit) {
        //是否必暴
        if(to.realHP/to.maxHP < mustCriticalHitPercent) {
            isCriticalHit = true;
        }

        this.isCriticalHit = isCriticalHit;

        // A right-side critical hit counts as a headshot for the daily task, whose data is cleared
        // first if it is not from today.
        if(isCriticalHit && playerAgent.isToRight()) {  //右方玩家暴击
            DailyTaskData dd = GM.instance().getGameData().getDailyTaskData();
            if(!dd.isToday()) {
                dd.clear();
            }
            dd.setHeadshotTimes(dd.getHeadshotTimes() + 1);
        }
        // A blocked attack shows effect text 7 on the target and deals no damage. It grants no
        // energy and cancels the crit.
        if(!to.canBlockDemage()) {
            onAttackBegin(to);
            float demageReduction = BattleMath.calcDemageReductionByArmor(to.getRealArmor());
            float demageRatio = BattleMath.calcDemageRatio(demageType, to.armorType);
            float criticalHitRatio = BattleMath.calcCriticalHitRatio(realCriticalHitDemage, isCriticalHit);
            // The pre-armor damage is realDemage*(1+addDemagePercent)*(1+extraDemageByCriticalHit)
            // + totalDemage*addDemageByUlt, scaled by 1 minus the target's extraRemoveDemage. For
            // example, 200 with addDemagePercent 0.5 gives 300. BattleMath then applies the armor
            // reduction, the type ratio times (1+extraDemage+roundExtraDemage), and the crit ratio
            // plus roundExtraCriticalHitDemage. The flat round bonus is added last.
            float rs = BattleMath.calcRealDemage((realDemage * (addDemagePercent + 1) * (extraDemageByCriticalHit + 1) + totalDemage * addDemageByUlt) * (1 - to.extraRemoveDemage)
                    , demageReduction, (extraDemage + 1 + roundExtraDemage) * demageRatio, roundExtraCriticalHitDemage + criticalHitRatio) + roundExtraRealDemage;
            rs += extraDemageValueThisAttack;
            // Death avoidance is consumed once: the target heals maxHP*avoidDieResumeHp and the
            // hit becomes 0 and non-critical, but onHit still runs.
            if(to.isDeadlyDemage(rs) && to.canAvoidDie) {
                to.canAvoidDie = false;
                to.realHP += to.maxHP * to.avoidDieResumeHp;
                to.hpChange();
                rs = 0;
                this.isCriticalHit = false;
            }
            GM.instance().addDataDebugInfo("Role" + roleId + " attack Role" + to.roleId + " demage " + rs + " [" + isCriticalHit + "]");
            // The attacker gains energy and clears its round bonuses before the target processes
            // the hit.
            onAttack(rs);
            to.onHit(this, this.isCriticalHit, rs, true);

            if(to.isDead)
                onKillEnemy();
        } else {
            to.getPlayerAgent().getRoleRef().showEffectText(7);
            this.isCriticalHit = false;
        }
        // Buffs see the final crit state, including crits cancelled by a block or by death
        // avoidance.
        setAttackCritical(this.isCriticalHit);
    }

    private void onAttackBegin(BattleAgent to) {
            for(int i = 0; i < buffs.size(); i++) {
                buffs.get(i).onAttackBegin(to);
            }
    }

    public void setAttackCritical(boolean isCriticalHit) {
        for(int i = 0; i < buffs.size(); i++) {
            buffs.get(i).onCriticalHit(isCriticalHit);
        }
    }

    public void onKillEnemy() {
        System.out.println("onKillEnemy");
        for(int i = 0; i < buffs.size(); i++)
            buffs.get(i).onKillEnemy();
    }

    public void onUltEnergyChange() {
            for(int i = 0; i < buffs.size(); i++)
                buffs.get(i).onUltEnergyChange();
    }

    public void onEnemyAliveNumChange(int enemyNum) {
            for(int i = 0; i < buffs.size(); i++)
                buffs.get(i).onEnemyAliveNumChange(enemyNum);
    }

    /**
     * @param isCriticalHit     来源为暴击攻击
     * @param demage            造成伤害
     */
    public void onHit(BattleAgent from, boolean isCriticalHit, float demage, boolean canAnti) {
        if (onHitCb != null)
            onHitCb.onCallback(true);

        playerAgent.showDemage(BattleMath.getShowDemageType(from.demageType, armorType), isCriticalHit, (int) demage);
        realHP -= demage;
        if(realHP <= 0) {
            isDead = true;
            realHP = 0;
            from.realHP -= antiDemageWhenDead;
            if (from.realHP <= 0)
                from.realHP = 1;
            from.hpChange();
            from.getPlayerAgent().updateUI();
        } else {
            addUltEnergy(realGetHitCharge);
            onUltEnergyChange();
        }
        hpChange();
        getPlayerAgent().updateUI();
        if(canAnti) {
            float ad = antiDemage * demage;
            from.realHP -= ad;
            if (from.realHP <= 0)
                from.realHP = 1;
            from.hpChange();
            from.getPlayerAgent().updateUI();
        }
        // The slow overwrites rather than adds, and lasts until the attacker's next actionStart.
        if (canSubEnemySpeed)
            from.beSubSpeed = subEnemySpeed;
    }

    private KCallback onHitCb;
    public void setOnHitCallback(KCallback callback) {
        onHitCb = callback;
    }

    /**
     * Runs before the target takes the hit; buffs see the damage in onAttackEnd, and then the
     * round bonuses reset so they apply to one attack only.
     */
    public void onAttack(float demage) {
        addUltEnergy(realHittingCharge);
        onUltEnergyChange();
        for(int i = 0; i < buffs.size(); i++) {
            buffs.get(i).onAttackEnd(demage);
        }
        roundExtraDemage = 0;
        roundExtraCriticalHitDemage = 0;
        roundExtraRealDemage = 0;
    }

    public void onRoundComplete() {
        // A buff whose last round ends removes itself, so the round runs over a copy of the list.
        for(Buff buff : new ArrayList<Buff>(buffs)) {
            buff.onRoundEnd();
        }
    }

    public void onStep(float delta) {

    }

    public void onSkillAttack(float rs) {
            // Right-side skill uses count toward the daily task, which is cleared first if its
            // data is stale.
            if(playerAgent.isToRight()) {
                DailyTaskData dd = GM.instance().getGameData().getDailyTaskData();
                if(!dd.isToday()) {
                    dd.clear();
                }
                dd.setUseSkillTimes(dd.getUseSkillTimes() + 1);
            }
            for(int i = 0; i < buffs.size(); i++) {
                buffs.get(i).onSkillAttack();
            }
    }

    public void onActionComplete() {
        for(int i = 0; i < buffs.size(); i++) {
            buffs.get(i).onActionComplete();
        }
    }

    /**
     * Heals 5% of max HP, capped at max, e.g. max 1000 and current 980 gives 1000; dead agents are
     * ignored.
     */
    public void onNoti(int msg) {
        switch (msg) {
            case ResumeHp5:
                if(isDead)
                    break;
                realHP += maxHP * 0.05f;
                if(realHP > maxHP)
                    realHP = maxHP;
                playerAgent.updateUI();
                break;
        }
    }

    public void notiTeamateResumeHp() {
        // Sends ResumeHp5 to teammates through the duel referee.
        playerAgent.getRoleRef().gameMgr.getDuelRefereeSix().notiTeammate(playerAgent, ResumeHp5);
    }

    /**
     * Buffs' onUltEnergyChargeBefore runs before the gain is computed, so values they set apply to
     * this charge. Example: extraUltCharge 0.5 and volume 20 add 30, capped at maxUltEnergy.
     * extraUltCharge is reset even when charging is disabled.
     */
    public void addUltEnergy(float volume) {
        if(canAddUltEnergy) {
            for (int i = 0; i < buffs.size(); i++) {
                buffs.get(i).onUltEnergyChargeBefore();
            }
            ultEnergy += (1 + extraUltCharge) * volume;
            if (ultEnergy >= maxUltEnergy) {
                ultEnergy = maxUltEnergy;
            }
        }
        extraUltCharge = 0;
    }

    public void hpChange() {
        for(int i = 0; i < buffs.size(); i++) {
            buffs.get(i).onHpChanged();
        }
    }

    public float getReadSpeed() {
        // Example: realSpeed 10, crit bonus 0.2, beSubSpeed 0.5 and no ice give 10*1.2*0.5 = 6.
        return realSpeed * (extraSpeedByCriticalHit + 1) * (1 - beSubSpeed) * (1 - beSubSpeedByIce);
    }

    public void updateWithGuide() {
        // Fixed HP values that a later calcEquipmentEffect would overwrite.
        maxHP = 5000;
        realHP = 5000;
    }

    public void actionStart() {
        // Clears the slow from enemy hits at the start of this agent's own action.
        beSubSpeed = 0;
        for(int i = 0; i < buffs.size(); i++) {
            buffs.get(i).onActionStart();
        }
    }
}
