/*
 * Plays a one-shot Spine animation at the target's position and times the damage around it.
 * start() places the actor on the target and starts animation "6". Two KTimers then play the skill
 * sound and, later, apply damage and the hit reaction. An AnimationState listener calls
 * stopAnimation() when "6" completes, which stops the skeleton and calls end(). end() then reports
 * the attack complete to the caster's agent through another KTimer.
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class SuperArrow extends SkillWeapon {
	public Image arrow;
	public Image tail;

	protected Skeleton skeleton;
	protected AnimationState state;
	private boolean isPlayingSpineAnimation = false;
	
	private TextureAtlas atlas = AM.instance().getTexAtls(
			"data/roles/apollo/apollo_gu.atlas");
	protected SkeletonRenderer renderer;
	protected SkeletonRendererDebug debugRenderer;
	protected PolygonSpriteBatch psb;
	
	public SuperArrow(GameMgr gameMgr) {
		super(gameMgr);

		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();

		initSkeleton();
		
		// The listener can only be added after initSkeleton has created state. It filters by
		// animation name, so only the completion of "6" ends the weapon.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("6")) {
					stopAnimation();
				}
			}
		});
	}
	
	public void initSkeleton() {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false,
				"data/roles/apollo/ult", true, 0.3f);

		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}

	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to, toRight);
		
		// The skeleton is mirrored when the shot goes left, that is, when toRight is false.
		skeleton.setFlipX(!toRight);
	}

	public void playAnimation() {
		if (!isPlayingSpineAnimation) {
			isPlayingSpineAnimation = true;

			// Animation "6" does not loop, so it completes once and the listener ends the weapon
			// at that point.
			state.setAnimation(0, "6", false);
		}
	}

	@Override
	public void step(float delta) {
		super.step(delta);
		
		if (isPlayingSpineAnimation) {
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// super.draw runs first here, so the skeleton is drawn on top of the base weapon's own
		// drawing.
		super.draw(batch, parentAlpha);

		if (isPlayingSpineAnimation) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());

			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();

			if (debugRenderer != null) {
				debugRenderer.getShapeRenderer().setProjectionMatrix(
						batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(
						batch.getTransformMatrix());

				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}

			batch.end();
			batch.begin();
		}
	}
	

	@Override
	public void start() {
		super.start();
		
		// The actor is placed directly on the target rather than flying there; the whole effect
		// plays in place.
		setPosition(to.getX(), to.getY());
		
		playAnimation();
		
		// The 0.1 and 0.3 timers order the sound before the damage. Both callbacks read from and
		// to when they fire.
		new KTimer(0.1f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				AM.instance().playSkillSound(1, 2);
			}
		});
		new KTimer(0.3f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				// Damage goes through the target's own duelReferee, and the hit reaction follows
				// it.
				to.duelReferee.demage(from.playerAgent, to.playerAgent, true, false);
				to.beHit(false, 0);
			}
		});
	}
	
	@Override
	public void end() {
		super.end();
		
		// super.end runs immediately, while the caster's agent only hears attackComplete once the
		// KTimer created with 4.5 fires.
		new KTimer(4.5f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				from.playerAgent.attackComplete();
			}
		});
	}

	public void stopAnimation() {
		// The flag is cleared before end(), so step and draw stop touching the skeleton first.
		isPlayingSpineAnimation = false;
		end();
	}
}
