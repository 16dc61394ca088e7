/*
 * Plays a one-shot Spine skeleton animation as a scene2d actor. The constructor loads skeleton
 * data and an animation state. play resets the skeleton to its setup pose and starts the
 * non-looping gameover animation on track 0. act advances it each frame, and draw renders it with
 * a separate polygon batch.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

// 游戏结束动画
public class RealTimeGameOverAnim extends Group {
	private PolygonSpriteBatch psb;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;

	private Skeleton skeleton;
	private AnimationState state;

	public RealTimeGameOverAnim() {
		psb = GM.instance().getPolygonSpriteBatch();
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();

		SkeletonData skeletonData = SV.getSkeletonData(
				AM.instance().getTexAtls("data/anims/gameover.atlas"), false,
				"data/anims/gameover", true, 1.0f);
		skeleton = new Skeleton(skeletonData);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setTimeScale(1.0f);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Keeps the skeleton at the actor's position, which draw renders under the stage batch's
		// transform.
		skeleton.setPosition(getX(), getY());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Order matters: the state advances, its poses are applied to the skeleton, and world
		// transforms are computed from them before the next draw.
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (skeleton == null || !isVisible())
			return;
		// The polygon batch copies the stage batch's matrices, so the skeleton lands in the same
		// coordinates as the other actors.
		psb.setProjectionMatrix(batch.getProjectionMatrix());
		psb.setTransformMatrix(batch.getTransformMatrix());
		// Only one batch may draw at a time, so the stage batch is ended before the polygon batch
		// begins and is restarted afterwards.
		batch.end();
		psb.begin();
		renderer.draw(psb, skeleton);
		psb.end();
		batch.begin();

		if (debugRenderer != null) {
			debugRenderer.getShapeRenderer().setProjectionMatrix(
					batch.getProjectionMatrix());
			debugRenderer.getShapeRenderer().setTransformMatrix(
					batch.getTransformMatrix());
			batch.end();
			batch.begin();
			debugRenderer.draw(skeleton);
			batch.end();
			batch.begin();
		}
		batch.end();
		batch.begin();
	}

	public void play() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "gameover", false);
	}

}
