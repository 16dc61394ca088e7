/*
 * Runs a scripted tutorial duel: the constructor builds a Box2D world, two 800x480 stages that
 * share one sprite batch, the map, one hero on each side (role id 1 for the player, id 2 for the
 * enemy) and all HUD widgets, and links them through gameMgr. show() fades in a black mask, then
 * starts a chain of KCallback steps in which each tutorial step ends by arming the next one,
 * through guide-layer dismissal, hit callbacks, timers or the interlude. render() advances the
 * referee, timers, camera, physics and stage only while the tutorial has started and is not
 * paused. When the last step sets gameEnd, render() spends two frames capturing the game view and
 * then hands a win result to the result scene.
 */
package com.drametra.archery.views;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.chest.Goods;
import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.Focus;
import com.drametra.archery.common.FocusUtils;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.common.MapPosition;
import com.drametra.archery.common.PaintGroup;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.entities.AiInputActor;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.entities.NativeInputActor;
import com.drametra.archery.entities.ResultSceneArgv;
import com.drametra.archery.entities.maps.AmazonMap;
import com.drametra.archery.entities.maps.BaseMap;
import com.drametra.archery.entities.roles.Alwalead;
import com.drametra.archery.entities.roles.Andrew;
import com.drametra.archery.entities.roles.Apollo;
import com.drametra.archery.entities.roles.FrankEnstein;
import com.drametra.archery.entities.roles.Hippolyta;
import com.drametra.archery.entities.roles.KimGang;
import com.drametra.archery.entities.roles.Maui;
import com.drametra.archery.entities.roles.Merlin;
import com.drametra.archery.entities.roles.MissBeard;
import com.drametra.archery.entities.roles.Newton;
import com.drametra.archery.entities.roles.Nijia;
import com.drametra.archery.entities.roles.Rainbow;
import com.drametra.archery.entities.roles.RedHood;
import com.drametra.archery.entities.roles.Rosa;
import com.drametra.archery.entities.roles.Terminator;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.managers.TM;
import com.drametra.archery.physics.ContactProcesser;
import com.drametra.archery.ui.DistanceSign;
import com.drametra.archery.ui.GuideArrow;
import com.drametra.archery.ui.GuideHuoQiu;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.GuideLine;
import com.drametra.archery.ui.Interlude;
import com.drametra.archery.ui.PromptBox;
import com.drametra.archery.ui.ReadyGo;
import com.drametra.archery.ui.RoleActionBar;
import com.drametra.archery.ui.RoleBattleBar;
import com.drametra.archery.ui.YouTurn;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.PausePanelInterface;
import com.drametra.archery.utils.Csv2RoleData;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GuideGameScene extends BaseScene implements
		PausePanelInterface{
	/**
	 * Six slots: indices 0-2 are the player's side and 3-5 the enemy side; the roles, players and
	 * disSigns arrays use the same indexing, and any slot may stay null.
	 */
	private PlayerAgent[] playerAgents = new PlayerAgent[6];
	private Role[] roles = new Role[6];
	private Actor[] players = new Actor[6];
	private DistanceSign[] disSigns = new DistanceSign[6];
	
	private UIController uiController = new UIController(7);
	private boolean isPause = false;
	private int numDrawCalls=0;
	/**
	 * Time multiplier that render() applies to its frame delta; the gear button's speed overrides
	 * replace it.
	 */
	private float gameSpeed = SV.TIME_SCALE;
	
	/**
	 * Holds the input actors, prompt boxes and distance signs; it skips act() while isPause is
	 * set, so these freeze while the rest of uiRoot keeps animating.
	 */
	private Group canPauseGroup = new Group(){
		@Override
		public void act(float delta){
			if(!isPause){
				super.act(delta);
			}
		}
	};
	
	/**
	 * Screenshot of the game stage taken on the frame before goToResult() and passed on in
	 * ResultSceneArgv.
	 */
	private TextureRegion textureRegion;
	
	/**
	 * Read by the first input callback to choose guide entry 110 (first aiming step) or 1111
	 * (second aiming step).
	 */
	private boolean isFirst = false;
	/**
	 * Gates the simulation in render(); set by the runnable in show() once the fade-in ends, and
	 * cleared again when the scene heads to the result screen.
	 */
	private boolean gameStart = false;
	/**
	 * Set by the final tutorial step; render() turns it into realGoToResult on the next frame.
	 */
	private boolean gameEnd = false;
	private boolean showUI = false;
	/**
	 * When true, render() captures the frame buffer in place of drawing the UI stage, then calls
	 * goToResult() at the end of that same frame.
	 */
	private boolean realGoToResult = false;
	
	//引导
	private boolean isGuideHit = false;		//引导用 上一箭是命中了还是没命中
	
	//===========引用===========
	private GameMgr gameMgr;
	private World world;
	private SpriteBatch batch;
	
	private Stage gameStage;
	private Stage uiStage;
	
	private PaintGroup paintGroup;
	private Focus focus;
	private BaseMap map;
	
	private DuelRefereeSix duelRefereeSix;
	
	private GuideHuoQiu guideHuoQiu;
	private GuideLine guideLine;
	private YouTurn youTurn;
	
	//-------------------UI controllable------------
	private Group uiRoot;
	private NativeInputActor apolloInputActor;
	private PromptBox role1PromptBox; //阿波的
	private PromptBox role2PromptBox; //扒皮的
	private RoleBattleBar roleBattleBar;
	private GearBtn gearBtn;
	public Interlude interlude;
	//---------------------------------------------
	
	private BitmapFont font;
	
	/**
	 * Full-screen black image on the UI stage used by faceIn()/faceOut() to fade the scene in and
	 * out.
	 */
	private Image faceMask;

	public GuideGameScene() {
		/*-----------关掉引导箭头-------------*/
		GuideArrow.SHOW_GUIDE_ARROW = false;
		/*------------------------------------*/
		
		uiController.setBaseSceneInterface(this);
		// The scene registers itself as the pause panel, so showPausePanel()/hidePausePanel()
		// below only toggle isPause.
		uiController.setPausePanelInterface(this);
		TextureAtlas atlas = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
		
		gameMgr = GM.instance().getGameMgr();
		gameMgr.setGuideGameScene(this);
		
		// Gravity is -12 on y, and the false argument turns off body sleeping for this world.
		world = new World(new Vector2(0, -12), false);
		world.setContactListener(new ContactProcesser(gameMgr));
		gameMgr.setWorld(world);
		
		//----------------
		batch = GM.instance().getSpriteBatch();
		// Both stages use a fixed 800x480 virtual size stretched to the screen and draw with the
		// shared batch, which dispose() does not release.
		gameStage = new Stage(new StretchViewport(800, 480),
				batch);
		uiStage = new Stage(new StretchViewport(800, 480),
				batch);
		
		/*********************************************/
		//-------------1.初始化场景---------------
		paintGroup = new PaintGroup();
		gameStage.addActor(paintGroup);
		gameMgr.setPaintGroup(paintGroup);
		//-------------2.初始化焦点--------------
		focus = paintGroup.getFocus();
		gameMgr.setFocus(focus);
		//-------------3.加载地图------------
		MapPosition mp = GM.instance().getCsv2Position().getMapPosition(1);
		// The map is built from map position set 1, and its left and right spawn points are used
		// below to place each side's roles.
		map = new AmazonMap(world, paintGroup, mp.posLeft, mp.posRight);
		map.init();
		paintGroup.addActor(map);
		gameMgr.setMap(map);
		//-------------6.duelRefereeSix---------------
		duelRefereeSix = new DuelRefereeSix(gameMgr);
		gameMgr.setDuelRefereeSix(duelRefereeSix);
		//---------------7.playerAgents----------------
		int[] selfRoleIds = { 1, -1, -1};
		// A value of -1 marks an empty slot; only slot 0 of each side is filled, so the loops
		// below create one agent per side (indices 0 and 3).
		int[] enermyRoleIds = { 2, -1, -1};
		
		
		//set playerAgents
		for (int i = 0; i < 3; i++) {
			// Own-side agents are created as PlayerAgent(0, true) and enemy agents as
			// PlayerAgent(1, false); enemy slot i maps to index i + 3.
			if (selfRoleIds[i] != -1) {
				playerAgents[i] = new PlayerAgent(0, true);
			}
			if (enermyRoleIds[i] != -1) {
				playerAgents[i + 3] = new PlayerAgent(1, false);
			}
		}
		
		//set battleAgent
		Csv2RoleData csv2roleData = GM.instance().getCsv2RoleData();
		// Own-side battle agents take the saved hero's level and data before the tutorial
		// adjustments from updateWithGuide() are applied.
		for (int i = 0; i < 3; i++) {
			if (playerAgents[i] != null) {
				//获得hero
				HeroData heroData = GM.instance().getGameData().getHeroData(selfRoleIds[i]);
				//BattleAgent
				BattleAgent ba = new BattleAgent(playerAgents[i],
						csv2roleData.getRoleData(selfRoleIds[i]), heroData.level, false);
				ba.updateWithHeroData(heroData);
				ba.updateWithGuide();
				
				playerAgents[i].setBattleAgent(ba);
			}
		}
		new Goods();
		// Enemies use a fixed level of 1 and no equipment, and are then adjusted by
		// updateWithGuide() like the player's hero.
		for (int i = 3; i < 6; i++) {
			if (playerAgents[i] != null) {
			int enemyLevel = 1;
			//BattleAgent
			BattleAgent ba = new BattleAgent(playerAgents[i],
					csv2roleData.getRoleData(enermyRoleIds[i - 3]),
					enemyLevel, false);
			ba.updateWidthEquips(null);
			ba.updateWithGuide();
			
			playerAgents[i].setBattleAgent(ba);
			}
		}
		
		gameMgr.setPlayerAgents(playerAgents);
		
		// The referee gets the same array object as gameMgr, so both see the same slot contents.
		duelRefereeSix.playerAgents = playerAgents;

		//---------------8.roles----------------
		//我方
		for (int i = 0; i < 3; i++) {
			// Role ids 1-15 each map to one role class built with the shared weapon and ult
			// groups; any other id, including -1, leaves the slot null.
			Role tmpRole = null;
			switch (selfRoleIds[i]) {
			case 1:
				tmpRole = new Apollo(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 2:
				tmpRole = new KimGang(gameMgr, true,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 3:
				tmpRole = new FrankEnstein(gameMgr, true,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 4:
				tmpRole = new Newton(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 5:
				tmpRole = new Hippolyta(gameMgr, true,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 6:
				tmpRole = new Nijia(gameMgr, true,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 7:
				tmpRole = new RedHood(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 8:
				tmpRole = new Terminator(gameMgr, true,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 9:
				tmpRole = new Maui(gameMgr, true,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 10:
				tmpRole = new Andrew(gameMgr, true,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 11:
				tmpRole = new Rosa(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
				
			case 12:
				tmpRole = new Rainbow(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 13:
				tmpRole = new Merlin(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 14:
				tmpRole = new Alwalead(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 15:
				tmpRole = new MissBeard(gameMgr, true, map
						.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			default:
				break;
			}
			// A null entry here means the slot is empty, and every later loop checks for it.
			roles[i] = tmpRole;	//可能为空
		}
		//敌方
		for (int i = 3; i < 6; i++) {
			// Same mapping as the player's side, but with false as the second constructor argument
			// and the id read from enermyRoleIds[i - 3].
			Role tmpRole = null;
			switch (enermyRoleIds[i - 3]) {
			case 1:
				tmpRole = new Apollo(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 2:
				tmpRole = new KimGang(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 3:
				tmpRole = new FrankEnstein(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 4:
				tmpRole = new Newton(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 5:
				tmpRole = new Hippolyta(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 6:
				tmpRole = new Nijia(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
				
			case 7:
				tmpRole = new RedHood(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 8:
				tmpRole = new Terminator(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;

			case 9:
				tmpRole = new Maui(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
				
			case 10:
				tmpRole = new Andrew(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
				
			case 11:
				tmpRole = new Rosa(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
				
			case 12:
				tmpRole = new Rainbow(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 13:
				tmpRole = new Merlin(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 14:
				tmpRole = new Alwalead(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			case 15:
				tmpRole = new MissBeard(gameMgr, false,
						map.getWeaponGroup(), map.getUltGroup(),
						duelRefereeSix, playerAgents[i]);
				break;
			default:
				break;
			}
			roles[i] = tmpRole;	//可能为空
		}
		// The roles must be registered with gameMgr before they are positioned and added to the
		// map's role group below.
		gameMgr.setRoles(roles);	//重要！

		//-----------------将角色添加到场景中----------------------
		Vector2[] posLeft = map.getPosLeft();
		// Left spawn points are indexed by slot, so posLeft[0] holds slot 0; the enemy loop uses
		// posRight[i - 3].
		for (int i = 0; i < 3; i++) {
			if (roles[i] != null) {
				roles[i].setBodyPosition(posLeft[i].x, posLeft[i].y, 0);
				
				map.getRoleGroup().addActor(roles[i]);
			}
		}
		Vector2[] posRight = map.getPosRight();
		for (int i = 3; i < 6; i++) {
			if (roles[i] != null) {
				roles[i].setBodyPosition(posRight[i - 3].x,
						posRight[i - 3].y, 0);
				
				map.getRoleGroup().addActor(roles[i]);
			}
		}
		//-----------------------------------------------------
		
		GM.instance().getPhysicController().reset();
		// The physic controller is reset and handed the same roles array; the kimgang ult step
		// later asks it for the opposing role.
		GM.instance().getPhysicController().setRoles(roles);
		
		//---------------------------------
		guideHuoQiu = new GuideHuoQiu();
		gameMgr.getMap().getRoleGroup().addActor(guideHuoQiu);
		// A zero-length act applies the newly added actors' initial state before the first render.
		gameStage.act(0);
		
		//---------------------------------
		guideLine = new GuideLine(true);
		gameMgr.getMap().getRoleGroup().addActor(guideLine);
		// This overlay line stays hidden until an aiming step positions it and sets its value.
		guideLine.setVisible(false);

		//---------------playerInput action---------------
		youTurn = new YouTurn(atlas);
		
		uiRoot = new Group();
		uiStage.addActor(uiRoot);
		uiRoot.addActor(canPauseGroup);
		
		Image cancel = new Image(atlas.createSprite("cancel"));
		// Player input for slots 0-2 with a cancel image, four tutorial callbacks and the YouTurn
		// widget: the first shows an aiming hint, the second and third switch the hit/miss guide
		// state, and the fourth hides the overlay guide line.
		apolloInputActor = new NativeInputActor(uiController, cancel,
				playerAgents[0], playerAgents[1], playerAgents[2],null,
				//guide0
				new KCallback() {
					@Override
					public void onCallback(boolean isLastOne) {
						//初次出现
						if(isFirst){
							// Both hints get hand type 0 here, while the aiming steps in show()
							// give the same entries hand type 4.
							GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(110);
							info.setHandType(0);
							uiController.getGuideLayerInterface().show(info, null);
						}
						//再次出现
						else{
							GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(1111);
							info.setHandType(0);
							uiController.getGuideLayerInterface().show(info, null);
						}
					}
				},
				//guide1
				new KCallback() {
					@Override
					public void onCallback(boolean isLastOne) {
						onGuideHit();
					}
				}, new KCallback() {
					
					@Override
					public void onCallback(boolean isLastOne) {
						onGuideNotHit();
					}
				}, new KCallback() {
					
					@Override
					public void onCallback(boolean isLastOne) {
						guideLine.hideGuide();
					}
				}, youTurn);
		// Only slot 0 holds the native input actor; slots 1 and 2 of players stay null.
		players[0] = apolloInputActor;
		canPauseGroup.addActor(players[0]);
		
		//电脑为人方
		for(int i=3; i<6; i++)
			if(playerAgents[i] != null){
				// Each filled enemy slot is driven by an AiInputActor, so the opponent acts
				// without player input.
				players[i] = new AiInputActor(playerAgents[i], 0);
				canPauseGroup.addActor(players[i]);
			}
		
		//-----------------提示box-------------------
		role1PromptBox = new PromptBox(true);
		// The own-side prompt box sits on the left at x=120 and the enemy box on the right at
		// x=680; each is shared by every agent on its side.
		role1PromptBox.setPosition(120, 300);
		canPauseGroup.addActor(role1PromptBox);
		for(int i=0; i<3; i++)
			if(playerAgents[i] != null)
				playerAgents[i].setPromptBox(role1PromptBox);
		role2PromptBox = new PromptBox(false);
		role2PromptBox.setPosition(680, 300);
		canPauseGroup.addActor(role2PromptBox);
		for(int i=3; i<6; i++)
			if(playerAgents[i] != null)
				playerAgents[i].setPromptBox(role2PromptBox);
		
		//------------------distanceSign-------------------
		for(int i=0; i<6; i++)
			if(playerAgents[i] != null){
				// Each agent gets its own distance sign, stored both in disSigns and on the agent.
				disSigns[i] = new DistanceSign(atlas, playerAgents[i]);
				canPauseGroup.addActor(disSigns[i]);
				playerAgents[i].setDisSign(disSigns[i]);
			}

		// Merges both sides into one six-entry id list in slot order, for example {1, -1, -1, 2,
		// -1, -1} here.
		int[] roleIds = new int[6];
		for (int i = 0; i < 3; i++){
			roleIds[i]=selfRoleIds[i];
			roleIds[i+3]=enermyRoleIds[i];
		}
		// The battle bar stays hidden until the first aiming step sets it visible.
		roleBattleBar = new RoleBattleBar(gameMgr,
				roleIds, playerAgents, false, true);
		roleBattleBar.setPosition(400, 435);
		uiRoot.addActor(roleBattleBar);
		roleBattleBar.setVisible(false);
		
		RoleActionBar roleActionBar = new RoleActionBar(roleIds);
		// Centred horizontally: x = 400 minus half the bar's width on the 800-wide stage.
		roleActionBar.setPosition(400-roleActionBar.getWidth()/2, 0);
		uiRoot.addActor(roleActionBar);
		roleActionBar.setVisible(false);
		
		Image gear1 = new Image(atlas.createSprite("chilun"));
		Image gear2 = new Image(atlas.createSprite("chilun"));
		Image x1 = new Image(atlas.createSprite("x1"));
		Image x2 = new Image(atlas.createSprite("x2"));
		// The speed overrides rewrite gameSpeed, which render() multiplies into every frame delta.
		gearBtn = new GearBtn(gear1, gear2, x1, x2, 0.7f){
			@Override
			public void onOneSpeed(){
				super.onOneSpeed();
				gameSpeed = SV.TIME_SCALE * 0.1f;
			}
			
			@Override
			public void onTwoSpeed(){
				super.onTwoSpeed();
				gameSpeed = SV.TIME_SCALE * 2;
			}
		};
		uiRoot.addActor(gearBtn);
		gearBtn.setPosition(50, 5);
		gearBtn.setVisible(false);

		duelRefereeSix.setRoleActionBar(roleActionBar);
		
		//---------------间奏-----------------
		interlude = new Interlude();
		// The interlude is registered with gameMgr; the ult steps in show() set its callbacks and
		// play it through gameMgr.getInterlude().
		interlude.setPosition(400, 0);
		uiRoot.addActor(interlude);
		interlude.setVisible(false);
		gameMgr.setInterlude(interlude);

		//---------------ready go-----------------
		Image fight = new Image(atlas.createSprite("fight"));
		// The referee gets the ReadyGo widget, which starts out hidden.
		ReadyGo readyGo = new ReadyGo(fight);
		readyGo.setPosition(400, 240);
		uiRoot.addActor(readyGo);
		readyGo.setVisible(false);
		
		duelRefereeSix.setReadyGo(readyGo);

		//---------------Your Turn---------------
		youTurn.setPosition(400, 260);
		// YouTurn goes straight on uiStage rather than under uiRoot, so uiRoot's alpha and
		// touchable settings do not affect it.
		uiStage.addActor(youTurn);
		youTurn.hide();

		//----------------guideLayer----------------
		GuideLayer guideLayer = new GuideLayer(uiController);
		uiRoot.addActor(guideLayer);
		
		//----------------debug----------------
		font = new BitmapFont();
		// Reads the batch's render-call counter when this group draws and then zeroes it; render()
		// prints the value when SV.SHOW_DEBUG_INFO is set.
		Group debugGroup = new Group() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
				numDrawCalls = ((SpriteBatch) batch).renderCalls;
				((SpriteBatch) batch).renderCalls = 0;
			}
		};
		uiStage.addActor(debugGroup);
		
		//移动到阿波身边
		focus.setFollowActor(roles[0], 0, 1000, true, 0, null);
		focus.scaleTo(1, true, 0);
		
		// The camera starts on the slot-0 role, but the role stays hidden until the first tutorial
		// step reveals it.
		roles[0].setVisible(false);
		
		//黑色遮罩
		faceMask = new Image(atlas.createSprite("black"));
		// Added last, so the mask draws above every other UI actor until faceIn() fades it out.
		uiStage.addActor(faceMask);
		faceMask.setSize(800, 480);
		
		// The HUD starts fully transparent; the first tutorial step fades it in.
		uiRoot.setColor(1, 1, 1, 0);
		
		// No guide bubble shows until a tutorial step opens one.
		uiController.getGuideLayerInterface().hide();
	}

	/***************************************************************/
	@Override
	public void show() {
		// The zero-delta act and updateFocus apply the camera position set in the constructor, so
		// the first drawn frame is already framed on the slot-0 role.
		super.show();

		//设置初始焦点位置
		focus.act(0);
		paintGroup.updateFocus();
		gameStage.act(0);
		
		// Runs only after faceIn() has faded the mask out; it wires input and starts the tutorial
		// step chain.
		Runnable run = new Runnable() {
			
			private int idx = 1;
			// Step state captured once: the hero in slot 0 and the enemy in slot 3, with their
			// agents.
			final Role apollo = roles[0];
			final Role kimgang = roles[3];
			final PlayerAgent apolloAgent = playerAgents[0];
			final PlayerAgent kimgangAgent = playerAgents[3];
			boolean isFirstHit = true;
			
			// Each entry is one tutorial step and usually arms the next, by passing callbacks[n+1]
			// as the guide layer's close callback or as a hit callback; the entries can refer to
			// the array inside its own initializer because they only read the field when they run.
			final KCallback[] callbacks = new KCallback[]{
					//apollo出来
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 0: reveals the hero, plays its hit reaction with zero damage
							// and moves the camera onto it.
							apollo.setVisible(true);	//apollo出现
							
							apollo.beHit(false, 0);	//退后
							gameMgr.getFocus().moveToActor(apollo, 0, 50, 1,
									null);
							
							// After 2 seconds the HUD fades in over 0.5 seconds with touch
							// disabled; 2 seconds later touch is enabled and guide 101 opens, and
							// closing it runs step 1.
							new KTimer(2, new KCallback() {
								@Override
								public void onCallback(boolean isLastOne) {
									showUI = true;
									uiRoot.setTouchable(Touchable.disabled);
									uiRoot.addAction(Actions.sequence(Actions.visible(true),
											Actions.alpha(1, 0.5f)));
									new KTimer(2, new KCallback() {
										@Override
										public void onCallback(boolean isLastOne) {
											uiRoot.setTouchable(Touchable.enabled);
											uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(101), callbacks[1]);
										}
									});
								}
							});
						}
					},
					//拉到中间，开始引导 1
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 1: keeps guide 101 up while the camera frames both fighters,
							// then opens guide 103, whose close starts step 2.
							uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(101), null);
							FocusUtils utils = gameMgr.getFocusUtils();
							// FocusUtils is reset and fed both roles, and calcCameraInfo() gives
							// the scale and centre that fit them; the camera then zooms and pans
							// there in 1 second.
							utils.reset(300, 240, 200);
							utils.containsActor(apollo);
							utils.containsActor(kimgang);
							FocusUtils.CameraInfo info = utils.calcCameraInfo();
							gameMgr.getFocus().scaleTo(info.scale, false, 1);
							gameMgr.getFocus().moveToActor(null, info.x, info.y, 1,
									new KCallback() {
										@Override
										public void onCallback(boolean isLastOne) {
											uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(103), callbacks[2]);	
										}
									});
						}
					},
					//第一次瞄准射击
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 2, first aiming try: isFirst makes the input actor's first
							// callback show guide 110.
							isFirst = true;
							
							uiController.getGuideLayerInterface().hide();
							//显示
							roleBattleBar.setVisible(true);
							// Plays music track 0 on loop at volume 0.5.
							AM.instance().playMusic(0, true, 0.5f);
							gameMgr.getFocus().scaleTo(1, false, 1);
							gameMgr.getFocus().moveToActor(apollo, 0, 100, 1, new KCallback() {
								@Override
								public void onCallback(boolean isLastOne) {
									//让气泡提示，狙击
									GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(110);
									// Hand type 4 is used for this hint; the input actor's own
									// copy of the hint sets 0.
									info.setHandType(4);
									uiController.getGuideLayerInterface().show(info, null);
									
									// letCanAttack(-1) lets the hero fire; the camera has already
									// returned to it at scale 1.
									apolloAgent.letCanAttack(-1);
									
									//画另一条白线
									youTurn.show();
									guideLine.setPosition(apollo.getX(), apollo.getY() + 50);
									guideLine.changeColorTo(new Color(1,1,1,0.5f));
									guideLine.setVisible(true);
									apollo.guideLine.changeColorTo(Color.WHITE);
									
									// The aiming aid uses 10 degrees on this try and 13 on the
									// second; the overlay line gets value 26 with the same angle,
									// and isGuideHit resets so the first onGuideHit() call takes
									// effect.
									apolloInputActor.setGuideDegree(10);	//第一次，角度给小点
									guideLine.setValue(26, 10, true);
									isGuideHit = false;
									
									((Apollo)apollo).setOnNotHitCallback(new KCallback() {
										
										@Override
										public void onCallback(boolean isLastOne) {
											// A miss replays this step after 1 second, so the
											// player keeps retrying until the enemy reports a hit,
											// which runs step 3.
											new KTimer(1, new KCallback() {
												
												@Override
												public void onCallback(boolean isLastOne) {
													callbacks[2].onCallback(true);
												}
											});
											
										}
									});
									//只要apollo攻击命中，则要执行下一条
									kimgangAgent.getBattleAgent().setOnHitCallback(callbacks[3]);
								}
							});
						}
					},
					//放完第一箭，镜头移向扒皮
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 3: clears isFirst and the enemy's hit callback so further hits
							// do not rerun this step, turns the camera to the enemy, and after 3
							// seconds opens guide 111, whose close starts step 4.
							isFirst = false;
							kimgangAgent.getBattleAgent().setOnHitCallback(null);
							uiController.getGuideLayerInterface().hide();
							gameMgr.getFocus().moveToActor(kimgang, 0, 100, 0.5f, null);
							new KTimer(3, new KCallback() {
								
								@Override
								public void onCallback(boolean isLastOne) {
									//让气泡提示，狙击
									uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(111), callbacks[4]);	
								}
							});
							}
					},
					//显示狙击引导 guide2
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 4 repeats the aiming setup of step 2 with guide 1111 and a
							// 13-degree aid; a miss replays it after 1 second and a hit on the
							// enemy starts step 5.
							uiController.getGuideLayerInterface().hide();
							//显示
							roleBattleBar.setVisible(true);
							AM.instance().playMusic(0, true, 0.5f);
							gameMgr.getFocus().scaleTo(1, false, 1);
							gameMgr.getFocus().moveToActor(apollo, 0, 100, 1, new KCallback() {
								@Override
								public void onCallback(boolean isLastOne) {
									//让气泡提示，狙击
									GuideInfo info = GM.instance().getCsv2GuideInfo().getGuideInfo(1111);
									info.setHandType(4);
									uiController.getGuideLayerInterface().show(info, null);
									
									apolloAgent.letCanAttack(-1);
									
									//画另一条白线
									youTurn.show();
									guideLine.setPosition(apollo.getX(), apollo.getY() + 50);
									guideLine.changeColorTo(new Color(1,1,1,0.5f));
									guideLine.setVisible(true);
									apollo.guideLine.changeColorTo(Color.WHITE);
									
									apolloInputActor.setGuideDegree(13);
									guideLine.setValue(26, 13, true);
									isGuideHit = false;
									
									((Apollo)apollo).setOnNotHitCallback(new KCallback() {
										
										@Override
										public void onCallback(boolean isLastOne) {
											new KTimer(1, new KCallback() {
												
												@Override
												public void onCallback(boolean isLastOne) {
													callbacks[4].onCallback(true);
												}
											});
											
										}
									});
									//只要apollo攻击命中，则要执行下一条
									kimgangAgent.getBattleAgent().setOnHitCallback(callbacks[5]);
								}
							});
							}
					},
					//镜头对准扒皮，充满大招能量
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 5: clears the enemy hit callback, shows the enemy for 3
							// seconds, fills its ult energy to the maximum and refreshes its UI
							// before guide 112, whose close starts step 6.
							kimgangAgent.getBattleAgent().setOnHitCallback(null);
							uiController.getGuideLayerInterface().hide();
							gameMgr.getFocus().moveToActor(kimgang, 0, 100, 0.5f, null);
							new KTimer(3, new KCallback() {
								
								@Override
								public void onCallback(boolean isLastOne) {
									kimgangAgent.getBattleAgent().ultEnergy = kimgangAgent.getBattleAgent().maxUltEnergy;
									kimgangAgent.updateUI();
									uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(112), callbacks[6]);	
								}
							});
							}
					},
					//扒皮放大招
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							//执行
							uiController.getGuideLayerInterface().hide();
							// Step 6: the hero's next hit runs step 7; the interlude callback
							// makes the enemy cast its skill at the role the physic controller
							// returns as the other one, then clears itself so it fires once.
							apolloAgent.getBattleAgent().setOnHitCallback(callbacks[7]);
							
							gameMgr.getInterlude().setCallback(new KCallback() {
								@Override
								public void onCallback(boolean isLastOne) {
									kimgangAgent.castSkill(GM.instance().getPhysicController().getTheOtherOne(kimgangAgent.getRoleRef()));
									gameMgr.getInterlude().setCallback(null);
								}
							});
							
							// The interlude shows the enemy's portrait with the skillWord from its
							// role data row, then plays.
							String skillWord = GM.instance().getCsv2RoleData().getRoleData(kimgangAgent.getBattleAgent().roleId).skillWord;
							gameMgr.getInterlude().setRoleTextureRegion(
									kimgangAgent.getRoleRef().getRoleTextureRegion(), skillWord );
							gameMgr.getInterlude().setVisible(true);
							gameMgr.getInterlude().play(2);
							}
					},
					//清除命中回调，直接放大
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 7: clears the hero's hit callback, and 5 seconds later opens
							// guide 113, fills the hero's ult energy and lets the hero attack.
							apolloAgent.getBattleAgent().setOnHitCallback(null);
							
							new KTimer(5, new KCallback() {
								
								@Override
								public void onCallback(boolean isLastOne) {
									uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(113), 
											null);
									
									apolloAgent.getBattleAgent().ultEnergy = apolloAgent.getBattleAgent().maxUltEnergy;
									apolloAgent.updateUI();
									apolloAgent.letCanAttack(-1);
									
									//直接放大招
									gameMgr.getInterlude().setStartPlayCallback(new KCallback() {
										@Override
										public void onCallback(boolean isLastOne) {
											uiController.getGuideLayerInterface().hide();
											// Once the interlude starts playing, the guide bubble
											// closes and canAttack is set false, so only this one
											// ult is fired; the enemy's next hit runs step 8.
											apolloAgent.canAttack = false;
										}
									});
									//kimgang受伤害
									kimgangAgent.getBattleAgent().setOnHitCallback(callbacks[8]);
								}
							});
						}
					},
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Step 8: 2 seconds after the enemy is hit, guide 114 opens and its
							// close runs step 9.
							new KTimer(2, new KCallback() {
								
								@Override
								public void onCallback(boolean isLastOne) {
									uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(114), 
											callbacks[9]);
								}
							});
						
						}
					},
					//结束
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							// Steps 9 and 10: guide 123, then closing it hides the guide layer and
							// sets gameEnd, which render() turns into the move to the result
							// screen.
							uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(123), 
									callbacks[10]);
						}
					},
					new KCallback() {
						@Override
						public void onCallback(boolean isLastOne) {
							uiController.getGuideLayerInterface().hide();
							gameEnd = true;
						}
					}
					
			};
			
			@Override
			public void run() {
				//设置监听
				InputMultiplexer multiplexer = new InputMultiplexer();
				// The UI stage is added first, so it gets each input event before the game stage.
				multiplexer.addProcessor(uiStage);
				multiplexer.addProcessor(gameStage);
				Gdx.input.setInputProcessor(multiplexer);
				
				GM.instance().hideFeatureView();
				
				//开始游戏
				gameStart = true;
				
				// The camera follows the falling guide object, which drops to 50 units below the
				// hero's position over 2 and then runs step 0.
				gameMgr.getFocus().setFollowActor(guideHuoQiu, 0, 0, true, 0, null);
				guideHuoQiu.falldown(apollo.getX(), apollo.getY() - 50, 2,
						callbacks[0]);
			}
		};
		faceIn(run);
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		// Replaces the incoming delta with a fixed step from the frame rate clamped to 24-60,
		// scaled by gameSpeed: at 10 fps the step is 1/24 of gameSpeed, at 45 fps it is 1/45.
		delta = (1f / MathUtils.clamp(Gdx.graphics.getFramesPerSecond(), 24,
				60))*gameSpeed;
		
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Simulation runs only after the fade-in and while unpaused; the game stage is still drawn
		// every frame, so a pause freezes the picture.
		if (gameStart && !isPause) {
			// Restores the gear button if it was left paused.
			if(gearBtn.isPaused()) gearBtn.resume();
			
			// The referee, timers, camera, physics and actors advance in that order, so physics
			// sees this frame's referee and timer updates and actors draw the new body positions.
			duelRefereeSix.duelStepByTime(delta);
			
			TM.instance().step(delta);
			
			focus.act(delta);
			paintGroup.updateFocus();
			
			// Box2D step with 4 velocity and 2 position iterations.
			world.step(delta, 4, 2);

			gameStage.act(delta);
		}

		gameStage.draw();
		
		// On the capture frame only the game stage has been drawn, so the screenshot holds no UI.
		if(realGoToResult){
			textureRegion = ScreenUtils.getFrameBufferTexture(
					0, 0,
					Gdx.graphics.getWidth(),
					Gdx.graphics.getHeight() );	
		} else {
			// The UI stage still acts and draws while paused, so the pause panel and guide layer
			// stay live.
			uiStage.act(delta);
			uiStage.draw();
		}

		// 显示调试信息
		if (SV.SHOW_DEBUG_INFO) {
			// Debug overlay with draw calls and native and Java heap sizes in megabytes, drawn
			// last with the shared batch.
			batch.begin();
			font.draw(batch, "DrawCalls : " + numDrawCalls, 20, 100);
			font.draw(batch, "NativeHeap: " + Gdx.app.getNativeHeap() / 1024f
					/ 1024f + " Mb", 20, 70);
			font.draw(batch, "JavaHeap  : " + Gdx.app.getJavaHeap() / 1024f
					/ 1024f + " Mb", 20, 40);
			batch.end();
			numDrawCalls = 0;
		}
		
		// Handles the end of the frame: exit when the scene reports it is stopped, otherwise
		// finish a pending capture or start one.
		if(isStop()){
			exit();
		}else{
			if(realGoToResult){
				realGoToResult = false;
				goToResult();
			}else if(gameEnd){
				// Frame after gameEnd: stops the simulation and flags the next frame for capture;
				// the frame after that calls goToResult().
				realGoToResult = true;
				gameStart = false;	//暂停
				gameEnd = false;
			}
		}
	}

	public void exit() {
		// Leaves for scene id 1 with no arguments.
		GM.instance().changeSceneById(true,  false, false, 1, null);
	}
	
	/**
	 * Builds a win result: experience and coins come only from dead enemies, and every own slot
	 * receives the same experience.
	 */
	public void goToResult(){
		ResultSceneArgv argv = new ResultSceneArgv();
		argv.setWin(true);
		
		float exp = 0;
		int coin = 0;
		int avgLevel = 0;
		int heroCount = 0;
		//baseData
		for(int i=0; i<3; i++)
			if(playerAgents[i] != null){
				avgLevel += playerAgents[i].getBattleAgent().getLevel();
				heroCount++;
			}
		// Integer average of own hero levels; heroCount is at least 1 here because slot 0 is
		// always filled.
		avgLevel /= heroCount;
		for(int i=3; i<6; i++)
			if(playerAgents[i] != null && playerAgents[i].getBattleAgent().isDead){
				int level = playerAgents[i].getBattleAgent().getLevel();
				// Experience per dead enemy is 50 times level^1.5, so a level-1 enemy gives 50 and
				// a level-4 enemy gives 400.
				exp += Math.pow((double)level, 1.5) * 50;
				//金币 = (敌人等级 + 10 - 我方平均等级) * 10
				coin += MathUtils.clamp((level + 10 - avgLevel) * 10, 10, 9999);
			}
		
		int[] roles = new int[3];
		int[] exps = new int[3];
		//baseDataEnd
		argv.setTr(textureRegion);
		for(int i=0; i<3; i++){
			PlayerAgent pa = playerAgents[i];
			if(pa != null){
				roles[i] = pa.getBattleAgent().roleId;
			}else
				roles[i] = -1;
			// Empty slots get roleId -1 but still carry the shared exp value.
			exps[i] = (int)exp;	//所有roleId都要有exp
		}
		argv.setCoin(coin);
		argv.setRoles(roles);
		argv.setExps(exps);
		argv.setGameMode(3);
		// Opens scene id 3 with game mode 3 and the captured screenshot.
		GM.instance().changeSceneById(true, false, false, 3, argv);
	}
	
	@Override
	public void dispose() {
		super.dispose();

		// Each resource is disposed only if present and then nulled, so a second dispose() call
		// skips it; the shared batch is not disposed here.
		if (gameStage != null) {
			gameStage.dispose();
			gameStage = null;
		}
		if (uiStage != null) {
			uiStage.dispose();
			uiStage = null;
		}
		if (font != null) {
			font.dispose();
			font = null;
		}
		if (world != null) {
			world.dispose();
			world = null;
		}

		// Clears all pending timers so tutorial KTimer callbacks cannot fire after disposal, then
		// unloads assets with no exceptions.
		TM.instance().clearAllTimer();

		// unloadAll
		AM.instance().unloadAllExcept(null);
	}

	public BaseMap getBaseMap(){
		return map;
	}
	
	@Override
	public void showPausePanel() {
		// Only sets isPause, which stops the simulation in render() and the act() of
		// canPauseGroup.
		isPause = true;
	}
	
	@Override
	public void hidePausePanel(){
		isPause = false;
	}
	
	@Override
	public void onBack() {
		
		// Toggles through the pause panel interface that the constructor registered on
		// uiController.
		if(uiController.getPausePanelInterface().isShowing()){
			uiController.getPausePanelInterface().hidePausePanel();
		}else{
			uiController.getPausePanelInterface().showPausePanel();
		}
	}
	
	@Override
	public boolean isShowing(){
		return true;
	}
	
	@Override
	public void pause(){
		super.pause();
		// An application pause uses the same isPause flag as the pause panel, so resume() also
		// clears a pause that the panel set.
		isPause = true;
	}
	
	@Override
	public void resume(){
		super.resume();
		isPause = false;
	}
	
	
	
	@Override
	public void faceIn(Runnable runnable){
		super.faceIn(runnable);
		
		// Starts from an opaque mask, fades to transparent in 0.5 seconds, hides it, then runs the
		// runnable.
		faceMask.setColor(1 ,1 ,1 ,1);
		faceMask.addAction(
				Actions.sequence(
						Actions.alpha(0, 0.5f),
						Actions.visible(false), Actions.run(runnable)));
	}
	
	@Override
	public void faceOut(Runnable runnable){
		super.faceOut(runnable);
		
		// Starts from a transparent mask, shows it, fades to opaque in 0.5 seconds, then runs the
		// runnable.
		faceMask.setColor(1 ,1 ,1, 0);
		faceMask.addAction(Actions.sequence(Actions.visible(true),Actions.alpha(1,0.5f), Actions.run(runnable)));
	}
	
	public void onGuideHit(){
		// Acts only on a change from not-hit to hit: hides the overlay line and turns the hero's
		// own guide line green.
		if(!isGuideHit){
			isGuideHit = true;
			guideLine.setVisible(false);
			
			Role apollo = roles[0];
			apollo.guideLine.changeColorTo(Color.GREEN);
		}
		
	}
	
	public void onGuideNotHit(){
		// Acts only on a change back to not-hit: shows the overlay line again and resets the
		// hero's guide line to white.
		if(isGuideHit){
			isGuideHit = false;
			guideLine.setVisible(true);
			Role apollo = roles[0];
			apollo.guideLine.changeColorTo(Color.WHITE);
		}
	}
}
