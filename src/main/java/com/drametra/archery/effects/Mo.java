/*
 * Runs a Spine animation as a scene2d actor that follows the actor's position and removes itself
 * after one cycle of its clip. The constructor loads the skeleton and registers the completion
 * listener. start() resets the pose, mirrors it horizontally when toRight is true, starts the clip
 * on track 0 and plays UI sound 9. act() and draw() do work only while isPlaying is set. Only
 * position is copied from the actor, so actor rotation does not turn the skeleton here.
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

public class Mo extends Effect {
	
	private TextureAtlas atlas;
	private Skeleton skeleton;

	private AnimationState state;

	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private PolygonSpriteBatch psb;
	
	private boolean isPlaying = false;

	public Mo() {
		init();
		
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				// Completion fires at the end of every loop too, so the looping clip set in start()
				// ends and detaches the effect after its first cycle; nothing stops it from outside.
				if(entry.getAnimation().getName().equals("animation")) {
					Mo.this.end();
					Mo.this.reuse();
				}
			}
		});
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		
		atlas = AM.instance().getTexAtls("data/effects/mo.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/mo", true, 0.4f);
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
			// Position is copied every frame, so the effect follows the actor if it moves while
			// playing.
			skeleton.setPosition(getX(), getY());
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
			// The stage batch is ended before the polygon batch begins because two batches can't
			// draw at once; its pending sprites are flushed first and end up under the skeleton.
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
		// The flip takes toRight directly, unlike Ice, RadialBlood, ResumeHP and StoneBlood, which
		// pass !toRight.
		skeleton.setFlipX(toRight);
		// The clip loops, but the completion listener detaches the effect after one cycle.
		state.setAnimation(0, "animation", true);
		// The sound plays on every start(), including each reuse of the same instance.
		AM.instance().playUISound(9);
	}
	
	/**
	 * Sets the horizontal flip from the argument and clears the vertical one; start() sets flipX
	 * again, so this only lasts when called after start().
	 */
	public void setFlip(boolean toRight) {
		skeleton.setFlip(toRight, false);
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
