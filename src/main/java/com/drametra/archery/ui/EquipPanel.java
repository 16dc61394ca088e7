/*
 * Shows the six equipment slots of one hero, keeps an icon actor for each filled slot, and keeps
 * those icons in step with the hero's saved equipment. updateBehaviour rebuilds the icons from a
 * HeroData. equip and takeOff then change one slot, write the change into that HeroData, save it
 * through the game data and refresh the profile panel. Slots are addressed everywhere by equipment
 * type minus one, so bgs and equips share the indexes 0 to 5. Tapping a slot shows its item info,
 * toggles the slot selection and passes the selected type to the backpack panel.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.EquipPanelInterface;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class EquipPanel extends Group implements EquipPanelInterface{
	private UIController uiController;
	private TextureAtlas atlas;
	private TextureAtlas equipIconAtlas;
	private HeroData heroData;
	private Image bg;
	/**
	 * Slot backgrounds, indexed by type minus one; their positions also place the item icons and
	 * the selection marker.
	 */
	private Image[] bgs = new Image[6];
	/**
	 * Icon actor for each slot, with the same index as bgs; null while the slot is empty.
	 */
	private EquipBehaviour[] equips = new EquipBehaviour[6];
	private Image posSelect;
	/**
	 * Type of the selected slot, 1 to 6, or 0 when no slot is selected.
	 */
	private int selectType = 0;
	/**
	 * Slot types; each maps to array index value minus one, so Foot (5) uses bgs[4] and equips[4].
	 */
	public static final int Sphere = 1;
	public static final int Head = 2;
	public static final int Body = 3;
	public static final int Hand = 4;
	public static final int Foot = 5;
	public static final int Ornament = 6;
	
	
	public EquipPanel(UIController uiController, TextureAtlas atlas){
		this.atlas = atlas;
		uiController.setEquipPanelInterface(this);
		equipIconAtlas = AM.instance().getTexAtls("data/images/equip_icon/equip_icon.atlas");
		this.uiController = uiController;
		this.uiController.setEquipPanelInterface(this);
		
		bg = new Image(atlas.createSprite("bg"));
		bg.setPosition(70, 36);
		addActor(bg);
		
		// Added before the slot backgrounds, so the marker draws behind them; it stays hidden
		// until a slot is picked.
		posSelect = new Image(atlas.createSprite("pos_select"));
		addActor(posSelect);
		posSelect.setVisible(false);
		
		bgs[0] = new Image(atlas.createSprite("sphere_bg"));
		bgs[0].setPosition(90, 75);
		addActor(bgs[0]);
		// Every slot listener runs the same steps: show the item info, then toggle the selection.
		// A second tap on the selected slot sets selectType to 0, and the call to showSelectPos(0)
		// closes all info views, so the info shown a moment before is hidden again. The backpack
		// then receives the new type, which is 0 when the slot is deselected.
		bgs[0].addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showEquipInfo(Sphere);
				if(selectType != Sphere){
					selectType = Sphere;
				}else{
					selectType = 0;
				}
				showSelectPos(selectType);
				EquipPanel.this.uiController.getBackpackInterface().setShowEquipType(selectType);
			}
		});
		bgs[1] = new Image(atlas.createSprite("head_bg"));
		bgs[1].setPosition(173, 75);
		addActor(bgs[1]);
		bgs[1].addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showEquipInfo(Head);
				if(selectType != Head){
					selectType = Head;
				}else{
					selectType = 0;
				}
				showSelectPos(selectType);
				EquipPanel.this.uiController.getBackpackInterface().setShowEquipType(selectType);
			}
		});
		bgs[2] = new Image(atlas.createSprite("body_bg"));
		bgs[2].setPosition(256, 75);
		addActor(bgs[2]);
		bgs[2].addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showEquipInfo(Body);
				if(selectType != Body){
					selectType = Body;
				}else{
					selectType = 0;
				}
				showSelectPos(selectType);
				EquipPanel.this.uiController.getBackpackInterface().setShowEquipType(selectType);
			}
		});
		// Foot and hand are built out of index order, but each still lands at its type minus one:
		// Foot (5) at bgs[4] and Hand (4) at bgs[3].
		bgs[4] = new Image(atlas.createSprite("foot_bg"));
		bgs[4].setPosition(90, 0);
		addActor(bgs[4]);
		bgs[4].addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showEquipInfo(Foot);
				if(selectType != Foot){
					selectType = Foot;
				}else{
					selectType = 0;
				}
				showSelectPos(selectType);
				EquipPanel.this.uiController.getBackpackInterface().setShowEquipType(selectType);
			}
		});
		bgs[3] = new Image(atlas.createSprite("hand_bg"));
		bgs[3].setPosition(173, 0);
		addActor(bgs[3]);
		bgs[3].addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showEquipInfo(Hand);
				if(selectType != Hand){
					selectType = Hand;
				}else{
					selectType = 0;
				}
				showSelectPos(selectType);
				EquipPanel.this.uiController.getBackpackInterface().setShowEquipType(selectType);
			}
		});
		bgs[5] = new Image(atlas.createSprite("ornament_bg"));
		bgs[5].setPosition(256, 0);
		addActor(bgs[5]);
		bgs[5].addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				super.clicked(event, x, y);
				showEquipInfo(Ornament);
				if(selectType != Ornament){
					selectType = Ornament;
				}else{
					selectType = 0;
				}
				showSelectPos(selectType);
				EquipPanel.this.uiController.getBackpackInterface().setShowEquipType(selectType);
			}
		});
	}

	/**
	 * pos is a slot type from 1 to 6. A filled slot shows only its equipped item info; an empty
	 * slot hides both info views.
	 */
	public void showEquipInfo(int pos){
		if(equips[pos-1] != null){
			uiController.getEquipInfoPanelInterface().showOnlyEquipedEquipInfo(equips[pos-1]);
		}else{
			uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
			uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
		}
	}
	
	/**
	 * With 0, this hides the marker and every info view. Otherwise it puts the marker 3 px left of
	 * and below the slot background's corner. In both cases the backpack's own selection is
	 * cleared.
	 */
	public void showSelectPos(int selectType){
		if(selectType == 0){
			posSelect.setVisible(false);
			closeAllInfo();
		}else{
			posSelect.setVisible(true);
			posSelect.setPosition(bgs[selectType-1].getX()-3, bgs[selectType-1].getY()-3);
		}
		
		uiController.getBackpackInterface().closeSelectedPos();
	}
	
	@Override
	public boolean equip(Equipment equipment) {
		if(heroData == null){
			return false;
		}
		if(equipment == null){
			return false;
		}
		
		if(equips[equipment.equipType-1] != null){
			takeOff(equips[equipment.equipType-1]);
		}
		
		// The icon is made untouchable so taps fall through to the slot background beneath it and
		// reach that background's listener.
		EquipBehaviour equipBehaviour = new EquipBehaviour(uiController, equipIconAtlas, equipment, false);
		equipBehaviour.setTouchable(Touchable.disabled);
		equipBehaviour.isEquiped = true;
		addActor(equipBehaviour);
		// Example: equipType 3 (Body) uses index 2 and sits at bgs[2], at (256, 75).
		equipBehaviour.setPosition(bgs[equipment.equipType-1].getX(), bgs[equipment.equipType-1].getY());
		equips[equipment.equipType-1] = equipBehaviour;
		
		// The hero's equipment and the icon array change together and are saved at once, so a
		// later updateBehaviour rebuilds the same icons.
		heroData.equips[equipment.equipType-1] = equipment;
		GM.instance().getGameData().saveHeroData(heroData.roleId, heroData);
		uiController.getProfileInfoPanelInterface().updateBehaviour(heroData.roleId, heroData);
		return true;
		
	}

	@Override
	public void takeOff(EquipBehaviour equipBehaviour) {
		equipBehaviour.setTouchable(Touchable.enabled);
		Equipment equipment = equipBehaviour.getEquip();
		if(equips[equipment.equipType-1] != null){
			equips[equipment.equipType-1].isEquiped = false;
			equips[equipment.equipType-1].remove();
			// The same icon actor moves to the backpack panel, and its item is added to the
			// backpack data, which is then saved.
			uiController.getBackpackInterface().addEquipBehaviour(equips[equipment.equipType-1]);
			
			
			heroData.equips[equipment.equipType-1] = null;
			GM.instance().getGameData().saveHeroData(heroData.roleId, heroData);
			uiController.getProfileInfoPanelInterface().updateBehaviour(heroData.roleId, heroData);

			GM.instance().getGameData().getBackpack().addEquip(equips[equipment.equipType-1].getEquip());
			System.out.println("背包物品数量"+GM.instance().getGameData().getBackpack().equips.size());
			GM.instance().getGameData().saveBackpack();
			
			// This is cleared last because the steps above still read the slot's icon.
			equips[equipment.equipType-1] = null;
		}
		
	}

	@Override
	public int takeOffAndSell(EquipBehaviour equipBehaviour) {
		Equipment equipment = equipBehaviour.getEquip();
		if(equips[equipment.equipType-1] != null){
			equips[equipment.equipType-1].isEquiped = false;
			equips[equipment.equipType-1].remove();
			
			heroData.equips[equipment.equipType-1] = null;
			GM.instance().getGameData().saveHeroData(heroData.roleId, heroData);
			uiController.getProfileInfoPanelInterface().updateBehaviour(heroData.roleId, heroData);
			
			equips[equipment.equipType-1] = null;
		}
		return equipment.getPrice();
	}

	@Override
	public void updateBehaviour(HeroData heroData) {
		// Clears every icon and the selection first, which also hides the info views and resets
		// the backpack filter, then places an icon for each item the hero holds. A null hero or a
		// null equipment array leaves all slots empty.
		this.heroData = heroData;
		for(int i=0;i<6;i++){
			if(equips[i] != null){
				equips[i].remove();
				equips[i] = null;
			}	
		}
		selectType = 0;
		showSelectPos(selectType);
		uiController.getBackpackInterface().setShowEquipType(selectType);
		if(this.heroData != null){
			if(this.heroData.equips != null){
				for(int i=0;i<6;i++){
					if(this.heroData.equips[i] != null){
						EquipBehaviour equipBehaviour = new EquipBehaviour(uiController, equipIconAtlas, this.heroData.equips[i], false);
						equipBehaviour.setTouchable(Touchable.disabled);
						equipBehaviour.isEquiped = true;
						addActor(equipBehaviour);
						// The position and the slot index come from the item's equipType, not from
						// i.
						equipBehaviour.setPosition(bgs[this.heroData.equips[i].equipType-1].getX(), bgs[this.heroData.equips[i].equipType-1].getY());
						equips[this.heroData.equips[i].equipType-1] = equipBehaviour;
					}
				}
			}
		}
	}
	
	/**
	 * 获取对应装备类型的当前装备信息
	 */
	@Override
	public EquipBehaviour getCurrentEquip(int equipType){
		// equipType runs from 1 to 6; the result is null for an empty slot.
		return equips[equipType-1];
	}
	
	/**
	 * 获取已装备物品中套装的数量
	 */
	@Override
	public int getEquipSetNum(int setId){
		// Counts filled slots whose item has the given set id; for example, a head piece and a
		// foot piece from set 7 give 2.
		int result = 0;
		for(int i=0;i<equips.length;i++){
			if(equips[i] != null){
				if(equips[i].getEquip().equipSetId == setId){
					result ++;
				}
			}
		}
		return result; 
	}
	
	@Override
	public void showSelectedImg(int type){
		posSelect.setVisible(true);
		posSelect.setPosition(bgs[type-1].getX()-3, bgs[type-1].getY()-3);
	}
	
	@Override
	public void closeSelectedImg(){
		posSelect.setVisible(false);
	}
	
	/**
	 * Hides the backpack item info, the equipped item info and the equipped-only info view.
	 */
	public void closeAllInfo(){
		uiController.getEquipInfoPanelInterface().hideBackpackEquipInfo();
		uiController.getEquipInfoPanelInterface().hideEquipedEquipInfo();
		uiController.getEquipInfoPanelInterface().hideOnlyEquipedEquipInfo();
	}
}
