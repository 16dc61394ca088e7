/*
 * Plays the jiaxue Spine animation, whose clip is named "1", once at the actor's position and then
 * removes the actor from its parent. The constructor loads the skeleton and listens for completion
 * of "1". start() resets the pose, sets the horizontal flip and queues the clip. act() and draw()
 * run only while isPlaying is set. The actor's rotation is not applied, and setFlip() can mirror
 * the skeleton after start().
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

public class ResumeHP extends Effect {
	
	private TextureAtlas atlas;
	private Skeleton skeleton;

	private AnimationState state;

	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private PolygonSpriteBatch psb;
	
	private boolean isPlaying = false;

	public ResumeHP() {
		init();
		
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// The name must match the clip queued in start(); otherwise completion would
				// neither stop nor detach the effect.
				if(entry.getAnimation().getName().equals("1")) {
					ResumeHP.this.end();
					ResumeHP.this.reuse();
				}
			}
		});
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		
		atlas = AM.instance().getTexAtls("data/effects/jiaxue.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/jiaxue", true, 0.4f);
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
			// update() advances track time by delta seconds, apply() poses the bones from it, and
			// updateWorldTransform() makes those poses drawable, so this order is required.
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
			// Pending stage sprites are flushed so they are drawn under the skeleton, while the
			// stage batch stays begun.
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
		skeleton.setFlipX(!toRight);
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
	
	public void setFlip(boolean toRight) {
		// Passing toRight here mirrors the skeleton the opposite way from start(), which passes
		// !toRight; the vertical flip is cleared.
		skeleton.setFlip(toRight, false);
	}
}
