/*
 * Plays the one-shot Spine animation "animation" from data/effects/du as a scene2d actor and plays
 * UI sound 9 through AM on each start. While playing, act follows the actor's position and
 * rotation and advances the pose, and draw renders it through GM's polygon batch. The completion
 * listener stops and detaches the effect. The constructor's direction sets the root rotation in
 * act, and start's argument sets the mirror.
 */
package com.drametra.archery.effects;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class GreenBlood extends Effect {
	
	private PolygonSpriteBatch psb;
	private TextureAtlas atlas;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Skeleton skeleton;
	private AnimationState state;
	
	private boolean isPlaying = false;
	private boolean toRight;
	
	private Actor followActor;
	
	public GreenBlood(boolean toRight) {
		this.toRight = toRight;
		init();
		
		state.addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("animation")) {
					GreenBlood.this.end();
					GreenBlood.this.reuse();
				}
			}
		});
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		atlas = AM.instance().getTexAtls("data/effects/du.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/du", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (isPlaying) {
			skeleton.setPosition(getX(), getY());
			// Uses the direction given to the constructor. An actor rotation of 10 gives a root
			// rotation of 190 when that direction was true, and 10 when it was false.
			if (toRight) {
				skeleton.getRootBone().setRotation(getRotation() + 180f);
			} else {
				skeleton.getRootBone().setRotation(getRotation());
			}
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (isPlaying) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// Flush rather than end: the queued stage sprites are drawn first so they sit beneath
			// the skeleton, while the stage batch stays begun.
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
	}

	@Override
	public void start(boolean toRight) {
		isPlaying = true;
		skeleton.setToSetupPose();
		// A toRight of false mirrors the skeleton horizontally and overrides any earlier setFlip.
		skeleton.setFlipX(!toRight);
		state.setAnimation(0, "animation", false);
		// The sound plays on every start, including restarts of the same instance.
		AM.instance().playUISound(9);
	}

	@Override
	public void end() {
		isPlaying = false;
	}
	
	@Override
	public void reuse() {
		isPlaying = false;
		remove();
	}

	/**
	 * Flips only horizontally. start resets flipX, so call this after start for the flip to last.
	 */
	public void setFlip(boolean flip) {
		skeleton.setFlip(flip, false);
	}
}
