/*
 * Flies an animated dart from a caster to a target along a curve, then damages the target and
 * shows a blood effect. start() picks the direction, places the dart 130 units above the caster
 * and adds a per-frame Action that moves it horizontally and sets its height and tilt from a curve
 * fixed at launch. When the dart's x reaches the target's x, runEnd() applies the hit and starts
 * the blood, and stopAnimation() switches to a closing animation; 3 seconds later the flag is
 * cleared and end() runs, which reports attackComplete a further second later. step() copies the
 * actor's position and rotation onto the skeleton while playing.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.RadialBlood;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KMath;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SuperDart extends SkillWeapon {

	
	private boolean isPlayingSpineAnimation = false;
	protected Skeleton skeleton;
	protected AnimationState state;
	private TextureAtlas atlas;
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;

	protected PolygonSpriteBatch psb;
	
	/**
	 * Effect supplied by the caller; each hit adds it to the map's effect group and repositions it
	 * there.
	 */
	private RadialBlood blood;
	
	public SuperDart(GameMgr gameMgr, RadialBlood blood) {
		super(gameMgr);
		this.blood = blood;
		atlas = AM.instance().getTexAtls("data/roles/hippolyta/hippolyta_gu.atlas");
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		initSkeleton();
	}
	
	private void initSkeleton(){
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/hippolyta/ult", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}

	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to, toRight);
	}
	
	public void playAnimation(){
		if(!isPlayingSpineAnimation){
			isPlayingSpineAnimation = true;
			
			skeleton.setToSetupPose();
			state.setAnimation(0, "animation", true);
		}
	}

	@Override
	public void step(float delta) {
		super.step(delta);
		if(isPlayingSpineAnimation){
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			// Set after apply and before updateWorldTransform, so the actor's tilt overrides any
			// root rotation from the animation and is included in the bone world transforms.
			skeleton.findBone("root").setRotation(getRotation());
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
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
		super.draw(batch, parentAlpha);
	}

	@Override
	public void start() {
		super.start();

		gameMgr.getFocus().setFollowActor(this, 0f, 0f, false, 0.1f, null);
		float speed;
		// Speed is in units per second and its sign carries the direction: a target to the right
		// gives +1000 and no flip, otherwise -1000 with the skeleton mirrored.
		if(to.getX() > from.getX()){
			skeleton.setFlipX(false);
			setPosition(from.getX(), from.getY()+130);
			speed = 1000;
		}else{
			skeleton.setFlipX(true);
			setPosition(from.getX(), from.getY()+130);
			speed = -1000;
		}
		final float tmpSpeed = speed;
		
		// fly along a parabola from the caster to the target
		addAction(new Action() {
			float moveSpeed = tmpSpeed;
			float k = 0.0006f;
			// X1 and Y1 are computed once when the Action is created, from the launch point
			// (caster y+130) and the aim point (target y+70) with k = 0.0006, so a target that
			// moves during the flight does not bend the path.
			float X1 = KMath.calcX1(from.getX(), from.getY()+130, to.getX(), to.getY()+70, k);
			float Y1 = KMath.calcY1(from.getX(), from.getY()+130, k, X1);
			@Override
			public boolean act(float delta) {
				if(moveSpeed>0){
					if(getX() < to.getX()){
						// Each frame advances x by speed times delta, e.g. 1000 × 0.016 = 16 units
						// at 60 frames per second; y and rotation are then derived from the new x.
						moveBy(moveSpeed*delta, 0);
						setY(KMath.calcY(k, X1, Y1, getX()));
						// atan of the slope gives radians, divided by π and multiplied by 180 to
						// get degrees; a slope of 1 gives 45.
						setRotation((float) (Math.atan(KMath.calcSlope(k, X1, getX()))/Math.PI*180));
					}else{
						// The action removes itself before runEnd, so the hit runs once; returning
						// false below keeps the action alive until this point.
						removeAction(this);
						runEnd();
					}
				}else{
					if(getX() > to.getX()){
						moveBy(moveSpeed*delta, 0);
						setY(KMath.calcY(k, X1, Y1, getX()));
						// Negated because the skeleton is mirrored when flying left, so the tilt
						// has to be mirrored too.
						setRotation(-(float) (Math.atan(KMath.calcSlope(k, X1, getX()))/Math.PI*180));
					}else{
						removeAction(this);
						runEnd();
					}
				}
				return false;
			}
		});
		
		playAnimation();
	}
	
	public void runEnd(){
		
		AM.instance().playSkillSound(5, 2);
		to.duelReferee.demage(from.playerAgent, to.playerAgent, true, false);
		to.beHit(false, 0);
		gameMgr.getMap().getEffectGroup().addActor(blood);
		// The blood sits 50 units past the target on the side away from the caster, at the dart's
		// current height and with its tilt.
		blood.setPosition(to.getX() + (from.getX()<to.getX()?50:-50), getY());
		blood.setRotation(getRotation());
		blood.start(toRight);
		
		stopAnimation();
	}

	@Override
	public void end() {
		super.end();
		
		// Counting from the hit, attackComplete comes about 4 seconds later: 3 in stopAnimation
		// plus 1 here.
		new KTimer(1f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				from.playerAgent.attackComplete();
			}
		});
		
	}
	
	public void stopAnimation(){
		// The closing animation plays once and keeps being drawn for 3 seconds before the flag is
		// cleared and end() runs.
		state.setAnimation(0, "animation2", false);
		new KTimer(3f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				isPlayingSpineAnimation = false;
				end();
			}
		});
	}

}
