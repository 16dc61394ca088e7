/*
 * Builds and runs the hero selection screen on an 800×480 stretched stage. The screen holds a sky,
 * an airship, a hero list, a preview of the chosen hero, arrows that step through the list with
 * wrap-around, and unlock buttons priced in coins, gems or a daily reward. An edit panel is
 * revealed by sliding the whole root group left. The scene registers itself with a UIController so
 * other panels can open the shop, option, develop, edit and equipment-info views through it. While
 * the saved guide flag is unset, chained KCallback steps drive a GuideLayer tutorial, advanced by
 * hero selection, the hero-get callback and onSelectRosa. show() fades in from a black mask,
 * onBack() fades out, and dispose() recomputes the saved game level.
 */
package com.drametra.archery.views;

import com.drametra.archery.battle.RoleData;
import com.drametra.archery.chest.Goods;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.entities.RoleSelectSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.managers.TM;
import com.drametra.archery.ui.Airship2;
import com.drametra.archery.ui.DevelopPanel;
import com.drametra.archery.ui.EditPanel;
import com.drametra.archery.ui.EquipBehaviour;
import com.drametra.archery.ui.EquipInfoPanel;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.HeroGetPanel;
import com.drametra.archery.ui.OptionPanel;
import com.drametra.archery.ui.PopWindow;
import com.drametra.archery.ui.RolePreview;
import com.drametra.archery.ui.RoleSelectPanel;
import com.drametra.archery.ui.ShopPanel;
import com.drametra.archery.ui.TopUIPanel;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.DevelopPanelInterface;
import com.drametra.archery.ui.interfaces.EditPanelInterface;
import com.drametra.archery.ui.interfaces.EquipInfoPanelInterface;
import com.drametra.archery.ui.interfaces.GuideSelectRosaOkInterface;
import com.drametra.archery.ui.interfaces.OptionPanelInterface;
import com.drametra.archery.ui.interfaces.ShopPanelInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.SelectRoleCallback;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.List;

/**
 * The implemented interfaces are the ones passed to uiController in the constructor, so panels
 * that only hold the controller call back into this scene through them.
 */
public class RoleSelectScene extends BaseScene 
									   implements ShopPanelInterface,
									   			  OptionPanelInterface,
									   			  DevelopPanelInterface,
									   			  EditPanelInterface,
									   			  EquipInfoPanelInterface,
									   			  GuideSelectRosaOkInterface
{

	private boolean hasSale;
	/**
	 * Inverse of the saved guide flag, read once in the constructor. checkCoinAndUnlock persists
	 * the flag but does not clear this field, so the guide stops only when the scene is next
	 * constructed.
	 */
	private boolean showRoleSelectSceneGuide = false;
	/**
	 * One-shot guard: the first hero selection during the guide starts callbacks[0], and every
	 * later selection falls through to the hasGuideSelectRosa2 check.
	 */
	private boolean hasGuideSelectRosa = false;
	// 检查Rosa是否解锁
	private boolean hasUnlockRosa = false;
	// 检查玩家选择Rosa
	private boolean hasGuideSelectRosa2 = false;
	/**
	 * One-shot guard for onSelectRosa, so repeated calls start callbacks[7] at most once.
	 */
	public boolean hasGuideSelectRosa2Ok = false;
	/**
	 * The scene registers itself on this controller in the constructor before any panel is
	 * created, and every panel below receives the same instance.
	 */
	private UIController uiController = new UIController(6);
	/**
	 * Tutorial steps, referenced by index from inside each other. This works because the array is
	 * fully assigned before any onCallback runs. Entry points: [0] on the first guided selection,
	 * [2] from the hero-get callback, [6] on the second guided selection, and [7] from
	 * onSelectRosa. A step that passes a non-null callback to show() hands off to that step when
	 * the guide advances; passing null ends the chain.
	 */
	private KCallback[] callbacks =  new KCallback[]{
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// Step 0 only forwards to step 1.
					callbacks[1].onCallback(true);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// Built from scratch rather than from a table entry: no text is set, tapping
					// is allowed, and the mask has a cut-out box. The null next step leaves the
					// guide waiting for another event.
					GuideInfo info = new GuideInfo();
					info.setCanTap(true);
					info.setRoleId(-1);
					info.setHasMask(true);
					info.setHasMaskInBox(true);
					// Play
					info.setInBoxX(542);
					info.setInBoxY(12);
					info.setInBoxW(114);
					info.setInBoxH(46);
					uiController.getGuideLayerInterface().show(info, null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// Table entries 210, 211, 212 and 213 are shown in sequence, each passing the
					// next step; step 5 ends the chain with null.
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(210), callbacks[3]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(211), callbacks[4]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(212), callbacks[5]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(213), null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// Copies role, text and side from entry 213 into a new GuideInfo, so the
					// cut-out box is added without touching the fetched object, which steps 5 and
					// the hero-get callback also show.
					GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(213);
					GuideInfo newinfo = new GuideInfo();
					newinfo.setRoleId(info.getRoleId());
					newinfo.setContext(info.getContext());
					newinfo.setToRight(info.isToRight());
					newinfo.setCanTap(true);
					newinfo.setHasMask(true);
					newinfo.setHasMaskInBox(true);
					// dressing
					newinfo.setInBoxX(105);
					newinfo.setInBoxY(409);
					newinfo.setInBoxW(70);
					newinfo.setInBoxH(70);
					uiController.getGuideLayerInterface().show(newinfo, null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					// Reached from onSelectRosa; shows entry 214 with no follow-up step.
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(214), null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(214);
					GuideInfo newinfo = new GuideInfo();
					newinfo.setRoleId(info.getRoleId());
					newinfo.setContext(info.getContext());
					newinfo.setToRight(info.isToRight());
					newinfo.setCanTap(true);
					newinfo.setHasMask(true);
					newinfo.setHasMaskInBox(true);
					// back
					newinfo.setInBoxX(27);
					newinfo.setInBoxY(417);
					newinfo.setInBoxW(55);
					newinfo.setInBoxH(55);
					uiController.getGuideLayerInterface().show(newinfo, null);
				}
			},
};
	private KCallback[] callbacks2 = new KCallback[]{
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo info = new GuideInfo();
					info.setCanTap(true);
					info.setContext("");
					info.setRoleId(-1);
					info.setHasMask(true);
					info.setHasMaskInBox(true);
					info.setInBoxX(730);
					info.setInBoxY(230);
					info.setInBoxW(60);
					info.setInBoxH(90);
					uiController.getGuideLayerInterface().show(info, null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(314), callbacks2[2]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo info = new GuideInfo();
					info.setCanTap(true);
					info.setContext("");
					info.setRoleId(-1);
					info.setHasMask(true);
					info.setHasMaskInBox(true);
					info.setInBoxX(479);
					info.setInBoxY(53);
					info.setInBoxW(64);
					info.setInBoxH(64);
					uiController.getGuideLayerInterface().show(info, null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo info = new GuideInfo();
					info.setCanTap(true);
					info.setContext("");
					info.setRoleId(-1);
					info.setHasMask(true);
					info.setHasMaskInBox(true);
					info.setInBoxX(236);
					info.setInBoxY(10);
					info.setInBoxW(110);
					info.setInBoxH(44);
					uiController.getGuideLayerInterface().show(info, null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(315), callbacks2[5]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(316), callbacks2[6]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo info = new GuideInfo();
					info.setCanTap(true);
					info.setContext("");
					info.setRoleId(-1);
					info.setHasMask(true);
					info.setHasMaskInBox(true);
					info.setInBoxX(479);
					info.setInBoxY(53);
					info.setInBoxW(64);
					info.setInBoxH(64);
					uiController.getGuideLayerInterface().show(info, null);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(317), callbacks2[8]);
				}
			},
			new KCallback() {
				@Override
				public void onCallback(boolean isLastOne) {
					GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(317);
					GuideInfo newinfo = new GuideInfo();
					newinfo.setRoleId(info.getRoleId());
					newinfo.setContext(info.getContext());
					newinfo.setToRight(info.isToRight());
					newinfo.setCanTap(true);
					newinfo.setHasMask(true);
					newinfo.setHasMaskInBox(true);
					// back
					newinfo.setInBoxX(27);
					newinfo.setInBoxY(417);
					newinfo.setInBoxW(55);
					newinfo.setInBoxH(55);
					uiController.getGuideLayerInterface().show(newinfo, null);
				}
			},
	};
	/**
	 * Set on the first accepted back press and never cleared here, so extra presses during the
	 * fade cannot queue more scene changes.
	 */
	private boolean isOnBack = false;
	public boolean haveNotShowEquipment = true;
	// Shows the guide layer without mask and without tapping
	private KCallback hideMaskCb = new KCallback() {
		@Override
		public void onCallback(boolean isLastOne) {
			GuideInfo info = new GuideInfo();
			info.setCanTap(false);
			info.setContext("");
			info.setRoleId(-1);
			info.setHasMask(false);
			uiController.getGuideLayerInterface().show(info, null);
		}
	};
	private RoleSelectSceneArgv argv;
	private Stage stage;
	private TextureAtlas commonUIAtlas;
	/**
	 * Everything that must slide with the edit panel is added here. Actors added straight to the
	 * stage (sky, go-right arrow, equipment popups, top UI, shop, dialogs, guide, mask) stay fixed
	 * while root moves.
	 */
	private Group root;
	private Airship2 airship;
	private RoleSelectPanel roleSelectPanel;
	private RolePreview rolePreview;
	private Image prevBtn;
	private Image nextBtn;
	private Group roleTypeGroup;
	private Image roleTypeImg;
	private Label roleNameLabel;
	private Group unlockByCoinGroup;
	private Image unlockByCoinBtn;
	private Image unlockByCoinImg;
	private Label unlockByCoinLabel;
	private Group unlockByDiamondGroup;
	private Image unlockByDiamondBtn;
	private Image unlockByDiamondImg;
	private Label unlockByDiamondLabel;
	private Label unlockByDailyBounsLabel;
	private EditPanel editPanel;
	private Label editText;
	private Image goRight;
	/**
	 * True while root is slid to x=-420 showing the edit panel; guards show/hideEditPanel against
	 * double slides.
	 */
	private boolean isShowing = false;
	/**
	 * Invisible 400×480 touch catcher over the left half that closes equipment popups.
	 */
	private Actor closeEquipInfoBtn;
	private EquipInfoPanel equipInfoPanelTop;
	private EquipInfoPanel equipInfoPanelBottom;
	private TopUIPanel topUIPanel;
	private ShopPanel shopPanel;
	private OptionPanel optionPanel;
	private DevelopPanel developPanel;
	private PopWindow popWindow;
	private HeroGetPanel heroGetPanel;
	private GuideLayer guideLayer;
	private Image faceMask;
	
	public RoleSelectScene(RoleSelectSceneArgv argv)
	{
		this.argv = argv;
		
		// A saved value of true means the guide has already been completed; it is written true in
		// checkCoinAndUnlock.
		showRoleSelectSceneGuide = !GM.instance().getGameData().getShowGuideSelectScene();
		
		SpriteBatch batch = GM.instance().getSpriteBatch();
		// All positions in this class are in these 800×480 virtual units, stretched to the screen.
		stage = new Stage(new StretchViewport(800, 480), batch);
		
		// uiController
		uiController.setBaseSceneInterface(this);
		uiController.setShopPanelInterface(this);
		uiController.setOptionPanelInterface(this);
		uiController.setDevelopPanelInterface(this);
		uiController.setEditPanelInterface(this);
		uiController.setEquipInfoPanelInterface(this);
		uiController.setGuideSelectRosaOkInterface(this);
		
		// The menu atlas is needed only during construction; commonUIAtlas is kept because
		// showRoleInfo creates sprites from it later.
		TextureAtlas atlas = AM.instance().getTexAtls("data/images/menu_ui/menu_ui.atlas");
		commonUIAtlas = AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas");
		
		// Stage actors draw in the order they are added, so the sky goes first and faceMask last.
		Image sky = new Image(atlas.createSprite(GM.instance().getSkyName()));
		sky.setSize(800, 480);
		stage.addActor(sky);
		
		root = new Group();
		stage.addActor(root);
		
		airship = new Airship2(uiController, atlas);
		root.addActor(airship);
		airship.setPosition(0, 0);
		
		// The preview is updated before the guide logic runs. During the guide, the first
		// selection starts callbacks[0] and the second starts callbacks[6]; later selections leave
		// the guide alone.
		roleSelectPanel = new RoleSelectPanel(this, uiController, commonUIAtlas, new SelectRoleCallback(){
			public void onCallback(int idx)
			{
				rolePreview.setTarget(idx);
				
				if (showRoleSelectSceneGuide)
				{
					if (!hasGuideSelectRosa)
					{
						hasGuideSelectRosa = true;
						callbacks[0].onCallback(true);
					}
					else if (!hasGuideSelectRosa2)
					{
						hasGuideSelectRosa2 = true;
						callbacks[6].onCallback(true);
					}
				}
			}
		});
		roleSelectPanel.setPosition(50, 15);
		root.addActor(roleSelectPanel);
		
		// Whenever the preview target changes, the equip, profile and statistics panels are
		// refreshed for that index through the controller.
		rolePreview = new RolePreview(new SelectRoleCallback(){
			public void onCallback(int idx)
			{
				HeroData heroData = GM.instance().getGameData().getHeroData(idx);
				uiController.getEquipPanelInterface().updateBehaviour(heroData);
				uiController.getProfileInfoPanelInterface().updateBehaviour(idx, heroData);
				uiController.getStaticsInfoPanelInterface().updateBehaviour(idx);
				
				System.out.println("切换角色");
			}
		});
		rolePreview.setPosition(600, 108);
		root.addActor(rolePreview);
		// roleSelectPanel's callback reads the rolePreview field when it fires, so it must not
		// fire before this assignment.
		rolePreview.setTarget(0);
		
		// The back arrow reuses the go_right sprite flipped horizontally.
		Sprite	tmp = commonUIAtlas.createSprite("go_right");
		tmp.flip(true, false);
		// The hit override widens the touch area 20 units past every edge. For example, a
		// 40-unit-wide image accepts x from -20 up to, but not including, 60.
		prevBtn = new Image(tmp) {
			public Actor hit(float x, float y, boolean touchable)
			{
				if (!isVisible() || touchable && getTouchable() != Touchable.enabled) return null;
				return x >= -20 && x < getWidth() + 20 && y >= -20 && y < getHeight() + 20 ? this : null;
			}
		};
		prevBtn.setPosition(480 - prevBtn.getWidth() / 2, 170);
		root.addActor(prevBtn);
		prevBtn.addListener(new ImageBtnClickListener(prevBtn, 0.7f){
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				
				// Wraps below zero to the last hero: with 5 heroes, index 0 gives -1, which
				// becomes 4.
				int idx = roleSelectPanel.getCurrentSelect() - 1;
				if (idx < 0)
				{
					idx += roleSelectPanel.getRoleNum();
				}
				
				roleSelectPanel.setSelect(idx, false);
			}
		});
		
		nextBtn = new Image(commonUIAtlas.createSprite("go_right")) {
			public Actor hit(float x, float y, boolean touchable)
			{
				if (!isVisible() || touchable && getTouchable() != Touchable.enabled) return null;
				if (touchable && getTouchable() != Touchable.enabled) return null;
				return x >= -20 && x < getWidth() + 20 && y >= -20 && y < getHeight() + 20 ? this : null;
			}
		};
		nextBtn.setPosition(720 - nextBtn.getWidth() / 2, 170);
		root.addActor(nextBtn);
		nextBtn.addListener(new ImageBtnClickListener(nextBtn, 0.7f){
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				
				// Wraps past the end to the first hero: with 5 heroes, index 4 gives 5, which
				// becomes 0.
				int idx = roleSelectPanel.getCurrentSelect() + 1;
				if (idx >= roleSelectPanel.getRoleNum())
				{
					idx -= roleSelectPanel.getRoleNum();
				}
				
				roleSelectPanel.setSelect(idx, false);
			}
		});
		
		// One white bold style shared by every label in the scene.
		Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));
		
		roleTypeGroup = new Group();
		root.addActor(roleTypeGroup);
		roleTypeGroup.setPosition(600, 70);
		// Placeholder icon and text; showRoleInfo replaces both for the selected hero.
		roleTypeImg = new Image(commonUIAtlas.createSprite(SV.ROLE_TYPE[0]));
		roleTypeGroup.addActor(roleTypeImg);
		
		roleNameLabel = new Label("1", ls);
		roleTypeGroup.addActor(roleNameLabel);
		
		// showUnlockWay positions this group. The button is centred on the group origin by
		// offsetting it half its width.
		unlockByCoinGroup = new Group();
		root.addActor(unlockByCoinGroup);
		
		unlockByCoinBtn = new Image(commonUIAtlas.createSprite("red_btn"));
		unlockByCoinBtn.setPosition(-unlockByCoinBtn.getWidth() / 2, 0);
		unlockByCoinGroup.addActor(unlockByCoinBtn);
		
		unlockByCoinImg = new Image(commonUIAtlas.createSprite("little_coin"));
		unlockByCoinImg.setPosition(-45, 10);
		// Icon and label ignore touches, so taps on them reach the button beneath.
		unlockByCoinImg.setTouchable(Touchable.disabled);
		unlockByCoinGroup.addActor(unlockByCoinImg);
		
		unlockByCoinLabel = new Label("1", ls);
		unlockByCoinLabel.setPosition(-unlockByCoinLabel.getPrefWidth() / 2, 10);
		unlockByCoinLabel.setTouchable(Touchable.disabled);
		unlockByCoinGroup.addActor(unlockByCoinLabel);
		
		unlockByCoinBtn.addListener(new UnlockRoleBtnClickListener(unlockByCoinBtn, unlockByCoinImg, unlockByCoinLabel, 0.7f){
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				checkCoinAndUnlock();
			}
		});
		
		unlockByDiamondGroup = new Group();
		root.addActor(unlockByDiamondGroup);
		
		unlockByDiamondBtn = new Image(commonUIAtlas.createSprite("red_btn"));
		unlockByDiamondBtn.setPosition(-unlockByDiamondBtn.getWidth() / 2, 0);
		unlockByDiamondGroup.addActor(unlockByDiamondBtn);
		
		unlockByDiamondImg = new Image(commonUIAtlas.createSprite("little_diamond"));
		unlockByDiamondImg.setPosition(-45, 13);
		unlockByDiamondImg.setTouchable(Touchable.disabled);
		unlockByDiamondGroup.addActor(unlockByDiamondImg);
		
		unlockByDiamondLabel = new Label("1", ls);
		unlockByDiamondLabel.setPosition(-unlockByDiamondLabel.getPrefWidth() / 2, 10);
		unlockByDiamondLabel.setTouchable(Touchable.disabled);
		unlockByDiamondGroup.addActor(unlockByDiamondLabel);
		
		unlockByDiamondBtn.addListener(new UnlockRoleBtnClickListener(unlockByDiamondBtn, unlockByDiamondImg, unlockByDiamondLabel, 0.7f){
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				checkDiamondAndUnlock();
			}
		});
		
		// The color comes from the named-color table by key; the text and visibility are set by
		// showUnlockWay.
		unlockByDailyBounsLabel = new Label("1", ls);
		root.addActor(unlockByDailyBounsLabel);
		unlockByDailyBounsLabel.setPosition(600 - unlockByDailyBounsLabel.getPrefWidth() / 2, 20);
		unlockByDailyBounsLabel.setColor(Colors.get("ORANGE"));
		
		// The panel starts at x=800 inside root, just off screen. When root moves to -420 the
		// panel's left edge lands at 380.
		editPanel = new EditPanel(uiController, atlas);
		editPanel.setPosition(800, 0);
		root.addActor(editPanel);
		
		// Kept on the stage rather than in root so the arrow does not slide away. The group pulses
		// forever, growing to 1.05 over 0.8 s and shrinking back to 0.95 over 1.2 s around origin
		// (0, 40).
		Group goRightGroup = new Group();
		goRightGroup.setPosition(761, 240);
		goRightGroup.setOrigin(0, 40);
		stage.addActor(goRightGroup);
		
		goRightGroup.setScale(0.95f);
		goRightGroup.addAction(Actions.forever(Actions.sequence(
						Actions.scaleTo(1.05f, 1.05f, 0.8f),
						Actions.scaleTo(0.95f, 0.95f, 1.2f)
				   )));
		
		editText = new Label("EDIT", ls);
		editText.setPosition(-editText.getPrefWidth() / 2, 50);
		editText.setTouchable(Touchable.disabled);
		goRightGroup.addActor(editText);
		
		tmp = commonUIAtlas.createSprite("go_left");
		tmp.flip(true, false);
		goRight = new Image(tmp) {
			public Actor hit(float x, float y, boolean touchable)
			{
				if (!isVisible() || touchable && getTouchable() != Touchable.enabled) return null;
				if (touchable && getTouchable() != Touchable.enabled) return null;
				// The hit box extends 50 units above the image instead of 20, so it also covers
				// the EDIT label placed at y=50.
				return x >= -20 && x < getWidth() + 20 && y >= -20 && y < getHeight() + 50 ? this : null;
			}
		};
		goRight.setPosition(-goRight.getWidth() / 2, 0);
		goRightGroup.addActor(goRight);
		goRight.addListener(new TextBtnClickListener(goRight, editText, 0.7f) {
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);
				showEditPanel();
			}
		});
		
		// A bare Actor draws nothing but still receives touches. It is added before the equipment
		// panels so those panels, being above it, take touches on themselves first.
		closeEquipInfoBtn = new Actor();
		closeEquipInfoBtn.setSize(400, 480);
		stage.addActor(closeEquipInfoBtn);
		closeEquipInfoBtn.addListener(new ClickListener(){
			// Reacts on touchDown rather than a full click, so any press on the left half
			// dismisses both popups immediately.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				equipInfoPanelTop.setVisible(false);
				equipInfoPanelBottom.setVisible(false);
				closeEquipInfoBtn.setVisible(false);
				
				uiController.getBackpackInterface().closeSelectedPos();

				return super.touchDown(event, x, y, pointer, button);
			}
		});
		closeEquipInfoBtn.setVisible(false);

		equipInfoPanelTop = new EquipInfoPanel(uiController, commonUIAtlas);
		stage.addActor(equipInfoPanelTop);
		equipInfoPanelTop.setPosition(100, 380);

		equipInfoPanelBottom = new EquipInfoPanel(uiController, commonUIAtlas);
		stage.addActor(equipInfoPanelBottom);
		equipInfoPanelBottom.setPosition(100, 210);
		
		// argv.sceneFrom is forwarded to the top bar; this scene reads nothing else from argv.
		topUIPanel = new TopUIPanel(uiController, commonUIAtlas, false, argv.sceneFrom);
		stage.addActor(topUIPanel);
		
		shopPanel = new ShopPanel(uiController, commonUIAtlas);
		stage.addActor(shopPanel);
		
		optionPanel = new OptionPanel(uiController);
		stage.addActor(optionPanel);
		
		developPanel = new DevelopPanel(uiController);
		stage.addActor(developPanel);
		
		popWindow = new PopWindow(uiController, commonUIAtlas);
		popWindow.setVisible(false);
		stage.addActor(popWindow);
		
		// Runs once, and only during the guide. It levels hero 11 to 1, fills equip slots 1 and 2
		// with level-1, quality-0 goods, saves the hero, refreshes the equip panel, then shows
		// entry 213 chained into callbacks[2].
		KCallback getCb = new KCallback() {
			@Override
			public void onCallback(boolean isLastOne) {
				if (showRoleSelectSceneGuide && !hasUnlockRosa)
				{
					hasUnlockRosa = true;
					FlurryCounter.LogNewBie(2);
					
					// 赠送Rosa衣服
					HeroData rosa = GM.instance().getGameData().getHeroData(11);
					rosa.level = 1;
					Goods goods = new Goods();
					goods.level = 1;
					goods.quality = 0;
					rosa.equips[1] = goods.toEquipment(2, 3);
					rosa.equips[2] = goods.toEquipment(3, 2);
					GM.instance().getGameData().saveHeroData(11, rosa);
					
					uiController.getEquipPanelInterface().updateBehaviour(rosa);
					
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(213), callbacks[2]);
				}
			}
		};
		heroGetPanel = new HeroGetPanel(commonUIAtlas, getCb, 5);
		stage.addActor(heroGetPanel);
		heroGetPanel.hide();
		// The list panel is given the hero-get panel, and its use of it is what can trigger getCb.
		roleSelectPanel.setHeroGetPanel(heroGetPanel);
		
		// The guide layer exists only when the guide is active. Every guide call in this class
		// sits behind the same flag, including the callbacks, whose entry points are all gated.
		if (showRoleSelectSceneGuide)
		{
			guideLayer = new GuideLayer(uiController);
			stage.addActor(guideLayer);
			uiController.getGuideLayerInterface().hide();
		}
		
		// Added last so it covers everything, guide included. It starts opaque and is faded out by
		// faceIn in show().
		faceMask = new Image(commonUIAtlas.createSprite("black"));
		stage.addActor(faceMask);
		faceMask.setSize(800, 480);
		
		equipInfoPanelBottom.setVisible(false);
		equipInfoPanelTop.setVisible(false);
		
		// Net effect: unlockIdx becomes 0, the type and name show hero 0, then hideUnlockBtn takes
		// showUnlockWay's final branch, zeroing both prices and hiding every unlock control.
		showUnlockBtn(0);
		showRoleInfo(0);
		hideUnlockBtn();
	}
	
	@Override
	public void render(float delta)
	{
		super.render(delta);
		
		// TM is stepped before the stage acts, so the stage sees this frame's update.
		TM.instance().step(delta);
		
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		stage.act(delta);
		stage.draw();
	}
	
	@Override
	public void show()
	{
		super.show();
		
		// The first-open event is logged once by clearing the saved flag; the general open event
		// is logged on every show.
		if (GM.instance().getGameData().isFirstEditOpen())
		{
			GM.instance().getGameData().setIsFirstEditOpen(false);
			FlurryCounter.LogEditOpenFirst();
		}
		FlurryCounter.LogEditOpen();
		
		if (showRoleSelectSceneGuide)
		{
			// Entry 208 is edited in place to add the cut-out box, unlike the later steps that
			// copy entries first.
			GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(208);
			
			info.setCanTap(true);
			info.setHasMask(true);
			info.setHasMaskInBox(true);
			info.setInBoxX(223);
			info.setInBoxY(129);
			info.setInBoxW(64);
			info.setInBoxH(64);
			
			uiController.getGuideLayerInterface().show(info, null);
		}
		
		final Runnable run = new Runnable(){
			public void run()
			{
				// Input is handed to this stage only after the fade-in finishes, so touches during
				// the 0.5 s fade do not reach the scene.
				Gdx.input.setInputProcessor(stage);
				AM.instance().playMusic(0, true);
			}
		};
		
		faceIn(run);
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		// Sums the levels of all owned heroes, skipping null data. Only when the sum exceeds the
		// stored game level is the old value kept as the last level and the sum stored. For
		// example, stored 5 and owned levels 3 and 4 give 7, so the last level becomes 5 and the
		// level becomes 7. The stored level never decreases here.
		int gameLevelStart = 0, gameLevelEnd = 0;
		
		gameLevelStart = GM.instance().getGameData().getGameLevel();
		List<Integer> heroIds= GM.instance().getGameData().getOwnHeroIds();
		for (int j = 0; j < heroIds.size(); ++j)
		{
			HeroData heroData = GM.instance().getGameData().getHeroData(heroIds.get(j));
			if (heroData != null)
			{
				gameLevelEnd += heroData.level;
			}
		}
		if (gameLevelEnd > gameLevelStart)
		{
			GM.instance().getGameData().setLastGameLevel(GM.instance().getGameData().getGameLevel());
			GM.instance().getGameData().setGameLevel(gameLevelEnd);
		}
	}
	
	@Override
	public void onBack()
	{
		// Back is ignored while this scene's guide runs, while SV.IS_GUIDING is set, or once a
		// back press has already been accepted.
		if (!showRoleSelectSceneGuide && !SV.IS_GUIDING && !isOnBack)
		{
			isOnBack = true;
			
			faceOut(new Runnable(){
				public void run()
				{
					GM.instance().changeSceneById(true, false, false, 1, null);
				}
			});
		}
	}

	@Override
	public void showShopPanel(int showType)
	{
		// The panel is shown before a view is chosen; any type other than 0, 1 or 2 leaves it
		// without switching view.
		shopPanel.show();

		switch (showType)
		{
		case 0:
			shopPanel.showGemView();
			break;
		case 1:
			shopPanel.showChestView();
			break;
		case 2:
			shopPanel.showSaleView();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void hideShopPanel()
	{
		shopPanel.hide();
	}
	
	@Override
	public void showOptionPanel()
	{
		optionPanel.show();
	}
	
	@Override
	public void hideOptionPanel()
	{
		optionPanel.hide();
	}
	
	public void showDevelopPanel()
	{
		developPanel.show();
	}
	
	public void hideDevelopPanel()
	{
		developPanel.hide();
	}

	@Override
	public void faceIn(Runnable runnable)
	{
		super.faceIn(runnable);
		
		// Full alpha makes the black mask opaque again before it fades over 0.5 s. It is then
		// hidden so it stops taking touches, and only then does the runnable run.
		faceMask.setColor(1, 1, 1, 1);
		faceMask.addAction(Actions.sequence(
						Actions.alpha(0, 0.5f),
						Actions.visible(false),
						Actions.run(runnable)
				   ));
	}
	
	@Override
	public void faceOut(Runnable runnable)
	{
		super.faceOut(runnable);
		
		// The mask starts transparent, becomes visible so it blocks touches at once, darkens over
		// 0.5 s, then runs the runnable, such as a scene change.
		faceMask.setColor(1, 1, 1, 0);
		faceMask.addAction(Actions.sequence(
				Actions.visible(true),
				Actions.alpha(1, 0.5f),
				Actions.run(runnable)
		   ));
	}
	
	//------------------------------------------------------------------------
	// 制作界面
	//------------------------------------------------------------------------
	public boolean isShowingEditPanel()
	{
		return isShowing;
	}
	
	public void showEditPanel()
	{
		if (!isShowing)
		{
			// clearActions cancels any slide still in progress before root moves to x=-420 over
			// 0.4 s. The arrow and its text hide immediately.
			isShowing = true;
			uiController.getCharSelectPanelInterface().setPos(-1);
			uiController.getCharSelectPanelInterface().hideCanTap();
			
			goRight.setVisible(false);
			editText.setVisible(false);
			
			root.clearActions();
			root.addAction(Actions.moveTo(-420, 0, 0.4f, Interpolation.sineIn));
		}
	}

	@Override
	public void hideEditPanel()
	{
		if (isShowing)
		{
			isShowing = false;
			// The arrow and text reappear after 0.4 s, the same length as root's slide back to
			// x=0, so they do not show over the moving panel.
			goRight.clearActions();
			goRight.addAction(Actions.sequence(
						Actions.delay(0.4f),
						Actions.visible(true)
			    ));
			editText.clearActions();
			editText.addAction(Actions.sequence(
					Actions.delay(0.4f),
					Actions.visible(true)
			   ));
			
			root.clearActions();
			root.addAction(Actions.moveTo(0, 0, 0.4f, Interpolation.sineIn));
		}
	}

	@Override
	public void showMask()
	{
	}

	@Override
	public void hideMask()
	{
	}
	
	/**
	 * Position in the role list, not a role id, of the hero whose unlock controls are showing;
	 * both unlock checks unlock and log this entry.
	 */
	private int unlockIdx = 0;
	public void showUnlockBtn(final int idx)
	{
		// idx is converted to a role id to look up the prices. The index is stored only after
		// showUnlockWay has updated the prices.
		int roleId = GM.instance().getRoleList().get(idx).getRoleId();
		RoleData rd = GM.instance().getCsv2RoleData().getRoleData(roleId);
		showUnlockWay(rd.unlockCoin, rd.unlockDiamond, rd.unlockDay);

		unlockIdx = idx;
	}
	
	public void hideUnlockBtn()
	{
		showUnlockWay(0, 0, 0);
	}
	
	public void showBackpackEquipInfo(EquipBehaviour equip, boolean top)
	{
		if (top) {
			equipInfoPanelBottom.setPosition(100, 210);
			equipInfoPanelTop.setVisible(false);
		} else {
			equipInfoPanelBottom.setPosition(100, 210);
		}
		equipInfoPanelBottom.setVisible(true);
		equipInfoPanelBottom.show(equip, 2);

		// Showing the catcher lets a press on the left half close this popup.
		closeEquipInfoBtn.setVisible(true);
	}
	
	public void hideBackpackEquipInfo()
	{
		if (equipInfoPanelBottom != null){
			equipInfoPanelBottom.setVisible(false);
			closeEquipInfoBtn.setVisible(false);
		}
	}
	
	public void showEquipedEquipInfo(EquipBehaviour equip)
	{
		if (equipInfoPanelTop != null){
			equipInfoPanelTop.setVisible(true);
			equipInfoPanelTop.show(equip, 1);
			
			closeEquipInfoBtn.setVisible(true);
		}
	}

	public void hideEquipedEquipInfo()
	{
		if (equipInfoPanelTop != null){
			equipInfoPanelTop.setVisible(false);
			closeEquipInfoBtn.setVisible(false);
		}
	}
	
	/**
	 * Shows only the top popup and hides the bottom one, so a previous backpack popup does not
	 * stay open beside it.
	 */
	public void showOnlyEquipedEquipInfo(EquipBehaviour equip)
	{
		equipInfoPanelTop.setVisible(true);
		equipInfoPanelBottom.setVisible(false);
		equipInfoPanelTop.show(equip, 3);
		
		closeEquipInfoBtn.setVisible(true);
	}
	
	public void hideOnlyEquipedEquipInfo()
	{
		equipInfoPanelTop.setVisible(false);
		closeEquipInfoBtn.setVisible(false);
	}
	
	/**
	 * Prices for the role at unlockIdx, written only by showUnlockWay. A coin price of -1 means
	 * free, and hideUnlockBtn resets both to 0.
	 */
	private int consumeCoin, consumeDiamond;
	public void checkCoinAndUnlock()
	{
		// A coin price of -1 skips payment and unlocks directly. Otherwise consumeCoin returning
		// false shows the shortage popup and nothing is unlocked.
		if (consumeCoin != -1 && !GM.instance().getGameData().consumeCoin(consumeCoin))
		{
			uiController.getPopWindowInterface().show("[BLACK]Not enough coins." + " " + "You can get coins in Adventure and Quickplay or sell useless equipments.[]", 0, null);
			AM.instance().playUISound(13);
		}
		else
		{
			uiController.getAssetsPanelInterface().updateCoin();
			
			roleSelectPanel.unlock(unlockIdx);
			
			// FlurryCounter
			int roleId = GM.instance().getRoleList().get(unlockIdx).getRoleId();
			FlurryCounter.LogHeroUnlock(roleId);
			
			hideUnlockBtn();
			HeroData heroData = GM.instance().getGameData().getHeroData(roleId);
			uiController.getEquipPanelInterface().updateBehaviour(heroData);

			// Unlocking during the guide ends it: the layer is hidden and the saved flag is set,
			// so the next construction of this scene starts without the guide.
			if (showRoleSelectSceneGuide)
			{
				uiController.getGuideLayerInterface().hide();
				
				GM.instance().getGameData().setShowGuideSelectScene(true);
			}
		}
	}
	
	public void checkDiamondAndUnlock()
	{
		// No free case exists for gems; the price is always passed to consumeDiamond.
		if (GM.instance().getGameData().consumeDiamond(consumeDiamond))
		{
			uiController.getAssetsPanelInterface().updateDiamond();
			roleSelectPanel.unlock(unlockIdx);
			
			// FlurryCounter
			int roleId = GM.instance().getRoleList().get(unlockIdx).getRoleId();
			FlurryCounter.LogHeroUnlock(roleId);
			
			hideUnlockBtn();
			HeroData heroData = GM.instance().getGameData().getHeroData(roleId);
			uiController.getEquipPanelInterface().updateBehaviour(heroData);
		}
		else
		{
			// The popup is given notEnoughDiamondCb, which opens the shop on its gem view (type
			// 0).
			uiController.getPopWindowInterface().show("[BLACK]Not enough Gems." + " " + "Why not buy a gem pack in the shop?[]", 1, notEnoughDiamondCb);
			AM.instance().playUISound(13);
		}
	}
	
	public KCallback notEnoughDiamondCb = new KCallback() {
		@Override
		public void onCallback(boolean isLastOne) {
			uiController.getShopPanelInterface().showShopPanel(0);
		}
	};
	
	/**
	 * Branches are tested in order, and the first match wins. Both prices show two buttons at x
	 * 530 and 670; coin only shows one centred at 600; coin -1 shows FREE; then gem only; then a
	 * daily-reward label; otherwise everything is hidden. Because -1 is tested before the gem
	 * branch, coin -1 with gem 50 shows only FREE.
	 */
	public void showUnlockWay(int coin, int diamond, int day)
	{
		consumeCoin = coin;
		consumeDiamond = diamond;
		
		if (coin > 0 && diamond > 0)
		{
			unlockByCoinGroup.setPosition(530, 10);
			unlockByCoinGroup.setVisible(true);
			unlockByCoinLabel.setText(coin + "");
			// Centres the price text on x=16 within the group, to the right of the icon at -45.
			unlockByCoinLabel.setPosition(16 - unlockByCoinLabel.getPrefWidth() / 2, 10);
			
			unlockByDiamondGroup.setPosition(670, 10);
			unlockByDiamondGroup.setVisible(true);
			unlockByDiamondLabel.setText(diamond + "");
			unlockByDiamondLabel.setPosition(16 - unlockByDiamondLabel.getPrefWidth() / 2, 10);
			
			unlockByDailyBounsLabel.setVisible(false);
		}
		else if (coin > 0)
		{
			unlockByCoinGroup.setPosition(600, 10);
			unlockByCoinGroup.setVisible(true);
			
			unlockByDiamondGroup.setVisible(false);
			
			unlockByCoinLabel.setText(coin + "");
			unlockByCoinLabel.setPosition(16 - unlockByCoinLabel.getPrefWidth() / 2, 10);
		
			unlockByDailyBounsLabel.setVisible(false);
		}
		else if (coin == -1)
		{
			unlockByCoinGroup.setPosition(600, 10);
			unlockByCoinGroup.setVisible(true);
			
			unlockByDiamondGroup.setVisible(false);
			
			unlockByCoinLabel.setText("FREE");
			unlockByCoinLabel.setPosition(16 - unlockByCoinLabel.getPrefWidth() / 2, 10);
			
			unlockByDailyBounsLabel.setVisible(false);
		}
		else if (diamond > 0)
		{
			unlockByCoinGroup.setVisible(false);
			
			unlockByDiamondGroup.setPosition(600, 10);
			unlockByDiamondGroup.setVisible(true);

			unlockByDiamondLabel.setText(diamond + "");
			unlockByDiamondLabel.setPosition(16 - unlockByDiamondLabel.getPrefWidth() / 2, 10);
			
			unlockByDailyBounsLabel.setVisible(false);
		}
		else if (day > 0)
		{
			unlockByCoinGroup.setVisible(false);
			unlockByDiamondGroup.setVisible(false);
			
			unlockByDailyBounsLabel.setText("FIRST DAY " + day + " REWARD");
			unlockByDailyBounsLabel.setVisible(true);
			unlockByDailyBounsLabel.setPosition(600 - unlockByDailyBounsLabel.getPrefWidth() / 2, 20);
		}
		else
		{
			unlockByCoinGroup.setVisible(false);
			unlockByDiamondGroup.setVisible(false);
			unlockByDailyBounsLabel.setVisible(false);
		}
	}
	
	public void showRoleInfo(int idx)
	{
		int roleId = GM.instance().getRoleList().get(idx).getRoleId();
		RoleData rd = GM.instance().getCsv2RoleData().getRoleData(roleId);
		// The icon is picked from SV.ROLE_TYPE by the role's damage type index.
		roleTypeImg.setDrawable(new TextureRegionDrawable(commonUIAtlas.createSprite(SV.ROLE_TYPE[rd.demageType])));
		roleNameLabel.setText(rd.name);
		
		// Centres icon, a 5-unit gap and name as one block on the group origin. For example, a
		// 30-wide icon and a 70-wide name give 105, so the icon sits at -52.5 and the name at
		// -52.5+30+5 = -17.5.
		float wholdWidth = roleTypeImg.getWidth() + roleNameLabel.getPrefWidth() + 5;
		roleTypeImg.setPosition(-wholdWidth / 2, 8 - roleTypeImg.getHeight() / 2);
		roleNameLabel.setPosition(-wholdWidth / 2 + roleTypeImg.getWidth() + 5, -6);
	}

	@Override
	public void onSelectRosa() {
		if (showRoleSelectSceneGuide && !hasGuideSelectRosa2Ok)
		{
			hasGuideSelectRosa2Ok = true;
			callbacks[7].onCallback(true);
		}
	}

	@Override
	public void showEquipPanel() {
		// The check returns quietly if this is called before editPanel is created.
		if (editPanel != null)
		{
			editPanel.showEquip();
		}
	}

	@Override
	public boolean isShowingShop() {
		// Delegates to the panel's own showing state, which showShopPanel and hideShopPanel drive.
		return shopPanel.isShowing();
	}

}
