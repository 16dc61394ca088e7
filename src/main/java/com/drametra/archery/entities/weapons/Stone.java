/*
 * Runs a thrown stone, built like the shuriken: an image group shows it, a Box2D body moves it,
 * and a WeaponUserData record on the body is shared with the physics side. cast clears joints,
 * restores the saved filter, launches the body at the given angle and power with a fixed spin, and
 * makes the camera follow it. The stone is set as unable to join, and it never creates the joint
 * in wud.wjd. Out of water, a set wjd starts a two-second timer that calls reuse, and in water the
 * stone slows and stops colliding. forceEnd stops the camera and reports the attack complete one
 * second later.
 */
package com.drametra.archery.entities.weapons;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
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

public class Stone extends Weapon {
    private Role target;
    /**
     * Copy of the first fixture's filter as built; cast puts it back after the fixtures were
     * switched to emptyFilter.
     */
    private Filter initFilter;
    //拖尾效果的拖尾系数
    float dragConstant = 0.04f;
    //是否是第一次击中敌人
    boolean first = true;
    //是否是第二次击中敌人
    boolean second = false;
    private Image appleImg;
    private RadialBlood radialBlood;
    public WeaponUserData wud;
    private Role owner;
    /**
     * Filter from GM used while the stone is parked or in water.
     */
    private Filter emptyFilter;

    public Stone(Image img, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
        super(gameMgr);

        initFilter = new Filter();
        appleImg = img;
        this.radialBlood = radialBlood;
        // Centring the image lets the body's angle turn the stone around its middle.
        appleImg.setPosition(-img.getWidth() / 2, -img.getHeight() / 2);
        addActor(appleImg);
        setBody(body);
        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = STONE;
        // canJoin is false here, while Shuriken sets it true.
        wud.canJoin = false;
        body.setUserData(wud);
        this.owner = owner;

        //保存stone原始的filter
        Filter tmp = (body.getFixtureList().get(0)).getFilterData();
        initFilter.categoryBits = tmp.categoryBits;
        initFilter.maskBits = tmp.maskBits;
        initFilter.groupIndex = tmp.groupIndex;
        //保存空的filter
        emptyFilter = GM.instance().getEmptyFilter();
    }

    @Override
    public void showBlood() {
        // Same placing as Shuriken but 40 pixels ahead: velocity (0, -2) gives cos 0 and sin -1,
        // so the effect sits 40 pixels below the stone.
        gameMgr.getMap().getEffectGroup().addActor(radialBlood);
        Vector2 lv = body.getLinearVelocity();
        float len = lv.len();
        float cos = lv.x / len;
        float sin = lv.y / len;
        float dis = 40;
        radialBlood.setPosition(getX() + dis * cos, getY() + dis * sin);
        radialBlood.setRotation(getRotation());
        radialBlood.start(toRight);
    }

    @Override
    public void step(float delta) {
        // The local copy shadows the field; both hold the body given to setBody.
        Body body = getBody();

        if(wud.wjd != null && wud.inWater == false){

            //不在水中时，延迟2s后重置
            new KTimer(2, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    Stone.this.reuse();
                }
            });
            // Clearing wjd stops each later step from starting another timer for the same contact.
            wud.wjd = null;
        }else if(wud.wjd != null && wud.inWater == true){
            //在水中时，减小重力并停止旋转
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0);
            for(Fixture f:body.getFixtureList()) {
                f.setFilterData(emptyFilter);
            }
            wud.wjd = null;
        }

        //调整第一次击中和非第一次击中
        if (first && wud.hasTail == false) {
            first = false;
        }
        Vector2 pos = body.getPosition();
        // 0.0125 converts metres to pixels: 1 metre is 80 pixels, and radians times radiansToDegrees
        // gives degrees.
        setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
    }

    @Override
    public void cast(float x, float y, float degree, float power,boolean isLastOne, boolean toRight) {
        super.cast(x, y, degree, power,isLastOne, toRight);

        // Joints from an earlier throw are removed before the body is reset.
        for (JointEdge joint : body.getJointList()) {
            body.getWorld().destroyJoint(joint.joint);
        }
        // The body is brought to rest at (-10, -10) metres with collisions off, then gets its
        // original filter back.
        for(Fixture f:body.getFixtureList()) {
            f.setFilterData(emptyFilter);
        }
        body.setGravityScale(1.0f);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10.0f, -10.0f, 0);
        body.setLinearDamping(0.0f);
        wud.wjd = null;
        wud.isRunning = true;
        wud.hasTail = true;
        wud.weapon = this;
        wud.firstCollision = true;
        first = true;
        for(Fixture f:body.getFixtureList()) {
            f.setFilterData(initFilter);
        }
        // Parent-relative pixels to metres: parent at (0, 40) with y = 0 gives 40 pixels, or 0.5
        // metres.
        body.setTransform((getParent().getX() + x) * 0.0125f, (getParent().getY() + y) * 0.0125f,
                degree * MathUtils.degreesToRadians);

        // degree 90 with power 6 launches straight up at about (0, 6).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power,
                MathUtils.sinDeg(degree) * power);
        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        // The actor is moved at once so the new pose shows before the first step.
        setPosition(pos.x / 0.0125f, pos.y / 0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);

        // The same one-turn-per-second spin as the shuriken, clockwise when the owner faces right.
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

        // Undoes the throw: joints removed, collisions off, body parked, shared record reset.
        for (JointEdge joint : body.getJointList()) {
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
        // wud.isRunning guards this, so a second call in the same throw does nothing.
        if (wud.isRunning) {
            wud.isRunning = false;
            gameMgr.getFocus().stopFollow();
            gameMgr.getFocus().stopScale();

            //延迟1s后通知攻击完成
            new KTimer(1, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    // Fires one second after forceEnd through the owner held in wud.
                    wud.ownerRef.playerAgent.attackComplete();
                }
            });
        }
    }
}
