/*
 * Plays a Spine effect above a target role and refills that target's ultimate energy. The
 * constructor loads the atlas, borrows the shared skeleton renderers and polygon batch from GM,
 * and builds the skeleton. start() places the effect 200 units above the target and starts the
 * animation, step() advances and poses the skeleton while the playing flag is set, and draw()
 * renders it. Two timers started in start() fill the energy after 0.9 seconds and clear the flag
 * after 3 seconds; from then on step and draw skip the skeleton.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SuperCandy extends SkillWeapon {

	/**
	 * Shared gate between playAnimation, step, draw and stopAnimation; while false the skeleton is
	 * neither advanced nor drawn.
	 */
	private boolean isPlayingSpineAnimation = false;
	protected Skeleton skeleton;
	protected AnimationState state;
	private TextureAtlas atlas ;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	
	public SuperCandy(GameMgr gameMgr) {
		super(gameMgr);
		atlas = AM.instance().getTexAtls("data/roles/missbeard/missbeard_gu.atlas");
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		
		initSkeleton();
	}
	
	public void initSkeleton(){
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/missbeard/ult", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		// Only a starting value: while playing, step copies the actor's position onto the skeleton
		// every frame.
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}

	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to, toRight);
	}
	
	public void playAnimation(){
		// The guard keeps a second call from restarting a running effect; setToSetupPose clears
		// any pose left from an earlier run.
		if(!isPlayingSpineAnimation){
			isPlayingSpineAnimation = true;
			
			skeleton.setToSetupPose();
			// Track 0 plays "1" once, then "2" is queued to loop straight after it (delay 0), so
			// the effect keeps looping until the flag is cleared.
			state.setAnimation(0, "1", false);
			state.addAnimation(0, "2", true, 0);
		}
	}

	@Override
	public void step(float delta) {
		super.step(delta);
		if(isPlayingSpineAnimation){
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			// apply must come before updateWorldTransform, or the render would use bone world
			// positions from the previous pose.
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(isPlayingSpineAnimation){
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// Flushing first draws the sprites already queued in batch so they stay beneath the
			// skeleton, which the separate polygon batch draws using batch's matrices so it lands
			// in the same space.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}
			// Ending and restarting batch here means super.draw continues with a freshly begun
			// batch after the polygon batch has drawn.
			batch.end();
			batch.begin();
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public void start() {
		super.start();
	
		setPosition(to.getX(), to.getY()+200);
		playAnimation();
		
		// refill the target's ultimate energy
		new KTimer(0.9f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				to.playerAgent.getBattleAgent().ultEnergy = to.playerAgent.getBattleAgent().maxUltEnergy;
				to.playerAgent.updateUI();
			}
		});
		
		// At 3 seconds stopAnimation only clears the playing flag, which stops the skeleton's
		// update and drawing.
		new KTimer(3f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				stopAnimation();
			}
		});
	}

	@Override
	public void end() {
		super.end();
	}
	
	public void stopAnimation(){
		isPlayingSpineAnimation = false;
	}

}
