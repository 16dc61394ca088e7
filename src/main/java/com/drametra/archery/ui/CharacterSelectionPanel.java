/*
 * Shows the three battle-slot role portraits and places a role into a slot in two calls. setRole
 * stores a pending role id, then setPos puts it into slot 1, 2 or 3. Each placement removes that
 * role from the other slots, writes the slots to the game data defaults and refreshes the
 * role-select list. The panel registers itself with the UI controller on construction and slides
 * in from above when shown.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.CharacterSelectPanelInterface;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class CharacterSelectionPanel extends Group implements CharacterSelectPanelInterface {
	private CharacterSlot charSlot1; // 1号出战位
	private CharacterSlot charSlot2; // 2号出战位
	private CharacterSlot charSlot3;

	private Group canTapGroup = new Group(); // 角色槽上面的可点击图标

	private TextureAtlas atlas;
	private UIController uiController;
	
	/**
	 * True between setRole and the next setPos. setPos consumes it even for an unknown index, so a
	 * pending role is used at most once.
	 */
	private boolean choosed = false;
	
	/**
	 * -1 stands for no role, the same value used to empty a slot.
	 */
	private int choosedRoleId = -1;
	
	
	public CharacterSelectionPanel(UIController uiController, TextureAtlas atlas) {
		this.atlas = atlas;
		this.uiController = uiController;
		
		// interface 注册
		this.uiController.setCharSelectPanelInterface(this);
		
		init();
	}
	
	private void init() {
		charSlot1 = new CharacterSlot(uiController, atlas, 1);
		// Slot 1 is the rightmost; the slots step 76 px to the left.
		charSlot1.setPosition(254f, 27f);
		addActor(charSlot1);

		charSlot2 = new CharacterSlot(uiController, atlas, 2);
		charSlot2.setPosition(178f, 27f);
		addActor(charSlot2);
		charSlot3 = new CharacterSlot(uiController, atlas, 3);
		charSlot3.setPosition(102f, 27f);
		addActor(charSlot3);

		charSlot1.setRole(GM.instance().getGameData().getDefaultRole1());
		charSlot2.setRole(GM.instance().getGameData().getDefaultRole2());
		charSlot3.setRole(GM.instance().getGameData().getDefaultRole3());

		canTapGroup.setPosition(0f, 0f);
		addActor(canTapGroup);

		Image canTap1 = new Image(atlas.createSprite("can_tap"));
		canTap1.setPosition(charSlot1.getX() + 4f, charSlot1.getY() + 8f);
		canTapGroup.addActor(canTap1);

		Image canTap2 = new Image(atlas.createSprite("can_tap"));
		canTap2.setPosition(charSlot2.getX() + 4f, charSlot2.getY() + 8f);
		canTapGroup.addActor(canTap2);

		Image canTap3 = new Image(atlas.createSprite("can_tap"));
		canTap3.setPosition(charSlot3.getX() + 4f, charSlot3.getY() + 8f);
		canTapGroup.addActor(canTap3);

		// With touch disabled on the group, taps on the icons reach the slots beneath.
		canTapGroup.setTouchable(Touchable.disabled);
		hideCanTap();
		
		// starts hidden above, slides in when shown
		setPosition(0f, 200f);
		setVisible(false);
	}

	@Override
	public void setRole(int roleId) {
		choosed = true;
		choosedRoleId = roleId;
	}
	
	@Override
	public void setPos(int idx) {
		if (choosed) {
			choosed = false;
			switch (idx) {
			case 1:
				// 冲突需要处理
				if (GM.instance().getGameData().getDefaultRole2() == choosedRoleId) {
					charSlot2.setRole(-1);
					GM.instance().getGameData().setDefaultRole2(-1);
				}
				if (GM.instance().getGameData().getDefaultRole3() == choosedRoleId) {
					charSlot3.setRole(-1);
					GM.instance().getGameData().setDefaultRole3(-1);
				}
				charSlot1.setRole(choosedRoleId);
				GM.instance().getGameData().setDefaultRole1(choosedRoleId);
				uiController.getRoleSelectInterface().updateSelected();
				break;
			case 2:
				// 冲突需要处理
				if (GM.instance().getGameData().getDefaultRole1() == choosedRoleId) {
					charSlot1.setRole(-1);
					GM.instance().getGameData().setDefaultRole1(-1);
				}
				if (GM.instance().getGameData().getDefaultRole3() == choosedRoleId) {
					charSlot3.setRole(-1);
					GM.instance().getGameData().setDefaultRole3(-1);
				}
				charSlot2.setRole(choosedRoleId);
				GM.instance().getGameData().setDefaultRole2(choosedRoleId);
				uiController.getRoleSelectInterface().updateSelected();
				break;
			case 3:
				// 冲突需要处理
				if (GM.instance().getGameData().getDefaultRole1() == choosedRoleId) {
					charSlot1.setRole(-1);
					GM.instance().getGameData().setDefaultRole1(-1);
				}
				if (GM.instance().getGameData().getDefaultRole2() == choosedRoleId) {
					charSlot2.setRole(-1);
					GM.instance().getGameData().setDefaultRole2(-1);
				}
				charSlot3.setRole(choosedRoleId);
				GM.instance().getGameData().setDefaultRole3(choosedRoleId);
				uiController.getRoleSelectInterface().updateSelected();
				// Placing role id 11 in slot 3 also notifies the select-guide interface.
				if(choosedRoleId == 11) {
					uiController.getGuideSelectRosaOkInterface().onSelectRosa();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void showCharacterSelectPanel() {
		// Becomes visible before the 0.3 s slide so the movement is seen; hiding uses the reverse
		// order.
		addAction(Actions.sequence(Actions.visible(true), Actions.moveTo(0f, 0f, 0.3f, Interpolation.sineIn)));
	}

	@Override
	public void hideCharacterSelectPanel() {
		addAction(Actions.sequence(Actions.moveTo(0f, 200f, 0.3f, Interpolation.sineIn), Actions.visible(false)));
	}
	
	@Override
	public void showCanTap() {
		canTapGroup.setVisible(true);
	}

	@Override
	public void hideCanTap() {
		canTapGroup.setVisible(false);
	}
	
	@Override
	public boolean isCanTapShowing() {
		return canTapGroup.isVisible();
	}
}
