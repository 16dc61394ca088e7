/*
 * Runs a player character as a scene2d group that draws a Spine skeleton every frame and ties it
 * to Box2D bodies, one for each slot whose attachment is a Role.Box2dAttachment. The constructor
 * loads the normal and hurt atlases, builds the hp bar and guide line, and registers itself with
 * the player agent. Subclasses then call init, which builds weapons, skeleton, bodies and the
 * first animation in that order. In Normal state act plays the animation and pushes bone poses
 * into the bodies. die only sets a flag, and the next act turns it into realDie: parts break loose
 * as dynamic debris, bones follow them, and a timer later destroys them.
 */
package com.drametra.archery.entities.realtimeroles;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.realtimeweapons.RealTimeWeapon;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.RealTimeWeaponUserData;
import com.drametra.archery.ui.GuideLine;
import com.drametra.archery.ui.RoleHpBar;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public abstract class RealTimeRole extends Group {
    /**
     * Normal moves bodies from the animation; Fragmentation, entered in realDie, moves bones from
     * the bodies.
     */
    public enum RealTimeRoleState {
        Normal,
        Fragmentation
    }

    /**
     * Counts attacks; a subclass takes it modulo the weapon array length to choose the next pooled
     * weapon.
     */
    protected int count = 0;
    /**
     * Set only by the timer that realDie starts, after the part bodies are destroyed; once true,
     * act stops right after super.act.
     */
    protected boolean isDead = false;
    protected RealTimeRoleState roleState = RealTimeRoleState.Normal;


    protected boolean hitFlag = false;
    protected int hitType;

    /**
     * While true, the base act leaves body placement to the subclass, which poses its aim bone
     * first and then calls updateBox2DBone itself.
     */
    protected boolean attacking = false;
    /**
     * Set by die and cleared by realDie, so the break-up waits for the next act and repeated die
     * calls start no extra timers.
     */
    private boolean dieFlag = false;





    //角色方向
    protected boolean toRight;

    /**
     * Fired weapons are added to this group, not to this role's own children.
     */
    protected Group weaponGroup;

    //碰撞分组
    protected int bodyCategoryBit;
    protected int bodyMaskBit;
    protected int weaponCategoryBit;
    protected int weaponMaskBit;

    public RealTimePlayerAgent realTimePlayerAgent;


    /**
     * RealTimeRosa declares its own private degree, so its setDegree writes that field and not
     * this one.
     */
    protected float degree;
    protected float power;


    /**
     * Weapon pool sized by weaponNum; destory empties it slot by slot.
     */
    protected RealTimeWeapon[] weapon;


    /**
     * atlasOk holds the normal regions under the slot name, which resume uses; atlasHurt holds the
     * damaged ones under the slot name plus "_gu".
     */
    protected TextureAtlas atlasOk;
    protected TextureAtlas atlasHurt;

    protected RoleHpBar hpBar;
    public GuideLine guideLine;


    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;

    protected Group ultGroup;
    protected PolygonSpriteBatch psb;
    /**
     * Reused on every draw to hold the batch transform moved to this role's x and y, so no matrix
     * is allocated per frame; the debug renderer reads the same matrix.
     */
    private final Matrix4 drawMatrix = new Matrix4();
    protected AnimationState state;
    protected Skeleton skeleton;

    protected RealTimeGameMgr gameMgr;

    public RoleHpBar getRoleHpBar() {
        return hpBar;
    }

    public RealTimePlayerAgent getRealTimePlayerAgent() {
        return realTimePlayerAgent;
    }

    public boolean isToRight() {
        return toRight;
    }


    /**
     * realTimePlayerAgent must be non-null, since guideShow and setRealTimeRoleRef are read from
     * it. init is not called here, so a subclass calls it once its own fields are ready.
     */
    public RealTimeRole(RealTimeGameMgr gameMgr, String atlasOkName, String atlasHurtName, boolean toRight,
                        int bodyCategoryBit, int bodyMaskBit, int weaponCategoryBit, int weaponMaskBit,
                        Group weaponGroup, RealTimePlayerAgent realTimePlayerAgent,
                        int weaponNum) {
        this.gameMgr = gameMgr;

        this.toRight = toRight;
        this.weaponGroup = weaponGroup;

        this.bodyCategoryBit = bodyCategoryBit;
        this.bodyMaskBit = bodyMaskBit;
        this.weaponCategoryBit = weaponCategoryBit;
        // Every weapon mask gets 6 ORed in, so bits 0x2 and 0x4 are always set; RealTimeRosa
        // facing right passes 0x8 and ends with 0xE, facing left passes 0x1 and ends with 0x7.
        this.weaponMaskBit = weaponMaskBit | 6;

        this.realTimePlayerAgent = realTimePlayerAgent;

        weapon = new RealTimeWeapon[weaponNum];

        atlasOk = AM.instance().getTexAtls(atlasOkName + ".atlas");
        atlasHurt = AM.instance().getTexAtls(atlasHurtName + ".atlas");

        hpBar = new RoleHpBar(-1);

        guideLine = new GuideLine(this.realTimePlayerAgent.guideShow);
        addActor(guideLine);
        hideGuide();


        // Gives the agent a back reference to this role.
        this.realTimePlayerAgent.setRealTimeRoleRef(this);

        // Renderers and the polygon batch come from GM and are shared; nothing in this class
        // disposes them.
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        psb = GM.instance().getPolygonSpriteBatch();
    }

    /**
     * The hooks run in a fixed order: skeleton and state exist only after initSkeleton, and
     * initSkeletonBody and initState use both. The hp bar starts full, 210 above the origin;
     * RealTimeRosa moves it to 200 afterwards.
     */
    public void init() {
        initWeapon();
        initSkeleton();
        initSkeletonBody();
        initState();

        hpBar.setPercent(1, true);
        addActor(hpBar);
        hpBar.setPosition(-hpBar.getWidth() / 2, 210);
    }



    /**
     * The four hooks are empty here; act, draw and the rest of this class assume that initSkeleton
     * has set skeleton and state.
     */
    public void initWeapon() {

    }

    public void initSkeleton() {

    }

    public void initSkeletonBody() {

    }

    public void initState() {

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        //绘制骨骼动画

        psb.setProjectionMatrix(batch.getProjectionMatrix());
        psb.setTransformMatrix(drawMatrix.set(batch.getTransformMatrix()).translate(getX(), getY(), 0));
        // The flush makes sprites already queued in the scene batch draw beneath the skeleton,
        // which goes through the separate polygon batch.
        batch.flush();
        psb.begin();
        renderer.draw(psb, skeleton);
        psb.end();

        if (debugRenderer != null) {
            //绘制骨骼 debug 线框
            debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
            debugRenderer.getShapeRenderer().setTransformMatrix(drawMatrix);

            // Ending and restarting the scene batch around the debug wireframe flushes it before
            // and after the shape drawing.
            batch.end();
            batch.begin();
            debugRenderer.draw(skeleton);
            batch.end();
            batch.begin();


        }


        // The batch is restarted so the hp bar and guide line children draw on top, and the caller
        // gets the batch back in the begun state it expects.
        batch.end();
        batch.begin();
        super.draw(batch, parentAlpha);

    }

    /**
     * Pushes bone poses into the Box2D bodies, scaling pixels to metres by 0.0125 (80 pixels per
     * metre); a bone at world x 160 with the role at x 40 puts its body at x 2.5.
     */
    public void updateBox2DBone() {
        for (Slot slot : skeleton.getSlots()) {

            if (!(slot.getAttachment() instanceof Role.Box2dAttachment)) continue;
            Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
            if (attachment.body == null) continue;

            float originX, originY;
            float bodyAngle;
            // Position is the same either way; only the angle is mirrored, so a bone at 30 degrees
            // gives a body angle of 150 when flipped.
            if (!skeleton.getFlipX()) {
                originX = (getX() + slot.getBone().getWorldX()) * 0.0125F;
                originY = (getY() + slot.getBone().getWorldY()) * 0.0125F;
                bodyAngle = Role.worldRotation(slot.getBone());
            } else {
                originX = (getX() + slot.getBone().getWorldX()) * 0.0125F;
                originY = (getY() + slot.getBone().getWorldY()) * 0.0125F;
                //左右镜像时，角度取反
                bodyAngle = 180 - Role.worldRotation(slot.getBone());
            }
            //设置body的位置信息
            attachment.body.setTransform(originX, originY, MathUtils.degreesToRadians * bodyAngle);
        }
    }

    @Override
    public void act(float delta) {
        // super.act comes first, so actions and children keep updating after death; only the
        // skeleton and body work stops.
        super.act(delta);
        if (isDead) {
            return;
        }

        // The deferred break-up from die runs here, in the frame after die was called.
        if (dieFlag) {
            realDie();
        }



        switch (roleState) {
            case Normal:
                state.update(delta);
                state.apply(skeleton);
                skeleton.updateWorldTransform();
                // While attacking, the subclass's act places the bodies after it has set the aim
                // bone.
                if (!attacking) {
                    updateBox2DBone();
                }
                break;
            case Fragmentation:
                //角色被撕碎
                for (Slot slot : skeleton.getSlots()) {
                    if (!(slot.getAttachment() instanceof Role.Box2dAttachment)) continue;

                    Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
                    if (attachment.body == null) continue;
                    //骨骼跟随body运动
                    Vector2 bodyPos = attachment.body.getPosition();
                    // Reverses updateBox2DBone: metres go back to pixels relative to the role, so
                    // a body at x 2.5 with the role at x 40 puts the bone at world x 160.
                    Role.setWorldX(slot.getBone(), bodyPos.x / 0.0125F - getX());
                    Role.setWorldY(slot.getBone(), bodyPos.y / 0.0125F - getY());
                    if (!skeleton.getFlipX()) {
                        Role.setWorldRotation(slot.getBone(),
                                attachment.body.getAngle() * MathUtils.radiansToDegrees
                        );
                    } else {
                        //镜像方向需要旋转角度要取反
                        Role.setWorldRotation(slot.getBone(),
                                (float) ((Math.PI - attachment.body.getAngle()) * MathUtils.radiansToDegrees)
                        );
                    }
                }
                break;
        }


    }

    public void showGuide() {
        guideLine.showGuide();
    }

    public void hideGuide() {
        guideLine.hideGuide();
    }

    public abstract void setDegree(float degree, boolean toRight);


    /**
     * Swaps the slot's region for its "_gu" variant from the hurt atlas, casting the attachment to
     * RegionAttachment; an unknown slot or a missing region is skipped.
     */
    public void setHurtSkin(String name) {
        Slot slot = skeleton.findSlot(name);
        if (slot != null) {
            TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(name + "_gu");
            if (ar != null) {
                ((RegionAttachment) slot.getAttachment()).setRegion(ar);
            }
        }
    }

    /**
     * Same swap as setHurtSkin but also skips a slot with no attachment; afterwards it records the
     * hit in hitFlag and hitType.
     */
    public void hurt(String name, int hitType) {
        Slot slot = skeleton.findSlot(name);
        if (slot != null) {
            TextureAtlas.AtlasRegion ar = atlasHurt.findRegion(name + "_gu");
            if (ar != null && slot.getAttachment() != null) {
                ((RegionAttachment) slot.getAttachment()).setRegion(ar);
            }
        }
        this.hitFlag = true;

        this.hitType = hitType;

    }

    /**
     * Only the first call takes effect until realDie clears dieFlag; it also starts a KTimer whose
     * callback hides the hp bar.
     */
    public void die() {

        if (!dieFlag) {
            dieFlag = true;
            new KTimer(1, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    hpBar.setVisible(false);
                }
            });
        }
    }


    /**
     * Poses the skeleton at time zero of looping idle and recomputes world transforms, so bones
     * are in a known pose before the parts are set loose.
     */
    public void resetRole() {
        state.setAnimation(0, "idle", true);
        state.update(0);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    /**
     * Resets the pose, then turns every body-backed part into debris: it gets its hurt skin,
     * becomes dynamic, takes the die filter, loses its joints and is thrown with a random push and
     * spin. Parts without a body and all other attachments are hidden.
     */
    public void realDie() {
        dieFlag = false;
        resetRole();
        roleState = RealTimeRoleState.Fragmentation;
        for (Slot slot : skeleton.getSlots()) {

            if (slot.getAttachment() instanceof Role.Box2dAttachment) {
                Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
                if (attachment.body == null) {
                    Role.setVisiable(attachment, false);
                    continue;
                }
                setHurtSkin(slot.getData().getName());
                attachment.body.setType(BodyDef.BodyType.DynamicBody);
                Array<Fixture> fixtures = attachment.body.getFixtureList();
                for (int i = 0; i < fixtures.size; i++) {
                    fixtures.get(i).setFilterData(GM.instance().getDieFilter());
                }

                // A joint to a weapon body is handed to that weapon's reuse; any other joint is
                // destroyed in the world.
                Array<JointEdge> jointList = attachment.body.getJointList();
                for (int i = jointList.size - 1; i >= 0; i--) {
                    Joint joint = jointList.get(i).joint;
                    if (joint.getBodyA().getUserData() instanceof RealTimeWeaponUserData) {
                        ((RealTimeWeaponUserData) joint.getBodyA().getUserData()).weapon.reuse();
                    } else if (joint.getBodyB().getUserData() instanceof RealTimeWeaponUserData) {
                        ((RealTimeWeaponUserData) joint.getBodyB().getUserData()).weapon.reuse();
                    } else {
                        gameMgr.getWorld().destroyJoint(jointList.get(i).joint);
                    }
                }

                // The push scales with the part's area in square metres: a 40 by 80 pixel part is
                // 0.5 by 1.0 metres, so scaleSize is 0.5. The impulse x then falls in [-3.5, 3.5),
                // y in [0, 8.5), and the point argument is (0.25, 0.5).
                float scaleSize = attachment.getWidth() * attachment.getHeight() * 0.0125F * 0.0125F;
                attachment.body.applyLinearImpulse(
                        new Vector2((float) ((Math.random() * 14 - 7)*scaleSize), (float) (Math.random() * 17)*scaleSize),
                        new Vector2(attachment.getWidth() / 2 * 0.0125F, attachment.getHeight() / 2 * 0.0125F),
                        true
                );
                // Spin is random in [-25, 25) radians per second.
                attachment.body.setAngularVelocity((float) (Math.random() * 50 - 25));

            } else if (slot.getAttachment() != null) {
                Role.setVisiable(slot.getAttachment(), false);
            }
        }

        // After the KTimer with argument 6, isDead stops act, and each remaining part body is
        // destroyed and nulled so no later pass touches it.
        new KTimer(6, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                isDead = true;
                for (Slot slot : skeleton.getSlots()) {
                    if (slot.getAttachment() instanceof Role.Box2dAttachment) {
                        Role.Box2dAttachment attachment = (Role.Box2dAttachment) slot.getAttachment();
                        if (attachment.body == null) continue;
                        attachment.body.getWorld().destroyBody(attachment.body);
                        attachment.body = null;
                    }
                }
            }
        });
    }

    /**
     * Looks up the slot and restores the region under the plain name.
     */
    public void resume(String name) {
        // Uses the plain name with no "_gu" suffix, so it undoes the swap made by hurt; a slot
        // without an attachment is skipped.
        Slot slot = skeleton.findSlot(name);
        if (slot != null && slot.getAttachment() != null) {
            ((RegionAttachment) slot.getAttachment()).setRegion(atlasOk.findRegion(name));
        }
    }

    /**
     * Reads the local rotation of the bone named "bone"; RealTimeRosa divides it by its rotation
     * scale.
     */
    public float getDegree() {
        Bone shenti = skeleton.findBone("bone");
        return shenti.getRotation();
    }

    public void setPower(float power) {
        this.power = power;
    }

    public void setGuideLineValue(float power, float degree, boolean toRight) {
        guideLine.setValue(power, degree, toRight);
    }

    public void idle() {

    }

    /**
     * A new vector on every call, so callers may change it freely.
     */
    public Vector2 getPosition() {
        return new Vector2(getX(), getY());
    }

    /**
     * Only moves the actor, and angle is not used; the bodies follow at the next updateBox2DBone.
     */
    public void setBodyPosition(float x, float y, float angle) {
        setPosition(x, y);
    }

    public void readyAttack() {

    }

    public void attack(float degree, float power) {

    }

    public void attack2() {

    }

    public RealTimeGameMgr getRealTimeGameMgr() {
        return gameMgr;
    }

    /**
     * Each weapon's body is destroyed through its own world before the weapon's own cleanup and
     * removal, then the slot is nulled so a second call skips it.
     */
    public void destory() {
        for (int i = 0; i < weapon.length; i++) {
            if (weapon[i] != null) {
                Body bd = weapon[i].getBody();
                if (bd != null) {
                    bd.getWorld().destroyBody(bd);
                }
                weapon[i].destory();
                weapon[i].remove();
                weapon[i] = null;
            }
        }

    }


}
