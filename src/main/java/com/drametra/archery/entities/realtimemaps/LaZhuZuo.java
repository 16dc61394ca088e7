/*
 * Plays a looping Spine skeleton animation as a scene2d actor, loaded from the lazhuzuo atlas and
 * skeleton data. The constructor starts track 0 looping, act advances and poses the skeleton each
 * frame, and draw renders it through a separate PolygonSpriteBatch that shares the caller's
 * projection and transform, using renderers taken from GM.instance().
 */
package com.drametra.archery.entities.realtimemaps;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

class LaZhuZuo extends Group {
	private AnimationState state;
	private Skeleton skeleton;
	
	private PolygonSpriteBatch psb;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	

	public LaZhuZuo() {
		psb = GM.instance().getPolygonSpriteBatch();
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		TextureAtlas atlas = AM.instance().getTexAtls("data/images/castle_map/lazhuzuo.atlas");
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/images/castle_map/lazhuzuo", true, 1.0f);
		skeleton = new Skeleton(skeletonData);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setAnimation(0, "animation", true);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Only this overload moves the skeleton; setX, setY, moveBy or move actions change the
		// actor without updating the skeleton.
		skeleton.setPosition(getX(), getY());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The state must be updated and applied before updateWorldTransform, otherwise the bones
		// are drawn in the previous frame's pose.
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (skeleton == null)
			return;
		// Copying batch's matrices makes psb draw in the same space, and flushing first sends the
		// sprites already queued so they stay beneath the skeleton.
		psb.setProjectionMatrix(batch.getProjectionMatrix());
		psb.setTransformMatrix(batch.getTransformMatrix());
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
		// Ending and restarting batch leaves it begun, which the caller expects when draw returns.
		batch.end();
		batch.begin();
	}
}
