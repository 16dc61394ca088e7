/*
 * Lays out up to six battle portraits around a central VS image. Slots 0–2 go to its left and
 * slots 3–5 to its right, with mirrored portraits. Each created card and its PlayerAgent are
 * linked to each other, so the agent can later update that card. A side's cards take clicks only
 * when that side is not on auto battle. roleIds and playerAgents need six entries, and each
 * non-empty slot needs an agent.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.managers.AM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RoleBattleBar extends Group {

	private GameMgr gameMgr;
	private RoleBattleFace[] roleBattleFaces = new RoleBattleFace[6];
	
	private TextureAtlas atlas;
	private Image vsImg;
	
	public RoleBattleBar(GameMgr gameMgr, int roleIds[], PlayerAgent[] playerAgents, boolean selfAutoBattle, boolean enemyAutoBattle) {
		
		this.gameMgr = gameMgr;
		
		atlas = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
		vsImg = new Image(atlas.createSprite("vs"));
		
		vsImg.setPosition(-vsImg.getWidth()/2, -vsImg.getHeight()/2);
		
		addActor(vsImg);
		float abDx = 45;
		
		int i;
		for (i = 0; i < 3; i++) {
			if (roleIds[i] != -1) {
				
				roleBattleFaces[i] = new RoleBattleFace(gameMgr, !selfAutoBattle);
				
				roleBattleFaces[i].setPlayerAgent(playerAgents[i]);
				
				// The second image is the damage-type badge, named from ROLE_TYPE plus "_s".
				roleBattleFaces[i].setRoleFace(new Image(atlas.createSprite(SV.getRoleBattleFaceNameByRoleId(roleIds[i]))), new Image(atlas.createSprite(SV.ROLE_TYPE[playerAgents[i].getBattleAgent().demageType]+"_s")));
					
				// With a card width of 64, slots 0, 1 and 2 land at x = -99, -179 and -259, moving
				// outward from the VS image.
				roleBattleFaces[i].setPosition(-(i+1)*80-roleBattleFaces[i].getWidth()+abDx, -roleBattleFaces[i].getHeight()/2);

				addActor(roleBattleFaces[i]);
				
				playerAgents[i].setRoleBattleFace(roleBattleFaces[i]);
			}
		}

		for (i = 3; i < 6; i++) {
			if (roleIds[i] != -1) {
				
				roleBattleFaces[i] = new RoleBattleFace(gameMgr, !enemyAutoBattle);
				
				roleBattleFaces[i].setPlayerAgent(playerAgents[i]);
				
				Sprite tmp = atlas.createSprite(SV.getRoleBattleFaceNameByRoleId(roleIds[i]));
				// Flipping the sprite horizontally makes enemy portraits face the other way.
				tmp.flip(true, false);
					
				roleBattleFaces[i].setRoleFace(new Image(tmp), new Image(atlas.createSprite(SV.ROLE_TYPE[playerAgents[i].getBattleAgent().demageType]+"_s")));
					
				// Mirrors the left side: slots 3, 4 and 5 land at x = 35, 115 and 195.
				roleBattleFaces[i].setPosition((i-2)*80-abDx, -roleBattleFaces[i].getHeight()/2);

				addActor(roleBattleFaces[i]);
				
				playerAgents[i].setRoleBattleFace(roleBattleFaces[i]);
			}			
		}
	}
	
}
