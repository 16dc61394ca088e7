/*
 * Plays a healing spell above the target and restores its health. start places the skeleton 200
 * units above the target and plays the single clip named animation. After 1.2 seconds it either
 * revives a dead target at half its maximum HP or heals a living one by half its maximum, capped
 * at the maximum. When the clip completes, the listener set in the constructor calls
 * stopAnimation, which stops updating and drawing and calls end half a second later; end reports
 * attackComplete to the caster one second after that.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.effects.Fuhuo;
import com.drametra.archery.effects.ResumeHP;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

public class Reborn extends SkillWeapon{
	protected Skeleton skeleton;
	protected AnimationState state;
	
	/**
	 * This flag gates both step and draw, so the skeleton is neither updated nor drawn before
	 * playAnimation or after the clip completes.
	 */
	private boolean isPlayingSpineAnimation = false;
	private TextureAtlas atlas = AM.instance().getTexAtls("data/roles/rosa/rosa_gu.atlas");
	protected SkeletonRenderer renderer = GM.instance().getSkeletonRenderer();
	protected SkeletonRendererDebug debugRenderer = GM.instance().getSkeletonRendererDebug();
	protected PolygonSpriteBatch psb = GM.instance().getPolygonSpriteBatch();
	private Fuhuo effect1;
	private ResumeHP resumeHp;

	public Reborn(GameMgr gameMgr) {
		super(gameMgr);
		
		initSkeleton();
		effect1 = new Fuhuo(true);
		resumeHp = new ResumeHP();
		// Only completion of the clip named animation triggers stopAnimation, which closes the
		// whole skill sequence.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				if(entry.getAnimation().getName().equals("animation")){
					stopAnimation();
				}
			};
		});
	}
	
	public void initSkeleton(){
		SkeletonData skeletonData = SV.getSkeletonData(atlas, false, "data/roles/rosa/ult", true, 0.4f);
		skeleton = new Skeleton(skeletonData);
		skeleton.setPosition(0, 0);
		skeleton.setSkin("default");
		
		AnimationStateData stateData = new AnimationStateData(skeletonData);
		state = new AnimationState(stateData);
	}
	
	
	@Override
	public void cast(Role from, Role to, boolean toRight) {
		super.cast(from, to,toRight);		

	}
	
	public void playAnimation(){
		// The guard stops a second call from restarting the clip while it is still running.
		if(!isPlayingSpineAnimation){
			isPlayingSpineAnimation = true;
			skeleton.setToSetupPose();
			state.setAnimation(0, "animation", false);	
		}
	}
	
	@Override
	public void step(float delta) {
		super.step(delta);
		
		if(isPlayingSpineAnimation){
	        // The skeleton itself is moved to the actor position, so draw can use the batch
	        // transform unchanged.
	        skeleton.setPosition(getX(), getY());
	        state.update(delta);
	        state.apply(skeleton);
	        skeleton.updateWorldTransform();
		}
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(isPlayingSpineAnimation){
			psb.setProjectionMatrix(batch.getProjectionMatrix());
			psb.setTransformMatrix(batch.getTransformMatrix());
				
			batch.flush();
			psb.begin();
			renderer.draw(psb, skeleton);
			psb.end();
			
			if(debugRenderer != null){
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
			}
			
			batch.end();

			batch.begin();
		}
		
	
		super.draw(batch, parentAlpha);
	}

	@Override
	public void start() {
		super.start();
		setPosition(to.getX(), to.getY()+200);
		playAnimation();
		AM.instance().playSkillSound(11, 2);
		
		// Death is checked here for the 0.9-second revive effect and checked again inside the
		// 1.2-second timer, so the two decisions are made separately.
		if(to.playerAgent.getBattleAgent().isDead){
			new KTimer(0.9f, new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					gameMgr.getPaintGroup().addActor(effect1);
					effect1.setPosition(to.getX(), to.getY());
					effect1.start(to.playerAgent.isToRight());
				}
			});
		}
		
		
		new KTimer(1.2f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				if(to.playerAgent.getBattleAgent().isDead){
					to.playerAgent.getBattleAgent().isDead = false;
					// Revival sets HP outright to half the maximum, so maxHP 200 gives 100
					// whatever realHP held.
					to.playerAgent.getBattleAgent().realHP = to.playerAgent.getBattleAgent().maxHP *0.5f; 
					to.playerAgent.setDie(false);
					// The referee marks the player active again before the role leaves its dead
					// state through beOk and idle.
					gameMgr.getDuelRefereeSix().setOk(to.playerAgent);
					to.beOk();
					to.idle();
				}
				else{
					// For a living target with maxHP 100 and realHP 70, the heal gives 70 + 50 =
					// 120, which is clamped to 100.
					to.playerAgent.getBattleAgent().realHP += to.playerAgent.getBattleAgent().maxHP *0.5f; 
					if(to.playerAgent.getBattleAgent().realHP > to.playerAgent.getBattleAgent().maxHP)
						to.playerAgent.getBattleAgent().realHP = to.playerAgent.getBattleAgent().maxHP;
					gameMgr.getPaintGroup().addActor(resumeHp);
					resumeHp.setPosition(to.getX(), to.getY());
					resumeHp.start(to.playerAgent.isToRight());
				}
				// This runs in both branches so the displayed HP follows the change.
				to.playerAgent.updateUI();
			}
		});
	}
	
	@Override
	public void end() {
		super.end();
		new KTimer(1.0f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				from.playerAgent.attackComplete();
			}
		});
	}

	public void stopAnimation(){
		isPlayingSpineAnimation = false;
		new KTimer(0.5f, new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				end();
			}
		});
	}
}
