/*
 * Plays the xue3_big Spine clip once as a scene2d actor, aimed by the actor's rotation, and
 * removes itself when the clip completes. The direction given to the constructor fixes the
 * root-bone rotation rule for the life of the object. The direction passed to start() decides only
 * the horizontal flip. start() also plays UI sound 9, and act() and draw() work only while
 * isPlaying is set.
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

public class RadialBlood extends Effect {
	
	private TextureAtlas atlas;
	private Skeleton skeleton;

	private AnimationState state;

	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private PolygonSpriteBatch psb;
	
	private boolean isPlaying = false;
	private boolean toRight;
	private Actor followActor;

	public RadialBlood(boolean toRight) {
		// Stored before init() and the listener are set up, and start() does not change it, so the
		// rotation rule stays fixed for this instance.
		this.toRight = toRight;
		init();
		
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if(entry.getAnimation().getName().equals("animation")) {
					RadialBlood.this.end();
					RadialBlood.this.reuse();
				}
			}
		});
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
				// With toRight the skeleton faces opposite to the actor's rotation: 45 degrees
				// becomes 225.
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
			// flush() sends the queued sprites to the GPU without ending the stage batch, so they
			// are drawn beneath the skeleton while the batch stays begun.
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			
			// Debug bones are drawn only when GM hands out a debug renderer, and the stage batch
			// is restarted around that draw.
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
		// The flip uses this call's argument, which can differ from the constructor's toRight that
		// drives rotation.
		skeleton.setFlipX(!toRight);
		state.setAnimation(0, "animation", false);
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
}
