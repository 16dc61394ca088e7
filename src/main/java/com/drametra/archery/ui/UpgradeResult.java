/*
 * Plays a one-shot Spine animation that reports an upgrade outcome, drawn inside a scene2d group.
 * The constructor loads the skeleton and registers a listener, so finishing the animation calls
 * hide. show picks the success or failure animation, plays a sound and sets isPlaying. While that
 * flag is set, act advances and poses the skeleton and draw renders it through a separate polygon
 * batch; once it clears, both stop. The skeleton follows the group only through the overridden
 * two-argument setPosition.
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

public class UpgradeResult extends Group {
	/**
	 * Gates both act and draw. It starts false, so nothing is shown or updated until show is
	 * called.
	 */
	private boolean isPlaying = false;
	private Skeleton skeleton;
	private AnimationState state;
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();

    public UpgradeResult(){
    	SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/result_ui/skeleton.atlas"), 
				false, "data/images/result_ui/skeleton", true, 1f);
		skeleton = new Skeleton(skeletonData);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		// complete fires when a track entry reaches its end. The entries show sets do not loop, so
		// this ends each playback by clearing isPlaying.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				hide();
			}
		});
    }

    @Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// By the time the skeleton is drawn, super.draw has already undone this group's own
		// transform. The skeleton therefore needs the group's x and y itself, and position changes
		// that bypass this overload leave it where it was.
		skeleton.setPosition(getX(), getY());
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);

		// The order matters: update advances time, apply poses the bones from the current entry,
		// and updateWorldTransform computes the world matrices the renderer reads.
		if(isPlaying){
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
		}
	}

	@Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        
		if(isPlaying){
            if (skeleton != null){
    			// Copying both matrices puts the skeleton in the same coordinate space as the
    			// group's other content.
    			psb.setProjectionMatrix(batch.getProjectionMatrix());
    			psb.setTransformMatrix(batch.getTransformMatrix());
                // Flushing draws what the scene batch has queued, so earlier sprites end up under
                // the skeleton rather than over it.
                batch.flush();
                psb.begin();
                renderer.draw(psb, skeleton);
                psb.end();

                if(debugRenderer != null) {
                    debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
                    debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());

                    batch.end();
                    batch.begin();
                    debugRenderer.draw(skeleton);
                    batch.end();
                    batch.begin();
                }

                // Restarting the scene batch makes it set up its own shader and matrices again
                // after the polygon batch has used the GL context, before later actors draw.
                batch.end();
                batch.begin();
            }
		}
    }

	public void show(boolean success){
		isPlaying = true;
		// setAnimation on track 0 replaces whatever entry is there, so calling show during
		// playback restarts from the start of the chosen animation.
		if(success){
			state.setAnimation(0, "success", false);
			AM.instance().playUISound2(3);
		}
		else{
			state.setAnimation(0, "faild", false);
			AM.instance().playUISound2(2);
		}
	}
	
	/**
	 * Stops updates and drawing at once. The track entry stays on track 0 until the next show
	 * replaces it.
	 */
	public void hide(){
		isPlaying = false;
	}
}
