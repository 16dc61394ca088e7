/*
 * Shows an edge-of-screen marker with a player's role face and horizontal distance in metres,
 * sliding vertically toward that player's height. showDis starts the per-frame checkState
 * tracking, but only for a living agent. checkState hides the sign when the camera shows the
 * overall view or the player is close. Any hide also stops tracking until showDis is called again.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.Focus;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

public class DistanceSign extends Group{
	private Group labelGroup = new Group();
	
	private TextureAtlas atlas = null;

	private PlayerAgent agent;
	
	private boolean isShowing = false;
	
	private Image bg;
	private Image roleFace;
	private Label disLabel;
	
	public DistanceSign(TextureAtlas atlas, PlayerAgent agent){
		this.atlas = atlas;
		this.agent = agent;
		
		boolean toRight = agent.isToRight();
		
		Sprite tmp = atlas.createSprite("dis_sign");
		tmp.flip(true, false);
		bg = new Image(tmp);
		bg.setPosition(-20,0);
		
		addActor(bg);
		
		//role face
		String faceName = SV.getRoleBattleFaceNameByRoleId(agent.getBattleAgent().roleId);
		tmp = atlas.createSprite(faceName);
		roleFace = new Image(tmp);
		roleFace.setScale(0.7f);
		roleFace.setPosition(7,16);
		addActor(roleFace);
		
		addActor(labelGroup);
		labelGroup.setPosition(30, 0);
		
		BitmapFont font = GM.instance().getDefaultBitmapFont();
		
		LabelStyle ls = new LabelStyle(font, new Color(1,1,1,1));
		disLabel = new Label("m",ls);
		disLabel.setPosition(-disLabel.getPrefWidth()/2,0);
		labelGroup.addActor(disLabel);
		
		// For a player facing left, the whole group is mirrored and placed at x 780; labelGroup is
		// mirrored a second time so its text still reads left to right.
		if(!toRight){
			this.setScaleX(-1f);
			labelGroup.setScaleX(-1f);
			this.setPosition(800-20,0);
		}else{
			this.setPosition(20,0);
		}
		
		this.hideDis();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if(this.isShowing){
			checkState();
		}
	}
	
	private void setM(int m){
		disLabel.setText(m+"m");
		disLabel.setPosition(-disLabel.getPrefWidth()/2,0);
	}
	
	private void checkState(){
		Focus focus = GM.instance().getGameMgr().getFocus();
		
		if(focus.isShowOverallView()){
			hideDis();
		}else{
			float disX = Math.abs(focus.getX() - agent.getRoleRef().getX());
			float disY = agent.getRoleRef().getY() - focus.getY();
			
			// The close threshold shrinks as the focus scale grows; for example, scale 2 hides the
			// sign within 200 units.
			if(disX < 400/focus.getFocusScale()){
				hideDis();
			}else{
				// Example: disX 800 and disY 100 show 16 m, give dy = 0.5 × 100 = 50, and set y =
				// clamp(250, 10, 400) = 250.
				float dy = (400/disX)*disY;
				setM((int)(disX/50));		//unit to m				
				setY(MathUtils.clamp(200 + dy, 10, 400));
			}
		}
	}
	
	public void showDis(){
		if(agent != null && !agent.getBattleAgent().isDead){
			isShowing = true;
			setVisible(true);
		}
	}
	
	public void hideDis(){
		isShowing = false;
		setVisible(false);
	}
}
