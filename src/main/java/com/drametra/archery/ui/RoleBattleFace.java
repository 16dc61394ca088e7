/*
 * A 64×90 portrait card. Background, portrait with a type badge, HP and energy bars, an ult icon
 * and a death overlay are stacked in the order added. setHp, setEnergy and setDie are called from
 * outside, and keep the ult icon in step: it plays only while energy is full, and stops at zero HP
 * or on death. When clickable, a click on a role that can attack and use its skill plays the
 * interlude. When the interlude calls back, the skill is cast at the opposing role.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class RoleBattleFace extends Group {
	
	private static final float W = 64;
	private static final float H = 90;
	
	private Image roleFace;
	private Image roleType;
	
	private GameMgr gameMgr;
	
	TextureAtlas atlas;
	private PlayerAgent playerAgent;

	private Image roleBattleFaceBg;
	
	private Group roleFaceGroup;	
	
	private BattleHpBar hpBar;
	private BattleEnergyBar energyBar;
	public UltIcon ultIcon;
	
	private Image die;
	
	public RoleBattleFace(final GameMgr gameMgr, boolean canClick) {
	
		this.gameMgr = gameMgr;
		
		atlas = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
		roleBattleFaceBg = new Image(atlas.createSprite("battle_face_bg"));
		roleBattleFaceBg.setPosition(W/2 - roleBattleFaceBg.getWidth()/2, H - roleBattleFaceBg.getHeight());
		
		addActor(roleBattleFaceBg);
		
		roleFaceGroup = new Group();
		addActor(roleFaceGroup);
		
		hpBar = new BattleHpBar(atlas);
		addActor(hpBar);
		hpBar.setPosition(0, 8);
		
		energyBar = new BattleEnergyBar(atlas);
		addActor(energyBar);
		energyBar.setPosition(0, -1);
		
		ultIcon = new UltIcon();
		// The icon plays from creation, and the first setEnergy below 1 stops it.
		ultIcon.play();
		ultIcon.setPosition(W/2, H - roleBattleFaceBg.getHeight() + 18);
		addActor(ultIcon);
		
		die = new Image(atlas.createSprite("role_die"));
		addActor(die);
		die.setPosition(W/2 - die.getWidth()/2, H - die.getHeight() - 12);
		die.setVisible(false);
		
		// An explicit size gives the group its own hit area, so clicks anywhere on the card reach
		// the listener.
		setSize(W, H);
		
		if (canClick) {
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					
					System.out.println("Role Icon Click");
					
					// setPlayerAgent must have run before the first click, since the agent is read
					// here.
					if (playerAgent.canAttack && playerAgent.getBattleAgent().canUseSkill()) {
						if (ultIcon.isPlaying()) {
							ultIcon.stop();
						}
						
						// The callback clears itself after casting, so a later interlude doesn't
						// cast the skill again.
						gameMgr.getInterlude().setCallback(new KCallback() {
							@Override
							public void onCallback(boolean isLastOne) {
								// The target is whichever role the physics controller pairs
								// against this agent's role.
								playerAgent.castSkill(GM.instance().getPhysicController().getTheOtherOne(playerAgent.getRoleRef()));
								gameMgr.getInterlude().setCallback(null);
							}
						});
						
						// The skill text comes from the role data table, keyed by the agent's role
						// id.
						String skillWord = GM.instance().getCsv2RoleData().getRoleData(playerAgent.getBattleAgent().roleId).skillWord;
						gameMgr.getInterlude().setRoleTextureRegion(playerAgent.getRoleRef().getRoleTextureRegion(), skillWord);
						gameMgr.getInterlude().setVisible(true);
						gameMgr.getInterlude().play(2);
					}
				}
			});
		}
	}
	
	public void setRoleFace(Image face, Image roleType) {
		
		// Removing the previous images lets repeated calls replace them instead of stacking them.
		if (roleFace != null) {
			roleFace.remove();
		}
		roleFace = face;
		roleFaceGroup.addActor(roleFace);
		roleFace.setPosition(W/2-roleFace.getWidth()/2, H-roleFace.getHeight()-8);
		
		if (this.roleType != null) {
			this.roleType.remove();
		}
		
		this.roleType = roleType;
		this.roleType.setScale(0.8f);
		roleFaceGroup.addActor(this.roleType);
		// The badge sits just below and left of the portrait's lower-left corner.
		this.roleType.setPosition(roleFace.getX()-7, roleFace.getY()-6);
	}
	
	public void setPlayerAgent(PlayerAgent agent) {
		this.playerAgent = agent;
	}
	
	public void setHp(float hpPercent, boolean direct) {
		hpBar.setPercent(hpPercent, direct);
		
		// An exact 0 check, so a tiny positive fraction keeps the icon running.
		if (hpPercent == 0) {
			if (ultIcon.isPlaying()) {
				ultIcon.stop();
			}
		}
	}
	
	public void setEnergy(float energyPercent, boolean direct) {
		energyBar.setPercent(energyPercent, direct);
		
		// The icon plays only at exactly 1.0, so an energy value just under full leaves it
		// stopped.
		if (energyPercent == 1) {
			if (!ultIcon.isPlaying()) {
				ultIcon.play();
			}
		} else {
			if (ultIcon.isPlaying()) {
				ultIcon.stop();
			}
		}
	}

	public void setDie(boolean isDead) {
		if (isDead) {
			die.setVisible(true);
			// Clearing actions cancels any fade still running from an opposite call before the new
			// fade begins.
			die.clearActions();
			die.setColor(1, 1, 1, 0);
			die.addAction(Actions.alpha(1, 0.5f));
			
			if (ultIcon.isPlaying()) {
				ultIcon.stop();
			}
			
		} else {
			// Even when the overlay was hidden, it is shown opaque first and then faded out over
			// 0.5 s before being hidden.
			die.setVisible(true);
			die.clearActions();
			die.setColor(1, 1, 1, 1);
			die.addAction(Actions.sequence(Actions.alpha(0, 0.5f), (Actions.visible(false))));
		}
	}
}
