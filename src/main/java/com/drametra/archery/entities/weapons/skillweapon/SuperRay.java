/*
 * Draws a beam from the caster towards a target using two Spine skeletons, then damages the target
 * and shows an Ice effect on it. The constructor builds 25 child groups spaced along the local x
 * axis that each render the same looping beam skeleton, plus one group at the origin that renders
 * the second skeleton. start() places the weapon at the caster's hand, rotates it towards the
 * target and starts both animations; a timer applies damage and the Ice effect at 0.5 seconds, and
 * another stops the animation at 1 second, after which end() reports attackComplete 4 seconds
 * later. step() advances both skeletons while the flag is set.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.Ice;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SuperRay extends SkillWeapon {

	private boolean isPlayingSpineAnimation = false;
	protected Skeleton skeleton, skeleton2;
	protected AnimationState state, state2;
	private TextureAtlas atlas;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	/**
	 * One Ice instance is created with the weapon and reused for every hit through reuse().
	 */
	private Ice effect = new Ice();
	protected PolygonSpriteBatch psb;

	public SuperRay(GameMgr gameMgr) {
		super(gameMgr);
		atlas = AM.instance().getTexAtls("data/roles/terminator/terminator_gu.atlas");
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		initSkeleton();
		
		// the ray is drawn as a row of repeated beam segments
		for(int i=0;i<25;i++){
			
			// Each segment applies its own transform before drawing, so the shared skeleton at 0,0
			// appears at that segment's offset; resetTransform restores the batch afterwards. All
			// segments draw the same skeleton and so show the same pose.
			Group group = new Group(){
				@Override
				public void draw(Batch batch, float parentAlpha) {
					applyTransform(batch, computeTransform());
					
					if(isPlayingSpineAnimation){
						psb.setProjectionMatrix(batch.getProjectionMatrix());
						psb.setTransformMatrix(batch.getTransformMatrix());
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
						batch.end();
						batch.begin();
					}
					resetTransform(batch);
				}
			};
			addActor(group);
			// Segments sit 150 units apart starting at 75: 75, 225, … up to 3675 for i = 24, along
			// the weapon's rotated x axis.
			group.setPosition(i*150+75, 0);
		}
		
		// Added after the segments, so it is drawn over them at the weapon's origin.
		Group group = new Group(){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				applyTransform(batch, computeTransform());
				
				if(isPlayingSpineAnimation){
					psb.setProjectionMatrix(batch.getProjectionMatrix());
					psb.setTransformMatrix(batch.getTransformMatrix());
					batch.flush();
					psb.begin();
					renderer.draw(psb, skeleton2);
					psb.end();
					if (debugRenderer != null) {
						debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
						debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
						batch.end();
						batch.begin();
						debugRenderer.draw(skeleton2);
						batch.end();
						batch.begin();
					}
					batch.end();
					batch.begin();
				}
				resetTransform(batch);
			}
		};
		addActor(group);
		group.setPosition(0, 0);
	}

	private void initSkeleton() {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/terminator/ult", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);

		SkeletonData skeletonData2 = SV.getSkeletonData(atlas, false, "data/roles/terminator/ult2", true, 0.4f);
		skeleton2 = new Skeleton(skeletonData2);
		skeleton2.setPosition(0, 0);
		AnimationStateData stateData2 = new AnimationStateData(skeletonData2);
		state2 = new AnimationState(stateData2);
	}

	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to, toRight);
	}

	public void playAnimation() {
		if (!isPlayingSpineAnimation) {
			isPlayingSpineAnimation = true;

			skeleton.setToSetupPose();
			// The beam skeleton loops while the second skeleton plays once; both restart from
			// setup pose.
			state.setAnimation(0, "animation", true);
			skeleton2.setToSetupPose();
			state2.setAnimation(0, "animation", false);
		}
	}

	@Override
	public void step(float delta) {
		super.step(delta);
		if (isPlayingSpineAnimation) {
			// Skeleton positions are left at 0,0 here; the child groups' transforms place them.
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
			
			state2.update(delta);
			state2.apply(skeleton2);
			skeleton2.updateWorldTransform();
		}
	}
	
	@Override
	public void start() {
		super.start();
		
		float degree;
		
		// aim the ray from the caster's hand towards the target
		if(to.getX() > from.getX()){
			setPosition(from.getX()+35, from.getY()+55);
			float tan = (to.getY()+60 - (from.getY()+55)) / (to.getX() - (from.getX()+35));
			degree = (float) (Math.atan(tan)*MathUtils.radiansToDegrees);
		}else{
			setPosition(from.getX()+35, from.getY()+55);
			// atan only returns -90 to 90 degrees, so 180 is added for a target on the left;
			// caster (0,0), target (-330,100): tan = 105/-365 ≈ -0.288, giving about -16 + 180 =
			// 164 degrees, up and to the left.
			degree = (float) (180 + Math.atan((to.getY()+60 - (from.getY()+55)) / (to.getX() - (from.getX()+35))) * MathUtils.radiansToDegrees);
		}
		
		setRotation(degree);
		playAnimation();
		
		// Damage lands halfway through the 1-second beam; the Ice effect is reset, moved to the
		// target and added to the effect group each time.
		new KTimer(0.5f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				to.duelReferee.demage(from.playerAgent, to.playerAgent, true, false);
				to.beHit(true, 0);
				to.showEffectText(5);
				effect.reuse();
				effect.setPosition(to.getX(), to.getY());
				gameMgr.getMap().getEffectGroup().addActor(effect);
				effect.start(to.getX()>from.getX()?true:false);
			}
		});
		
		new KTimer(1f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				stopAnimation();
			}
		});
	}

	@Override
	public void end() {
		super.end();
		
		// attackComplete comes 4 seconds after end, so 5 seconds after start.
		new KTimer(4f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				from.playerAgent.attackComplete();
			}
		});
	}

	public void stopAnimation() {
		isPlayingSpineAnimation = false;
		end();
	}

}
