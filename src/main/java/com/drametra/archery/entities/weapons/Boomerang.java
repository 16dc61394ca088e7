/*
 * Drives a thrown weapon that is drawn as a single Image and moved by a Box2D body. cast resets
 * the body, turns the art to match the owner's facing, and launches it with a spin while the
 * camera follows. step copies the body's pose onto the actor each frame, and reuse parks the body
 * again. Flight state travels through the WeaponUserData stored on the body. When wud.wjd is
 * filled in, step consumes it once, either to pin the weapon with a joint or to slow it in water.
 * onClick allows one mid-flight push per cast.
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Boomerang extends Weapon {
	private Role target;
	private boolean flip = false;
    /**
     * Copy of the first fixture's filter, taken at construction. cast puts it back on every
     * fixture so the weapon collides again after step or reuse swapped in emptyFilter.
     */
    private Filter initFilter = new Filter();
	float dragConstant = 0.04f;// 阻尼系数
	boolean first = true;
	boolean second = false;
	boolean canClick = true;
    private RadialBlood radialBlood;
    private Image wuqiImg;
    public WeaponUserData wud;
    private Role owner;
    private Filter emptyFilter;
	public Boomerang(Image img, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
        this.radialBlood = radialBlood;
        this.wuqiImg = img;
        // Offsets the image by half its size so its centre sits on the actor origin, which step
        // keeps on the body position.
        wuqiImg.setPosition(-img.getWidth()/2, -img.getHeight()/2);
        addActor(wuqiImg);

        setBody(body);

        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 6;
        wud.canJoin = true;


        // Stored on the body so code that holds only the body can reach the owner, type, canJoin
        // and flight flags through getUserData.
        body.setUserData(wud);
        this.owner = owner;
		// The three fields are copied into initFilter, its own object, rather than keeping a
		// reference to the fixture's filter.
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
        emptyFilter = GM.instance().getEmptyFilter();
	}

    public void showBlood(){
        gameMgr.getMap().getEffectGroup().addActor(radialBlood);
        // The blood effect is placed 65 pixels ahead along the direction of travel. For example,
        // velocity (3, 4) has length 5, so cos is 0.6, sin is 0.8 and the offset is (39, 52).
        Vector2 lv = body.getLinearVelocity();
        float len = lv.len();
        float cos = lv.x/len;
        float sin = lv.y/len;
        float dis = 65;
        radialBlood.setPosition(getX()+dis*cos, getY()+dis*sin);
        radialBlood.setRotation(getRotation());
        radialBlood.start(toRight);
    }

	@Override
	public void step(float delta) {
        // A pending joint definition is used once. Out of water the joint is built, the spin
        // stopped, collisions turned off through emptyFilter and the flight marked over. Clearing
        // wjd keeps the next step from building a second joint.
        if(wud.wjd!=null&& !wud.inWater){
            body.getWorld().createJoint(wud.wjd);
            body.setAngularVelocity(0);
            for(Fixture f:body.getFixtureList()) f.setFilterData(emptyFilter);
            wud.isRunning = false;
            wud.wjd = null;
        }else if(wud.wjd!=null&&wud.inWater){
            body.setGravityScale(0.5f);
            body.setAngularVelocity(0);
            for(Fixture f:body.getFixtureList()) f.setFilterData(emptyFilter);
            wud.wjd = null;
        }
		// first is set by cast and drops to false once the user data reports no tail.
		if (first) {
			if (!wud.hasTail) {
				first = false;
			}
		}

		Vector2 pos = body.getPosition();
        // Body coordinates are world units, and dividing by 0.0125 multiplies by 80, so a body at
        // (2, 1) puts the actor at (160, 80).
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
	}

    @Override
    public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
        super.cast(x, y, degree, power, isLastOne, toRight);
        // Any joint left from the previous flight is removed so the weapon leaves the spot it was
        // pinned to.
        for(JointEdge joint : body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }
        // The body is first reset with collisions off and parked at (-10, -10) with no motion or
        // damping. The flight flags are then reset before initFilter is restored for the new
        // throw.
        for(Fixture f:body.getFixtureList()) f.setFilterData(emptyFilter);
        body.setGravityScale(1);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10,-10,0);
        body.setLinearDamping(0);
        wud.wjd =null;
        wud.firstCollision = true;

        wud.isRunning = true;
        wud.hasTail= true;
        wud.weapon = this;
        first = true;
        for(Fixture f:body.getFixtureList()) f.setFilterData(initFilter);


        // flip records whether the texture region is currently mirrored. TextureRegion.flip
        // toggles, so it is called only when the owner's facing differs from that record, which
        // keeps the two in step.
        if(owner.isToRight()){
            if(flip){
                flip = false;
                TextureRegionDrawable trd = (TextureRegionDrawable)wuqiImg.getDrawable();
                trd.getRegion().flip(true, false);
            }
        }
        else{
            if(!flip){
                flip = true;
                TextureRegionDrawable trd = (TextureRegionDrawable)wuqiImg.getDrawable();
                trd.getRegion().flip(true, false);
            }
        }

        // Converts the launch point from pixels to world units and the angle from degrees to
        // radians (degreesToRadians is pi/180).
        body.setTransform((getParent().getX() + x)* 0.0125f, (getParent().getY() + y)* 0.0125f, degree * MathUtils.degreesToRadians);
        // Velocity is power along the launch angle; degree 30 and power 10 give about (8.66, 5).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);

        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        // The actor is synced at once so the first frame drawn already shows the launch pose.
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        // spin against the facing direction
        if(owner.isToRight())
            body.setAngularVelocity(-31.415926f);
        else
            body.setAngularVelocity(31.415926f);
        // The camera follows and zooms onto the weapon for the flight; forceEnd stops both.
        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1);
        // Re-arms onClick for this throw.
        canClick =true;
    }

    @Override
	public void reuse(){
        super.reuse();
        for(JointEdge joint : body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }
        // Same reset as the start of cast, without the damping reset; wud.reuse clears the user
        // data's own state.
        for(Fixture f:body.getFixtureList()) f.setFilterData(emptyFilter);
        body.setGravityScale(1);
        body.setAngularVelocity(0);
        body.setLinearVelocity(0, 0);
        body.setTransform(-10,-10,0);
        wud.reuse();
		first = true;
	}

    @Override
    public void forceEnd() {
        // The isRunning check makes this act once per flight. It stops the camera and calls the
        // owner's playerAgent.attackComplete through a KTimer of 1.
        if (wud.isRunning) {
            wud.isRunning = false;
            gameMgr.getFocus().stopFollow();
            gameMgr.getFocus().stopScale();
            new KTimer(1, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    wud.ownerRef.playerAgent.attackComplete();
                }
            });

        }
    }


    @Override
    public void onClick() {
        // canClick is cleared on the first click, so only one push happens per cast, while
        // super.onClick still runs on every click.
        if(canClick){
            canClick = false;
            // This acts only while flying. The 0.6 impulse is applied at the body's own position,
            // so it adds no torque, and it is +0.6 when the horizontal velocity is zero or
            // negative.
            if(wud.isRunning){
                // push back against the horizontal direction of travel
                body.applyLinearImpulse(body.getLinearVelocity().x>0?-0.6f:0.6f, 0, body.getPosition().x, body.getPosition().y, true);
            }
        }
        super.onClick();
    }
}
