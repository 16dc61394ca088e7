/*
 * Plays the looping Spine animation "animation" from data/effects/xixue at a 0.3 load scale as a
 * scene2d actor. While playing, act copies the actor's position and rotation onto the skeleton
 * root and advances the animation, and draw renders it through GM's polygon batch. It has no
 * completion listener, so it keeps looping until end or reuse is called.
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
 * 吸血
 *
 */
public class ElectricShock extends Effect {
	
	private PolygonSpriteBatch psb;
	private TextureAtlas atlas;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Skeleton skeleton;
	private AnimationState state;
	
	private boolean isPlaying = false;
	private boolean toRight;
	
	public ElectricShock() {
		init();
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		atlas = AM.instance().getTexAtls("data/effects/xixue.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/xixue", true, 0.3f);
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
			// The root rotation follows the actor each frame. For example, an actor rotation of 30
			// gives 210 degrees when toRight is true and 30 otherwise.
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
			// The stage batch is ended so its queued sprites draw before the skeleton, then
			// restarted for later actors.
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
		// Clears any pose left from earlier play. Passing false for toRight mirrors the skeleton
		// horizontally.
		skeleton.setToSetupPose();
		skeleton.setFlipX(!toRight);
		state.setAnimation(0, "animation",true);
	}

	@Override
	public void end() {
		isPlaying = false;
	}
	
	@Override
	public void reuse() {
		// Stops drawing and detaches the actor from its parent. The instance keeps its skeleton
		// and state, so it can start again once re-added.
		isPlaying = false;
		remove();
	}

}
