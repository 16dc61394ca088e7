/*
 * Shows a looping Spine animation inside a scene2d group and plays a UI sound on each keyed
 * animation event. The constructor loads the skeleton, attaches the event listener and starts two
 * looping tracks, so the animation runs from the first act without any show call. Every act
 * advances and poses the skeleton. Every draw renders it through a separate polygon batch using
 * the scene batch's matrices. There is no flag to pause it.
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
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class XuanWo extends Group {
	private Skeleton skeleton;
	private AnimationState state;
    private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
    private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
    private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();

    public XuanWo(){
    	SkeletonData skeletonData = SV.getSkeletonData(AM.instance().getTexAtls("data/images/chaos_rift_ui/xuanwo.atlas"), 
				false, "data/images/chaos_rift_ui/xuanwo", true, 1f);
		skeleton = new Skeleton(skeletonData);
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		state.addListener(new AnimationState.AnimationStateAdapter(){
			// Fires for every event key reached on either track, and again on each pass of a loop.
			// The sound therefore repeats once per event per cycle.
			public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                AM.instance().playUISound(12);
            }
		});
		// Tracks are applied in index order, so track 1's animation is layered over track 0's
		// wherever both key the same bones or slots.
		state.setAnimation(0, "animation2", true);
		state.setAnimation(1, "animation", true);
    }

    @Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// super.draw has already removed this group's own transform when the skeleton is drawn, so
		// the skeleton takes the group's x and y directly.
		skeleton.setPosition(getX(), getY());
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);

		// These run on every act with no gate, in this order, because the renderer reads the world
		// transforms of the posed bones.
		state.update(delta);
		state.apply(skeleton);
		skeleton.updateWorldTransform();
	}

	@Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (skeleton != null){
			// Flushing the queued sprites first keeps them beneath the skeleton.
			batch.flush();
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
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

            // Restarting the scene batch re-applies its own shader and matrices for the actors
            // drawn after this one.
            batch.end();
            batch.begin();
        }
    }
}
