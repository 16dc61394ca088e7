/*
 * Plays the one-shot Spine animation "1" from the data/effects/jiagong assets as a scene2d actor,
 * using renderers and a polygon batch obtained from GM. After start, act moves the skeleton to the
 * actor's position and advances its pose each frame. draw renders it between pauses of the stage
 * batch, and the completion listener stops the effect and detaches it.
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

public class AddDemage extends Effect {
	
	private PolygonSpriteBatch psb;
	private TextureAtlas atlas;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Skeleton skeleton;
	private AnimationState state;
	
	/**
	 * Gates act and draw, so an instance that is unstarted or finished neither animates nor draws.
	 */
	private boolean isPlaying = false;
	
	public AddDemage() {
		init();
		
		// Track 0 is not looped, so complete fires once per start, and end then reuse stop drawing
		// and detach the actor.
		state.addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("1")) {
					AddDemage.this.end();
					AddDemage.this.reuse();
				}
			}
			
		});
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		atlas = AM.instance().getTexAtls("data/effects/jiagong.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/jiagong", true, 0.4f);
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
			// The order matters: update advances time, apply poses bones from it, and
			// updateWorldTransform computes the world positions the renderer reads.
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
			// Ending the stage batch flushes the sprites already queued, so they appear beneath
			// the skeleton. The matrices copied above place the skeleton in the stage's coordinate
			// space.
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
		// A toRight of false mirrors the skeleton horizontally.
		skeleton.setFlipX(!toRight);
		skeleton.setToSetupPose();
		state.setAnimation(0, "1", false);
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
	 * Flips only horizontally. start sets flipX again, so a flip set here before start is lost;
	 * call it afterwards for it to hold.
	 */
	public void setFlip(boolean flip) {
		skeleton.setFlip(flip, false);
	}

}
