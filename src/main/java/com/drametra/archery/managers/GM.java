/*
 * Acts as the game's single shared hub: a lazily created singleton that hands out shared rendering
 * objects, fonts, Box2D collision filters, CSV table readers, role and skill definitions, and that
 * swaps libGDX screens. Most resources follow one pattern: a get method builds the object on its
 * first call and caches it, and a matching release method disposes it where it holds GL or thread
 * resources and clears the field, so the next get builds a new one. The launcher must register the
 * Activity, the Game and the desktop flag before scene changes, network checks or ad calls,
 * because those methods read the fields directly. It also keeps small pieces of session state in
 * memory, such as a server clock offset, a defeat counter, ad pacing counters and shop flags, and
 * relInstance resets all of them.
 */
package com.drametra.archery.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.util.Log;

import com.drametra.archery.battle.skills.AlwaleadSkill;
import com.drametra.archery.battle.skills.CaptainIceSkill;
import com.drametra.archery.battle.skills.HippolytaSkill;
import com.drametra.archery.battle.skills.KimGangSkill;
import com.drametra.archery.battle.skills.MerlinSkill;
import com.drametra.archery.battle.skills.NewtonMoon;
import com.drametra.archery.battle.skills.NijiaSkill;
import com.drametra.archery.battle.skills.RainOfArrows;
import com.drametra.archery.battle.skills.RedHoodSkill;
import com.drametra.archery.battle.skills.Skill;
import com.drametra.archery.common.GameData;
import com.drametra.archery.common.LevelData;
import com.drametra.archery.entities.ChaosRiftSceneArgv;
import com.drametra.archery.entities.GameArgv;
import com.drametra.archery.entities.GameMgr;
import com.drametra.archery.entities.GameSceneArgv;
import com.drametra.archery.entities.MenuSceneArgv;
import com.drametra.archery.entities.RealTimeGameSceneArgv;
import com.drametra.archery.entities.ResultSceneArgv;
import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.entities.RoleSelectSceneArgv;
import com.drametra.archery.physics.PhysicController;
import com.drametra.archery.utils.Csv2EquipProp;
import com.drametra.archery.utils.Csv2EquipSet;
import com.drametra.archery.utils.Csv2GuideInfo;
import com.drametra.archery.utils.Csv2LevelData;
import com.drametra.archery.utils.Csv2LevelExp;
import com.drametra.archery.utils.Csv2Position;
import com.drametra.archery.utils.Csv2RoleData;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.SV;
import com.drametra.archery.views.AdventureScene;
import com.drametra.archery.views.BaseScene;
import com.drametra.archery.views.ChaosRiftScene;
import com.drametra.archery.views.GameScene;
import com.drametra.archery.views.GuideGameScene;
import com.drametra.archery.views.LoadingScene;
import com.drametra.archery.views.MenuScene;
import com.drametra.archery.views.RealTimeGameScene;
import com.drametra.archery.views.RealTimeRoleSelectScene;
import com.drametra.archery.views.ResultScene;
import com.drametra.archery.views.RoleSelectScene;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Only instance() is synchronized; every lazy getter checks and assigns its field without locking,
 * so call them from one thread, the libGDX render thread for anything backed by GL.
 */
public class GM {
	/** Project label colours with no libGDX constant (ZONE_SE is brown). */
	public static final Color K_GREEN = new Color(Color.GREEN), ZONE_SE = new Color(Color.BROWN);

	/**
	 * Starts true and changes only through setFirstToMenu; a new instance after relInstance starts
	 * at true again.
	 */
	private boolean firstToMenu = true;
	private boolean isDesktop = false;
	private static GM s_instance;
	/**
	 * Holds newest entries first, because addDataDebugInfo inserts at index 0; it grows until
	 * getDataDebugInfo trims it.
	 */
	private List<String> dataDebugInfo = new ArrayList<String>();
	private PhysicController  physicController;

	private Activity g_activity;
	private Game     g_game;
	private SpriteBatch g_spriteBatch;
	private PolygonSpriteBatch g_polygonBatch;
	private ShapeRenderer g_shapeRenderer;

	private AsyncExecutor   g_asyncExecutor;
	private SkeletonRenderer g_skeletonRenderer;
	private SkeletonRendererDebug g_skeletonRendererDebug;
	private BitmapFont kamenica_bold_font;
	private BitmapFont kamenica_bold_font28;
	private BitmapFont kamenica_bold_font_mb_16;
	private BitmapFont kamenica_bold_font_mb_32;
	private BitmapFont kamenica_bold_font_mb_48;
	private BitmapFont kamenica_bold_font22;
	private BitmapFont kamenica_bold_font_20;
	private BitmapFont kamenica_bold_font_18;
	private BitmapFont kamenica_bold_font_16;
	private BitmapFont kamenica_bold_font_42;
	private BitmapFont defaultFont;
	
	private Random r;
	
	private GameMgr gameMgr;

	/**
	 * serverTime is the last server clock value received, and localTime is the local millis when
	 * it arrived; a localTime of 0 means setServerTime was never called.
	 */
	private long serverTime = 0;
	private long localTime = 0;
	
	/**
	 * Built on first request and then shared by every fixture given them, so changing a field on
	 * one returned Filter changes it for all holders.
	 */
	private Filter emptyFilter;
	private Filter dieFilter;
	private Filter noDemageFilter;

	private List<RoleInfo> roleList;
	private Csv2RoleData csv2RoleData;
	private Csv2LevelExp csv2LevelExp;
	private Csv2EquipProp csv2EquipProp;
	public Csv2EquipSet csv2EquipSet;
	public Csv2GuideInfo csv2GuideInfo;
	public Csv2LevelData csv2LevelData;
	public Csv2Position csv2Position;
	private float deviceDensity;
	private float deviceWidth;
	private float deviceHeight;
	/**
	 * Set only when changeSceneById builds a scene directly, not when it routes through the
	 * loading scene.
	 */
	private GameArgv lastGameArgv;
	private GameData gameData;
	
	private boolean haveOpenShop = false;
	private boolean haveOpenSale = false;

	private GM() {
	}

	/**
	 * The lock stops two threads from both seeing null and building two instances; init runs once
	 * for each new instance, before it is returned.
	 */
	public static synchronized GM instance() {

		if (s_instance == null) {
			s_instance = new GM();
			s_instance.init();
		}

		return s_instance;
	}

	/**
	 * Not synchronized. After this call the next instance() builds a fresh GM with default field
	 * values, so the Activity, the Game, the desktop flag and the device sizes must be registered
	 * again.
	 */
	public static void relInstance() {
		if (s_instance != null) {
			s_instance.destroy();
			s_instance = null;
		}
	}

	private void init() {
		// Colour markup names used in label text, e.g. "[K_GREEN]".
		Colors.put("K_GREEN", K_GREEN);
		Colors.put("ZONE_SE", ZONE_SE);
		Colors.put("K_ORANGE", Color.ORANGE);
		Colors.put("K_BLUE", Color.BLUE);
		Colors.put("SKY_BLUE", Color.SKY);
	}

	/**
	 * loadData runs only on the first call; later calls return the same object with whatever
	 * changes callers have made to it.
	 */
	public GameData getGameData(){
		if(gameData == null){
			gameData = new GameData();
			gameData.loadData();
		}
		return gameData;
	}
	/**
	 * Seeded once with the current millis; every caller draws from this one shared sequence.
	 */
	public Random getRandom(){
		if(r == null){
			r = new Random(System.currentTimeMillis());
		}
		return r;
	}

	/**
	 * Disposes the batches, shape renderer, executor, debug renderer and the fonts released below,
	 * and drops the filters and physics controller so the next getter call rebuilds them. g_game
	 * is only cleared, not disposed.
	 */
	private void destroy() {
		if (g_game != null) {
			g_game = null;
		}

		relPolygonSpriteBatch();
		relSpriteBatch();
		relShapeRender();
		relPolygonSpriteBatch();
		relAsyncExector();

		releaseDefaultBitmapFont();
		releaseKamenicaBoldBitmapFont16();
		releaseKamenicaBoldBitmapFont18();
		releaseKamenicaBoldBitmapFont20();
		releaseKamenicaBoldBitmapFont22();
		releaseKamenicaBoldBitmapFont28();
		releaseKamenicaBoldBitmapFont42();
		releaseKamenicaBoldBitmapFontMB16();
		releaseKamenicaBoldBitmapFontMB32();
		releaseKamenicaBoldBitmapFontMB48();

		relEmptyFilter();

		relSkeletonRendererDebug();

		relDieFilter();

		relNoDemageFilter();

		relPhysicController();
	}

	/**
	 * hasNetwork and the ad methods read this; with none registered, hasNetwork returns false on
	 * non-desktop builds.
	 */
	public void registerActivity(Activity activity) {
		g_activity = activity;
	}
	
	public Activity getActivity() {
		return g_activity;
	}

	public void setFirstToMenu(boolean isFirst) {
		this.firstToMenu = isFirst;
	}

	public boolean isFirstToMenu() {
		return firstToMenu;
	}

	/**
	 * When true, hasNetwork always returns true, useServerTime always returns true, and all three
	 * ad methods do nothing.
	 */
	public void setDesktop(boolean isDesktop) {
		this.isDesktop = isDesktop;
	}

	public boolean isDesktop() {
		return isDesktop;
	}

	public void setDeviceDensity(float deviceDensity){
		this.deviceDensity = deviceDensity;
	}
	public float getDeviceDensity() {
		return deviceDensity;
	}
	public float getDeviceWidth() {
		return deviceWidth;
	}

	public void setDeviceWidth(float deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public float getDeviceHeight() {
		return deviceHeight;
	}

	public void setDeviceHeight(float deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	/**
	 * changeSceneById and the code that swaps screens call g_game without a null check, so a Game
	 * must be registered before the first scene change.
	 */
	public void registerGame(Game game) {
		g_game = game;
	}
	public Game getGame() {
		return g_game;
	}
	/**
	 * Single instance one -- 2D
	 */
	public SpriteBatch getSpriteBatch() {
		// libGDX needs a live GL context to build a SpriteBatch, so the first call must happen on
		// the render thread after the context exists.
		if (g_spriteBatch == null) {
			g_spriteBatch = new SpriteBatch();
		}
		return g_spriteBatch;
	}
	public void relSpriteBatch() {
		if (g_spriteBatch != null) {
			// dispose frees the batch's GL mesh and shader; clearing the field lets the getter
			// build a new one if it is asked again.
			g_spriteBatch.dispose();
			g_spriteBatch = null;
		}
	}
	/**
	 * Single instance one -- 2D polygon batch
	 */
	public PolygonSpriteBatch getPolygonSpriteBatch() {
		if (g_polygonBatch == null) {
			g_polygonBatch = new PolygonSpriteBatch();
		}
		return g_polygonBatch;
	}
	public void relPolygonSpriteBatch() {
		if (g_polygonBatch != null) {
			g_polygonBatch.dispose();
			g_polygonBatch = null;
		}
	}

	public GameMgr getGameMgr() {
		// GameMgr has no dispose step here; relGameMgr only drops the reference, and the next get
		// makes a new GameMgr.
		if (gameMgr == null) {
			gameMgr = new GameMgr();
		}
		return gameMgr;
	}

	public void relGameMgr() {
		if (gameMgr != null) {
			gameMgr = null;
		}
	}

	/**
	 * SkeletonRendererDebug -- null unless skeleton debugging is on, all debug drawing switched off
	 */
	public SkeletonRendererDebug getSkeletonRendererDebug() {
		// Callers must handle null, because this returns nothing unless SV.SHOW_SKELETON_DEBUG is
		// set.
		if(!SV.SHOW_SKELETON_DEBUG){
			return null;
		}
		if (g_skeletonRendererDebug == null) {
			g_skeletonRendererDebug = new SkeletonRendererDebug();
		}
		// These flags are forced off on every call, so any drawing flag a caller turns on lasts
		// only until the next get.
		g_skeletonRendererDebug.setBoundingBoxes(false);
		g_skeletonRendererDebug.setRegionAttachments(false);
		g_skeletonRendererDebug.setMeshTriangles(false);
		g_skeletonRendererDebug.setBones(false);
		g_skeletonRendererDebug.setMeshHull(false);
		return g_skeletonRendererDebug;
	}
	public void relSkeletonRendererDebug() {
		if (g_skeletonRendererDebug != null) {
			// Only the debug renderer's own ShapeRenderer holds GL resources here, so it is the
			// only part disposed.
			g_skeletonRendererDebug.getShapeRenderer().dispose();
			g_skeletonRendererDebug = null;
		}
	}

	/**
	 * Shared skeleton renderer in mesh mode, without premultiplied alpha
	 */
	public SkeletonRenderer getSkeletonRenderer() {
		if (g_skeletonRenderer == null) {
			g_skeletonRenderer = new SkeletonMeshRenderer();
			// With premultiplied alpha off, blending treats texture colours as straight alpha, so
			// atlases drawn with this renderer should not be exported premultiplied.
			g_skeletonRenderer.setPremultipliedAlpha(false);
		}
		return g_skeletonRenderer;
	}
	public void relSkeletonRenderer() {
		if (g_skeletonRenderer != null) {
			// Nothing is disposed; the renderer is only dropped, and destroy does not call this.
			g_skeletonRenderer = null;
		}
	}

	/**
	 * Single instance one -- single-thread executor for background work
	 */
	public AsyncExecutor getAsyncExector() {
		if (g_asyncExecutor == null) {
			// One worker thread, so submitted tasks run one at a time in submission order and a
			// slow task holds back every later one.
			g_asyncExecutor = new AsyncExecutor(1);
		}
		return g_asyncExecutor;
	}
	public void relAsyncExector() {
		if (g_asyncExecutor != null) {
			// dispose shuts the worker pool down; a new executor is built on the next get.
			g_asyncExecutor.dispose();
			g_asyncExecutor = null;
		}
	}

	/**
	 * Returns the same value as getCurrentLocalTime; neither applies the server offset that
	 * getCurrentServerTime adds.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}


	public PhysicController getPhysicController() {
		if(physicController == null){
			physicController = new PhysicController();
		}
		return physicController;
	}
	public void relPhysicController() {
		if (physicController != null) {
			physicController = null;
		}
	}
	public Filter getEmptyFilter(){
		if(emptyFilter == null){
			emptyFilter = new Filter();
			// Under Box2D's rule two fixtures touch only if each one's categoryBits ANDed with the
			// other's maskBits is nonzero; with both set to 0 that test is always 0, and the
			// negative groupIndex also stops contact with other fixtures in group -1.
			emptyFilter.categoryBits = 0x0000;
			emptyFilter.groupIndex = -1;
			emptyFilter.maskBits = 0x0000;
		}
		return emptyFilter;
	}
	public void relEmptyFilter(){
		if (emptyFilter != null) {
			emptyFilter = null;
		}
	}

	public Filter getDieFilter(){
		if(dieFilter == null){
			dieFilter = new Filter();
			// A fixture with this filter collides only with fixtures whose category has bit 32 set
			// and whose mask has bit 16 set; for example, against a fixture with category 32 and
			// mask 0xFFFF, 16 & 0xFFFF and 32 & 32 are both nonzero, so they collide.
			dieFilter.categoryBits = 16;
			dieFilter.maskBits = 32; 
		}
		return dieFilter;
	}

	public void relDieFilter(){
		if (dieFilter != null) {
			dieFilter = null;
		}
	}
	public Filter getNoDemageFilter(){
		if(noDemageFilter == null){
			noDemageFilter = new Filter();
			// Mask 127 covers bits 1 through 64, so the mask side passes for any category in the
			// low seven bits, including another fixture with this same filter. Against the die
			// filter, 16 & 127 is nonzero but 64 & 32 is 0, so the two never collide.
			noDemageFilter.categoryBits = 64;
			noDemageFilter.maskBits =  127;
		}
		return noDemageFilter;
	}

	public void relNoDemageFilter(){
		if (noDemageFilter != null) {
			noDemageFilter = null;
		}
	}

	public GameArgv getLastGameArgv(){
		return lastGameArgv;
	}


	public void changeSceneById(boolean isLoad,boolean showFinger,boolean loadTimeMax,int sceneId,GameArgv argv){
		// The current screen is disposed before the new scene is built, so nothing in the old
		// scene may be used afterwards. If the new scene's constructor throws, the disposed screen
		// is left as the active one.
		Screen s = g_game.getScreen();
		if(s != null){
			s.dispose();
			System.out.println("dispose ok=");
		}
		BaseScene scene = null;
		// The loading scene receives the target id and argv and does the loading itself;
		// lastGameArgv is not changed on this path.
		if(isLoad){
			scene = new LoadingScene(showFinger, sceneId, argv, loadTimeMax);	
		}else{
			lastGameArgv = argv;
			// Ids 1 to 9 map to fixed scene classes. argv is cast to the type that scene expects,
			// so passing the wrong GameArgv subclass throws ClassCastException; scenes 4, 7 and 9
			// ignore argv.
			switch(sceneId){
			case 1:
				scene = new MenuScene((MenuSceneArgv) argv);
				break;
			case 2:
				AM.instance().stopMusic(0);
				scene = new GameScene((GameSceneArgv) argv);
				break;
			case 3:
				scene = new ResultScene((ResultSceneArgv) argv);
				break;
			case 4:
				scene = new AdventureScene();
				break;
			case 5:
				scene = new ChaosRiftScene((ChaosRiftSceneArgv) argv);
				break;
			case 6:
				scene = new RoleSelectScene((RoleSelectSceneArgv) argv);
				break;
			case 7:
				scene = new GuideGameScene();
				break;
			case 8:
				scene = new RealTimeGameScene((RealTimeGameSceneArgv)argv);
				break;
			case 9:
				scene = new RealTimeRoleSelectScene();
				break;
			}
		}

		// An id outside 1 to 9 leaves scene null and skips setScreen. Otherwise libGDX's setScreen
		// calls hide on the old screen, then show and resize on the new one.
		if (scene != null) {
			g_game.setScreen(scene);
		}
	}

	/**
	 * Returns null when no Game is registered. It throws ClassCastException if the active screen
	 * is not a BaseScene.
	 */
	public BaseScene getCurrentScene(){
		if(g_game != null){
			return (BaseScene) g_game.getScreen();
		}
		return null;
	}

	/**
	 * Forwards the back key to the current scene
	 */
	public void backKeyDown() {
		// Does nothing before a Game is registered; otherwise the active screen decides what the
		// back key does.
		if (g_game != null) {
			BaseScene s = (BaseScene) g_game.getScreen();
			s.onBack();
		}
	}

	/**
	 * Logging only happens when the flag is true, and libGDX also filters by the level set in
	 * setLogLevel: error output needs LOG_ERROR or higher, info needs LOG_INFO and debug needs
	 * LOG_DEBUG.
	 */
	public void logE(boolean flag,String msg){
		if(flag){
			Gdx.app.error("[Error]", msg);
		}
	}
	public void logI(boolean flag,String msg){
		if(flag){
			Gdx.app.log("[Info]", msg);
		}
	}
	public void logD(boolean flag,String msg){
		if(flag){
			Gdx.app.debug("[Debug]", msg);
		}
	}
	public void setLogLevel(int level){
		// Takes libGDX's Application levels: LOG_NONE 0, LOG_ERROR 1, LOG_INFO 2, LOG_DEBUG 3.
		Gdx.app.setLogLevel(level);
	}
	public void addDataDebugInfo(String debugInfo){
		this.dataDebugInfo.add(0,debugInfo);
	}

	public List<String> getDataDebugInfo(int length){
		// Drops entries from the end, which are the oldest. For example, five entries with length
		// 3 lose the two oldest, and length 0 empties the list; the returned list is the live
		// field, not a copy.
		while(this.dataDebugInfo.size() > length){
			this.dataDebugInfo.remove(this.dataDebugInfo.size() - 1);
		}
		return this.dataDebugInfo;
	}

	/**
	 * Each CSV table is parsed once from its internal asset path on the first call and then cached
	 * for the life of the instance.
	 */
	public Csv2RoleData getCsv2RoleData() {
		if (csv2RoleData == null) {
			csv2RoleData = new Csv2RoleData(
					Gdx.files.internal("data/values/role_data.csv"));
		}
		return csv2RoleData;
	}
	public Csv2LevelExp getCsv2LevelExp() {
		if (csv2LevelExp == null) {
			csv2LevelExp = new Csv2LevelExp(
					Gdx.files.internal("data/values/heroexp.csv"));
		}
		return csv2LevelExp;
	}
	public Csv2EquipProp getCsv2EquipProp() {
		if (csv2EquipProp == null) {
			csv2EquipProp = new Csv2EquipProp(
					Gdx.files.internal("data/values/equipmentproperty.csv"));
		}
		return csv2EquipProp;
	}
	/**
	 * The CSV fields from csv2EquipSet onward are public, and reading them directly before their
	 * getter has run gives null.
	 */
	public Csv2EquipSet getCsv2EquipSet() {
		if (csv2EquipSet == null) {
			csv2EquipSet = new Csv2EquipSet(
					Gdx.files.internal("data/values/equipmentset.csv"));
		}
		return csv2EquipSet;
	}
	public Csv2GuideInfo getCsv2GuideInfo() {
		if (csv2GuideInfo == null) {
			csv2GuideInfo = new Csv2GuideInfo(
					Gdx.files.internal("data/values/guide.csv"));
		}
		return csv2GuideInfo;
	}
	public Csv2LevelData getCsv2LevelData() {
		if (csv2LevelData == null) {
			csv2LevelData = new Csv2LevelData(Gdx.files.internal("data/values/stage.csv"));
		}
		return csv2LevelData;
	}

	public Csv2Position getCsv2Position() {
		if (csv2Position == null) {
			csv2Position = new Csv2Position(
					Gdx.files.internal("data/values/position.csv"));
		}

		return csv2Position;
	}
	
	/**
	 * Builds a new Skill object on every call. Ids with no case (3, 9 to 12, and anything above
	 * 14) return null, so callers must check the result.
	 */
	public Skill getSkillById(int id){
		Skill rs = null;
		switch(id){
		case 1:
			rs = new RainOfArrows();
			break;
		case 2:
			rs = new KimGangSkill();
			break;
		case 4:
			rs = new NewtonMoon();
			break;
		case 5:
			rs = new HippolytaSkill();
			break;
		case 6:
			rs = new NijiaSkill();
			break;
		case 7:
			rs = new RedHoodSkill();
			break;
		case 8:
			rs = new CaptainIceSkill();
			break;
		case 13:
			rs = new MerlinSkill();
			break;
		case 14:
			rs = new AlwaleadSkill();
			break;	
		}
		return rs;
	}

	public ShapeRenderer getShapeRenderer() {
		// Built on first use and shared; callers must end their own begin/end pairs, because every
		// user draws through this one renderer.
		if(g_shapeRenderer == null) {
			g_shapeRenderer = new ShapeRenderer();
		}
		return g_shapeRenderer;
	}
	public void relShapeRender() {
		if (g_shapeRenderer != null) {
			g_shapeRenderer.dispose();
			g_shapeRenderer = null;
		}
	}
	
	public BitmapFont getKamenicaBoldBitmapFont() {
		// Each font file is loaded once. Linear filtering on every page texture smooths glyphs
		// when text is drawn scaled, instead of the blocky look of nearest filtering.
		if(kamenica_bold_font == null){
			kamenica_bold_font = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_24.fnt"));
			for(TextureRegion tr : kamenica_bold_font.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font;
	}
	
	public void releaseKamenicaBoldBitmapFont() {
		if(kamenica_bold_font != null){
			kamenica_bold_font.dispose();
			kamenica_bold_font = null;
		}
	}
	
	public BitmapFont getKamenicaBoldBitmapFont28() {
		if(kamenica_bold_font28 == null){
			kamenica_bold_font28 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_28.fnt"));
			for(TextureRegion tr : kamenica_bold_font28.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font28;
	}
	
	public void releaseKamenicaBoldBitmapFont28() {
		if(kamenica_bold_font28 != null){
			kamenica_bold_font28.dispose();
			kamenica_bold_font28 = null;
		}
	}
	
	
	public BitmapFont getKamenicaBoldBitmapFontMB16() {
		if(kamenica_bold_font_mb_16 == null){
			kamenica_bold_font_mb_16 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_mb_12.fnt"));
			for(TextureRegion tr : kamenica_bold_font_mb_16.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font_mb_16;
	}
	
	public void releaseKamenicaBoldBitmapFontMB16() {
		if(kamenica_bold_font_mb_16 != null){
			kamenica_bold_font_mb_16.dispose();
			kamenica_bold_font_mb_16 = null;
		}
	}
	
	public BitmapFont getKamenicaBoldBitmapFontMB32() {
		if(kamenica_bold_font_mb_32 == null){
			kamenica_bold_font_mb_32 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_mb_32.fnt"));
			for(TextureRegion tr : kamenica_bold_font_mb_32.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font_mb_32;
	}
	
	public void releaseKamenicaBoldBitmapFontMB32() {
		if(kamenica_bold_font_mb_32 != null){
			kamenica_bold_font_mb_32.dispose();
			kamenica_bold_font_mb_32 = null;
		}
	}
	
	public BitmapFont getKamenicaBoldBitmapFontMB48() {
		if(kamenica_bold_font_mb_48 == null){
			kamenica_bold_font_mb_48 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_mb_48.fnt"));
			for(TextureRegion tr : kamenica_bold_font_mb_48.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font_mb_48;
	}
	
	public void releaseKamenicaBoldBitmapFontMB48() {
		if(kamenica_bold_font_mb_48 != null){
			kamenica_bold_font_mb_48.dispose();
			kamenica_bold_font_mb_48 = null;
		}
	}
	
	public BitmapFont getKamenicaBoldBitmapFont22() {
		if(kamenica_bold_font22 == null){
			kamenica_bold_font22 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_22.fnt"));
			for(TextureRegion tr : kamenica_bold_font22.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font22;
	}
	
	public void releaseKamenicaBoldBitmapFont22() {
		if(kamenica_bold_font22 != null){
			kamenica_bold_font22.dispose();
			kamenica_bold_font22 = null;
		}
	}
	public BitmapFont getKamenicaBoldBitmapFont20() {
		if(kamenica_bold_font_20 == null){
			kamenica_bold_font_20 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_20.fnt"));
			for(TextureRegion tr : kamenica_bold_font_20.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font_20;
	}
	
	public void releaseKamenicaBoldBitmapFont20() {
		if(kamenica_bold_font_20 != null){
			kamenica_bold_font_20.dispose();
			kamenica_bold_font_20 = null;
		}
	}
	public BitmapFont getKamenicaBoldBitmapFont18() {
		if(kamenica_bold_font_18 == null){
			kamenica_bold_font_18 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_18.fnt"));
			for(TextureRegion tr : kamenica_bold_font_18.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		// Runs on every call, not only at creation. It turns off snapping of cached glyph
		// positions to whole pixels, so text can sit at fractional coordinates.
		kamenica_bold_font_18.getCache().setUseIntegerPositions(false);
		return kamenica_bold_font_18;
	}
	
	public void releaseKamenicaBoldBitmapFont18() {
		if(kamenica_bold_font_18 != null){
			kamenica_bold_font_18.dispose();
			kamenica_bold_font_18 = null;
		}
	}
	public BitmapFont getKamenicaBoldBitmapFont42() {
		if(kamenica_bold_font_42 == null){
			kamenica_bold_font_42= new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_42.fnt"));
			for(TextureRegion tr : kamenica_bold_font_42.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font_42;
	}
	
	public void releaseKamenicaBoldBitmapFont42() {
		if(kamenica_bold_font_42 != null){
			kamenica_bold_font_42.dispose();
			kamenica_bold_font_42 = null;
		}
	}
	
	public BitmapFont getKamenicaBoldBitmapFont16() {
		if(kamenica_bold_font_16 == null){
			kamenica_bold_font_16 = new BitmapFont(Gdx.files.internal("data/fonts/kamenica_bold_16.fnt"));
			for(TextureRegion tr : kamenica_bold_font_16.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		return kamenica_bold_font_16;
	}
	
	public void releaseKamenicaBoldBitmapFont16() {
		if(kamenica_bold_font_16 != null){
			kamenica_bold_font_16.dispose();
			kamenica_bold_font_16 = null;
		}
	}
	
	public BitmapFont getDefaultBitmapFont() {
		if(defaultFont == null){
			// The no-argument BitmapFont constructor loads the default font bundled with libGDX.
			defaultFont = new BitmapFont();
			for(TextureRegion tr : defaultFont.getRegions()) {
				tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
		
		return defaultFont;
	}
	
	public void releaseDefaultBitmapFont(){
		if(defaultFont != null){
			defaultFont.dispose();
			defaultFont = null;
		}
	}
	public List<RoleInfo> getRoleList() {
		// Built once and shared. Entry i holds roleId i + 1 for the 15 roles, so callers that add
		// to or reorder this list change it for every other user.
		if (roleList == null) {
			roleList = new ArrayList<RoleInfo>();
			RoleInfo info1 = new RoleInfo();
			info1.setRoleId(1);
			info1.setRoleJsonFileName("data/roles/apollo/apollo.skel");
			info1.setRoleAtlasFileName("data/roles/apollo/apollo.atlas");
			info1.setRoleName("apollo");
			info1.setRoleFaceName("role1");
			info1.setRoleSkinName("default");
			roleList.add(info1);

			RoleInfo info2 = new RoleInfo();
			info2.setRoleId(2);
			info2.setRoleJsonFileName("data/roles/kimgang/kimgang.skel");
			info2.setRoleAtlasFileName("data/roles/kimgang/kimgang.atlas");
			info2.setRoleName("kimgang");
			info2.setRoleSkinName("default");
			info2.setRoleFaceName("role2");
			roleList.add(info2);

			RoleInfo info3 = new RoleInfo();
			info3.setRoleId(3);
			info3.setRoleJsonFileName("data/roles/frankenstein/frankenstein.skel");
			info3.setRoleAtlasFileName("data/roles/frankenstein/frankenstein.atlas");
			info3.setRoleName("frankenstein");
			info3.setRoleSkinName("default");
			info3.setRoleFaceName("role3");
			roleList.add(info3);

			RoleInfo info4 = new RoleInfo();
			info4.setRoleId(4);
			info4.setRoleJsonFileName("data/roles/newton/newton.skel");
			info4.setRoleAtlasFileName("data/roles/newton/newton.atlas");
			info4.setRoleName("newton");
			info4.setRoleSkinName("default");
			info4.setRoleFaceName("role4");
			roleList.add(info4);

			RoleInfo info5 = new RoleInfo();
			info5.setRoleId(5);
			info5.setRoleJsonFileName("data/roles/hippolyta/hippolyta.skel");
			info5.setRoleAtlasFileName("data/roles/hippolyta/hippolyta.atlas");
			info5.setRoleName("hippolyta");
			info5.setRoleSkinName("default");
			info5.setRoleFaceName("role5");
			roleList.add(info5);

			RoleInfo info6 = new RoleInfo();
			info6.setRoleId(6);
			info6.setRoleJsonFileName("data/roles/nijia/nijia.skel");
			info6.setRoleAtlasFileName("data/roles/nijia/nijia.atlas");
			info6.setRoleName("nijia");
			info6.setRoleSkinName("default");
			info6.setRoleFaceName("role6");
			roleList.add(info6);

			RoleInfo info7 = new RoleInfo();
			info7.setRoleId(7);
			info7.setRoleJsonFileName("data/roles/redhood/redhood.skel");
			info7.setRoleAtlasFileName("data/roles/redhood/redhood.atlas");
			info7.setRoleName("redhood");
			info7.setRoleSkinName("default");
			info7.setRoleFaceName("role7");
			roleList.add(info7);
			

			RoleInfo info8 = new RoleInfo();
			info8.setRoleId(8);
			info8.setRoleJsonFileName("data/roles/terminator/soldier.skel");
			info8.setRoleAtlasFileName("data/roles/terminator/soldier.atlas");
			info8.setRoleName("terminator");
			info8.setRoleSkinName("default");
			info8.setRoleFaceName("role8");
			roleList.add(info8);

			RoleInfo info9 = new RoleInfo();
			info9.setRoleId(9);
			info9.setRoleJsonFileName("data/roles/maui/tuzhu.skel");
			info9.setRoleAtlasFileName("data/roles/maui/tuzhu.atlas");
			info9.setRoleName("terminator");
			info9.setRoleSkinName("default");
			info9.setRoleFaceName("role9");
			roleList.add(info9);

			RoleInfo info10 = new RoleInfo();
			info10.setRoleId(10);
			info10.setRoleJsonFileName("data/roles/andrew/andrew.skel");
			info10.setRoleAtlasFileName("data/roles/andrew/andrew.atlas");
			info10.setRoleName("andrew");
			info10.setRoleSkinName("default");
			info10.setRoleFaceName("role10");
			roleList.add(info10);

			RoleInfo info11 = new RoleInfo();
			info11.setRoleId(11);
			info11.setRoleJsonFileName("data/roles/rosa/rosa.skel");
			info11.setRoleAtlasFileName("data/roles/rosa/rosa.atlas");
			info11.setRoleName("rosa");
			info11.setRoleSkinName("default");
			info11.setRoleFaceName("role11");
			roleList.add(info11);

			RoleInfo info12 = new RoleInfo();
			info12.setRoleId(12);
			info12.setRoleJsonFileName("data/roles/rainbow/rainbow.skel");
			info12.setRoleAtlasFileName("data/roles/rainbow/rainbow.atlas");
			info12.setRoleName("rainbow");
			info12.setRoleSkinName("default");
			info12.setRoleFaceName("role12");
			roleList.add(info12);

			RoleInfo info13 = new RoleInfo();
			info13.setRoleId(13);
			info13.setRoleJsonFileName("data/roles/merlin/merlin.skel");
			info13.setRoleAtlasFileName("data/roles/merlin/merlin.atlas");
			info13.setRoleName("merlin");
			info13.setRoleSkinName("default");
			info13.setRoleFaceName("role13");
			roleList.add(info13);

			RoleInfo info14 = new RoleInfo();
			info14.setRoleId(14);
			info14.setRoleJsonFileName("data/roles/alwalead/alwalead.skel");
			info14.setRoleAtlasFileName("data/roles/alwalead/alwalead.atlas");
			info14.setRoleName("alwalead");
			info14.setRoleSkinName("default");
			info14.setRoleFaceName("role14");
			roleList.add(info14);

			RoleInfo info15 = new RoleInfo();
			info15.setRoleId(15);
			info15.setRoleJsonFileName("data/roles/missbeard/unclegirl.skel");
			info15.setRoleAtlasFileName("data/roles/missbeard/unclegirl.atlas");
			info15.setRoleName("missbeard");
			info15.setRoleSkinName("default");
			info15.setRoleFaceName("role15");
			roleList.add(info15);

		}

		return roleList;
	}

	public boolean hasNetwork() {
		boolean hasNetwork = true;
		
			// Desktop builds skip the check and report a network. On Android a missing Activity
			// counts as no network; otherwise the result is true as soon as any network reports
			// CONNECTED, and false when none does.
			if(!isDesktop){
				if (g_activity != null) {
						ConnectivityManager connectivityManager = (ConnectivityManager) g_activity.getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
						android.net.NetworkInfo[] netWorkInfo = connectivityManager.getAllNetworkInfo();
						hasNetwork = false;
						for (android.net.NetworkInfo net : netWorkInfo) {
							if (net.getState() == android.net.NetworkInfo.State.CONNECTED) {
								hasNetwork = true;
								break;
							}
						}
				    }else{
				    	hasNetwork = false;
				    	
				    }
			}
		
		return hasNetwork;
	}
	
	/**
	 * Records the local millis together with the server value so getCurrentServerTime can advance
	 * it by the local time that has passed since.
	 */
	public void setServerTime(long t){
		serverTime = t;
		localTime = System.currentTimeMillis();
	}
	
	public long getCurrentServerTime(){
		// For example, setServerTime(1000000) at local time 500, then a call at local time 800,
		// returns 1000300. Before any setServerTime call it returns the stored value, 0 by
		// default.
		return localTime == 0 ? serverTime : serverTime + (System.currentTimeMillis() - localTime);
	}
	
	public long getCurrentLocalTime(){
		return System.currentTimeMillis();
	}
	
	private KCallback onPurchaseSuccessCallback;
	public void setPurchaseSuccessCallback(KCallback callback){
		onPurchaseSuccessCallback = callback;
	}
	
	public KCallback getPurchaseSuccessCallback(){
		return onPurchaseSuccessCallback;
	}
	
	public void setHaveOpenShop(boolean openShop){
		haveOpenShop = openShop;
	}
	
	public boolean haveOpenShop(){
		return haveOpenShop;
	}
	
	public void setHaveOpenSale(boolean openSale){
		haveOpenSale = openSale;
	}
	
	public boolean haveOpenSale(){
		return haveOpenSale;
	}
	
	public void enterGuideBattle1(){
		GameSceneArgv argv = new GameSceneArgv();
		int levelId = 1001;
		// getLevelData must return non-null data whose enemys array has at least three slots;
		// either failure throws during the loop.
		LevelData data = GM.instance().getCsv2LevelData().getLevelData(levelId);
		argv.setLevelData(data);
		// An empty enemy slot stays -1, so the scene receives exactly three ids in slot order.
		int [] enermys = new int[]{-1,-1,-1};
		for(int i = 0;i < 3;i++){
			if(data.enemys[i] != null){
				enermys[i] = data.enemys[i].roleId;
			}
		}
		argv.setEnermyRoleIds(enermys);
		// The player's three default roles come from saved GameData and fill the three self slots.
		int [] selfs = new int[]{
				GM.instance().getGameData().getDefaultRole1(),
				GM.instance().getGameData().getDefaultRole2(),
				GM.instance().getGameData().getDefaultRole3()
				};
		argv.setSelfRoleIds(selfs);
		
		argv.setGameMode(4);

		argv.setAutoBattle(false);
		argv.setEnemyAutoBattle(true);
		
		argv.setMap(0);
		argv.setMapPostionId(data.position);
		
		// Goes through the loading scene (isLoad true), with showFinger on and the short load
		// time, targeting scene 2.
		GM.instance().changeSceneById(true, true, false, 2, argv);
	}
	
	/**
	 * Same setup as enterGuideBattle1, but with level 1002, game mode 5 and adventure chapter and
	 * level set to 0.
	 */
	public void enterGuideBattle2(){
		GameSceneArgv argv = new GameSceneArgv();
		int levelId = 1002;
		LevelData data = GM.instance().getCsv2LevelData().getLevelData(levelId);
		argv.setLevelData(data);
		int [] enermys = new int[]{-1,-1,-1};
		for(int i = 0;i < 3;i++){
			if(data.enemys[i] != null){
				enermys[i] = data.enemys[i].roleId;
			}
		}
		argv.setEnermyRoleIds(enermys);
		int [] selfs = new int[]{
				GM.instance().getGameData().getDefaultRole1(),
				GM.instance().getGameData().getDefaultRole2(),
				GM.instance().getGameData().getDefaultRole3()
				};
		argv.setSelfRoleIds(selfs);
		
		argv.setGameMode(5);
		argv.setAdventureChapter(0);
		argv.setAdventureLevel(0);
		argv.setAutoBattle(false);
		argv.setEnemyAutoBattle(true);
		
		argv.setMap(0);
		argv.setMapPostionId(data.position);
		
		GM.instance().changeSceneById(true, true, false, 2, argv);
	}
	
	/**
	 * Counted only in memory, so it resets to 0 whenever relInstance discards the instance.
	 */
	private int defeatCount = 0;
	public void defeat(){
		defeatCount ++;
	}
	
	public int getDefeatCount(){
		return defeatCount;
	}
	
	public void clearDefeatCount(){
		defeatCount = 0;
	}
	
	public boolean showDefeatGuide(){
		// The once flag is checked first. For example, with both saved flags true, a single defeat
		// returns true, clears the once flag and zeroes the count; the three flag then needs three
		// more defeats. Once both flags are cleared this always returns false, and defeatCount
		// keeps growing until clearDefeatCount is called.
		if(GM.instance().getGameData().getIsFirstDefeatOnce() && defeatCount >= 1){
			GM.instance().getGameData().setIsFirstDefeatOnce(false);
			defeatCount = 0;
			return true;
		}else if(GM.instance().getGameData().getIsFirstDefeatThree() && defeatCount >= 3){
			GM.instance().getGameData().setIsFirstDefeatThree(false);
			defeatCount = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * Defaults to "sky1" until a caller sets another name; it is kept only in memory.
	 */
	private String skyName = "sky1";
	public void setSkyName(String skyName){
		this.skyName = skyName;
	}
	
	public String getSkyName(){
		return this.skyName;
	}
	
	private boolean canCollect500 = false;
	public void setCanCollect500(boolean flag){
		this.canCollect500 = flag;
	}
	public boolean canCollect500(){
		return canCollect500;
	}
	
	private boolean useServerTime = false;
	public boolean useServerTime() {
		// Desktop builds always report true, whatever setUseServerTime stored.
		return isDesktop ? true : useServerTime;
	}

	public void setUseServerTime(boolean useServerTime) {
		this.useServerTime = useServerTime;
	}
	
	
	public void showFeatureView(){
		// Skipped on desktop and when GameData marks the player ad-free. It posts message 5 to the
		// Platform handler with arguments 14 and 12 and a Rect as its object, then sends a plain
		// message 5.
		if(!isDesktop() && !getGameData().isAdFree()){
			Message.obtain(Platform.getHandler(this.getActivity()), 5, 14, 12, new Rect(100, 410, 700, 480)).sendToTarget();
			Platform.getHandler(this.getActivity()).sendEmptyMessage(5);
		}
	}
	
	public void hideFeatureView(){
		if(!isDesktop()){
			// Unlike showFeatureView, this is not gated on ad-free status, so it sends message 6
			// even for ad-free players.
			Platform.getHandler(this.getActivity()).sendEmptyMessage(6);
		}
	}
	
	public void showFullScreenAdSmall(){
		if(!isDesktop() && !getGameData().isAdFree()){
			// Nothing happens unless the small full-screen ad reports ready. Both close listeners
			// are set before message 9 is sent, so each close is logged and counted through
			// FlurryCounter.
			if (Platform.isFullScreenSmallIsReady()) {
				Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener(){

					@Override
					public void onFullSCreenClosed() {
						Log.e("FullScreen", "FullScreen Closed!");
						FlurryCounter.LogDoodleAdsShow();
					}
					
				});
				Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener(){

					@Override
					public void onAdmobFullClosed() {
						Log.e("Admob", "Admob Closed!");
						FlurryCounter.LogAdmobAdsShow();
					}
				});
				Platform.getHandler(this.getActivity()).sendEmptyMessage(9);
			}
		}
	}
	
	/**
	 * Start at 0 and are kept apart from deviceWidth and deviceHeight; GM only stores what callers
	 * set.
	 */
	private float width = 0;
	private float height = 0;
	public void setWidth(float w){
		width = w;
	}
	
	public void setHeight(float h ){
		height = h;
	}
	
	public float getWidth(){
		return width;
	}
	
	public float getHeight(){
		return height;
	}
	
	/**
	 * lastAdTime starts at 0, so the 30-second test in canShowAd passes until setHasShowAd first
	 * records a time.
	 */
	private long lastAdTime = 0l;
	private int interruptCount = 0;
	private void setAdTime(){
		lastAdTime = System.currentTimeMillis();
	}
	
	public void addInterupt(){
		interruptCount ++;
	}
	
	public void setHasShowAd(){
		setAdTime();
		interruptCount = 0;
	}
	
	// an ad may show after two interruptions or 30 seconds since the last one
	public boolean canShowAd(){
		// For example, ten seconds after setHasShowAd, two addInterupt calls make this true while
		// one does not; after thirty seconds it is true with no interruptions at all.
		return 	interruptCount >= 2 || (System.currentTimeMillis() - lastAdTime >= 30000L);
	}
}
