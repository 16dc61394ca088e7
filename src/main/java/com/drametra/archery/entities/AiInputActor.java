/*
 * Drives a computer-controlled archer. When the agent reports it can attack, canAttack either
 * plays the skill interlude and casts the skill, or works out a firing angle and power toward an
 * enemy. Both paths wait on a KTimer built with 1f. The shooting path ends in attackAction, which
 * runs as a scene2d Action on this actor, so the actor must be acted (for example by its stage)
 * for the shot to fire.
 */
package com.drametra.archery.entities;

import com.drametra.archery.common.CanAttackCallback;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KMath;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AiInputActor extends Actor implements  CanAttackCallback{

	PlayerAgent playerAgent ;
	/**
	 * Scales the random jitter on the computed angle and power: the spread is (1 - accuracy) *
	 * 0.2, so 0 allows up to ±10% and 1 allows none.
	 */
	private float accuracy = 0 ; 
	
	public AiInputActor(PlayerAgent playerAgent,float accuracy){
		this.playerAgent = playerAgent ;
		// From here on the agent holds this actor as its CanAttackCallback.
		this.playerAgent.setCanAttackCallback(this);
		this.accuracy = accuracy ; 
	}

	@Override
	public void canAttack() {
		if(playerAgent.getBattleAgent().canUseSkill()){
			new KTimer(1f, new KCallback() {
				
				@Override
				public void onCallback(boolean isLastOne) {
					// The cast waits for the interlude's callback, which clears itself after
					// casting so that a later interlude does not cast again.
					GM.instance().getGameMgr().getInterlude().setCallback(new KCallback() {
						
						@Override
						public void onCallback(boolean isLastOne) {
							playerAgent.castSkill(GM.instance().getPhysicController().getTheOtherOne(playerAgent.getRoleRef()));
							GM.instance().getGameMgr().getInterlude().setCallback(null);
						}
					});
					String skillWord =  GM.instance().getCsv2RoleData().getRoleData(playerAgent.getBattleAgent().roleId).skillWord;
					GM.instance().getGameMgr().getInterlude().setRoleTextureRegion(playerAgent.getRoleRef().getRoleTextureRegion(),skillWord);
					GM.instance().getGameMgr().getInterlude().setVisible(true);
					GM.instance().getGameMgr().getInterlude().play(2);
				}
			});
		}else{
			playerAgent.getRoleRef().readyAttack();
			new KTimer(1f, new KCallback() {
				
				@Override
				public void onCallback(boolean isLastOne) {
					PlayerAgent enemyToUse =playerAgent.getRoleRef().duelReferee.getOneEnemy(playerAgent);
					if(enemyToUse!=null){
						Role meRole = playerAgent.getRoleRef();
						Role enemyRole = enemyToUse.getRoleRef() ;
						// Positions are scaled by 0.0125 before the ballistic math, and g = 12 is
						// in those same units.
						final float g = 12f ; 
						float ix = meRole.getX()*0.0125f;
						float iy = (meRole.getY()+meRole.getAttackDeltaPos().y)*0.0125f;
						float tx = enemyRole.getX()*0.0125f;
						float ty = (enemyRole.getY()+enemyRole.getHitDeltaPos().y)*0.0125f;
						// The base elevation is uniform in [30, 60) degrees.
						float degree = 45f + GM.instance().getRandom().nextFloat()*30f-15;
						// When the target is above, an angle below the straight line's elevation
						// is raised to 1.3 times that elevation; e.g. a rise of 1 over a run of 1
						// gives 45°, so 40° becomes 58.5°.
						if(ty>iy){
							//check the high limit
							float limitDegree =(float) (Math.atan(Math.abs((iy-ty)/(ix-tx)))* MathUtils.radiansToDegrees); 
							if(degree<limitDegree){
								degree = limitDegree*1.3f ; 
							}
						}else if(ty<iy){
							float realDegree =(float) (Math.atan(Math.abs((iy-ty)/(ix-tx)))* MathUtils.radiansToDegrees );
							if(realDegree>30){
								degree = 5f;
							}
						}
						// The slope's sign flips when the target lies to the left, so that the
						// line rises toward the target.
						float scope = (ix>tx?-1:1) * (float)Math.tan(degree * MathUtils.degreesToRadians);//计算出斜率
						float k = KMath.calcK(scope, ix, iy, tx, ty);
						float distance = Math.abs(ix-tx) ; //通过距离参考去决定力量
						float X1 = KMath.calcX1(ix, iy, tx, ty, k);
						float Y1 = KMath.calcY1(ix, iy, k, X1);//根据左右的关系，求Y1,
						float t1 ,t2, t ;
						// t1 is the rise time from the shooter's height to Y1, and t2 is the fall
						// time from Y1 to the target's height. When shooter and target lie on
						// opposite sides of X1 the flight spans both; otherwise it spans only
						// their difference.
						if((ix-X1)*(tx-X1)<0)//有一部分是在透射点之前
						{
							t1 = (float) Math.sqrt(2*(Y1-iy)/g);
							t2 = (float) Math.sqrt(2*(Y1-ty)/g);
							t = t1+t2 ;
						}else{
							t1=(float) Math.sqrt(2*(Y1-iy)/g);
							t2= (float) Math.sqrt(2*(Y1-ty)/g);
							t=Math.abs(t1-t2);
						}
						// vx covers the horizontal gap in time t, and vy is the launch speed that
						// reaches Y1 after t1 under g. Power is the magnitude of the two.
						float vx = distance/t ; 
						float vy = g*t1 ;  
						float power = (float) Math.sqrt(vx*vx+vy*vy);
						// Each value is multiplied by a factor in [1 - s/2, 1 + s/2), where s = (1
						// - accuracy) * 0.2. The degree is then clamped to [-10, 80] and the power
						// capped at 26.
						degree = MathUtils.clamp((1f+(GM.instance().getRandom().nextFloat()-0.5f)*(1f-accuracy)*0.2f)*degree, -10f, 80f);
						power = Math.min(26f, (1f+(GM.instance().getRandom().nextFloat()-0.5f)*(1f-accuracy)*0.2f)*power);
						attackAction(degree, power);
					}else{
						// With no enemy, the shot goes at about 34° (Gaussian, standard deviation
						// 3) with power in [18.2, 26).
						float degree =34f + (float) (GM.instance().getRandom().nextGaussian()*3);
						float power = (float) (Math.random()*0.3+0.7f)*26;
						attackAction(degree, power);
					}
					
				}
			});
		}
	}
	
	/**
	 * The guide line starts at zero. Each frame adds delta, and the shown angle and power ramp
	 * linearly from 0 to their targets over 1.5; e.g. at 0.75 both are at half.
	 */
	public void attackAction(final float degree,final float power){
		playerAgent.setGuideLineValue(0, 0,playerAgent.getRoleRef().isToRight());
		this.addAction(new Action() {
			float realDegree = 0 ;
			float realPower = 0 ; 
			float time = 0 ;
			float delay = 1.5f ;
			boolean isFirst = true ;
			@Override
			public boolean act(float delta) {
				if(isFirst){
					isFirst = false ; 
					playerAgent.showGuide();
				}
				time +=delta ; 
				if(time<delay){
					realDegree = time/delay*degree ; 
					realPower = time/delay*power ; 
					playerAgent.setDegree(realDegree,playerAgent.getRoleRef().isToRight());
					playerAgent.setPower(realPower);
					playerAgent.setGuideLineValue(realPower, realDegree,playerAgent.getRoleRef().isToRight());
				}else{
					// degree is measured as if facing right, so a left-facing role mirrors it to
					// 180 - degree.
					if(playerAgent.getRoleRef().isToRight()){
						playerAgent.attack(degree, power);	
					}else{
						playerAgent.attack(180-degree, power);
					}
					
					playerAgent.hideGuide();
					// act returns false every frame, so the Action ends only by removing itself
					// here, right after its single attack call.
					removeAction(this);
				}
				return false;
			}
		});
	}
}
