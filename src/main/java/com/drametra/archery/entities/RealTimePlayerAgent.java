/*
 * Holds one combatant's health, damage value and aiming state for real-time play, and relays
 * angle, power, guide and attack calls to its attached RealTimeRole, which must be set through
 * setRealTimeRoleRef before those calls. beHit subtracts damage and updates the role's health bar.
 * Once health reaches zero it marks the agent dead, plays the death and hides the guide. An
 * enemy's death then shows a headshot label and a gem or coin reward on the game manager's
 * TextInfo, while the hero's death ends the game. canAttack gates repeated attacks through a 0.2
 * second KTimer.
 */
package com.drametra.archery.entities;

import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.TextInfo;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.math.Vector2;

public class RealTimePlayerAgent {

    /**
     * maxHp is the denominator of the health bar fraction in beHit, so it must stay above zero.
     */
    public float maxHp = 3;

    public float hp = 3;

    /**
     * In this class demage is only read and written through its accessors; beHit takes its damage
     * amount as an argument instead.
     */
    public float demage = 1;

    private RealTimeRole realTimeRoleRef;

    /**
     * Set once in beHit when hp reaches zero; nothing in this class sets it back to false.
     */
    private boolean isDead = false;

    private boolean isHero ;

    public boolean guideShow ;

    /**
     * degree, power and toRight keep the last values pushed to the role through setDegree and
     * setPower.
     */
    protected float degree ;
    protected float power ;
    protected boolean toRight ;

    private float maxScale = 1.5f ;

    private boolean canAttack = true ;

    public RealTimePlayerAgent(boolean isHero){
        this.isHero = isHero ;
        guideShow = false ;
    }

    public boolean isHero() {
        return isHero;
    }

    public float getMaxHp() {
        return maxHp;
    }

    public void setMaxHp(float maxHp) {
        this.maxHp = maxHp;
    }

    public float getHp() {
        return hp;
    }

    public void setHp(float hp) {
        this.hp = hp;
    }

    public float getDemage() {
        return demage;
    }

    public void setDemage(float demage) {
        this.demage = demage;
    }

    public RealTimeRole getRealTimeRoleRef() {
        return realTimeRoleRef;
    }

    public void setRealTimeRoleRef(RealTimeRole realTimeRoleRef) {
        this.realTimeRoleRef = realTimeRoleRef;
    }

    public float getDegree() {
        return degree ;
    }

    /**
     * Reads the facing from the role, not from the toRight field that setDegree stores.
     */
    public boolean isToRight() {
        return realTimeRoleRef.isToRight();
    }

    /**
     * Caches the angle and facing, then forwards both to the role so it can update its pose.
     */
    public void setDegree(float degree ,boolean toRight) {
        this.degree = degree;
        this.toRight = toRight ;
        realTimeRoleRef.setDegree(degree ,toRight);
    }

    public void setGuideLineValue(float power, float degree ,boolean toRight) {
        realTimeRoleRef.setGuideLineValue(power ,degree, toRight);
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
        realTimeRoleRef.setPower(power);
    }

    /**
     * After firing, the role's shown angle returns to 0 while its current facing is kept; with no
     * role attached the call does nothing.
     */
    public void attack(float degree ,float power){
        if(realTimeRoleRef!=null){
            realTimeRoleRef.attack(degree , power);
            realTimeRoleRef.setDegree(0 , realTimeRoleRef.isToRight());
        }
    }

    public void showGuide() {
        realTimeRoleRef.showGuide();
    }

    public void hideGuide() {
        realTimeRoleRef.hideGuide();
    }

    public boolean CanAttack(){
        return canAttack ;
    }

    /**
     * Clears canAttack and creates a KTimer whose callback sets it true again after 0.2 seconds;
     * until then CanAttack() returns false.
     */
    public void WaitForNextAttack() {
        canAttack = false ;
        new KTimer(0.2f , new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                canAttack = true ;
            }
        });
    }

    /**
     * The hp parameter is the incoming damage, not a health value. A hero takes it unchanged,
     * while others take ten times as much on a headshot: 1 damage as a headshot becomes 10, more
     * than an enemy's default 3 hp.
     */
    public void beHit(float hp ,boolean isHeadshot){
        float damage = isHero ? hp : (isHeadshot?hp*10:hp );

        this.hp -= damage ;

        // Health is clamped at 0 so getHp and the bar never go negative, e.g. 3 hp taking 10
        // damage ends at 0, not -7.
        if(this.hp<=0){
            this.hp = 0 ;
            isDead = true ;

            getRealTimeRoleRef().getRoleHpBar().setPercent(0 ,false);

            getRealTimeRoleRef().die();

            getRealTimeRoleRef().hideGuide();

            if(!isHero){
                TextInfo tiRef = getRealTimeRoleRef().getRealTimeGameMgr().getTextInfo() ;
                tiRef.clearAnimation();
                Vector2 pos = getRealTimeRoleRef().getPosition() ;
                tiRef.setPosition(pos.x, pos.y);

                if (isHeadshot) tiRef.showHeadShot();  //爆头

                // 有一定的概率获得宝石（宝石数量会根据概率随机）

                if(GM.instance().getRandom().nextFloat()>=0.98f){
                    float r = GM.instance().getRandom().nextFloat();
                    int gemNum ;
                    if(r>=0.99f){
                        gemNum = 5 ;
                    }else if(r>=0.95f) {
                        gemNum = 4 ;
                    }else if(r>=0.9f){
                        gemNum = 3 ;
                    }else if(r>=0.6f){
                        gemNum = 2 ;
                    }else {
                        gemNum = 1 ;
                    }
                    tiRef.showGemGet(gemNum);   //宝石
                    getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().addGem(gemNum);
                }else{
                    tiRef.showCoinGet(10) ;     //金币
                    getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().addCoin(10);
                }
            } else {
                //玩家阵亡，游戏结束
                getRealTimeRoleRef().getRealTimeGameMgr().getRealTimeGameScene().gameEnd();
            }
        }else{
            // A hit that does not kill only updates the bar, e.g. 2 hp left of a maxHp of 3 gives
            // 0.667.
            getRealTimeRoleRef().getRoleHpBar().setPercent(this.hp / this.maxHp ,false);
        }
    }

    public boolean isDead() {
        return isDead;
    }
}
