/*
 * Plays the one-shot Spine animation "animation" from data/effects/fuhuo as a scene2d actor and
 * detaches itself once the animation completes. act keeps the skeleton at the actor's position and
 * advances its pose only while playing. draw renders it through GM's polygon batch while the stage
 * batch is paused. The root bone is never rotated here, so only flipX and setFlip orient the
 * skeleton.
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

/**
 * 复活
 *
 */
public class Fuhuo extends Effect {
	
	private PolygonSpriteBatch psb;
	private TextureAtlas atlas;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Skeleton skeleton;
	private AnimationState state;
	
	private boolean isPlaying = false;
	private boolean toRight;
	
	private Actor followActor;
	
	public Fuhuo(boolean toRight) {
		this.toRight = toRight;
		init();
		
		// Added after init, which creates state. On completion, end and reuse stop drawing and
		// remove the actor.
		state.addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if (entry.getAnimation().getName().equals("animation")) {
					Fuhuo.this.end();
					Fuhuo.this.reuse();
				}
			}
		});
	}
	
	private void init() {
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		psb = GM.instance().getPolygonSpriteBatch();
		atlas = AM.instance().getTexAtls("data/effects/fuhuo.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/effects/fuhuo", true, 0.4f);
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
			// Only the position is copied from the actor; the actor's rotation is not applied to
			// the skeleton.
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
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			// Ending the stage batch flushes its queued sprites so they stay under the skeleton,
			// and the begin afterwards resumes it for later actors.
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
		// Passing false mirrors the skeleton, and this also overrides any earlier setFlip call.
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

	/**
	 * Flips only horizontally. Call it after start, because start sets flipX again.
	 */
	public void setFlip(boolean flip) {
		skeleton.setFlip(flip, false);
	}
}
