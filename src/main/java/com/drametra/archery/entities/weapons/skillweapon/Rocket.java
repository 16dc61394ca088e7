/*
 * A projectile that flies to a point while looping one clip, then plays an impact clip and deals
 * damage. fireTo starts a one-second pow5In move and clip 1, and a one-second timer switches to
 * clip 2, plays a sound, asks the caster's referee for damage and makes the target react. act and
 * draw work only while isPlaying is set; fireTo sets it and the completion of clip 2 clears it, so
 * the rocket stops being drawn once its impact clip ends.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

class Rocket extends Group{
	private boolean isPlaying = false;
	private PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
	private SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
	private SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
	private Skeleton skeleton;
	private boolean toRight;
	private AnimationState state;
	
	public Rocket(TextureAtlas atlas, boolean toRight) {
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/alwalead/ult", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		this.toRight = toRight;
		// Facing is fixed at construction, so a rocket built facing left stays flipped for every
		// shot.
		if(!toRight){
			skeleton.setFlipX(true);
		}
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
		// Clip 1 loops from here, but nothing updates or draws it until fireTo sets isPlaying.
		state.setAnimation(0, "1", true);
		state.setTimeScale(1f);
		
		state.addListener(new AnimationState.AnimationStateAdapter(){
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if(entry.getAnimation().getName().equals("2")){
					isPlaying = false;
				}
				
			}
		});
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		
		// The skeleton follows the actor even while idle, so playback after fireTo starts from the
		// right place.
		skeleton.setPosition(getX(), getY());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
        if(isPlaying){
	        skeleton.setPosition(getX(), getY());
	        state.update(delta);
	        state.apply(skeleton);
	        skeleton.updateWorldTransform();
        }
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Children are drawn first, so the skeleton is layered on top of them.
		super.draw(batch, parentAlpha);
		
		if(isPlaying && skeleton!=null){		
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			
			if(debugRenderer != null){
				computeTransform();
				debugRenderer.getShapeRenderer().setProjectionMatrix(batch.getProjectionMatrix());
				debugRenderer.getShapeRenderer().setTransformMatrix(batch.getTransformMatrix());
				//调整blend的区别
				batch.end();
		    	batch.begin();
		    	//draw
				debugRenderer.draw(skeleton);
		    	//reset to image drawing
		    	batch.end();
		    	batch.begin();
		    	resetTransform(batch);
			}
			batch.end();
			batch.begin();
		}
	}

	public void fireTo(final PlayerAgent from, final PlayerAgent to, float x, float y) {
		// Clearing actions drops any move still running from an earlier shot.
		clearActions();
		// pow5In starts slowly and speeds up sharply, so the rocket reaches x, y at full speed at
		// about the time the one-second timer fires.
		addAction(Actions.moveTo(x, y, 1, Interpolation.pow5In));
		
		//播放动画
		isPlaying = true;
		skeleton.setToSetupPose();
		state.setAnimation(0, "1", true);
		
		new KTimer(1.f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				// Clip 2 does not loop, so it completes by itself, and the listener then clears
				// isPlaying.
				state.setAnimation(0, "2", false);
				AM.instance().playSkillSound(14, 2);
				// Damage goes through the caster's referee before the target plays its hit
				// reaction.
				from.getRoleRef().duelReferee.demage(from, to, true, false);
				to.getRoleRef().beHit(false, 1);
			}
		});
	}
}
