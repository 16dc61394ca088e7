/*
 * Plays the looping Spine animation "animation" from the data/effects/xue1_big assets as a scene2d
 * actor, turned a quarter turn at its root and optionally tied to a Role. While playing, act keeps
 * the skeleton at the actor's position and advances it, and draw renders it through GM's polygon
 * batch. The listener counts completed loops; past the limit, reuse detaches the effect and tells
 * the Role to drop it.
 */
package com.drametra.archery.effects;

import com.drametra.archery.common.Role;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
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

public class DieBlood extends Effect {

	private PolygonSpriteBatch psb;
	private TextureAtlas atlas;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Skeleton skeleton;
	private AnimationState state;
	
	private boolean isPlaying = false;
	private Role role;
	/**
	 * Counts loop completions from the listener and is reset to zero only when the limit triggers
	 * reuse.
	 */
	private int count = 0;
	
	public DieBlood() {
		init();
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		atlas = AM.instance().getTexAtls("data/effects/xue1_big.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/xue1_big", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// the looping animation is removed after it has completed more than six times
				if (entry.getAnimation().getName().equals("animation")) {
					count++;
					// Trace: completions one to six only increment. The seventh makes count 7,
					// which passes the test, so count returns to 0 and the effect is reused.
					if (count > 6) {
						count = 0;
						reuse();
					}
				}
			}
			
		});
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (isPlaying) {
			skeleton.setPosition(getX(), getY());
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (isPlaying) {
			// Ending the stage batch first flushes its queued sprites, so they draw beneath the
			// skeleton.
			batch.end();
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			batch.begin();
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
	}

	@Override
	public void start(boolean toRight) {
		isPlaying = true;
		skeleton.setToSetupPose();
		// Set after the setup-pose reset, which would otherwise discard the 90-degree root
		// rotation.
		skeleton.getRootBone().setRotation(90f);
		skeleton.setFlipX(!toRight);
		// The animation loops, so complete fires once per loop rather than once overall.
		state.setAnimation(0, "animation", true);
	}

	@Override
	public void end() {
		isPlaying = false;
	}
	
	public void setRole(Role role) {
		this.role = role;
	}

	@Override
	public void reuse() {
		isPlaying = false;
		// The Role reference is cleared after the Role is notified, so a repeated reuse does not
		// call removeDieBlood twice.
		if (role != null) {
			role.removeDieBlood();
			role = null;
		}
		remove();
	}

}
