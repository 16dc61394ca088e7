/*
 * Runs a screen with a backpack list on the left and a single upgrade slot on the right, where
 * points earned in the result scene are spent on raising equipment levels. The UI controller hands
 * the selected item to addEquipToSlot, which puts it in the slot. updateBehaviour then fills the
 * labels with the current values and the next-level values. Each click on the upgrade button
 * spends one point, taking points2 before points1. It rolls against 1 - 0.1 * (equipLevel -
 * chaosRiftLvl), raises the level on success and saves the hero or backpack data. Once both
 * counters are spent, setUpgradePoints creates a half-second KTimer whose callback sets the result
 * scene's toNextScene flag.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.UpgradePanelInterface;
import com.drametra.archery.utils.Csv2EquipSet;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.drametra.archery.views.ResultScene;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * Registers itself with the UIController as its UpgradePanelInterface, so the controller can reach
 * addEquipToSlot; all widget positions are in the coordinates of upgradeGroup or equpGroup.
 */
public class UpgradeEquipPanel extends Group implements UpgradePanelInterface{

	public static final Color SET_GRAY = new Color(0.4f, 0.4f, 0.4f, 1f);
	
	/**
	 * The slot's own EquipBehaviour, built in addEquipToSlot; while it is null the upgrade button
	 * does nothing and updateBehaviour shows "No Chance".
	 */
	private EquipBehaviour currentUpgradeEquip;
	private Group equpGroup = new Group();
	/**
	 * Four secondary-attribute rows: current text, arrow, next-level value; row i is filled only
	 * when i < equipAttrs.size(), and the others are blanked and their arrows hidden.
	 */
	private Label[] attrStrs = new Label[4];
	private Image[] arrows = new Image[4];
	private Label[] attrStrs2 = new Label[4];
	
	private Group upgradeGroup = new Group();
	/**
	 * init_x and init_y anchor the upgrade button and its three labels; dy lifts both the backpack
	 * and the upgrade group by 40.
	 */
	float init_x, init_y, dy;	
	/**
	 * The level at which the upgrade chance is exactly 100%; each level above it costs 10
	 * percentage points.
	 */
	private int chaosRiftLvl = 0;
	private boolean improveChance = false;
	private ResultScene resultScene;

	private TextureAtlas atlas, equipIconAtlas;

	/**
	 * Normal upgrade points; points2 holds extra points that are always spent first.
	 */
	private int points1;

	private int points2;
	private UIController uiController;

	private Image backpackBg, upgradeBg, name_bg;
	private BackpackPanel backpackPanel;
	private UpgradeResult upgradeResult;
	private Image equipBg;
	private Label name;
	private Label typeStr;
	private Group iconGroup;
	private Label equipInfo;
	private Label lvLabel;
	private Label mainAttrStr, mainAttrStr2;
	private Label set2Str;
	private Label set4Str;
	private Label upgradeStr;
	private Label upgradePoints;

	public UpgradeEquipPanel(ResultScene resultScene, UIController uiController, TextureAtlas atlas, int initPoints1, int initPoints2, int chaosRiftLvl){		
		init_x = 95; init_y = 16;
		dy = 40;
		
		this.resultScene = resultScene;
		this.atlas = atlas;
		this.equipIconAtlas = AM.instance().getTexAtls("data/images/equip_icon/equip_icon.atlas");
		this.points1 = initPoints1;
		this.points2 = initPoints2;
		// Set only here, from the starting extra points.
		if(points2 > 0)
			improveChance = true;
		this.chaosRiftLvl = chaosRiftLvl;
		this.uiController = uiController;
		
		// Registered before the BackpackPanel is built, which receives the same controller.
		uiController.setUpgradePanelInterface(this);
		
		backpackBg = new Image(atlas.createPatch("panel"));
		backpackBg.setSize(414 , 352);
		backpackBg.setPosition(10, 20 + dy);
		addActor(backpackBg);				
		
		backpackPanel = new BackpackPanel(uiController, atlas, 300, true);
		backpackPanel.setPosition(27, 45 + dy);
		addActor(backpackPanel);		
		
		addActor(upgradeGroup);
		upgradeGroup.setPosition(430, 20 + dy);
		
		upgradeBg = new Image(atlas.createPatch("panel"));
		upgradeBg.setSize(360, 352);
		upgradeBg.setPosition(0 , 0);
		upgradeGroup.addActor(upgradeBg);		
		
		name_bg = new Image(equipIconAtlas.createSprite("name_bg"));
		name_bg.setPosition(upgradeBg.getX() + upgradeBg.getWidth() / 2 - name_bg.getWidth() / 2,
				            upgradeBg.getY() + upgradeBg.getHeight() - 20);
		upgradeGroup.addActor(name_bg);
				
		equpGroup.setPosition(0, -5);
		upgradeGroup.addActor(equpGroup);
		
		upgradeResult = new UpgradeResult();
		upgradeGroup.addActor(upgradeResult);
		upgradeResult.setPosition(40 + 22, 250);
		
		BitmapFont font = GM.instance().getKamenicaBoldBitmapFont20();
		// Turns on libGDX color markup so color tags in label text, such as the quality prefix on
		// the name, are parsed; this changes the font data that GM shares.
		font.getData().markupEnabled = true;
		Label.LabelStyle labelStyle20 = new Label.LabelStyle(font, new Color(1, 1, 1, 1));
		
		BitmapFont font16 = GM.instance().getKamenicaBoldBitmapFont20();
		font16.getData().markupEnabled = true;
		Label.LabelStyle labelStyle16 = new Label.LabelStyle(font16, new Color(1, 1, 1, 1));
		
		// 装备图标背景
		equipBg = new Image(atlas.createSprite("backpack_item_bg"));
		equipBg.setPosition(30, 250);
		equpGroup.addActor(equipBg);
		
		// 名字
		name = new Label("", labelStyle16);
		equpGroup.addActor(name);
		// 类型
		typeStr = new Label("1", labelStyle20);
		typeStr.setColor(87.0f / 255.0f, 70.0f / 255.0f, 62.0f / 255.0f, 1);
		equpGroup.addActor(typeStr);
		
		// 装备图标
		iconGroup = new Group();
		equpGroup.addActor(iconGroup);
		
		// 装备者
		equipInfo = new Label("", labelStyle20);
		equipInfo.setColor(88.0f / 255.0f, 53.0f / 255.0f, 41.0f / 255.0f, 1);
		equpGroup.addActor(equipInfo);		
		equipInfo.setVisible(false);
		
		
		Label.LabelStyle iconBold32 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1, 1, 1, 1));
		
		// 装备等级
		lvLabel = new Label("1", iconBold32);
		lvLabel.setFontScale(0.5f);
		// Right-aligns the level text so its right edge stays at iconGroup.x + 94 whatever its
		// width; updateBehaviour repeats this after changing the text.
		lvLabel.setPosition(iconGroup.getX() + 64 - lvLabel.getPrefWidth() + 30, iconGroup.getY() + 250 - 17);
		equpGroup.addActor(lvLabel);
		
		// 主属性
		mainAttrStr = new Label("1", labelStyle20);
		mainAttrStr.setColor(1, 0, 0, 1);
		equpGroup.addActor(mainAttrStr);
		
		// 主属性升级箭头
		Image arrow0 = new Image(equipIconAtlas.createSprite("arrow"));
		arrow0.setPosition(180, 195);
		equpGroup.addActor(arrow0);
		
		// 升级后的属性值
		mainAttrStr2 = new Label("1", labelStyle20);
		mainAttrStr2.setColor(GM.K_GREEN);
		equpGroup.addActor(mainAttrStr2);
			
		// Each row puts its arrow dx to the right of the attribute and the next value 30 further;
		// for row 1 at x=190 the arrow sits at 270 and the value at 300.
		float dx = 80;
		attrStrs[0] = new Label("1", labelStyle20);
		attrStrs[0].setPosition(30, 160);
		attrStrs[0].setColor(87.0f / 255.0f, 70.0f / 255.0f, 62.0f / 255.0f, 1);
		equpGroup.addActor(attrStrs[0]);
		
		// 升级箭头
		arrows[0] = new Image(equipIconAtlas.createSprite("arrow"));		
		arrows[0].setPosition(attrStrs[0].getX() + dx, attrStrs[0].getY() + 10);
		equpGroup.addActor(arrows[0]);
		
		// 升级后的属性值
		attrStrs2[0] = new Label("1", labelStyle20);
		attrStrs2[0].setPosition(attrStrs[0].getX() + dx + 30, attrStrs[0].getY());
		attrStrs2[0].setColor(GM.K_GREEN);
		equpGroup.addActor(attrStrs2[0]);
		
		attrStrs[1] = new Label("1", labelStyle20);
		attrStrs[1].setPosition(180 + 10, 160);
		attrStrs[1].setColor(87.0f / 255.0f, 70.0f / 255.0f, 62.0f / 255.0f, 1);
		equpGroup.addActor(attrStrs[1]);
		
		// 升级箭头
		arrows[1] = new Image(equipIconAtlas.createSprite("arrow"));
		arrows[1].setPosition(attrStrs[1].getX() + dx, attrStrs[1].getY() + 10);
		equpGroup.addActor(arrows[1]);
		
		// 升级后的属性值
		attrStrs2[1] = new Label("1", labelStyle20);
		attrStrs2[1].setPosition(attrStrs[1].getX() + dx + 30, attrStrs[1].getY());
		attrStrs2[1].setColor(GM.K_GREEN);
		equpGroup.addActor(attrStrs2[1]);
		
		attrStrs[2] = new Label("1", labelStyle20);
		attrStrs[2].setPosition(30, 130);
		attrStrs[2].setColor(87.0f / 255.0f, 70.0f / 255.0f, 62.0f / 255.0f, 1);
		equpGroup.addActor(attrStrs[2]);
		
		// 升级箭头
		arrows[2] = new Image(equipIconAtlas.createSprite("arrow"));
		arrows[2].setPosition(attrStrs[2].getX() + dx, attrStrs[2].getY() + 10);
		equpGroup.addActor(arrows[2]);
		
		// 升级后的属性值
		attrStrs2[2] = new Label("1", labelStyle20);
		attrStrs2[2].setPosition(attrStrs[2].getX() + dx + 30, attrStrs[2].getY());
		attrStrs2[2].setColor(GM.K_GREEN);
		equpGroup.addActor(attrStrs2[2]);
		
		attrStrs[3] = new Label("1", labelStyle20);
		attrStrs[3].setPosition(180 + 10, 130);
		attrStrs[3].setColor(87.0f / 255.0f, 70.0f / 255.0f, 62.0f / 255.0f, 1);
		equpGroup.addActor(attrStrs[3]);
		
		// 升级箭头
		arrows[3] = new Image(equipIconAtlas.createSprite("arrow"));
		arrows[3].setPosition(attrStrs[3].getX() + dx, attrStrs[3].getY() + 10);
		equpGroup.addActor(arrows[3]);
		
		// 升级后的属性值
		attrStrs2[3] = new Label("1", labelStyle20);
		attrStrs2[3].setPosition(attrStrs[3].getX() + dx + 30, attrStrs[3].getY());
		attrStrs2[3].setColor(GM.K_GREEN);
		equpGroup.addActor(attrStrs2[3]);
		
		// 分割线
		Image line1 = new Image(atlas.createPatch("line"));
		line1.setSize(300, 2);
		line1.setPosition(35 - 5, 220);
		equpGroup.addActor(line1);
		
		Image line2 = new Image(atlas.createPatch("line"));
		line2.setSize(300, 2);
		line2.setPosition(35 - 5, 120);
		equpGroup.addActor(line2);
		
		set2Str = new Label("(2)SET", labelStyle16);
		set2Str.setPosition(100, 285);
		set2Str.setColor(SET_GRAY);
		equpGroup.addActor(set2Str);
		
		set4Str = new Label("(4)SET", labelStyle16);
		set4Str.setWidth(230);
		set4Str.setWrap(true);
		set4Str.setPosition(100, 260);
		// set4 text wraps within 230 pixels and grows downward from its top-left, so long set
		// bonuses don't overlap the row above.
		set4Str.setAlignment(Align.top | Align.left, Align.left);
		set4Str.setColor(SET_GRAY);
		equpGroup.addActor(set4Str);
		
		Label.LabelStyle labelStyle = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));		
		
		upgradeStr = new Label("", labelStyle20);
		equpGroup.addActor(upgradeStr); 
		upgradeStr.setColor(88.0f / 255.0f, 53.0f / 255.0f, 41.0f / 255.0f, 1);
		// Placeholder text; equpGroup stays hidden until an item is placed in the slot.
		setUpgradeChance(1.0f);
		
		Image upgradeBtn = new Image(atlas.createPatch("buy_btn"));
		upgradeBtn.setSize(170, 50);
		upgradeBtn.setPosition(init_x, init_y);
		upgradeGroup.addActor(upgradeBtn);
		
		Label.LabelStyle labelStyle12 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));		
		
		Label upgradeLabel1 = new Label("UPGRADE", labelStyle12);
		upgradeLabel1.setPosition(init_x  + 16, init_y + 10);
		upgradeGroup.addActor(upgradeLabel1);
		upgradeLabel1.setTouchable(Touchable.disabled);
				
		// The spaces inside the brackets leave room for upgradePoints, which is centred at init_x
		// + 130.
		Label upgradeLabel2 = new Label("(       )", labelStyle12);
		upgradeLabel2.setPosition(init_x  + 104, init_y + 12);
		upgradeGroup.addActor(upgradeLabel2);
		upgradeLabel2.setTouchable(Touchable.disabled);
		
		upgradePoints = new Label("1", labelStyle12);
		upgradePoints.setPosition(init_x + 130 - upgradePoints.getPrefWidth() / 2, init_y +  10);
		upgradeGroup.addActor(upgradePoints);
		upgradePoints.setTouchable(Touchable.disabled);
		// If both counters start at zero, the timer that leaves the scene is created right here.
		setUpgradePoints(points1, points2);
		
		upgradeBtn.addListener(new UpgradeEquipBtnClickListener(upgradeBtn, upgradeLabel1, upgradeLabel2, upgradePoints){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// updateBehaviour is inside this check, so with no item a click changes nothing
				// and no point is spent.
				if(currentUpgradeEquip != null){
					boolean success = false;
					// 先消耗额外点数, 再消耗普通点数
					if(points2 > 0){							
						// Math.random() is in [0,1). At level 3 with rift level 1 the limit is 1 -
						// 0.2 = 0.8. At or below the rift level the limit is at least 1, so the
						// roll always succeeds; ten levels above it, the limit is 0 or less.
						if(Math.random() <= (1.0f - (currentUpgradeEquip.getEquip().equipLevel - chaosRiftLvl) * 0.1f)){
							success = true;
						}
						if(success){
							Equipment equipment = currentUpgradeEquip.getEquip();
							// The level is raised on the Equipment object first, then
							// updateWithLevel and updateLevel recompute the stats and the slot
							// icon from that new value.
							equipment.equipLevel++;
							currentUpgradeEquip.getEquip().updateWithLevel(equipment.equipLevel);
							currentUpgradeEquip.updateLevel(currentUpgradeEquip.getEquip().equipLevel);
							// Equipped items are saved through their hero's data under the same
							// heroId; unequipped ones by saving the whole backpack.
							if(currentUpgradeEquip.isEquiped){
								System.out.println(currentUpgradeEquip.heroId);
								HeroData heroData = GM.instance().getGameData().getHeroData(currentUpgradeEquip.heroId);							
								GM.instance().getGameData().saveHeroData(currentUpgradeEquip.heroId, heroData);
							}
							else{
								GM.instance().getGameData().saveBackpack();
							}
						}
						// The point is spent and the result shown whether the roll succeeded or
						// not.
						showUpgradeResult(success);
						points2--;
						setUpgradePoints(points1, points2);							
					}					
					else if(points1 > 0){
						if(Math.random() <= (1.0f - (currentUpgradeEquip.getEquip().equipLevel - chaosRiftLvl) * 0.1f)){
							success = true;							
						}
						if(success){
							Equipment equipment = currentUpgradeEquip.getEquip();
							equipment.equipLevel++;
							currentUpgradeEquip.getEquip().updateWithLevel(equipment.equipLevel);
							currentUpgradeEquip.updateLevel(currentUpgradeEquip.getEquip().equipLevel);
							if(currentUpgradeEquip.isEquiped){
								System.out.println(currentUpgradeEquip.heroId);
								HeroData heroData = GM.instance().getGameData().getHeroData(currentUpgradeEquip.heroId);							
								GM.instance().getGameData().saveHeroData(currentUpgradeEquip.heroId, heroData);
							}
							else{
								GM.instance().getGameData().saveBackpack();
							}
						}
						showUpgradeResult(success);
						points1--;
						setUpgradePoints(points1, points2);
					}				
				// Refreshes the chance and the next-level values for the new level.
				updateBehaviour();
				}
			}
		});
		
		updateBehaviour();
		equpGroup.setVisible(false);
		
	}
	
	
	/**
	 * Formats the chance as a whole percent and centres the text at x=180 of equpGroup.
	 */
	public void setUpgradeChance(float chance) {
		System.out.println("set upgrade chance:"+chance);
		// The 0.001 nudge keeps float error from dropping a percent when truncating: 1 - 0.1 * 3
		// may come out as 0.6999999, which becomes 0.7009999 and shows 70% instead of 69%.
		chance = chance + 0.001f;
		// Clamping keeps the text in 0–100%: a level below the rift level gives 100%, and one ten
		// or more above gives 0%.
		chance = MathUtils.clamp(chance, 0, 1);
		
		upgradeStr.setText("Upgrade Chance:" + (int) (chance * 100) + "%" );
		upgradeStr.setPosition(180 - upgradeStr.getPrefWidth() / 2, 95);
	}

	/**
	 * Shows "points1+points2" while extra points remain, else points1 alone. The leave-scene timer
	 * is created only when points2 is not positive and points1 is exactly 0, for example after the
	 * last click.
	 */
	public void setUpgradePoints(int points1, int points2){
		if(points2 > 0)
			upgradePoints.setText(points1 + "+" + points2);
		else{
			upgradePoints.setText("" + points1);
			// 点数用完后稍后进入下一场景
			if(points1 ==0){
				KTimer timer = new KTimer(0.5f, new KCallback(){
					@Override
					public void onCallback(boolean isLastOne) {
						resultScene.toNextScene = true;
					}
				});
			}
		}
			// Re-centres the count on init_x + 130 because the text width changes, for example
			// from "3+2" to "3".
			upgradePoints.setPosition(init_x  + 130 - upgradePoints.getPrefWidth() / 2, init_y + + 10);
			
	}

	/**
	 * Removes any earlier slot icon first. A null item only clears the slot, and the labels keep
	 * their last text.
	 */
	@Override
	public void addEquipToSlot(EquipBehaviour equipItem){
		
		if(currentUpgradeEquip != null){
			currentUpgradeEquip.remove();
			currentUpgradeEquip = null;
		}
		if(equipItem != null){
			// Builds a fresh EquipBehaviour from the selected item's Equipment. It carries over
			// the equipped flag and hero id, which the click handler needs to choose where to
			// save.
			EquipBehaviour eb = new EquipBehaviour(uiController, equipIconAtlas, equipItem.getEquip(), false);
			eb.isEquiped = equipItem.isEquiped;
			eb.heroId = equipItem.heroId;
			if(eb.isEquiped){
				
				// Looks up the wearer's name by heroId and right-aligns it to x=335.
				equipInfo.setText("Equiped by: " + GM.instance().getCsv2RoleData().getRoleData(eb.heroId).name);
				equipInfo.setPosition(335 - equipInfo.getPrefWidth(), 325);
				equipInfo.setVisible(true);
			}
			else{
				equipInfo.setVisible(false);
			}
			currentUpgradeEquip = eb;
			currentUpgradeEquip.setTouchable(Touchable.disabled);
			// Touch is disabled so the slot icon can't be picked up; it sits over the icon
			// background.
			currentUpgradeEquip.setPosition(equipBg.getX(), equipBg.getY());
			iconGroup.addActor(currentUpgradeEquip);
			equpGroup.setVisible(true);
			updateBehaviour();
		}
	}

	/**
	 * Refreshes every label of the slot from the current item. Main attributes show the full value
	 * at the next level. Secondary ones show a quarter of it, truncated: a next-level value of
	 * 42.8 gives 10.7 and "+10".
	 */
	public void updateBehaviour(){
		if(currentUpgradeEquip != null && (points1 >= 0 || points2 >= 0)){
			// Same formula as the roll in the click handler, so the shown chance matches the odds
			// used.
			float chance = 1.0f - 0.1f * (currentUpgradeEquip.getEquip().equipLevel - chaosRiftLvl);	
			setUpgradeChance(chance);			
			
			Equipment equip = currentUpgradeEquip.getEquip();
			typeStr.setText(equip.getTypeStr());
			typeStr.setPosition(60 - typeStr.getPrefWidth() / 2 + 3, 223);
			mainAttrStr.setText(equip.equipMainAttr.getDescription());	
			mainAttrStr.setPosition(90, 186);
			
			float nextMainAttrValue = equip.getAttrValueByLevel(equip.equipMainAttr.equipAttrType, equip.equipLevel + 1);
			mainAttrStr2.setText("+" + (int)nextMainAttrValue + equip.equipMainAttr.getSuffix());		
			mainAttrStr2.setPosition(220, 186);
			
			for (int i = 0; i < 4; i++) {
				if(i < equip.equipAttrs.size()){
					attrStrs[i].setText(equip.equipAttrs.get(i).getDescription());
					arrows[i].setVisible(true);
					
					float tmp = equip.getAttrValueByLevel(equip.equipAttrs.get(i).equipAttrType, equip.equipLevel + 1);
					attrStrs2[i].setText("+" + (int)(0.25f *tmp) + equip.equipAttrs.get(i).getSuffix());
				}
				else{
					attrStrs[i].setText("");
					arrows[i].setVisible(false);
					
					attrStrs2[i].setText("");
				}
			}
			
			Csv2EquipSet.EquipSetInfo info = GM.instance().getCsv2EquipSet().getEquipSetInfo(equip.equipSetId);
			set2Str.setText("(2)SET   " + info.set2Str);
			set4Str.setText("(4)SET   " + info.set4Str);
			
			// equipType is 1-based, so type 1 reads equipName[0]; the quality picks a color prefix
			// from SV.QUALITY_COLOR.
			name.setText(SV.QUALITY_COLOR[equip.equipQuality] + info.equipName[equip.equipType - 1]);
			name.setPosition(name_bg.getX() + name_bg.getWidth() / 2 - name.getPrefWidth() / 2, name_bg.getY() + 13 + 5);
			
			lvLabel.setText("LV." + equip.equipLevel);
			// Repositioned because "LV.9" and "LV.10" differ in width.
			lvLabel.setPosition(iconGroup.getX() + 64 - lvLabel.getPrefWidth() + 30, iconGroup.getY() + 250 - 17);
		} 
		else {
			// upgradeStr is inside equpGroup, so this text is seen only if the group is already
			// visible.
			upgradeStr.setText("No Chance");
		}	
	}
	
	/**
	 * Shows the success or failure animation of the UpgradeResult actor above the slot.
	 */
	public void showUpgradeResult(boolean success){
		System.out.println("装备升级" + success);
		upgradeResult.show(success);
	}
	
	
	
}
