/*
 * Plays a Spine reward animation behind a content group passed in from outside. The constructor
 * loads the skeleton and looping "guang" state. setType adopts the content group, resets the pose
 * and picks a one-shot animation on track 0, with "guang" looping on track 1. setType must come
 * before play, because act scales the content group from the "something" bone each frame. Nothing
 * updates or draws until play is called, and stop freezes and hides both the skeleton and the
 * children.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class CommonGet extends Group
{
	private PolygonSpriteBatch psb;
	private SkeletonRenderer renderer;
	private SkeletonRendererDebug debugRenderer;
	
	private Skeleton skeleton;
	private AnimationState state;
	private Bone somethingBone;
	
	private Group something=null;
	
	private boolean isPlaying=false;
	
	/**
	 * Type codes read by setType's switch, one animation name per code.
	 */
	public static final int SHOP_CHEST_GET=0;
	public static final int DAILY_CHEST_GET=1;
	public static final int THREEWINS_CHEST_GET=2;
	public static final int COIN_GET=3;
	public static final int GEM_GET=4;
	public static final int SHOP_HERO_GET=5;
	public static final int DAILY_HERO_GET=6;
	public static final int VICTORY=7;
	
	public CommonGet()
	{
		psb=GM.instance().getPolygonSpriteBatch();
		renderer=GM.instance().getSkeletonRenderer();
		debugRenderer=GM.instance().getSkeletonRendererDebug();
		
		SkeletonData skeletonData = SV.getSkeletonData(
				AM.instance().getTexAtls("data/images/common_ui/get.atlas"),
				false,"data/images/common_ui/get",true,1f);
    	skeleton=new Skeleton(skeletonData);
    	AnimationStateData stateData=new AnimationStateData(skeletonData);
    	state=new AnimationState(stateData);
    	
    	// Until setType runs, track 0 loops "guang"; setType later moves that loop to track 1.
    	state.setAnimation(0,"guang",true);
    	
    	somethingBone=skeleton.findBone("something");
	}
	public void setPosition(float x,float y)
	{
		super.setPosition(x,y);
		// The skeleton is not a scene2d actor, so its position has to be copied here.
		skeleton.setPosition(getX(),getY());
	}
	public void act(float delta)
	{
		super.act(delta);
		if(isPlaying)
		{
			state.update(delta);
			state.apply(skeleton);
			skeleton.updateWorldTransform();
			// The bone's world X scale sets both axes of the content group, so the content grows
			// and shrinks with the animation.
			something.setScale(somethingBone.getWorldScaleX());
		}
	}
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		if(isPlaying)
		{
		// Flushing first draws the sprites already queued, so they appear under the skeleton,
		// which renders through a separate polygon batch.
		batch.flush();
        if (skeleton != null) {
            // The batch's projection and transform are shared, so the skeleton is drawn in the
            // same space as this group.
            psb.setProjectionMatrix(batch.getProjectionMatrix());
            psb.setTransformMatrix(batch.getTransformMatrix());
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
            // The scene batch is ended and begun again after the polygon batch has drawn, so the
            // children below start a fresh batch pass.
            batch.end();
            batch.begin();
        }
        // Children are drawn only while playing and after the skeleton, so the content group
        // appears above the effect.
        super.draw(batch,parentAlpha);
		}
	}
	
	public void setType(int type,Group something)
	{
		// Any previous content group is detached, so only one is ever a child.
		if(this.something!=null)
		{
			this.something.remove();
			this.something=null;
		}
		this.something=something;
		this.something.setTouchable(Touchable.disabled);
		this.addActor(something);
		// Resets the bones to their setup pose, so the new one-shot animation starts from a clean
		// pose.
		skeleton.setToSetupPose();
		state.setAnimation(1,"guang",true);
		// An unknown type sets no track-0 animation here, so whatever track 0 held before keeps
		// playing.
		switch(type)
		{
			case SHOP_CHEST_GET:
			{
				state.setAnimation(0, "chestget", false);
			}break;
			case DAILY_CHEST_GET:
			{
				state.setAnimation(0, "chestget2", false);
			}break;
			case THREEWINS_CHEST_GET:
			{
				state.setAnimation(0, "threewins", false);
			}break;
			case COIN_GET:
			{
				state.setAnimation(0, "coinget", false);
			}break;
			case GEM_GET:
			{
				state.setAnimation(0, "gemget", false);
			}break;
			case SHOP_HERO_GET:
			{
				state.setAnimation(0, "heroget", false);
			}break;
			case DAILY_HERO_GET:
			{
				state.setAnimation(0, "heroget2", false);
			}break;
			case VICTORY:
			{
				state.setAnimation(0, "victory", false);
			}
		}
		
	}
	
	public void play()
	{
		isPlaying=true;
	}
	public void stop()
	{
		isPlaying=false;
	}
}
