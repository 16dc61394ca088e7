/*
 * Plays the one-shot Spine animation "animation" from data/effects/huo as a scene2d actor and
 * removes itself when it finishes. While playing, act follows the actor's position and rotation
 * and advances the animation. draw renders the skeleton through GM's polygon batch while the stage
 * batch is paused. On completion the listener ends playback and detaches the actor, so callers
 * only add it to a parent, position it and call start.
 */
package com.drametra.archery.effects;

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

/**
 * 爆炸
 */
public class Explode extends Effect {
	
	private PolygonSpriteBatch psb;
	private TextureAtlas atlas;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Skeleton skeleton;
	private AnimationState state;
	
	private boolean isPlaying = false;
	private boolean toRight;
	
	public Explode() {
		init();
		
		// Registered after init because init creates state. The animation is not looped, so this
		// fires once per start.
		state.addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("animation")) {
					Explode.this.end();
					Explode.this.reuse();
				}
			}
		});
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		atlas = AM.instance().getTexAtls("data/effects/huo.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/huo", true, 0.4f);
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
			// Example: an actor rotation of 45 sets the root to 225 degrees when toRight is true,
			// and to 45 otherwise.
			if (toRight) {
				skeleton.getRootBone().setRotation(getRotation() + 180f);
			} else {
				skeleton.getRootBone().setRotation(getRotation());
			}
			// update, apply and updateWorldTransform must run in this order so the renderer reads
			// the current pose.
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
			// Ending the batch flushes the stage sprites queued so far, which keeps them under the
			// skeleton.
			batch.end();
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
		skeleton.setFlipX(!toRight);
		// Track 0 without looping, which is what lets the completion listener fire and clean up.
		state.setAnimation(0, "animation", false);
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

}
