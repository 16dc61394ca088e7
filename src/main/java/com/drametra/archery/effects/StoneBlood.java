/*
 * Plays the same xue3_big Spine clip as RadialBlood once at the actor's position and turns it with
 * the actor's rotation. No completion listener is registered, so isPlaying stays set after the
 * clip ends, and act() and draw() keep running until end() or reuse() is called. reuse() also
 * removes the actor from its parent. start() resets the pose, flips horizontally when toRight is
 * false and queues the non-looping clip on track 0.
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

public class StoneBlood extends Effect {
	
	private TextureAtlas atlas;
	private Skeleton skeleton;

	private AnimationState state;

	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private PolygonSpriteBatch psb;
	
	private boolean toRight;
	private boolean flip = false;
	
	private boolean isPlaying = false;

	public StoneBlood() {
		init();
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		
		atlas = AM.instance().getTexAtls("data/effects/xue3_big.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/xue3_big", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(isPlaying) {
			skeleton.setPosition(getX(), getY());
			if(toRight) {
				// When toRight holds, the root bone is turned half a turn from the actor: a
				// rotation of 90 gives 270.
				skeleton.getRootBone().setRotation(getRotation() + 180);
			}else {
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
		if(isPlaying) {
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// Flushing draws the queued stage sprites first, so they end up beneath the skeleton
			// without ending the stage batch.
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
		// The pose is reset before flipping so bones moved by a previous play don't carry into
		// this one.
		skeleton.setToSetupPose();
		skeleton.setFlipX(!toRight);
		state.setAnimation(0, "animation", false);
	}

	@Override
	public void end() {
		isPlaying = false;
	}

	@Override
	public void reuse() {
		isPlaying = false;
		// Detaching keeps the skeleton and state on the instance, so start() can run it again once
		// it is added back to a stage.
		remove();
	}
}
