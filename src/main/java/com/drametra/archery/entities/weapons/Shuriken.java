/*
 * Runs a thrown shuriken: a scene2d group shows its image, a Box2D body moves it, and a
 * WeaponUserData record, stored as the body's user data, is the state the physics side reads and
 * writes. cast clears old joints, restores the saved collision filter, launches the body at the
 * given angle and power with a fixed spin, and makes the camera follow it. While running, step
 * looks at wud.wjd: out of water it creates the stored joint so the shuriken sticks, and in water
 * it slows instead; then it copies the body pose onto the actor. reuse parks the body off-screen
 * with an empty filter, and forceEnd stops the camera and reports the attack complete one second
 * later.
 */
package com.drametra.archery.entities.weapons;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.GreenBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.WeaponUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Shuriken extends Weapon {
    private Role target;
    /**
     * True while the texture region is mirrored horizontally, so cast flips it only when the
     * owner's facing no longer matches.
     */
    private boolean flip = false;
    /**
     * Copy of the first fixture's filter as built, restored onto every fixture at each cast after
     * the fixtures were set to emptyFilter.
     */
    private Filter initFilter;
    //拖尾效果的拖尾系数
    float dragConstant = 0.04f;
    //是否是第一次击中敌人
    boolean first = true;
    //是否是第二次击中敌人
    boolean second = false;
    private GreenBlood greenBlood;
    private Image wuqiImg;
    public WeaponUserData wud;
    private Role owner;
    /**
     * Filter from GM put on the fixtures whenever the shuriken is parked, stuck or in water.
     */
    private Filter emptyFilter;

    public Shuriken(Image img, Body body, Role owner, GameMgr gameMgr, GreenBlood greenBlood) {
        super(gameMgr);
        initFilter = new Filter();
        this.greenBlood = greenBlood;
        wuqiImg = img;
        // Centring the image on the group origin makes the body's position and angle, copied onto
        // the group, act around the image centre.
        wuqiImg.setPosition(-img.getWidth() / 2, -img.getHeight() / 2);
        addActor(wuqiImg);
        setBody(body);
        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = SHURIKEN;
        wud.canJoin = true;
        // The physics code reaches this weapon's state through the body's user data.
        body.setUserData(wud);
        this.owner = owner;

        //保存shuriken原始的filter
        Filter tmp = body.getFixtureList().get(0).getFilterData();
        initFilter.categoryBits = tmp.categoryBits;
        initFilter.maskBits = tmp.maskBits;
        initFilter.groupIndex = tmp.groupIndex;
        //保存空的filter
        emptyFilter = GM.instance().getEmptyFilter();
    }

    @Override
    public void showBlood() {
        // Places the blood 65 pixels ahead along the direction of travel: velocity (3, 4) gives
        // len 5, cos 0.6 and sin 0.8, so the effect sits at (getX() + 39, getY() + 52).
        gameMgr.getMap().getEffectGroup().addActor(greenBlood);
        Vector2 lv = body.getLinearVelocity();
        float len = lv.len();
        float cos = lv.x / len;
        float sin = lv.y / len;
        float dis = 65;
        greenBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
        greenBlood.setRotation(getRotation());
        greenBlood.start(toRight);
    }

    @Override
    public void step(float delta) {
        // Out of water, the pending joint is created, spin stops and collisions are turned off,
        // and wud.isRunning goes false; clearing wjd keeps the joint from being created again on
        // the next step.
        if (wud.wjd != null && wud.inWater == false){
            body.getWorld().createJoint(wud.wjd);
            body.setAngularVelocity(0);
            for(Fixture f:body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }
            wud.isRunning = false;
            wud.wjd = null;
        }else if(wud.wjd != null && wud.inWater){
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0);
            for(Fixture f:body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }
            wud.wjd = null;
        }

        //调整第一次击中和非第一次击中
        if(first && wud.hasTail == false){
            first = false;
        }
        Vector2 pos = body.getPosition();
        // 0.0125 converts metres to pixels: 1 metre is 80 pixels, and radians times radiansToDegrees
        // gives degrees.
        setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
    }

    @Override
    public void cast(float x, float y, float degree, float power,boolean isLastOne,boolean toRight) {
        super.cast(x, y, degree, power,isLastOne,toRight);

        // Joints left from the previous throw are destroyed before the body is moved.
        for(JointEdge joint:body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }
        // The body is first brought to rest at (-10, -10) metres with no collisions, then gets its
        // original filter back before the launch transform below.
        for(Fixture f:body.getFixtureList()) {
            f.setFilterData(emptyFilter);
        }
        body.setGravityScale(1.0f);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10.0f, -10.0f, 0);
        body.setLinearDamping(0.0f);
        wud.wjd = null;
        wud.firstCollision = true;
        wud.isRunning = true;
        wud.hasTail = true;
        wud.weapon = this;
        first = true;
        for(Fixture f:body.getFixtureList()) {
            f.setFilterData(initFilter);
        }
        // flip(true, false) toggles the region's horizontal mirror, so each branch toggles only
        // when the flag disagrees with the owner's facing.
        if (owner.isToRight()) {
            if (flip == true) {
                flip = false;
                ((TextureRegionDrawable) wuqiImg.getDrawable()).getRegion().flip(true, false);
            }
        }
        else{
            if(flip != true) {
                flip = true;
                ((TextureRegionDrawable) wuqiImg.getDrawable()).getRegion().flip(true, false);
            }
        }
        // x and y are relative to the parent; the sum in pixels is turned into metres, so a parent
        // at x 100 and x = 60 gives 160 pixels, or 2 metres.
        body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f,
                degree * MathUtils.degreesToRadians);
        // power is the speed along the angle: degree 30 and power 10 give about (8.66, 5.0).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power,
                MathUtils.sinDeg(degree) * power);
        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        // Syncing the actor now keeps the first drawn frame from showing the old pose.
        setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);

        // Spin is 2π rad/s, one turn per second, negative (clockwise) when the owner faces right.
        if (owner.isToRight()) {
            body.setAngularVelocity(-MathUtils.PI2);
        } else {
            body.setAngularVelocity(MathUtils.PI2);
        }

        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1);
    }


    @Override
    public void reuse() {
        super.reuse();

        // Same parking as in cast, then wud.reuse() resets the shared record and first is set back
        // to true.
        for(JointEdge joint:body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }
        for(Fixture f:body.getFixtureList()) {
            f.setFilterData(emptyFilter);
        }
        body.setGravityScale(1.0f);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10.0f, -10.0f, 0);
        wud.reuse();

        first = true;
    }

    @Override
    public void forceEnd() {
        // Only the first forceEnd while wud.isRunning is true stops the camera and schedules the
        // notice.
        if(wud.isRunning) {
            wud.isRunning = false;
            gameMgr.getFocus().stopFollow();
            gameMgr.getFocus().stopScale();

            //延迟1s后通知攻击完成
            new KTimer(1, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    // The owner's agent is told through wud.ownerRef once the one-second KTimer
                    // fires.
                    wud.ownerRef.playerAgent.attackComplete();
                }
            });
        }
    }
}
