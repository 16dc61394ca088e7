/*
 * Shows one Equipment as a backpack tile: quality background, item image, level label and an
 * optional equipped marker. Its click handler does different things depending on the current
 * scene. A press darkens the images and resets SV.isPanning, and the click acts only if that flag
 * is still false when it fires. compareTo gives the backpack's sort order.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class EquipBehaviour extends Group implements Comparable<EquipBehaviour>{	
	public boolean isEquiped = false;
	public int heroId = 0;
	public boolean showEquiped = false;
	
	public UIController uiController;
	
	private Image equipBg;
	private Image equipImg;
	private Label lvLabel;
	
	private Image equiped;
	
	private Equipment equip;
	
	public EquipBehaviour(final UIController uiController,TextureAtlas atlas, final Equipment equip, boolean showEquiped) {
		this.uiController = uiController;
		this.equip = equip;
		this.showEquiped = showEquiped;
		
		equipBg = new Image(atlas.createSprite(SV.getEquipBgSpriteName(equip.equipQuality)));
		addActor(equipBg);
		equipBg.setTouchable(Touchable.disabled);
		
		equipImg = new Image(atlas.createSprite(SV.getEquipSpriteName(equip.equipSetId, equip.equipType)));
		equipImg.setTouchable(Touchable.disabled);
		addActor(equipImg);
		
		// The group's size matches the item image and every child ignores touch, so the group
		// itself is the tap target over the image area.
		this.setSize(equipImg.getWidth(), equipImg.getHeight());
		
		LabelStyle ls12 = new LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1,1,1,1));
		lvLabel = new Label("1",ls12);
		lvLabel.setFontScale(0.5f);
		lvLabel.setTouchable(Touchable.disabled);
		addActor(lvLabel);
		
		if(showEquiped){
			equiped = new Image(atlas.createSprite("selected"));
			equiped.setPosition(42, 42);
			equiped.setTouchable(Touchable.disabled);
			addActor(equiped);
		}
		
		updateLevel(equip.equipLevel);
			
		this.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				
				equipBg.setColor(0.7f,0.7f,0.7f,1);
				equipImg.setColor(0.7f,0.7f,0.7f,1);
				// Reset on each press; if the flag becomes true between press and click, the click
				// does nothing.
				SV.isPanning = false;
				
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				equipBg.setColor(1, 1, 1, 1);
				equipImg.setColor(1, 1, 1, 1);
				super.touchUp(event, x, y, pointer, button);
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				if(!SV.isPanning){	
					// scene 6: equipment screen
					if(EquipBehaviour.this.uiController.getSceneId() == 6){
						
						// Tiles already marked equipped do nothing here. If an item of the same
						// type is already worn, both infos are shown for comparison, with false
						// passed for the backpack one; with an empty slot, only the backpack info
						// is shown, with true.
						if(!isEquiped){					
							//equip
							EquipBehaviour equiped = EquipBehaviour.this.uiController.getEquipPanelInterface().getCurrentEquip(equip.equipType);
							if(equiped != null){
								EquipBehaviour.this.uiController.getEquipInfoPanelInterface().showEquipedEquipInfo(equiped);
								EquipBehaviour.this.uiController.getEquipInfoPanelInterface().showBackpackEquipInfo(EquipBehaviour.this,false);
							}else{
								EquipBehaviour.this.uiController.getEquipInfoPanelInterface().showBackpackEquipInfo(EquipBehaviour.this,true);
							}
							
							EquipBehaviour.this.uiController.getBackpackInterface().onClicked(EquipBehaviour.this);
							
							if(EquipBehaviour.this.uiController.getEquipPanelInterface() != null){
								EquipBehaviour.this.uiController.getEquipPanelInterface().showSelectedImg(equip.equipType);
							}
						}
					}else{
						// In any scene other than 6, the tile is offered to the upgrade panel's
						// slot and the backpack is notified.
						EquipBehaviour.this.uiController.getUpgradePanelInterface().addEquipToSlot(EquipBehaviour.this);
						EquipBehaviour.this.uiController.getBackpackInterface().onClicked(EquipBehaviour.this);
					}
				}
			}
			
		});
	}
	
	public Equipment getEquip(){
		return equip;
	}

	@Override
	public int compareTo(EquipBehaviour another) {
		
		// Sort order: equipped tiles first, then ascending set id, then ascending type, then
		// descending quality. For example, two unequipped tiles of set 3 and type 1 with qualities
		// 2 and 4 give 4 - 2 = 2, so the quality-4 tile sorts first; equal fields give 0.
		int rs = 1;
		
		if(isEquiped && !another.isEquiped){
			rs = -1;
		}else if(!isEquiped && another.isEquiped){
			rs = 1;
		}else{
			rs = equip.equipSetId - another.equip.equipSetId;
		
			if(rs == 0){
				rs = equip.equipType - another.equip.equipType;
				
				if(rs == 0){
					//higher to front
					rs = another.equip.equipQuality - equip.equipQuality;
				}
			}
		}
		
		return rs;
	}
	
	public void updateLevel(int level){
		lvLabel.setText("LV."+ level);
		// Right-aligned to the background's right edge, 16 below the tile; repositioned on every
		// update because the text width changes.
		lvLabel.setPosition(equipBg.getWidth() - lvLabel.getPrefWidth(),-16);
	}
}
