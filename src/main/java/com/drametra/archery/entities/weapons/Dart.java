/*
 * Drives a thrown weapon that is drawn as a looping Spine skeleton and moved by a Box2D body,
 * which pins itself with a joint on a hit out of water. cast launches the body along the given
 * angle and power, turns on skeleton drawing and has the camera follow it. step consumes the
 * pending joint definition in wud.wjd, keeps the body heading along its velocity while running,
 * and copies the pose onto the actor and skeleton. draw renders the skeleton with a
 * PolygonSpriteBatch, reuse parks the body, and forceEnd hands control back.
 */
package com.drametra.archery.entities.weapons;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.userdata.WeaponUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class Dart extends Weapon {
	private Role target;
	/**
	 * Turned on by cast. While it is false, step skips skeleton updates and draw skips skeleton
	 * rendering.
	 */
	private boolean isPlayingSpineAnimation = false;
	private boolean flip = false;
    private Filter initFilter = new Filter();
	float dragConstant = 0.04f;// 阻尼系数
	boolean first = true;
	boolean second = false;
    private RadialBlood radialBlood;
    private TextureAtlas atlas;
    protected Skeleton skeleton;
    protected AnimationState state;
    protected SkeletonRenderer renderer;
    protected SkeletonRendererDebug debugRenderer;
    protected PolygonSpriteBatch psb;
    public WeaponUserData wud;
    private Role owner;
    private Filter emptyFilter;
	public Dart(TextureAtlas atlas, Body body, Role owner, GameMgr gameMgr, RadialBlood radialBlood) {
		super(gameMgr);
        this.radialBlood = radialBlood;
        this.atlas = atlas;
        renderer = GM.instance().getSkeletonRenderer();
        debugRenderer = GM.instance().getSkeletonRendererDebug();
        psb = GM.instance().getPolygonSpriteBatch();
        // initSkeleton reads atlas, which is assigned just above.
        initSkeleton();

        setBody(body);

        wud = new WeaponUserData();
        wud.ownerRef = owner;
        wud.weaponBody = body;
        wud.type = 5;
        wud.canJoin = true;
        // The weapon back-reference is set once here, since cast does not set it.
        wud.weapon = this;

        body.setUserData(wud);
        this.owner = owner;
		// The three fields are copied into initFilter, its own object; cast restores it after
		// emptyFilter was applied.
		Filter tmp = body.getFixtureList().get(0).getFilterData();
		initFilter.categoryBits = tmp.categoryBits;
		initFilter.maskBits = tmp.maskBits;
		initFilter.groupIndex = tmp.groupIndex;
        emptyFilter = GM.instance().getEmptyFilter();
	}

    public void showBlood(){
        // The effect goes 65 pixels ahead of the actor along the unit velocity; velocity (-4, 3)
        // has length 5 and gives an offset of (-52, 39).
        gameMgr.getMap().getEffectGroup().addActor(radialBlood);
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
    public void draw(Batch batch, float parentAlpha) {
        // psb takes the batch's projection and transform so the skeleton lines up with the stage.
        // The stage batch is ended while psb draws and is begun again afterwards.
        if(isPlayingSpineAnimation){
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());

            batch.end();
            psb.begin();
            renderer.draw(psb, skeleton);
            psb.end();
            batch.begin();

            // And finally we can call our debug renderer to draw some debug information
            if (debugRenderer != null) {
                // The debug shapes use the same matrices, and the end/begin pairs flush the batch
                // around the debug draw.
                debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());

                batch.end();
                batch.begin();

                debugRenderer.draw(skeleton);

                batch.end();
                batch.begin();
            }

            // A final end/begin hands super.draw a fresh batch.
            batch.end();
            batch.begin();
        }
        super.draw(batch, parentAlpha);
    }

    public void initSkeleton(){
        // Loads the skeleton data through SV from the atlas and path, then uses the default skin
        // and loops the atk animation on track 0.
        SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/hippolyta/atk", true, 0.4f);
        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(0, 0);
        skeleton.setSkin("default");
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
        state.setAnimation(0, "atk", true);
    }

	@Override
	public void step(float delta) {
        Body body = getBody();
        // A pending joint definition is used once. The joint is built, the spin stopped,
        // collisions turned off and the flight marked over. Clearing wjd stops a second joint from
        // being created on the next step.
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
		if (first) {
			if (!wud.hasTail) {
				first = false;
			}
		}
		// keep the body pointing along its flight direction
        if(wud.isRunning) {
            Vector2 lv = this.body.getLinearVelocity();
            float linearVelocity = lv.len();
            float bodyAngle = body.getAngle();
            Vector2 forwardNormal = new Vector2((float) Math.cos(bodyAngle), (float) -Math.sin(bodyAngle));
            // The heading is taken from the velocity; velocity (0, -3) gives -pi/2, so the body
            // points straight down.
            float flyAngle = MathUtils.atan2(lv.y,lv.x);
            body.setTransform(body.getPosition().x, body.getPosition().y, flyAngle);
        }


		Vector2 pos = body.getPosition();
        // Dividing by 0.0125 turns world units into pixels, so a body at (1, 0.5) moves the actor
        // to (80, 40).
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        if(isPlayingSpineAnimation) {
            // The skeleton follows the actor and its root bone takes the actor's rotation.
            // updateWorldTransform must come last so draw sees the new pose.
            skeleton.setPosition(getX(), getY());
            state.update(delta);
            state.apply(skeleton);
            skeleton.getRootBone().setRotation(getRotation());
            skeleton.updateWorldTransform();
        }
	}

    @Override
    public void cast(float x, float y, float degree, float power, boolean isLastOne, boolean toRight) {
        super.cast(x, y, degree, power, isLastOne, toRight);
        // clearForces acts on the whole world, removing forces accumulated on every body, not only
        // this one.
        body.getWorld().clearForces();
        body.setAngularVelocity(0);
        wud.firstCollision = true;

        // initFilter is restored so the weapon collides again after emptyFilter was set on its
        // last hit or reuse.
        for(Fixture f:body.getFixtureList()) f.setFilterData(initFilter);

        // isRunning enables heading control in step and lets forceEnd act.
        wud.isRunning = true;
        wud.hasTail= true;
        // Converts the launch point from pixels to world units and the angle from degrees to
        // radians (degreesToRadians is pi/180).
        body.setTransform((getParent().getX() + x)* 0.0125f, (getParent().getY() + y)* 0.0125f, degree * MathUtils.degreesToRadians);
        // Velocity is power along the launch angle; degree 180 and power 5 give (-5, 0).
        body.setLinearVelocity(MathUtils.cosDeg(degree) * power, MathUtils.sinDeg(degree) * power);

        wud.isLastOne = isLastOne;
        Vector2 pos = body.getPosition();
        setPosition(pos.x/0.0125f, pos.y/0.0125f);
        setRotation(body.getAngle() * MathUtils.radiansToDegrees);
        // The camera follows and zooms onto the weapon; forceEnd stops both.
        gameMgr.getFocus().setFollowActor(this, 0, 0, false, 0.2f, null);
        gameMgr.getFocus().scaleTo(0.4f, false, 1);
        // From here on step updates the skeleton and draw renders it.
        isPlayingSpineAnimation = true;
    }

    @Override
	public void reuse(){
        super.reuse();
        // Joints from the last hit are removed, collisions turned off, motion cleared and the body
        // parked at (-10, -10); wud.reuse clears the user data's own state.
        for(JointEdge joint : body.getJointList()){
            body.getWorld().destroyJoint(joint.joint);
        }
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
        // The isRunning check makes this act once per flight. It stops the camera and calls
        // attackComplete on the owner's playerAgent through a KTimer of 1.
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
}
