/*
 * Builds the action track: a background bar with up to six role markers. Slots 0–2 use the
 * own-side background and slots 3–5 the enemy one. Each marker may move only within the bar, 5 px
 * in from each end, and starts at progress 0, the left end. A slot whose role id is -1 gets no
 * marker and stays null in faces.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RoleActionBar extends Group {
	
	private RoleActionFace[] faces = new RoleActionFace[6];
	
	private float minValue = 0;
	private float maxValue = 0;
	
	private TextureAtlas atlas;
	private Image actionBg;
	
	/**
	 * roleIds needs at least six entries.
	 */
	public RoleActionBar(int roleIds[]) {
		atlas = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
		actionBg = new Image(atlas.createSprite("action_bar"));
		
		actionBg.setPosition(-actionBg.getWidth() / 2, 15);
		
		addActor(actionBg);
		
		// For example, a bar 400 wide gives a range of -195 to 195 around the group origin.
		minValue = -actionBg.getWidth() / 2 + 5;
		maxValue = actionBg.getWidth() / 2 - 5;
		
		for (int i = 0; i < 6; i++) {
			RoleActionFace roleActionFace = new RoleActionFace((i >= 3 ? true : false));
			if (roleIds[i] != -1) {
				Image roleImg = new Image(atlas.createSprite(SV.getRoleActionFaceNameByRoleId(roleIds[i])));
				roleActionFace.setRoleImg(roleImg);
				
				roleActionFace.setArea(minValue, maxValue);
				roleActionFace.setProgress(0);
				addActor(roleActionFace);
                
                faces[i] = roleActionFace;
			}
		}
	}
    
    public RoleActionFace getRoleActionFace(int rolePos) {
        RoleActionFace res = null;
        // Returns null for an index outside 0–5, and also returns null for an empty slot.
        if (rolePos < 0 || rolePos >= 6) {
            return res;
        }
        
        return faces[rolePos];
    }
    
    public RoleActionFace[] getRoleActionFaces() {
        // Returns the internal array itself, null slots included.
        return faces;
    }

}
