/*
 * Builds and runs one archery battle scene: the constructor assembles the physics world, two
 * 800x480 stages sharing one sprite batch, the map, up to three roles per side and the HUD, all
 * wired into the shared GameMgr. show() fades in and then arms input and starts the duel. Each
 * render() call advances the referee, timers, camera, physics and game stage by one clamped time
 * step, then draws the UI on top. When the referee reports the game has ended, render() stops the
 * simulation, grabs the frame and a few frames later hands win, coin and experience data to the
 * result scene. The pause flag, the speed factor and the guide flags are shared by the render
 * loop, the buttons and the PausePanelInterface callbacks.
 */
package com.drametra.archery.views;

import com.drametra.archery.battle.BattleAgent;
import com.drametra.archery.battle.equipment.Equipment;
import com.drametra.archery.chest.Goods;
import com.drametra.archery.common.DailyTaskData;
import com.drametra.archery.common.DuelRefereeSix;
import com.drametra.archery.common.EnemyData;
import com.drametra.archery.common.EquipData;
import com.drametra.archery.common.Focus;
import com.drametra.archery.common.HeroData;
import com.drametra.archery.common.LevelData;
import com.drametra.archery.common.MapPosition;
import com.drametra.archery.common.PaintGroup;
import com.drametra.archery.common.PlayerAgent;
import com.drametra.archery.common.Role;
import com.drametra.archery.effects.DieBlood;
import com.drametra.archery.entities.AiInputActor;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.GameSceneArgv;
import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.entities.NativeInputActor;
import com.drametra.archery.entities.ResultSceneArgv;
import com.drametra.archery.entities.maps.AmazonMap;
import com.drametra.archery.entities.maps.BaseMap;
import com.drametra.archery.entities.maps.CastleMap;
import com.drametra.archery.entities.maps.DustMap;
import com.drametra.archery.entities.maps.IceMap;
import com.drametra.archery.entities.maps.ScienceMap;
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
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.Interlude;
import com.drametra.archery.ui.PausePanel;
import com.drametra.archery.ui.PromptBox;
import com.drametra.archery.ui.ReadyGo;
import com.drametra.archery.ui.RoleActionBar;
import com.drametra.archery.ui.RoleBattleBar;
import com.drametra.archery.ui.YouTurn;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.PausePanelInterface;
import com.drametra.archery.utils.Csv2RoleData;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The scene is also its own PausePanelInterface, so the pause panel, the back key and the app
 * lifecycle all toggle the same isPause flag that render() and canPauseGroup check.
 */
public class GameScene extends BaseScene implements PausePanelInterface{
	public boolean isGuideBattle=false;
	public boolean isGuideQuickPlay=false;
  	/**
  	 * Set by showPausePanel and, in guide battles, by pause(); while true, render() skips all
  	 * simulation stepping and canPauseGroup stops acting.
  	 */
  	private boolean isPause=false;
	private int numDrawCalls=0;
	/**
	 * Base time scale times the chosen speed (1x or 2x); render() multiplies each frame's step by
	 * it.
	 */
	private float gameSpeed=SV.TIME_SCALE;
	/**
	 * HUD group that stops acting while paused, so any actor added to it (input actors, prompt
	 * boxes, distance signs, the ReadyGo banner, the turn notice) freezes with the game, while
	 * buttons added straight to uiStage keep responding.
	 */
	private Group canPauseGroup=new Group(){
		@Override
		public void act(float delta) {
			if(!isPause){
				super.act(delta);
			}	
		}
		
	};
	private GameSceneArgv gameArgv;
	/**
	 * Slot layout shared by all six-element arrays: indices 0 to 2 are the player's side, 3 to 5
	 * the enemy side, and a null entry means that slot is empty.
	 */
	private DistanceSign[] disSigns=new DistanceSign[6];
	private PlayerAgent[] playerAgents=new PlayerAgent[6];
	private GameMgr gameMgr;
	private Role[] roles=new Role[6];
	/**
	 * Input actors per slot; with manual control a single NativeInputActor sits in slot 0 (own
	 * side) or slot 4 (enemy side) and drives all three agents of that side.
	 */
	private Actor[] players=new Actor[6];
	private UIController uiController=new UIController(2);
	/**
	 * Guide chain for mode 4. Each callback shows one guide entry and passes the next callback as
	 * its follow-up; starting from index 0 the order is 0, 1, 5, 6, 7, and index 7 hides the layer
	 * and starts the duel.
	 */
	public KCallback[] callbacks=new KCallback[]{
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				// Releases any followed actor and scales the focus to 0.25 before the first guide
				// text appears.
				focus.setFollowActor(null, 0, 400, true, 0, null);
				focus.scaleTo(0.25f, true, 0);
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(215), callbacks[1]);
			}
		
		},	
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(216), callbacks[5]);
			}
		
		},
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(217), callbacks[3]);
			}
		
		},
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(218), callbacks[4]);
			}
		
		},	
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(219), callbacks[5]);
			}
		
		},	
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				// Entries 220 and 221 are shown with the restraint flag set on the GuideInfo
				// before display.
				GuideInfo info=GM.instance().getCsv2GuideInfo().getGuideInfo(220);
				info.setShowRestraint(true);
				uiController.getGuideLayerInterface().show(info, callbacks[6]);
			}
		
		},
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				GuideInfo info=GM.instance().getCsv2GuideInfo().getGuideInfo(221);
				info.setShowRestraint(true);
				uiController.getGuideLayerInterface().show(info, callbacks[7]);
			}
		
		},
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				// End of the pre-battle guide: only here does the duel start, because show() skips
				// duelReady for guide battles.
				uiController.getGuideLayerInterface().hide();
				duelRefereeSix.duelReady(playerAgents);
			}
		
		},	
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(222), callbacks[9]);
			}
		
		},	
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(223), callbacks[10]);
			}
		
		},	
		
		new KCallback(){

			@Override
			public void onCallback(boolean isLastOne) {
				uiController.getGuideLayerInterface().hide();
				// Ends this chain by requesting the result scene; render() then counts frames
				// before calling goToResult.
				realGoToResult=true;
			}
		
		},	
		
		
	};
	
	
	/**
	 * Guide chain for mode 5: three guide entries in order, then the last callback hides the
	 * layer, starts the duel and clears SV.IS_GUIDING.
	 */
	public KCallback[] callbacks2=new KCallback[]{
			new KCallback(){

				@Override
				public void onCallback(boolean isLastOne) {
					focus.setFollowActor(null, 0, 400, true, 0, null);
					focus.scaleTo(0.25f, true, 0);
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(318), callbacks2[1]);
				}
			
			},	
			
			
			new KCallback(){

				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(319), callbacks2[2]);
				}
			
			},
			new KCallback(){

				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(320), callbacks2[3]);
				}
			
			},	
			new KCallback(){

				@Override
				public void onCallback(boolean isLastOne) {
					uiController.getGuideLayerInterface().hide();
					duelRefereeSix.duelReady(playerAgents);
					SV.IS_GUIDING=false;
				}
			
			},	
	};
	
	
	/**
	 * Guide chain for the first quick-play battle: one guide entry, then the layer is hidden, the
	 * duel starts, SV.IS_GUIDING is cleared and a newbie step is logged.
	 */
	private KCallback[] callbacks3=new KCallback[]{
			new KCallback(){

				@Override
				public void onCallback(boolean isLastOne) {
					focus.setFollowActor(null, 0, 400, true, 0, null);
					focus.scaleTo(0.25f, true, 0);
					uiController.getGuideLayerInterface().show(GM.instance().getCsv2GuideInfo().getGuideInfo(409), callbacks3[1]);	
				}

			},
			new KCallback() {
				
				@Override
				public void onCallback(boolean isLastOne) {
					 uiController.getGuideLayerInterface().hide();
					 duelRefereeSix.duelReady(playerAgents);

			         SV.IS_GUIDING=false;
			         FlurryCounter.LogNewBie(9);
				}
			}
			};
	
	public PaintGroup getPaintGroup() {
		return paintGroup;
	}


	int count=0;

	public GameMgr getGameMgr() {
		return gameMgr;
	}

	/**
	 * Stays false until the fade-in finishes; render() only steps the world while it is true, and
	 * it is cleared again once the game ends.
	 */
	private boolean gameStart=false;
	
	
	private boolean takePicture=false;
	
	/**
	 * Frames counted after a result is requested; goToResult runs once this exceeds 3.
	 */
	private int frameCount=0;
	public GameSceneArgv getGameArgv() {
		return gameArgv;
	}


	/**
	 * Set by the end-of-game branch in render() or by the last mode-4 guide callback; it makes
	 * render() move to the result scene after a few frames.
	 */
	private boolean realGoToResult=false;
	
	
	public void setGameArgv(GameSceneArgv gameArgv) {
		this.gameArgv = gameArgv;
	}


	Box2DDebugRenderer box2dRenderer;
	private World world;
    private SpriteBatch batch;
	private Stage gameStage;
	private Stage uiStage;
	private PaintGroup paintGroup;
	private Focus focus;
	private MapPosition mapPosition;
	private DuelRefereeSix duelRefereeSix;
	private BaseMap map;
	private YouTurn youTurn;
	private PromptBox role1PromptBox;
	private PromptBox role2PromptBox;
	private Image pauseBtn;
	private GearBtn gearBtn;
	private Image cameraImg;
	public Interlude interlude;
	
	private PausePanel pausePanel;
	
    private BitmapFont font;
    
    public GuideLayer guideLayer;
    
	/**
	 * Construction order matters: the world and GameMgr come first, then the map (which needs the
	 * paint group and map positions), then agents, BattleAgents, roles (which need the map's
	 * weapon and ult groups), and finally the UI that refers to the agents.
	 */
	public GameScene(GameSceneArgv argv) {
		super();
		gameArgv=argv;
		SV.SOUND_EFFECT_SPEED=1;
		
		AM.instance().setChangeToFight(false);
		// Modes 4 and 5 are the guided battles; many branches below (pause button, back key,
		// pause(), result flow) behave differently for them.
		isGuideBattle=argv.getGameMode()==4||argv.getGameMode()==5;
		
		// The first non-guide mode-0 battle runs the quick-play guide once, and the saved flag is
		// set right away so later battles skip it.
		if(!isGuideBattle&&argv.getGameMode()==0&&!GM.instance().getGameData().getShowQuickPlay()){
			isGuideQuickPlay=true;
			GM.instance().getGameData().setShowQuickPlay(true);
		}
		
		uiController.setBaseSceneInterface(this);
		 uiController.setPausePanelInterface(this);
		 
		TextureAtlas atlas=AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
		// Resets the shared game manager before fetching it, so no state from a previous battle
		// carries over into this scene.
		GM.instance().relGameMgr();
		gameMgr=GM.instance().getGameMgr();
		gameMgr.setGameScene(this);
		DieBlood dieBlood=new DieBlood();
		gameMgr.setDieBlood(dieBlood);
		GM.instance().getPhysicController().reset();
	
		
		
		box2dRenderer=new Box2DDebugRenderer();
		//构造重力为（0， -12）的 world
		world = new World(new Vector2(0,-12), false);
	  //碰撞检测
		world.setContactListener(new ContactProcesser(gameMgr));
		gameMgr.setWorld(world);
		
		//构造 gameStage 和 uiStage
		batch=GM.instance().getSpriteBatch();
		// Both stages use the same batch and a fixed 800x480 virtual size stretched to the screen,
		// so every UI coordinate below is in that space; for example 400 is the horizontal centre.
		gameStage=new Stage(new StretchViewport(800, 480), batch);
		uiStage=new Stage(new StretchViewport(800, 480), batch);
		
		//构造canvas
		paintGroup=new PaintGroup();
		gameStage.addActor(paintGroup);
		gameMgr.setPaintGroup(paintGroup);
		
		//得到画布中的焦点，并交给gameMgr
		focus=paintGroup.getFocus();
		gameMgr.setFocus(focus);
		
		//冒险及引导模式使用指定的位置，其余模式随机
		if(argv.getGameMode()==1||argv.getGameMode()==4||argv.getGameMode()==5){
			mapPosition=GM.instance().getCsv2Position().getMapPosition(argv.getMapPostionId());
		}else{
			mapPosition=GM.instance().getCsv2Position().getRandomPosition();	
		}	
		
		//根据argv中的地图ID创建相应的地图
		switch(argv.getMap()){//AMAZON=0,ICE=1,SCIENCE=2,DUST=3,CASTLE=4
		case 0:
			map=new AmazonMap(world, paintGroup, mapPosition.posLeft, mapPosition.posRight);
			break;
		case 1:
			map=new IceMap(world, paintGroup, mapPosition.posLeft, mapPosition.posRight);
			break;
		case 2:
			map=new ScienceMap(world, paintGroup, mapPosition.posLeft, mapPosition.posRight);
			break;
		case 3:
			map=new DustMap(world, paintGroup, mapPosition.posLeft, mapPosition.posRight);
			break;
		case 4:
			map=new CastleMap(world,paintGroup,mapPosition.posLeft,mapPosition.posRight);
			break;
		}
		
		map.init();
		paintGroup.addActor(map);
		gameMgr.setMap(map);
		duelRefereeSix=new DuelRefereeSix(gameMgr);
		gameMgr.setDuelRefereeSix(duelRefereeSix);
		// Role ids of -1 mark empty slots; every loop below checks for that or for a null agent.
		int[] selfRoleIds=argv.getSelfRoleIds();
		int[] enermyRoleIds=argv.getEnermyRoleIds();
		
		// Own agents use camp 0 and enemies camp 1; agents are created only for non-empty ids, so
		// a team of two leaves one null slot.
		for(int i=0;i<3;++i){
			if(selfRoleIds[i]!=-1){
				playerAgents[i]=new PlayerAgent(0,true);
			}
			
			if(enermyRoleIds[i]!=-1){
				playerAgents[i+3]=new PlayerAgent(1,false);
			}
			
		}
		
		// Own heroes take their level and upgrades from the saved hero data of their role id.
		Csv2RoleData csv2roleData=GM.instance().getCsv2RoleData();
		for(int i=0;i<3;++i){
			if(playerAgents[i]!=null){
				HeroData heroData= GM.instance().getGameData().getHeroData(selfRoleIds[i]);
				BattleAgent ba =new BattleAgent(playerAgents[i],csv2roleData.getRoleData(selfRoleIds[i]),heroData.level,false);
				ba.updateWithHeroData(heroData);
				playerAgents[i].setBattleAgent(ba);
			}
		}
		
		int enemyLevel;
		Equipment[] equips;
		// Quick-play enemies: level is the value from calcHeroMaxLevel3 plus a random 0 to 3, and
		// each gets a full random six-piece set.
		if(argv.getGameMode()==0){
			Goods goods=new Goods();
			for(int i=3;i<6;++i){
				if(playerAgents[i]!=null){	
					enemyLevel=GM.instance().getGameData().calcHeroMaxLevel3()+(int)(Math.random()*4);
					equips=new Equipment[6];
				 	// Two random set ids in 1 to 15; equipment types 1 to 5 (j up to 4) use the
				 	// first set and type 6 uses the second.
				 	int setId1=(int)(Math.random()*15+1);
			    	int setId2=(int)(Math.random()*15+1);
			    	for(int j=0;j<6;++j){
			    		goods.level=enemyLevel;
						goods.quality=SV.randomQuality(0.25f, 0.25f, 0.25f);
						equips[j]=goods.toEquipment(j+1, (j<=4?setId1:setId2));
					}
			    	
				BattleAgent ba =new BattleAgent(playerAgents[i],csv2roleData.getRoleData(enermyRoleIds[i-3]),enemyLevel,false);	 	
				ba.updateWidthEquips(equips);
				playerAgents[i].setBattleAgent(ba);
				}
			}
		}else if(argv.getGameMode()==1||argv.getGameMode()==4||argv.getGameMode()==5){
			LevelData ld=argv.getLevelData();
			
			Goods goods=new Goods();
			
			for(int i=3;i<6;++i){
				if(playerAgents[i]!=null){
					EnemyData ed=ld.enemys[i-3];
					
					// An enemy with no equipment entries gets a null array instead of an empty
					// one.
					equips=null;
					if(ed.equipData.size()>0){
						equips=new Equipment[ed.equipData.size()];
						for(int j=0;j<ed.equipData.size();++j){
						
							EquipData sed=ed.equipData.get(j);	
							goods.level=sed.equipLevel;
							goods.quality=sed.equipQuality;
							equips[j]=goods.toEquipment(sed.equipType, sed.equipSetId);
						}
					}
					
					BattleAgent ba =new BattleAgent(playerAgents[i],csv2roleData.getRoleData(enermyRoleIds[i-3]),ld.enemys[i-3].roleLevel,false);	 	
					ba.updateWidthEquips(equips);
					playerAgents[i].setBattleAgent(ba);
				}
			}
			
		}else if(argv.getGameMode()==2){  
			// Chaos-rift enemies use the rift level as their role level; at level 1 or below the
			// six-entry array is passed with every entry null.
			enemyLevel=argv.getChaosRiftlevel();
		
			Goods goods=new Goods();
			for(int i=3;i<6;++i){
				if(playerAgents[i]!=null){
					equips=new Equipment[6];
					if(argv.getChaosRiftlevel()>1){
						
				    	int setId1=(int)(Math.random()*15+1);
				    	int setId2=(int)(Math.random()*15+1);
				    	for(int j=0;j<6;++j){
				    		goods.level=enemyLevel;
							goods.quality=SV.randomQuality(0.25f, 0.25f, 0.25f);
							equips[j]=goods.toEquipment(j+1, (j<=4?setId1:setId2));
						}
				    	
					}
				
			    	
					BattleAgent ba =new BattleAgent(playerAgents[i],csv2roleData.getRoleData(enermyRoleIds[i-3]),enemyLevel,false);	 	
					ba.updateWidthEquips(equips);
					playerAgents[i].setBattleAgent(ba);
				}
			}

		}
		gameMgr.setPlayerAgents(playerAgents);
	
		
		
		// Role ids 1 to 15 each map to one Role subclass; any other id, including -1, leaves the
		// slot null. The same mapping is repeated for enemies with the own-side flag false.
		for(int i=0;i<3;++i){
			Role tmpRole=null;
			switch(selfRoleIds[i]){
			case 1:

			tmpRole=new Apollo(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			
				break;
			case 2:
			tmpRole=new KimGang(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 3:
			tmpRole=new FrankEnstein(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 4:
			tmpRole=new Newton(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 5:
			tmpRole=new Hippolyta(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 6:
			tmpRole=new Nijia(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;	
			case 7:
			tmpRole=new RedHood(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 8:
			tmpRole=new Terminator(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;	
			case 9:
			tmpRole=new Maui(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;			
			case 10:
			tmpRole=new Andrew(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 11:
			tmpRole=new Rosa(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;			
			case 12:
			tmpRole=new Rainbow(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix, playerAgents[i]);
			break;
			case 13:
				tmpRole=new Merlin(gameMgr, true, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix, playerAgents[i]);
			break;
			case 14:
				tmpRole=new Alwalead(gameMgr,true,map.getWeaponGroup(),map.getUltGroup(),duelRefereeSix,playerAgents[i]);
			break;
			case 15:
				tmpRole=new MissBeard(gameMgr,true,map.getWeaponGroup(),map.getUltGroup(),duelRefereeSix,playerAgents[i]); 		
			break;
			}
			roles[i]=tmpRole;
		}
		

		
		for(int i=3;i<6;++i){
			Role tmpRole=null;
			switch(enermyRoleIds[i-3]){
			case 1:
			tmpRole=new Apollo(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 2:
			tmpRole=new KimGang(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 3:
			tmpRole=new FrankEnstein(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 4:
			tmpRole=new Newton(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 5:
			tmpRole=new Hippolyta(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 6:
			tmpRole=new Nijia(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 7:
			tmpRole=new RedHood(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 8:
			tmpRole=new Terminator(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 9:
			tmpRole=new Maui(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 10:
			tmpRole=new Andrew(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 11:
			tmpRole=new Rosa(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 12:
			tmpRole=new Rainbow(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 13:
				tmpRole=new Merlin(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 14:
				tmpRole=new Alwalead(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]);
			break;
			case 15:
				tmpRole=new MissBeard(gameMgr, false, map.getWeaponGroup(), map.getUltGroup(), duelRefereeSix,playerAgents[i]); 		
			break;
			}
			roles[i]=tmpRole;
		}
		
		gameMgr.setRoles(roles);
		
		
		// Own roles take the map's left positions in slot order and enemies the right positions,
		// shifted by 3 because posRight is indexed 0 to 2.
		Vector2[] posLeft=map.getPosLeft();
		//把己方角色放到左侧位置并加入canvas
		for(int i=0;i<3;++i){
			if(roles[i]!=null){
				roles[i].setBodyPosition(posLeft[i].x, posLeft[i].y, 0);
				map.getRoleGroup().addActor(roles[i]);
			}
		}
		
		Vector2[] posRight=map.getPosRight();
		for(int i=3;i<6;++i){
			if(roles[i]!=null){
				roles[i].setBodyPosition(posRight[i-3].x, posRight[i-3].y, 0);
				map.getRoleGroup().addActor(roles[i]);
			}
		}
		GM.instance().getPhysicController().setRoles(roles);
		// A zero-length act places all actors before the first draw, so the opening frame shows
		// them in position.
		gameStage.act(0);
		
		uiStage.addActor(canPauseGroup);

		youTurn=new YouTurn(atlas);
		Image cancel=new Image(atlas.createSprite("cancel"));
		// Auto battle gives each own agent an AI actor at level 0; manual battle uses one native
		// actor for the whole side, and the turn notice is only wired into this own-side actor.
		if(argv.isAutoBattle()){
			for(int i=0;i<3;++i){
				if(playerAgents[i]!=null){
					players[i]=new AiInputActor(playerAgents[i],0);
					canPauseGroup.addActor(players[i]);
				}
			}
			
		}else {
			players[0]=new NativeInputActor(uiController, cancel,playerAgents[0],playerAgents[1],playerAgents[2], new KCallback() {
				
				@Override
				public void onCallback(boolean isLastOne) {
				}
			}, null, null, null, null, youTurn);

			 canPauseGroup.addActor(players[0]);
		}
		
		
		if(argv.isEnemyAutoBattle()){
			for(int i=3;i<6;++i){
				if(playerAgents[i]!=null){
					// Enemy AI takes its level from the level data only in mode 1; every other
					// mode uses 0.
					players[i]=new AiInputActor(playerAgents[i],argv.getGameMode()==1?argv.getLevelData().aiLevel:0);
					canPauseGroup.addActor(players[i]);
				}
			}

		}else{
		
			players[4]=new NativeInputActor(uiController, cancel,playerAgents[3],playerAgents[4],playerAgents[5], null, null, null, null, null, null);
			canPauseGroup.addActor(players[4]);
		}
		
		// One prompt box per side, placed left (120) and right (680), shared by all agents of that
		// side.
		role1PromptBox=new PromptBox(true);
		role1PromptBox.setPosition(120,300);
		canPauseGroup.addActor(role1PromptBox);
		for(int i=0;i<3;++i){
			if(playerAgents[i]!=null){
				playerAgents[i].setPromptBox(role1PromptBox);	
			}
		}
		role2PromptBox=new PromptBox(false);
		role2PromptBox.setPosition(680,300);
		canPauseGroup.addActor(role2PromptBox);
		for(int i=3;i<6;++i){
			if(playerAgents[i]!=null){
				playerAgents[i].setPromptBox(role2PromptBox);	
			}
		}
		


		// Each existing agent gets its own distance sign, kept in the same slot as the agent.
		for(int i=0;i<6;++i){
			if(playerAgents[i]!=null){
				disSigns[i]=new DistanceSign(atlas, playerAgents[i]);
				canPauseGroup.addActor(disSigns[i]);
				playerAgents[i].setDisSign(disSigns[i]);
			}
		}

	
		// Guide battles get no pause button, which matches onBack and pause() ignoring the panel
		// in those modes.
		if(!isGuideBattle){
			pauseBtn=new Image(atlas.createSprite("pause_btn"));
			pauseBtn.setPosition(10, 480-pauseBtn.getHeight()-15);
			uiStage.addActor(pauseBtn);	
			pauseBtn.addListener(new ImageBtnClickListener(pauseBtn, 0.7f){
				 @Override
				    public void clicked(InputEvent event, float x, float y) {
				     super.clicked(event, x, y);
				     
				     uiController.getPausePanelInterface().showPausePanel();
				  
				    }
			});
		}
		


		
		// Flattens both id arrays into one six-slot array with the same layout as playerAgents,
		// for the battle and action bars.
		int[] roleIds=new int[6];
		for(int i=0;i<3;++i){
			roleIds[i]=selfRoleIds[i];
			roleIds[i+3]=enermyRoleIds[i];
		}
		RoleBattleBar roleBattleBar=new RoleBattleBar(gameMgr,roleIds,playerAgents,argv.isAutoBattle(),argv.isEnemyAutoBattle());
		roleBattleBar.setPosition(400, 435);
		uiStage.addActor(roleBattleBar);


		RoleActionBar roleActionBar=new RoleActionBar(roleIds);
		roleActionBar.setPosition(400-roleActionBar.getWidth()/2, 0);
		uiStage.addActor(roleActionBar);


			Image gear1=new Image(atlas.createSprite("chilun"));
			Image gear2=new Image(atlas.createSprite("chilun"));
			Image x1=new Image(atlas.createSprite("x1"));
			Image x2=new Image(atlas.createSprite("x2"));
			
			 // Speed toggle: each mode sets the step multiplier and the sound-effect speed, stores
			 // the choice in the game data so show() can restore it next battle, and logs the
			 // change.
			 gearBtn=new GearBtn(gear1, gear2, x1, x2, 0.7f){
				
				@Override
				public void onOneSpeed() {
					super.onOneSpeed();
					gameSpeed=1.0f*SV.TIME_SCALE;
					SV.SOUND_EFFECT_SPEED=1;
					GM.instance().getGameData().setDoubleSpeed(false);
					FlurryCounter.LogSpeed1XTimes();
				}

				@Override
			  public void onTwoSpeed() {
				 super.onTwoSpeed();
				gameSpeed=2.0f*SV.TIME_SCALE;
				SV.SOUND_EFFECT_SPEED=2;
				GM.instance().getGameData().setDoubleSpeed(true);
				// The first-time 2x flag is cleared the first time 2x is chosen, so the first-use
				// event is logged once.
				if(GM.instance().getGameData().isFirst2XSpeed()){
					GM.instance().getGameData().setIsFirst2XSpeed(false);
					FlurryCounter.LogSpeedFirst();
				}
				FlurryCounter.LogSpeed2XTimes();
			  }
			};
			uiStage.addActor(gearBtn);
			gearBtn.setPosition(10, 5);
	
		// The referee is given the action bar and the ReadyGo banner here; ReadyGo starts hidden.
		duelRefereeSix.setRoleActionBar(roleActionBar);
	

		Image fight=new Image(atlas.createSprite("fight"));
	
			ReadyGo readyGo=new ReadyGo(fight);
			readyGo.setPosition(400, 240);
			canPauseGroup.addActor(readyGo);
			readyGo.setVisible(false);
		
		
			duelRefereeSix.setReadyGo(readyGo);
	
	
			youTurn.setPosition(400,260);
			canPauseGroup.addActor(youTurn);
			youTurn.hide();
			
			
	
	 	
			// Guide arrows start hidden and are only shown while the overall view is on.
			GuideArrow.SHOW_GUIDE_ARROW=false;	
			
	
	
			
			cameraImg=new Image(atlas.createSprite("camera_btn"));
			cameraImg.setPosition(800-cameraImg.getWidth()-15, 480-cameraImg.getHeight()-15);
			uiStage.addActor(cameraImg);
			// Camera button: the flag starts true, so the first click turns the overall view on
			// and the next one turns it off; turning it off also re-shows the distance display for
			// the next player, if any.
			cameraImg.addListener(new ImageBtnClickListener(cameraImg, 0.7f) {
				boolean flag=true;
				 @Override
			 public void clicked(InputEvent event, float x, float y) {
				  super.clicked(event, x, y);
					flag=!flag;
					if(flag){
						GuideArrow.SHOW_GUIDE_ARROW=false;
						gameMgr.getFocus().hideOverallView();
						
						PlayerAgent pa=gameMgr.getDuelRefereeSix().getNextPlayer();
						if(pa!=null){
							gameMgr.getDuelRefereeSix().showDis(pa);
						}
						FlurryCounter.LogViewClose();
					}else{
						GuideArrow.SHOW_GUIDE_ARROW=true;
						gameMgr.getFocus().showOverallView();
						 
						 if(GM.instance().getGameData().isFirstFarView()){
							 GM.instance().getGameData().setIsFirstFarView(false);
							 FlurryCounter.LogViewFirst();
						 }
						 FlurryCounter.LogViewFar();
					}
				}
			});
			 
			
		
			interlude=new Interlude();
			interlude.setPosition(400, 0);
			uiStage.addActor(interlude);
			interlude.setVisible(false);
		
			
			gameMgr.setInterlude(interlude);
			
			
			pausePanel=new PausePanel(uiController);
			uiStage.addActor(pausePanel);
			
			
			
			
			font=new BitmapFont();
			// Debug hook: when the UI draw reaches this last group it reads the batch's
			// renderCalls count and zeroes it, and render() shows the number when SHOW_DEBUG_INFO
			// is on.
			Group debugGroup=new Group(){
				@Override
				public void draw(Batch batch, float parentAlpha) {
					super.draw(batch, parentAlpha);
					numDrawCalls=((SpriteBatch) batch).renderCalls;
					((SpriteBatch) batch).renderCalls=0;
				}
				
			};
			
			uiStage.addActor(debugGroup);
		
			// Sets the camera start state with no followed actor; guide callbacks then change the
			// scale to 0.25.
			focus.setFollowActor(null, 0, 400, true, 0, null);
			focus.scaleTo(1, true, 0);
			 // A guide layer is added whenever any guide can appear, including the tap-weapon hint
			 // when its flag is not yet set, but a chain starts here only for mode 4, mode 5 or
			 // the first quick play.
			 if(isGuideBattle||isGuideQuickPlay||!GM.instance().getGameData().getShowTapWeapon()){
					guideLayer=new GuideLayer(uiController);
					uiStage.addActor(guideLayer);
					uiController.getGuideLayerInterface().hide();
		 if (argv.getGameMode()==4) {
				callbacks[0].onCallback(true);
				
			}else if(argv.getGameMode()==5){
				callbacks2[0].onCallback(true);
			}else if(argv.getGameMode()==0&&isGuideQuickPlay){
				callbacks3[0].onCallback(true);
			}}
			 
			 // Full-screen black mask added last so it covers everything; faceIn and faceOut fade
			 // it.
			 faceMask=new Image(atlas.createSprite("black"));
			 uiStage.addActor(faceMask);
			 faceMask.setSize(800, 480);
	
	}
	private Image faceMask;

	/**
	 * Puts the camera in place, fades the mask out over 0.5 s and only then enables input and the
	 * simulation, so nothing can be touched during the fade.
	 */
	@Override
	public void show() {
		super.show();
		
		focus.act(0);
		paintGroup.updateFocus();
		gameStage.act(0);
		Runnable run=new Runnable() {
			
			@Override
			public void run() {
				// Restores the saved 2x speed choice on both the gear button and the step
				// multiplier.
				if(GM.instance().getGameData().isDoubleSpeed()){
					gearBtn.setTwoSpeed();
					gameSpeed=2.0f*SV.TIME_SCALE;
					SV.SOUND_EFFECT_SPEED=2;
				}
				AM.instance().playMusic(3, true);
				
				
				// UI stage comes first, so it handles touches before the game stage sees them.
				InputMultiplexer multiplexer = new InputMultiplexer();    
				multiplexer.addProcessor(uiStage);
				multiplexer.addProcessor(gameStage);
				Gdx.input.setInputProcessor(multiplexer);
				
				// Guided battles start the duel from their last guide callback instead.
				if(!isGuideBattle&&!isGuideQuickPlay){
					duelRefereeSix.duelReady(playerAgents);
				}
				
				GM.instance().hideFeatureView();
				gameStart=true;	
			}
		};
		faceIn(run); 	
	}
	
	
	
	
	
	
	/**
	 * Each frame: step the simulation if running and not paused, draw the game, optionally save a
	 * screenshot or grab the end frame, then act and draw the UI and debug text, and finally
	 * handle exit or the result transition.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		// Fixed step from the current frame rate clamped to 24..60, times the speed; at 60 fps and
		// 2x this is (1/60)*2*TIME_SCALE, and a reported 0 or 10 fps is treated as 24, so one
		// frame never moves more than 1/24 times the factor.
		float f=1.0f/MathUtils.clamp(Gdx.graphics.getFramesPerSecond(), 24, 60)*gameSpeed;



		
		
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Order inside the step: referee, then timers, then camera, then physics, then actors, so
		// actors draw from the positions physics just computed.
		if(gameStart){
			if(!isPause){
				// The gear button is paused and resumed to follow isPause.
				if(gearBtn.isPaused()){
					gearBtn.resume();
				}
				duelRefereeSix.duelStepByTime(f);
				
				TM.instance().step(f);		 
				
				
				//关注焦点
				focus.act(f);
				paintGroup.updateFocus();
				
				//步进物理更新
				world.step(f, 4,2);
				// world.step uses 4 velocity and 2 position iterations.
				gameStage.act(f);
			}else{
				if(!gearBtn.isPaused()){
					gearBtn.pause();
				}
			}		
		}
		gameStage.draw();
		
		// Screenshot: copies the frame buffer into a new pixmap row by row with j mapped to h-j-1,
		// turning the bottom-up frame buffer rows into top-down image rows before writing the PNG.
		if(takePicture){
			takePicture=false;
			int w=Gdx.graphics.getWidth();
			int h=Gdx.graphics.getHeight();
			Pixmap pixmap= ScreenUtils.getFrameBufferPixmap(0, 0, w, h);
			Pixmap np=new Pixmap(w, h, pixmap.getFormat());
			for(int i=0;i<w;++i){
				for(int j=0;j<h;++j){
					np.drawPixel(i, j, pixmap.getPixel(i, h-j-1));
				}
			}
			
			//生成文件名
			long ctime= System.currentTimeMillis();
		
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
			PixmapIO.writePNG(Gdx.files.absolute("D:/截图/duel-"+sf.format(ctime)+".png"), np);

			pixmap.dispose();
			np.dispose();
		}
		//UI层
		
		
		if(duelRefereeSix.gameEnd){
			// Captured after the game stage draw but before the UI draw, so the picture handed to
			// the result scene shows the battlefield without the HUD.
			textureRegion= ScreenUtils.getFrameBufferTexture(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
		
		// The UI acts with the same scaled step, so HUD animations also run at 2x.
		uiStage.act(f);
		uiStage.draw();
	
		//Debug信息，由SV中的开关控制
		if(SV.SHOW_DATA_DEBUG){
			batch.begin();
			List<String> debugInfos=GM.instance().getDataDebugInfo(1);
			for(int i=0;i<debugInfos.size();++i){
				// The list is drawn in reverse, so its last entry sits lowest at y=100 and each
				// earlier entry is 30 pixels higher.
				font.draw(batch, debugInfos.get(debugInfos.size()-1-i), 20, 100+i*30);
			}
			batch.end();
		}
		
		
		if(SV.SHOW_DEBUG_INFO){
			batch.begin();
			if(SV.SHOW_BOX2D_DEBUG){
				float dy=200;
				font.draw(batch, "BodyCount : "+world.getBodyCount(), 20, 90+dy);
				font.draw(batch, "ContactCount : "+world.getContactCount(), 20, 60+dy);
				font.draw(batch, "JointCount : "+world.getJointCount(), 20, 30+dy);
				font.draw(batch, "ProxyCount : "+world.getProxyCount(), 20, 0+dy);
			}
			
			font.draw(batch, "FPS : "+Gdx.app.getGraphics().getFramesPerSecond(), 20, 130);
			font.draw(batch, "DrawCalls : "+numDrawCalls,20,100);
  			font.draw(batch, "NativeHeap: "+(Gdx.app.getNativeHeap()/1024.0f/1024.0f)+" Mb", 20, 70);
			font.draw(batch, "JavaHeap  : "+(Gdx.app.getJavaHeap()/1024.0f/1024.0f)+" Mb", 20, 40);
			batch.end();
			
			numDrawCalls=0;
		}	
		
		
		if(SV.SHOW_BOX2D_DEBUG){
			batch.begin();
			// Draws physics bodies at 20 pixels per unit, shifted 400 pixels right.
			box2dRenderer.render(world,batch.getProjectionMatrix().translate(400, 0, 0).scale(20, 20, 20));
			batch.end();
		}
		
		// isStop() wins over the result flow: the scene exits to the mode's menu without showing
		// results.
		if(isStop()){
			exit();
		}else{
		
			// The gameEnd flag is consumed once: simulation stops and a result request is set in
			// every mode.
			if(duelRefereeSix.gameEnd){
				duelRefereeSix.gameEnd=false;
				gameStart=false;
				if(!isGuideBattle){
					realGoToResult=true;
				}else{
					if(gameArgv.getGameMode()==4){
						realGoToResult=true;
					}else{
						realGoToResult=true;
					}
				}				
			}
			
			if(realGoToResult){
				++frameCount;
				// Waits until the fourth frame after the request (counter 1, 2, 3, 4) before
				// leaving, giving the UI a few frames to draw.
				if(frameCount>3){
					goToResult();
				}
			}
		}
		
	}
 
	
	
	


	/**
	 * Scene ids by mode: 0 and 3 go to 1, 1 to 4, 2 to 5; modes 4 and 5 cause no change here.
	 */
	public void exit() {
		switch(gameArgv.getGameMode()){
		case 0:
			GM.instance().changeSceneById(true,false,false, 1,null);
			break;
		case 1:
			GM.instance().changeSceneById(true,false,false, 4,null);
			break;
		case 2:
			GM.instance().changeSceneById(true,false,false, 5,null);
			break;
		case 3:
			GM.instance().changeSceneById(true,false,false, 1,null);
			break;
			
		}
		
	}

	
	/**
	 * Frame grabbed at game end in render(); passed to the result scene.
	 */
	private TextureRegion textureRegion;
	/**
	 * Rewards come only from dead enemies and are judged against the player's average hero level;
	 * every own slot gets the same experience.
	 */
	public void goToResult(){
		ResultSceneArgv argv=new ResultSceneArgv();
		boolean camp1Win=duelRefereeSix.camp1Win;
		argv.setWin(camp1Win);
		
		float exp=0;
		int coin=0;
		
		//计算玩家角色等级的平均值
		int avgLevel=0;
		// Counts only non-empty own slots, so a two-hero team divides by 2.
		int heroCount=0;
		for(int i=0;i<3;++i){
			if(playerAgents[i]!=null){
				avgLevel+=playerAgents[i].getBattleAgent().getLevel();
				heroCount++;
			}
		}
		// Integer division: levels 5 and 6 give an average of 5.
		avgLevel/=heroCount;
		
		//计算金币与经验
		for(int i=3;i<6;++i){
			if(playerAgents[i]!=null&&playerAgents[i].getBattleAgent().isDead){
				int level=playerAgents[i].getBattleAgent().getLevel();
				// Experience per dead enemy is 50 times level to the power 1.5; level 4 gives 50*8
				// = 400.
				exp+=50*Math.pow(level, 1.5);
				// Coins reward enemies above your level: enemy level 8 against average 6 gives
				// (8+10-6)*10 = 120; a far weaker enemy would go negative but is held at 10.
				coin+=MathUtils.clamp((level+10-avgLevel)*10, 10, 9999);
			}
		}
		
	
		// Own role ids for the result screen, with -1 for empty slots; the exp entry is filled
		// even for those slots.
		int[] roles=new int[3];
		int[] exps=new int[3];
		argv.setTr(textureRegion);
		//获取己方角色的id列表
		for(int i=0;i<3;++i){
			PlayerAgent pa=playerAgents[i];
			if(pa!=null){
				roles[i]=pa.getBattleAgent().roleId;
			}else{
				roles[i]=-1;
			}
			exps[i]=(int)exp;
		}
		
	
		argv.setCoin(coin);
		argv.setRoles(roles);
		argv.setExps(exps);
		argv.setGameMode(gameArgv.getGameMode());
		
		// Chaos rift always grants 3 first upgrade points, plus 2 second points only when the
		// argument asks for them.
		if(argv.getGameMode()==2){//混乱裂缝模式
			argv.setUpgradePoints1(3);
			
			
			if(gameArgv.isAddPoints()){
				argv.setUpgradePoints2(2);
			}else{
				argv.setUpgradePoints2(0);
			}
			
			argv.setChaosRiftLevel(gameArgv.getChaosRiftlevel());
			
			
		}else if(argv.getGameMode()==1){//冒险模式
			argv.setAdventureChapter(gameArgv.getAdventureChapter());
			argv.setAdventureLevel(gameArgv.getAdventureLevel());
			argv.setChestLevel(gameArgv.getLevelData().chestLevel);
			argv. setChestQuality(gameArgv.getLevelData().chestQuality);
		
			  //累计每日胜利次数
			    if(argv.isWin()){
			    // Win counter is reset when the stored daily data is not from today, then
			    // increased by one.
			    DailyTaskData data= GM.instance().getGameData().getDailyTaskData();
			    if(!data.isToday()){
			    	data.clear();
			    }
			    data.setWinTimes(data.getWinTimes()+1);
			    }
			
		}else if(argv.getGameMode()==4){//引导1
		}else if(argv.getGameMode()==5){//引导2
		}

		// Scene id 3 receives the built result arguments.
		GM.instance().changeSceneById(true,false,false, 3,argv);	
	}
	
	
	
	/**
	 * Tears down in order: stages, font, physics world, then music, timers, the shared game
	 * manager and loaded assets; each owned object is null-checked and cleared.
	 */
	@Override
	public void dispose() {
		super.dispose();
	
		// Null checks let a second dispose skip objects already released.
		if(gameStage!=null){
			gameStage.dispose();
			gameStage=null;
		}
		
		if(uiStage!=null){
			uiStage.dispose();
			uiStage=null;
		}
	
		if(font!=null){
			font.dispose();
			font=null;
		}
		
	
		if(world!=null){
			world.dispose();
			world=null;
		}
		AM.instance().stopMusic(3);
		AM.instance().stopMusic(0);
		TM.instance().clearAllTimer();
		
		// Resets the shared manager again so it holds no references to this scene after it closes.
		GM.instance().relGameMgr();
		AM.instance().unloadAllExcept(null);
	
	}


	public BaseMap getBaseMap() {
		return map;
	}





	/**
	 * Freezes the game and logs a pause event per mode; the adventure level number is chapter*15 +
	 * level + 1, so chapter 1, level 2 gives 18.
	 */
	@Override
	public void showPausePanel() {
		isPause=true;
		pausePanel.show();
		
		if(gameArgv.getGameMode()==1){
			int level=gameArgv.getAdventureChapter()*15+gameArgv.getAdventureLevel()+1;
			FlurryCounter.LogAdventureLevelPause(level);
		}else if(gameArgv.getGameMode()==2){
			FlurryCounter.LogRiftPause(gameArgv.getChaosRiftlevel());
		}else if(gameArgv.getGameMode()==0){
			FlurryCounter.LogQuickPause();
		}
	}


	/**
	 * Hides the panel and clears the flag; the next render() resumes stepping and the gear button.
	 */
	@Override
	public void hidePausePanel() {
		pausePanel.hide();
		isPause=false;
	}


	@Override
	public boolean isShowing() {

		return pausePanel.isShowing();
	}


	/**
	 * Back key toggles the pause panel, except in guide battles where it does nothing.
	 */
	@Override
	public void onBack() {
		if(!isGuideBattle){
			if(uiController.getPausePanelInterface().isShowing()){
				uiController.getPausePanelInterface().hidePausePanel();
			}else{
				uiController.getPausePanelInterface().showPausePanel();
			}
		}
		
	}
	
	/**
	 * When the app is suspended, normal battles open the pause panel, while guide battles only set
	 * the flag because they have no panel.
	 */
	@Override
	public void pause() {
		super.pause();
		if(!isGuideBattle){
			uiController.getPausePanelInterface().showPausePanel();
		}else{
			isPause=true;
		}
		
	}
	
	/**
	 * Only guide battles unpause on their own; in other modes the pause panel stays until the
	 * player closes it.
	 */
	@Override
	public void resume() {
		super.resume();
		if(isGuideBattle){
			isPause=false;
		}
	}


	/**
	 * Fade-in: the mask starts opaque, fades to transparent over 0.5 s, is hidden so it stops
	 * drawing, then the callback runs.
	 */
	@Override
	public void faceIn(Runnable runnable) {
		super.faceIn(runnable);
		faceMask.setColor(1, 1, 1, 1);
		faceMask.addAction(Actions.sequence(Actions.alpha(0, 0.5f),Actions.visible(false),Actions.run(runnable)));
	}


	@Override
	public void faceOut(Runnable runnable) {
		super.faceOut(runnable);
		// Fade-out: the mask is shown fully transparent, fades to black over 0.5 s, then the
		// callback runs.
		faceMask.setColor(1, 1, 1, 0);
		faceMask.addAction(Actions.sequence(Actions.visible(true),Actions.alpha(1, 0.5f),Actions.run(runnable)));
	}

}
