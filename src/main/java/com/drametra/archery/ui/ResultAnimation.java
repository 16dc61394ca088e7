/*
 * Plays a one-shot Spine skeleton animation inside a scene2d group. The constructor loads the
 * skeleton from the result atlas and builds an AnimationState with no animation set. Each frame,
 * act advances that state and poses the skeleton. draw then hands the skeleton to a separate
 * polygon sprite batch that uses the stage batch's matrices. Nothing animates until playVictory or
 * playDefeat sets a non-looping animation on track 0.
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
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

class ResultAnimation extends Group {

	private Skeleton skeleton;
	private AnimationState state;
	private PolygonSpriteBatch psb;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Bone bi;
	
	public ResultAnimation() {
		this.psb = GM.instance().getPolygonSpriteBatch();
		this.renderer = GM.instance().getSkeletonRenderer();
		this.debugRenderer = GM.instance().getSkeletonRendererDebug();
		
		boolean edusa = false;
		SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/result_ui/jiesuan.atlas"), edusa, "data/images/result_ui/jiesuan", true, 1.0f);
		
		skeleton = new Skeleton(skeletonData);		

		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.setTimeScale(1.0f);
		
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Only this override copies the actor position to the skeleton, so moving the actor with
		// setX, moveBy or setBounds leaves the skeleton behind.
		skeleton.setPosition(getX(), getY());
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// The order matters: advance time, apply the timelines to the bones, then compute world
		// transforms, which the renderer reads in draw.
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		if (skeleton == null || isVisible() == false) {
			return;
		}
		psb.setProjectionMatrix(batch.getProjectionMatrix());
		psb.setTransformMatrix(batch.getTransformMatrix());

		// Flushing first makes sprites already queued on the stage batch draw beneath the skeleton
		// rather than over it.
		batch.flush();
		psb.begin();
		renderer.draw(psb, skeleton);
		psb.end();

		if (debugRenderer != null) {
			debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
			debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());

			// The stage batch is restarted around the debug draw so its render state is set again
			// before and after the shape renderer runs.
			batch.end();
			batch.begin();
			debugRenderer.draw(skeleton);
			batch.end();
			batch.begin();
		}

		// Restarting the stage batch here reapplies its own state after the polygon batch has
		// drawn, so later actors render normally.
		batch.end();
		batch.begin();
	}
	
	public void playVictory() {
		// Resetting to the setup pose clears bone values left from a previous result before the
		// new animation starts.
		skeleton.setToSetupPose();
		state.setAnimation(0, "victory", false);
	}
	
	public void playDefeat() {
		skeleton.setToSetupPose();
		state.setAnimation(0, "deffeat", false);
	}
}
