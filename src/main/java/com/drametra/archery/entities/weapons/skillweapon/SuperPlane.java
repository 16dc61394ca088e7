/*
 * Fires up to three rockets from a plane at several targets. cast() calls start(), centres the
 * weapon group on the average target position, sets the plane flying and plays a sound. After 0.2
 * seconds it launches one rocket per non-null target slot, and after 5 seconds stopAnimation()
 * calls end(), which reports attackComplete to the caster.
 */
package com.drametra.archery.entities.weapons.skillweapon;

import com.drametra.archery.common.Role;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SuperPlane extends SkillWeapon {

	private boolean isPlayingSpineAnimation = false;
	private Plane plane;
	private Rocket[] rocket;

	public SuperPlane(GameMgr gameMgr, boolean toRight) {
		super(gameMgr);
		TextureAtlas atlas = AM.instance().getTexAtls("data/roles/alwalead/alwalead_gu.atlas");
		
		// Rockets are added before the plane, so scene2d draws the plane over them; rocket i
		// serves target slot i.
		rocket = new Rocket[3];
		for(int i=0;i<3;i++){
			rocket[i] = new Rocket(atlas, toRight);
			addActor(rocket[i]);
		}
		
		plane = new Plane(atlas, toRight);
		addActor(plane);
	}

	@Override
	public void cast(final Role from, final Role[] tos, boolean toRight) {
		super.cast(from, tos, toRight);

		start();
		this.from = from;
		
		// center the weapon on the average position of all targets
		float avgX = 0;
		float avgY = 0;
		int count = 0;
		// Null slots are neither summed nor counted; targets at (100,0) and (300,40) give a centre
		// of (200,20).
		for(int i=0;i<tos.length;i++){
			if(tos[i] != null){
				avgX += tos[i].getX();
				avgY += tos[i].getY();
				count++;
			}
		}
		avgX/=count;
		avgY/=count;
		
		final float initX = avgX;
		final float initY = avgY;
		
		setPosition(avgX, avgY);
		
		plane.fly();
		
		AM.instance().playSkillSound(14, 1);
		
		new KTimer(0.2f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				for(int i=0;i<tos.length;i++){
					if(tos[i] != null){
						rocket[i].setPosition(plane.getX(), plane.getY());
						rocket[i].setVisible(true);
						// Offsets are taken from the centre saved at cast time, the point where
						// this group was placed, and each rocket starts at the plane's current
						// position.
						rocket[i].fireTo(from.playerAgent ,tos[i].playerAgent, tos[i].getX()-initX, tos[i].getY()-initY);
					}else{
						// A null target slot hides its rocket so it is not drawn.
						rocket[i].setVisible(false);
					}
				}
			}
		});
		
		
		playAnimation();
		
		new KTimer(5f, new KCallback() {
			public void onCallback(boolean isLastOne) {
				stopAnimation();
			}
		});
	}
	
	public void playAnimation(){
		if(!isPlayingSpineAnimation){
			isPlayingSpineAnimation = true;
			
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		super.draw(batch, parentAlpha);
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void end() {
		super.end();
		
		from.playerAgent.attackComplete();
	}
	
	public void stopAnimation(){
		isPlayingSpineAnimation = false;
		end();
	}

}
