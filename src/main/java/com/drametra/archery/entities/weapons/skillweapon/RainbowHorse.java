/*
 * Spawns an animated creature on the target that also owns Box2D bodies. The constructor builds a
 * skeleton and one static body for each slot holding a Role.Box2dAttachment, and every step moves
 * those bodies onto their bones so the physics follows the animation. The inherited cast stores
 * from and to and calls start. start places the creature on the target, plays the appear clip, and
 * two seconds later hands the target's behaviour to it, applies a SubArmorBuf and calls end. Hits
 * reported through beHit are queued in flags and replayed by step, and hide and reset switch the
 * bodies off and on without destroying them.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.battle.buff.SubArmorBuf;
import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.physics.Xml2Body;
import com.drametra.archery.physics.userdata.RoleUserData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.esotericsoftware.spine.Slot;

public class RainbowHorse extends SkillWeapon{
	public Role currentRole;//主角，用来接受伤害;

	protected Skeleton skeleton;
	protected AnimationState state;

	/**
	 * isDead and beHit form a one-frame queue that beHit() fills and step() empties, so if several
	 * hits arrive before a step, the isDead of the last call wins.
	 */
	private boolean isDead = false;
	private boolean beHit = false;
	/**
	 * These collision filter bits are passed unchanged to every body created in initSkeletonBody.
	 */
	private int bodyCategoryBit;
	private int bodyMaskBit;
	private TextureAtlas atlas;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	/**
	 * This matrix is reused on every draw; after a draw it holds the batch transform shifted to
	 * the actor position, and the debug renderer uses it too.
	 */
	private final Matrix4 drawMatrix = new Matrix4();
	public Xml2Body xml2body;
	
	public RainbowHorse(GameMgr gameMgr, int bodyCategoryBit, int bodyMaskBit) {
		super(gameMgr);
		this.bodyCategoryBit = bodyCategoryBit;
		this.bodyMaskBit = bodyMaskBit;
		
		atlas = AM.instance().getTexAtls("data/roles/rainbow/rainbow_gu.atlas");
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		xml2body = new Xml2Body("data/roles/rainbow/box2d_rainbow2.xml");
		
		// This call must come after xml2body is assigned, because initSkeleton goes on to build
		// the bodies through it.
		initSkeleton();
	}
	
	public void initSkeleton(){
		SkeletonData skeletonData = SV.getSkeletonData(atlas, true, "data/roles/rainbow/ult", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		
		initSkeletonBody();
	}
	
	public void initSkeletonBody(){
		// The skeleton is posed at frame zero of idle so each slot already shows its idle
		// attachment and its bone transforms before bodies are built from them.
		state.setAnimation(0, "idle", false);
		state.update(0);
		state.apply(skeleton);
		skeleton.updateWorldTransform();	
		
		// Attachment width and height are enlarged by 1.25 and its offset by 2.5 before reaching
		// createBody, so a 40-wide attachment at x 10 gives width 50 at x 25; the 0.005 values are
		// passed as they are.
		float dwScale = 1.25f;
		float dhScale = 1.25f;
		float dxScale = 0.0050000004f;
		float dyScale = 0.0050000004f;
		float scaleX = 2.5f;
		float scaleY = 2.5f;
		
		Body body;
		Vector2 origin = new Vector2();
		for (Slot slot : skeleton.getSlots()) {
			if(slot.getAttachment() instanceof Role.Box2dAttachment){
				Role.Box2dAttachment attachment = (Role.Box2dAttachment)slot.getAttachment();
				BodyDef rectBodyDef = new BodyDef();
				rectBodyDef.type = BodyDef.BodyType.StaticBody;
				
				// toRight still holds its field default of true here because cast has not run yet,
				// so the flip argument is false for every body; attachment.body is stored even
				// when it is null, and later loops skip null bodies.
				body = xml2body.createBody(attachment.getPath(), gameMgr.getWorld(), rectBodyDef, attachment.getWidth()*dwScale, attachment.getHeight()*dhScale, dxScale, dyScale, !toRight, bodyCategoryBit, bodyMaskBit, attachment.getX()*scaleX, attachment.getY()*scaleY, attachment.getRotation());
				attachment.body = body;
				if(body != null){
					attachment.body.setLinearDamping(0.7f);
					attachment.body.setAngularDamping(0.9f);
					RoleUserData rud = new RoleUserData();
					rud.name = slot.getData().getName();
					rud.horse = this;
					// Only the slot named tou marks its body for critical hits; every other body
					// is a normal hit zone.
					if(slot.getData().getName().equals("tou")){
						rud.isCriticalHit = true;
					}
					body.setUserData(rud);
					
					MassData massData = new MassData();
					massData.mass = 1000;
					body.setMassData(massData);
				}
			}
		}
	}
	
	
	
	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to,toRight);
	}
	
	
	/**
	 * Queues appear and then a looping idle on track 0; the reset to the setup pose clears bone
	 * and slot state left by an earlier clip.
	 */
	public void playAnimation(){
		state.setAnimation(0, "appear", false);	
        state.addAnimation(0, "idle", true, 0);
		skeleton.setToSetupPose();
	}
	
	@Override
	public void step(float delta) {
		super.step(delta);
		
		// Hit reactions are applied here, during the update pass, rather than at the moment beHit
		// is called.
		if(beHit){
			beHit = false;
			beRealHit(isDead);
		}
			
        // The skeleton stays at the origin and is drawn at the actor's position. Actor position plus
        // bone world coordinates are converted to physics units at 0.0125, so a bone at world x 80
        // on an actor at x 0 puts its body at x 1.0.
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        
        Body body;
		for (Slot slot : skeleton.getSlots()) {
			if(slot.getAttachment() instanceof Role.Box2dAttachment){
				Role.Box2dAttachment attachment = (Role.Box2dAttachment)slot.getAttachment();
				body = attachment.body;
				if(body != null){
					float boneX, boneY, angle;
					// Both branches compute the same position; only the angle changes when the
					// skeleton is flipped, mirrored as 180 minus the bone rotation, so a bone at
					// 30 degrees gives a body angle of 150 degrees, converted to radians.
					if(!skeleton.getFlipX()){
						boneX = (getX()+slot.getBone().getWorldX())*0.0125f;
						boneY = (getY()+slot.getBone().getWorldY())*0.0125f;
						angle = MathUtils.degreesToRadians*Role.worldRotation(slot.getBone());
					}
					else{
						boneX = (getX()+slot.getBone().getWorldX())*0.0125f;
						boneY = (getY()+slot.getBone().getWorldY())*0.0125f;
						angle = MathUtils.degreesToRadians*(180-Role.worldRotation(slot.getBone()));
					}
					body.setTransform(boneX, boneY, angle);
				}
			}
		}
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The skeleton is posed at the origin, so the batch transform is translated by the actor
		// position; an actor at (300, 120) draws the skeleton root at (300, 120).
		psb.setProjectionMatrix(batch.getProjectionMatrix());
		psb.setTransformMatrix(drawMatrix.set(batch.getTransformMatrix()).translate(getX(), getY(), 0));
			
		// Flushing first draws the sprites already queued on the batch, so they end up beneath the
		// skeleton drawn by the separate polygon batch.
		batch.flush();
		psb.begin();
		renderer.draw(psb, skeleton);
		psb.end();
		
		
		if(debugRenderer != null){
			debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
			// drawMatrix already includes the actor translation, so the debug shapes line up with
			// the drawn skeleton.
			debugRenderer.getShapeRenderer().setTransformMatrix(drawMatrix);
			//调整blend的区别
			batch.end();
	    	batch.begin();
	    	//draw
			debugRenderer.draw(skeleton);
	    	//reset to image drawing
	    	batch.end();
	    	batch.begin();
		}
		
		// Restarting the batch gives super.draw a freshly begun batch after the polygon batch has
		// drawn.
		batch.end();

		batch.begin();
		
		super.draw(batch, parentAlpha);
	}
	
	
	@Override
	public void start() {
		super.start();
		setPosition(to.getX(), to.getY());
		playAnimation();
		// Two seconds after start the effect resolves and end runs; end's own one-second timer
		// then reports attackComplete, so the caster's attack finishes three seconds after start.
		new KTimer(2.0f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				to.changeBehaviour(RainbowHorse.this);
				AM.instance().playSkillSound(12, 2);
				new SubArmorBuf(2, 0.5f).cast(from.playerAgent.getBattleAgent(), to.playerAgent.getBattleAgent());
				end();
			}
		});
	}
	
	@Override
	public void end() {
		super.end();
		// The caster is told the attack is over one second after the weapon hides.
		new KTimer(1.0f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				from.playerAgent.attackComplete();
			}
		});
	}

	/**
	 * This calls end half a second later; start does not use it, because its own timer calls end
	 * directly.
	 */
	public void stopAnimation(){
		new KTimer(0.5f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				end();
			}
		});	
	}
	
	
	public void setDir(boolean toRight){
		// Flips the skeleton drawing, and step reads the flip to mirror the body angles.
		skeleton.setFlipX(!toRight);
	}

	public void beHit(boolean isDead){
		this.isDead = isDead;
		beHit = true;
	}
	
	/**
	 * A living creature plays hit and then loops idle; a dead one instead passes one hit on to
	 * currentRole, and nothing happens if currentRole is unset.
	 */
	public void beRealHit(boolean isDead) {
		if(!isDead){
			skeleton.setToSetupPose();
			state.setAnimation(0, "hit", false);		
			state.addAnimation(0, "idle", true, 0);
		}
		else{
			if(currentRole != null){
				currentRole.beHit(false, 1);
			}
		}
	}
	
	public void lucky() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "lucky", false);		
		state.addAnimation(0, "idle", true, 0);
	}

	/**
	 * Deactivated bodies stay in the world attached to their slots and stop colliding until reset
	 * reactivates them.
	 */
	public void hide(){
		for (Slot slot : skeleton.getSlots()) {
			if(slot.getAttachment() instanceof Role.Box2dAttachment){
				Role.Box2dAttachment attachment = (Role.Box2dAttachment)slot.getAttachment();
				if(attachment.body != null)
					attachment.body.setActive(false);
			}
		}
	}
	
	public void reset(){
		for (Slot slot : skeleton.getSlots()) {
			if(slot.getAttachment() instanceof Role.Box2dAttachment){
				Role.Box2dAttachment attachment = (Role.Box2dAttachment)slot.getAttachment();
				if(attachment.body != null)
					attachment.body.setActive(true);
			}
		}
	}
	
}
