/*
 * Shows a character's profile: level, an experience bar with its count, five stat rows, and the
 * weapon and ability text. The constructor builds the fixed labels with placeholder values.
 * updateBehaviour fills them for one role: it reads the role's table data, builds a BattleAgent at
 * the hero's level (or level 1 with no hero data), and takes base stats and the real-minus-base
 * bonuses from it. The five stat icons are replaced on every update because their sprite names
 * come from the role data.
 */
package com.drametra.archery.ui;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.RoleData;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.ProfileInfoPanelInterface;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;

public class ProfileInfoPanel extends Group implements ProfileInfoPanelInterface {
	private UIController uiController;
	private TextureAtlas atlas;

	/**
	 * Colours are given as hex channel bytes over 255; for example, 0x76 / 255 ≈ 0.46.
	 */
	private Color labelColor = new Color(0x76 / 255f, 0x1f / 255f, 0x0e / 255f, 1f);
	private Color text1Color = new Color(0x4c / 255f, 0x3e / 255f, 0x33 / 255f, 1f);
	private Color text2Color = new Color(0xdd / 255f, 0x6a / 255f, 0x1a / 255f, 1f);
	private Color color1 = new Color(0x5a / 255f, 0x3b / 255f, 0x36 / 255f, 1f);
	private Color color2 = new Color(0x7b / 255f, 0x23 / 255f, 0x17 / 255f, 1);
	private Color color3 = new Color(0xdd / 255f, 0x6a / 255f, 0x1a / 255f, 1f);

	private Image demageImg;
	private Image hpImg;
	private Image armorImg;
	private Image speedImg;
	private Image crImg;

	private Label lvLabel;
	private ProfileExpBar expBar;
	private Label expLabel;
	private Label demageLabel;
	private Label hpLabel;
	private Label armorLabel;
	private Label speedLabel;
	private Label criticalDemageLabel;

	private Label demageText1;
	private Label hpText1;
	private Label armorText1;
	private Label speedText1;
	private Label criticalDemageText1;

	private Label demageText2;
	private Label hpText2;
	private Label armorText2;
	private Label speedText2;
	private Label criticalDemageText2;

	private BitmapFont font;
	private BitmapFont font2;

	private Label weaponLabel;
	private Label weaponText;
	private Label canTapText;
	private Label abilitiesLabel;
	private Label abilitiesName;
	private Label abilitiesText;

	/**
	 * Baseline for the lower section: the weapon row sits at -120 and the abilities row at -150.
	 */
	float init_y2 = -310;

	public ProfileInfoPanel(UIController uiController, TextureAtlas atlas) {
		this.uiController = uiController;
		this.atlas = atlas;
		// Hands itself to the controller as its ProfileInfoPanelInterface.
		uiController.setProfileInfoPanelInterface(this);

		font = GM.instance().getKamenicaBoldBitmapFont20();
		LabelStyle ls = new LabelStyle(font, new Color(1, 1, 1, 1));
		font2 = GM.instance().getKamenicaBoldBitmapFont22();
		LabelStyle ls2 = new LabelStyle(font2, new Color(1, 1, 1, 1));

		BitmapFont font20 = GM.instance().getKamenicaBoldBitmapFont20();
		LabelStyle ls20 = new LabelStyle(font20, new Color(1, 1, 1, 1));

		lvLabel = new Label("LV.1", ls2);
		lvLabel.setPosition(5, 72);
		lvLabel.setColor(text1Color);
		addActor(lvLabel);

		expBar = new ProfileExpBar(atlas.createSprite("exp_bar"), atlas.createSprite("exp_bar_bg"));
		expBar.setPosition(5, 60);
		addActor(expBar);
		// The bar is full until the first update sets real experience.
		expBar.setPercent(1);

		expLabel = new Label("1/1", ls20);
		expLabel.setPosition(325 - expLabel.getPrefWidth() / 2, 70);
		expLabel.setColor(text1Color);
		addActor(expLabel);

		// Stat rows run downward 28 px apart from y = 26: 26, -2, -30, -58, -86.
		float dy = 28f;
		float init_y3 = 26F;

		demageLabel = new Label("DAMAGE", ls);
		demageLabel.setColor(labelColor);
		demageLabel.setPosition(20, init_y3 - 0 * dy);
		addActor(demageLabel);

		hpLabel = new Label("HEALTH POINT", ls);
		hpLabel.setColor(labelColor);
		hpLabel.setPosition(20, init_y3 - 1 * dy);
		addActor(hpLabel);

		armorLabel = new Label("ARMOR", ls);
		armorLabel.setColor(labelColor);
		armorLabel.setPosition(20, init_y3 - 2 * dy);
		addActor(armorLabel);

		speedLabel = new Label("SPEED", ls);
		speedLabel.setColor(labelColor);
		speedLabel.setPosition(20, init_y3 - 3 * dy);
		addActor(speedLabel);

		criticalDemageLabel = new Label("CRITICAL DAMAGE", ls);
		criticalDemageLabel.setColor(labelColor);
		criticalDemageLabel.setPosition(20, init_y3 - 4 * dy);
		addActor(criticalDemageLabel);

		// Column of base values at x = 190; the bonus column starts at x = 280.
		float init_x1 = 190f;

		demageText1 = new Label("1", ls);
		demageText1.setPosition(init_x1, init_y3 - 0 * dy);
		demageText1.setColor(text1Color);
		addActor(demageText1);

		hpText1 = new Label("1", ls);
		hpText1.setPosition(init_x1, init_y3 - 1 * dy);
		hpText1.setColor(text1Color);
		addActor(hpText1);

		armorText1 = new Label("1", ls);
		armorText1.setPosition(init_x1, init_y3 - 2 * dy);
		armorText1.setColor(text1Color);
		addActor(armorText1);

		speedText1 = new Label("1", ls);
		speedText1.setPosition(init_x1, init_y3 - 3 * dy);
		speedText1.setColor(text1Color);
		addActor(speedText1);

		criticalDemageText1 = new Label("1", ls);
		criticalDemageText1.setPosition(init_x1, init_y3 - 4 * dy);
		criticalDemageText1.setColor(text1Color);
		addActor(criticalDemageText1);

		float init_x2 = 280f;

		demageText2 = new Label("1", ls);
		demageText2.setPosition(init_x2, init_y3 - 0 * dy);
		demageText2.setColor(text2Color);
		addActor(demageText2);

		hpText2 = new Label("1", ls);
		hpText2.setPosition(init_x2, init_y3 - 1 * dy);
		hpText2.setColor(text2Color);
		addActor(hpText2);

		armorText2 = new Label("1", ls);
		armorText2.setPosition(init_x2, init_y3 - 2 * dy);
		armorText2.setColor(text2Color);
		addActor(armorText2);

		speedText2 = new Label("1", ls);
		speedText2.setPosition(init_x2, init_y3 - 3 * dy);
		speedText2.setColor(text2Color);
		addActor(speedText2);

		criticalDemageText2 = new Label("1", ls);
		criticalDemageText2.setPosition(init_x2, init_y3 - 4 * dy);
		criticalDemageText2.setColor(text2Color);
		addActor(criticalDemageText2);

		LabelStyle ls25 = new LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));
		LabelStyle ls18 = new LabelStyle(GM.instance().getKamenicaBoldBitmapFont18(), new Color(1, 1, 1, 1));

		weaponLabel = new Label("WEAPON:", ls25);
		weaponLabel.setColor(color2);
		weaponLabel.setPosition(0, init_y2 + 190);
		addActor(weaponLabel);

		weaponText = new Label("1", ls25);
		weaponText.setColor(color1);
		// Weapon name starts 10 px after the end of the "WEAPON:" text.
		weaponText.setPosition(weaponLabel.getPrefWidth() + 10, init_y2 + 190);
		addActor(weaponText);

		canTapText = new Label("(with tap effect)", ls18);
		canTapText.setColor(color1);
		// Tap note follows the end of the weapon name, 5 px after it and 4 px higher.
		canTapText.setPosition(weaponText.getX() + weaponText.getPrefWidth() + 5, weaponText.getY() + 4);
		addActor(canTapText);

		abilitiesLabel = new Label("ABILITIES:", ls25);
		abilitiesLabel.setColor(color2);
		abilitiesLabel.setPosition(0, init_y2 + 160);
		addActor(abilitiesLabel);

		abilitiesName = new Label("1", ls25);
		abilitiesName.setColor(color1);
		abilitiesName.setPosition(abilitiesLabel.getPrefWidth() + 10, init_y2 + 160);
		addActor(abilitiesName);

		abilitiesText = new Label("1", ls20);
		abilitiesText.setWrap(true);
		// Width must be set before getPrefHeight is read, since a wrapped label's height depends
		// on its width.
		abilitiesText.setWidth(370);
		abilitiesText.setColor(color1);
		abilitiesText.setAlignment(Align.bottomLeft, Align.left);
		// Subtracting the preferred height hangs the wrapped text below the abilities line, so
		// extra lines grow downward.
		abilitiesText.setPosition(0, init_y2 + 160 - abilitiesText.getPrefHeight());
		addActor(abilitiesText);

	}

	@Override
	public void updateBehaviour(int roleId, HeroData data) {
		// Role table data supplies the icon sprite names, weapon, skill text and the stats used by
		// BattleAgent.
		RoleData rd = GM.instance().getCsv2RoleData().getRoleData(roleId);
		BattleAgent ba;

		if (data != null) {
			ba = new BattleAgent(null, rd, data.level, true);

			// With hero data, level and experience come from the saved hero.
			lvLabel.setText("LV." + data.level);
			expLabel.setText(data.exp + "/" + GM.instance().getCsv2LevelExp().getLevelExp(data.level));
			// Right-aligns the count so its right edge stays at x = 355 whatever its length.
			expLabel.setPosition(355 - expLabel.getPrefWidth(), 70);
			// Fill is experience over the level's requirement; for example, 30 / 120 gives 0.25.
			// Values past 1 are clamped by the bar.
			expBar.setPercent(data.exp / (float) GM.instance().getCsv2LevelExp().getLevelExp(data.level));

		} else {

			// Without hero data the panel shows a level-1 hero with no experience and an empty
			// bar.
			lvLabel.setText("LV." + 1);
			expLabel.setText("0/" + GM.instance().getCsv2LevelExp().getLevelExp(1));
			expLabel.setPosition(355 - expLabel.getPrefWidth(), 70);

			ba = new BattleAgent(null, rd, 1, true);
			expBar.setPercent(0);

		}

		// Hero data is applied to the agent before its real* values are read below.
		ba.updateWithHeroData(data);

		// Icons from the previous update are removed first; otherwise repeated calls would stack
		// new icons on old ones.
		if (demageImg != null) {
			demageImg.remove();
			demageImg = null;
		}
		if (hpImg != null) {
			hpImg.remove();
			hpImg = null;
		}
		if (armorImg != null) {
			armorImg.remove();
			armorImg = null;
		}
		if (speedImg != null) {
			speedImg.remove();
			speedImg = null;
		}
		if (crImg != null) {
			crImg.remove();
			crImg = null;
		}

		// Each icon is centred on x = 10 at y = 29 - k * 28, 3 px above its label row.
		float init_y = 29f;
		float init_x = 10f;
		float dy = 28f;

		demageImg = new Image(atlas.createSprite(rd.demageStr));
		demageImg.setPosition(init_x - demageImg.getWidth() / 2, init_y - 0 * dy);
		addActor(demageImg);

		hpImg = new Image(atlas.createSprite(rd.hpStr));
		hpImg.setPosition(init_x - hpImg.getWidth() / 2, init_y - 1 * dy);
		addActor(hpImg);

		armorImg = new Image(atlas.createSprite(rd.armorStr));
		armorImg.setPosition(init_x - armorImg.getWidth() / 2, init_y - 2 * dy);
		addActor(armorImg);

		speedImg = new Image(atlas.createSprite(rd.speedStr));
		speedImg.setPosition(init_x - speedImg.getWidth() / 2, init_y - 3 * dy);
		addActor(speedImg);

		crImg = new Image(atlas.createSprite(rd.crStr));
		crImg.setPosition(init_x - crImg.getWidth() / 2, init_y - 4 * dy);
		addActor(crImg);

		weaponText.setText(rd.weapon);

		switch (roleId) {
		// The tap-effect note is shown only for role ids 3, 8 and 15.
		case 3:
		case 8:
		case 15:
			canTapText.setVisible(true);
			// Placed again because the new weapon name changed where the weapon text ends.
			canTapText.setPosition(weaponText.getX() + weaponText.getPrefWidth() + 5, weaponText.getY() + 4);
			break;
		default:
			canTapText.setVisible(false);
			break;
		}

		abilitiesName.setText(rd.skillName);
		abilitiesText.setText(rd.skillDescription);
		// Wrapped height changes with the new description, so the block is hung again below the
		// abilities line.
		abilitiesText.setPosition(0, init_y2 + 160 - abilitiesText.getPrefHeight());

		// Base stats are cast to int, which truncates toward zero, before formatting.
		demageText1.setText(SV.formatString((int) ba.baseDemage));
		hpText1.setText(SV.formatString((int) ba.baseHP));
		armorText1.setText(SV.formatString((int) ba.baseArmor));
		speedText1.setText(SV.formatString((int) ba.baseSpeed));
		criticalDemageText1.setText(SV.formatString((int) ba.baseCriticalHitDemage) + "%");

		// Bonus is the real value minus the base value, truncated; for example, 105.7 - 100 shows
		// "+5".
		demageText2.setText("+" + SV.formatString((int) (ba.realDemage - ba.baseDemage)));
		// Only HP checks the sign: a negative difference gets no "+" prefix.
		if (ba.realHP - ba.baseHP >= 0) {
			hpText2.setText("+" + SV.formatString((int) (ba.realHP - ba.baseHP)));
		} else {
			hpText2.setText(SV.formatString((int) (ba.realHP - ba.baseHP)));

		}
		armorText2.setText("+" + SV.formatString((int) (ba.realArmor - ba.baseArmor)));
		speedText2.setText("+" + SV.formatString((int) (ba.realSpeed - ba.baseSpeed)));
		// Critical damage bonus carries the same "%" suffix as its base value.
		criticalDemageText2.setText("+" + SV.formatString((int) (ba.realCriticalHitDemage - ba.baseCriticalHitDemage))
				+ "%");
	}

}
