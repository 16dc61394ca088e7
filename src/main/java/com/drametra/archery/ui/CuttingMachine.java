/*
 * Plays a Spine skeleton animation inside a scene2d Group, so it updates and draws along with the
 * actor tree. The constructor takes the batch and renderers from GM.instance(), builds the
 * skeleton and its animation state, then calls stop() so it starts in the idle loop. act advances
 * the animation each frame, and draw renders it between the caller's batch calls.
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

public class CuttingMachine extends Group {
	private boolean isWorking=false;
	private PolygonSpriteBatch psb;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	private Skeleton 		  skeleton;
	private AnimationState    state;
	public CuttingMachine ()
	{
		psb = GM.instance().getPolygonSpriteBatch();
		renderer = GM.instance().getSkeletonRenderer();
		debugRenderer = GM.instance().getSkeletonRendererDebug();
		SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/anims/kaisuoji.atlas"),false,"data/anims/kaisuoji",true,0.5f);
		skeleton = new Skeleton(skeletonData);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		stop();
	}
	public void setPosition (float x,float y)
	{
		super.setPosition(x, y);
		// The skeleton has its own position, so it is copied here; only this overload keeps the
		// two in step.
		skeleton.setPosition(getX(), getY());
	}
	
	public void act   (float delta)
	{
		super.act(delta);
		// The order matters: update moves the track time on, apply poses the bones, and
		// updateWorldTransform computes the transforms that draw reads.
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
	}
	public void draw  (Batch batch, float parentAlpha)
	{
		super.draw (batch,parentAlpha);
		if(skeleton!=null){
			// The polygon batch takes the caller's matrices so the skeleton is drawn in the same
			// space. The caller is flushed first so its queued sprites are drawn beneath the
			// skeleton.
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			batch.flush();
			psb.begin();
			renderer.draw(psb,skeleton); 
			psb.end();
			//debugRenderer
			if(debugRenderer!=null){
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
				batch.end();
				batch.begin();
				debugRenderer.draw(skeleton);
				batch.end();
				batch.begin();
			}
			// Restarting the caller batch leaves it active for the actors drawn after this one.
			batch.end();
			batch.begin();
		}
	}
	public void work ()
	{
		isWorking=true;
		// Track 0 loops animation "1" until stop is called.
		state.setAnimation(0, "1", true);
	}
	public void stop ()
	{
		// Resetting to the setup pose clears bone values left by the previous animation before
		// idle starts.
		skeleton.setToSetupPose();
		state.setAnimation(0, "idle", true);
		isWorking=false;
	}
}
