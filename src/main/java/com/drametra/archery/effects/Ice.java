/*
 * Plays a one-shot Spine ice animation as a scene2d actor that removes itself when the clip
 * finishes. start() resets the pose, sets the flip and queues the clip on track 0. act() then
 * advances the clip and copies the actor's position and rotation onto the skeleton, and draw()
 * pauses the stage batch to render the skeleton with a PolygonSpriteBatch. The isPlaying flag
 * gates both act() and draw(), so nothing runs before start() or after end() or reuse().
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

public class Ice extends Effect {
	
	private TextureAtlas atlas;
	private Skeleton skeleton;

	private AnimationState state;

	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private PolygonSpriteBatch psb;
	
	private boolean toRight;
	private boolean isPlaying = false;

	public Ice() {
		init();
		
		// When the non-looping clip completes, the effect stops and detaches itself from its
		// parent, so callers need no cleanup step.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if(entry.getAnimation().getName().equals("animation")) {
					Ice.this.end();
					Ice.this.reuse();
				}
			}
		});
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		
		atlas = AM.instance().getTexAtls("data/effects/ice.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/ice", true, 0.4f);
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
				// When toRight holds, the root bone points opposite to the actor: an actor
				// rotation of 30 gives 210 degrees.
				skeleton.getRootBone().setRotation(getRotation() + 180);
			}else {
				skeleton.getRootBone().setRotation(getRotation());
			}
			state.update(delta);
			state.apply(skeleton);
			// Must follow apply(); without it the renderer would draw bones at stale world
			// positions.
			skeleton.updateWorldTransform();
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if(isPlaying) {
			// Ending the stage batch flushes its queued sprites first, so they stay beneath the
			// skeleton and the two batches are never drawing at once.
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
		// Clears bone changes left by an earlier play, so a reused instance starts from the rest
		// pose.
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
		remove();
	}
}
