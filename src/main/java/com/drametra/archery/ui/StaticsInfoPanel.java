/*
 * Shows the introduction text of the selected role. The panel registers itself with the
 * UIController, which calls updateBehaviour with a role id, and the text is looked up in the role
 * data table.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.RoleData;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.StaticsInfoPanelInterface;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * 显示选中角色的预览数值面板
 *
 */
public class StaticsInfoPanel extends Group implements StaticsInfoPanelInterface {
	
	private Color color1 = new Color(0.352941176F, 0.231372549F, 0.211764706F, 1);
	private Color color2 = new Color(0.482352941F, 0.137254902F, 0.090196078F, 1);
	private Color color3 = new Color(0.866666667F, 0.415686275F, 0.101960784F, 1);
	
	/**
	 * UI控制器
	 */
	private UIController uiController;

	private Label roleInfo;
	
	public StaticsInfoPanel(UIController uiController) {
		this.uiController = uiController;
		// Registering here lets the controller call updateBehaviour as soon as the panel exists.
		uiController.setStaticsInfoPanelInterface(this);
		
		//角色介绍
		Label.LabelStyle ls25 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1,1,1,1));
	
		roleInfo = new Label("1", ls25);
		roleInfo.setWrap(true);
		roleInfo.setWidth(340);
		roleInfo.setHeight(380);
		// 1 is center in libGDX's Align, applied to both the label and its wrapped lines.
		roleInfo.setAlignment(1, 1);
		
		roleInfo.setColor(color1);
		
		roleInfo.setPosition(15, 0);
		
		addActor(roleInfo);
	}
	
	/**
	 * 响应RoleGroup中点击事件
	 * @param roleId
	 */
	@Override
	public void updateBehaviour(int roleId) {
		RoleData rd = GM.instance().getCsv2RoleData().getRoleData(roleId);
		// An unknown id leaves the previous text in place; until the first match, the label shows
		// its placeholder.
		if(rd != null) {
			roleInfo.setText(rd.roleIntroduce);
			roleInfo.setPosition(15, 0);
		}
	}
}
