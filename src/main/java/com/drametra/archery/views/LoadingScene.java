/*
 * Shows a loading screen while the asset manager AM is asked for the textures, music and sounds a
 * target scene needs, then hands over to that scene through GM. The constructor picks the screen's
 * look (an animated loading stage, a still background for scene 3, or nothing) and requests assets
 * by sceneId, with preloadMap and preloadRole adding map and role atlases. render draws the stage
 * and waits until AM reports preloading done and, under force5s, at least 4.5 seconds have passed.
 * It may then show one fullscreen ad before setting canChangeScene, after which each render asks
 * GM to switch to sceneId with argv.
 */
package com.drametra.archery.views;

import android.util.Log;

import com.drametra.archery.entities.GameArgv;
import com.drametra.archery.entities.GameSceneArgv;
import com.drametra.archery.entities.RealTimeGameSceneArgv;
import com.drametra.archery.entities.ResultSceneArgv;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.LoadingRole;
import com.drametra.archery.utils.FlurryCounter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;

public class LoadingScene extends BaseScene
{
	/**
	 * Atlas lists for each target scene, passed to AM.loadTexAtlas by the constructor's switch;
	 * several lists share the option_ui atlas.
	 */
	public static String[] menuScenePreloads = new String[] { "data/images/menu_ui/menu_ui.atlas",
			"data/images/equip_icon/equip_icon.atlas", "data/anims/baoxiang.atlas",
			"data/anims/chuansongdai.atlas", "data/anims/diaobi.atlas", "data/anims/kaisuoji.atlas",
			"data/images/option_ui/option_ui.atlas", "data/images/common_ui/common_ui.atlas" },
			gameScenePreloads = new String[] { "data/images/game_ui/game_ui.atlas",
					"data/anims/ult_all.atlas", "data/effects/xue1_big.atlas",
					"data/effects/xue3_big.atlas", "data/images/option_ui/option_ui.atlas" },
			realTimeGameScenePreloads = new String[] {
					"data/images/realtime_game_ui/realtime_game_ui.atlas",
					"data/effects/xue1_big.atlas", "data/effects/xue3_big.atlas",
					"data/images/option_ui/option_ui.atlas", "data/anims/gameover.atlas" },
			adventureScenePreloads = new String[] {
					"data/images/adventure_ui/adventure_ui.atlas",
					"data/images/option_ui/option_ui.atlas" },
			chaosriftScenePreloads = new String[] {
					"data/images/chaos_rift_ui/chaos_rift_ui.atlas",
					"data/images/chaos_rift_ui/xuanwo.atlas",
					"data/images/chaos_rift_ui/feichaun.atlas",
					"data/images/option_ui/option_ui.atlas" },
			resultScenePreloads = new String[] { "data/images/result_ui/jiesuan.atlas",
					"data/images/result_ui/result_ui.atlas",
					"data/images/result_ui/shengji.atlas",
					"data/images/result_ui/skeleton.atlas" },
			roleEditScenePreloads = new String[] { "data/images/menu_ui/menu_ui.atlas",
					"data/images/equip_icon/equip_icon.atlas",
					"data/images/option_ui/option_ui.atlas" };

	/**
	 * Loaded for scene 9.
	 */
	public static String[] realTimeRoleSelectSceneProloads = new String[] {
			"data/images/menu_ui/menu_ui.atlas", "data/images/option_ui/option_ui.atlas" };
	/**
	 * Holds the same five atlases that scene 7 requests through preloadMap(0), preloadRole(1) and
	 * preloadRole(2).
	 */
	public static String[] guideScenePreloads = new String[] {
			"data/images/amazon_map/amazon_map.atlas", "data/roles/apollo/apollo_gu.atlas",
			"data/roles/apollo/apollo.atlas", "data/roles/kimgang/kimgang_gu.atlas",
			"data/roles/kimgang/kimgang.atlas" };
	/**
	 * Target scene for both asset selection and the final changeSceneById call; ids 1 to 9 select
	 * a preload list.
	 */
	private int sceneId;
	/**
	 * Arguments for the target scene. Its runtime type must match sceneId (GameSceneArgv for 2,
	 * ResultSceneArgv for 3, RealTimeGameSceneArgv for 8) or the casts below throw.
	 */
	private GameArgv argv;
	private SpriteBatch batch;
	private Stage stage;
	private TextureAtlas atlas;
	private LoadingRole role;
	private Color clearColor;
	private Image bg, faceMask;
	/**
	 * When true, the scene waits at least 4.5 s and may show a fullscreen ad before switching.
	 */
	private boolean force5s = false;

	public LoadingScene(boolean hasAnim, int sceneId, GameArgv argv, boolean force5s)
	{
		this.hasAnim = hasAnim;
		this.sceneId = sceneId;
		this.argv = argv;
		this.force5s = force5s;
		// Only this branch creates atlas, role and faceMask, so faceIn, faceOut and role disposal
		// rely on hasAnim being true.
		if (hasAnim)
		{
			batch = GM.instance().getSpriteBatch();
			// An 800x480 virtual screen stretched to the display; the positions below use x = 400
			// as the horizontal center.
			stage = new Stage(new StretchViewport(800, 480), batch);

			atlas = new TextureAtlas(Gdx.files.internal("data/images/loading_ui/loading_ui.atlas"));
			for (Texture tex : atlas.getTextures())
			{
				// Linear filtering smooths the loading art when the stretch viewport scales it.
				tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			Image titleImg;
			titleImg = new Image(atlas.createSprite("loading_title"));
			titleImg.setPosition(400 - titleImg.getWidth() / 2, 230);
			stage.addActor(titleImg);

			role = new LoadingRole();
			role.setPosition(400, 90);
			stage.addActor(role);

			Image wordImg = new Image(atlas.createSprite("loading_word"));
			wordImg.setPosition(400 - wordImg.getWidth() / 2, 80);
			stage.addActor(wordImg);

			Image circleImg = new Image(atlas.createSprite("loading_cricle"));
			circleImg.setPosition(400 - circleImg.getWidth() / 2, 40);
			stage.addActor(circleImg);
			circleImg.setOrigin(circleImg.getWidth() / 2, circleImg.getHeight() / 2);
			// A repeat count of -1 runs forever, turning the circle once every 2 seconds.
			circleImg.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2f)));

			faceMask = new Image(atlas.createSprite("black"));
			stage.addActor(faceMask);
			faceMask.setVisible(false);
			// Starts hidden and covers the whole 800x480 view; faceIn and faceOut fade it.
			faceMask.setSize(800, 480);
		}
		else if (sceneId == 3)
		{
			batch = GM.instance().getSpriteBatch();
			stage = new Stage(new StretchViewport(800, 480), batch);
			// Lets render draw the stage even though hasAnim is false.
			hasTexImg = true;
			TextureRegion tr = ((ResultSceneArgv) argv).getTr();
			// Without a region the stage stays empty and render just clears the screen.
			if (tr != null)
			{
				bg = new Image(tr);
				bg.setSize(800, 480);
				stage.addActor(bg);
			}
		}

		// render later polls AM.isPreLoadOk to learn when these requests are done.
		AM.instance().loadMusicBySceneId(sceneId);
		AM.instance().loadUISoundBySceneId(sceneId);
		switch (sceneId)
		{
		case 1:
			AM.instance().loadTexAtlas(menuScenePreloads);
			break;
		case 2:
		{
			AM.instance().loadTexAtlas(gameScenePreloads);
			GameSceneArgv gargv = (GameSceneArgv) argv;
			preloadMap(gargv.getMap());
			int[] selfs = gargv.getSelfRoleIds(), enemys = gargv.getEnermyRoleIds();
			int i;
			// Each listed role, ally or enemy, requests its sounds and atlases through
			// preloadRole.
			for (i = 0; i < selfs.length; i++)
			{
				preloadRole(selfs[i]);
			}
			for (i = 0; i < enemys.length; i++)
			{
				preloadRole(enemys[i]);
			}
			break;
		}
		case 3:
			AM.instance().loadTexAtlas(resultScenePreloads);
			break;
		case 4:
			AM.instance().loadTexAtlas(adventureScenePreloads);
			break;
		case 5:
			AM.instance().loadTexAtlas(chaosriftScenePreloads);
			break;
		case 6:
			AM.instance().loadTexAtlas(roleEditScenePreloads);
			break;
		case 7:
			// guide: amazon map with apollo and kimgang
			AM.instance().loadTexAtlas(gameScenePreloads);
			preloadMap(0);
			preloadRole(1);
			preloadRole(2);
			break;
		case 8:
		{
			AM.instance().loadTexAtlas(realTimeGameScenePreloads);
			// The common_ui atlas is added only when the game data reports a first win.
			if (GM.instance().getGameData().isFirstWin())
			{
				AM.instance().load("data/images/common_ui/common_ui.atlas", TextureAtlas.class);
			}
			RealTimeGameSceneArgv rgargv = (RealTimeGameSceneArgv) argv;
			preloadMap(rgargv.getMap());
			break;
		}
		case 9:
			AM.instance().loadTexAtlas(realTimeRoleSelectSceneProloads);
			break;
		}
	}

	/**
	 * Map ids 0 to 4 each request one map atlas; any other id requests nothing.
	 */
	public void preloadMap(int mapId)
	{
		switch (mapId)
		{
		case 0:
			AM.instance().load("data/images/amazon_map/amazon_map.atlas", TextureAtlas.class);
			break;
		case 1:
			AM.instance().load("data/images/ice_map/ice_map.atlas", TextureAtlas.class);
			break;
		case 2:
			AM.instance().load("data/images/science_map/science_map.atlas", TextureAtlas.class);
			break;
		case 3:
			AM.instance().load("data/images/dust_map/dust_map.atlas", TextureAtlas.class);
			break;
		case 4:
			AM.instance().load("data/images/castle_map/castle_map.atlas", TextureAtlas.class);
			break;
		}
	}

	/**
	 * Sounds are requested for every role id, but atlases only for ids 1 to 15. Some roles also
	 * pull in effect atlases; for example, id 6 requests four atlases.
	 */
	public void preloadRole(int roleId)
	{
		AM.instance().loadSoundByRoleId(roleId);
		switch (roleId)
		{
		case 1:
			AM.instance().load("data/roles/apollo/apollo_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/apollo/apollo.atlas", TextureAtlas.class);
			break;
		case 2:
			AM.instance().load("data/roles/kimgang/kimgang_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/kimgang/kimgang.atlas", TextureAtlas.class);
			break;
		case 3:
			AM.instance().load("data/roles/frankenstein/frankenstein_gu.atlas",
					TextureAtlas.class);
			AM.instance().load("data/roles/frankenstein/frankenstein.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/frankenstein/frankensteinmax.atlas", TextureAtlas.class);
			AM.instance().load("data/effects/jiagong.atlas", TextureAtlas.class);
			break;
		case 4:
			AM.instance().load("data/roles/newton/newton_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/newton/newton.atlas", TextureAtlas.class);
			break;
		case 5:
			AM.instance().load("data/roles/hippolyta/hippolyta_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/hippolyta/hippolyta.atlas", TextureAtlas.class);
			break;
		case 6:
			AM.instance().load("data/roles/nijia/nijia_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/nijia/nijia.atlas", TextureAtlas.class);
			AM.instance().load("data/effects/mo.atlas", TextureAtlas.class);
			AM.instance().load("data/effects/du.atlas", TextureAtlas.class);
			break;
		case 7:
			AM.instance().load("data/roles/redhood/redhood_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/redhood/redhood.atlas", TextureAtlas.class);
			AM.instance().load("data/effects/xixue.atlas", TextureAtlas.class);
			break;
		case 8:
			AM.instance().load("data/roles/terminator/terminator_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/terminator/soldier.atlas", TextureAtlas.class);
			AM.instance().load("data/effects/ice.atlas", TextureAtlas.class);
			break;
		case 9:
			AM.instance().load("data/roles/maui/maui_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/maui/tuzhu.atlas", TextureAtlas.class);
			break;
		case 10:
			AM.instance().load("data/roles/andrew/andrew_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/andrew/andrew.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/andrew/ult.atlas", TextureAtlas.class);
			break;
		case 11:
			AM.instance().load("data/roles/rosa/rosa_gu.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/rosa/rosa.atlas", TextureAtlas.class);
			AM.instance().load("data/effects/jiaxue.atlas", TextureAtlas.class);
			AM.instance().load("data/effects/fuhuo.atlas", TextureAtlas.class);
			break;
		case 12:
			AM.instance().load("data/roles/rainbow/rainbow.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/rainbow/rainbow_gu.atlas", TextureAtlas.class);
			break;
		case 13:
			AM.instance().load("data/roles/merlin/merlin.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/merlin/merlin_gu.atlas", TextureAtlas.class);
			break;
		case 14:
			AM.instance().load("data/roles/alwalead/alwalead.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/alwalead/alwalead_gu.atlas", TextureAtlas.class);
			break;
		case 15:
			AM.instance().load("data/roles/missbeard/unclegirl.atlas", TextureAtlas.class);
			AM.instance().load("data/roles/missbeard/missbeard_gu.atlas", TextureAtlas.class);
			break;
		}
	}

	@Override
	public void show()
	{
		super.show();
		// Routes touches to the loading stage; stage is null when neither hasAnim nor sceneId 3
		// applied.
		Gdx.input.setInputProcessor(stage);
	}

	/**
	 * hasAnim and hasTexImg decide whether render draws the stage.
	 */
	private boolean hasAnim = false, hasTexImg = false;
	/**
	 * Seconds since the first render, summed from delta and compared against 4.5 when force5s is
	 * set.
	 */
	float time = 0f;
	private boolean hasShownAd = false;
	/**
	 * Set only on the desktop or non-force5s path; the ad path relies on hasShownAd to act once.
	 */
	boolean stopLoading = false;

	@Override
	public void render(float delta)
	{
		super.render(delta);
		if (hasAnim || hasTexImg)
		{
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			stage.act(delta);
			stage.draw();
		}

		time += delta;
		// With force5s and a 60 fps delta of about 0.0167 s, this passes no earlier than about 270
		// frames, even if the assets finish first.
		if (AM.instance().isPreLoadOk() && (!force5s || time >= 4.5f))
		{
			if (!stopLoading)
			{
				// Desktop builds and non-forced loads skip the ad logic entirely.
				if (GM.instance().isDesktop() || !force5s)
				{
					stopLoading = true;
					canChangeScene = true;

				}
				else
				{
					// Ad-free players and loads into scene 1 switch as soon as the timer and the
					// assets allow.
					if (GM.instance().getGameData().isAdFree()
							|| sceneId == 1)
					{
						canChangeScene = true;
					}
					else
					{
						if (Platform.isFullScreenSmallIsReady())
						{
							// The ad is requested at most once. Until one of the two close
							// listeners fires, canChangeScene stays false and the loading screen
							// keeps rendering.
							if (!hasShownAd)
							{
								hasShownAd = true;

								GM.instance().setFirstToMenu(false);

								Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener()
								{
									@Override
									public void onFullSCreenClosed()
									{
										Log.e("FullScreen", "FullScreen Closed!");

										FlurryCounter.LogDoodleAdsShow();
										canChangeScene = true;
									}
								});
								
								Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener()
								{
									@Override
									public void onAdmobFullClosed()
									{
										Log.e("Admob", "Admob Closed!");

										FlurryCounter.LogAdmobAdsShow();
										canChangeScene = true;
									}
								});
								// show the small fullscreen ad; the scene changes once it is closed
								Platform.getHandler(GM.instance().getActivity())
										.sendEmptyMessage(9);
							}
						}

						else
						{

							// No ad is ready, so switch right away instead of waiting.
							GM.instance().setFirstToMenu(false);

							canChangeScene = true;
						}

					}

				}

			}

		}
		// Stays true once set, so changeSceneById is called on every later frame this scene still
		// renders.
		if (canChangeScene)
		{
			GM.instance().changeSceneById(false, false, false, sceneId, argv);
		}
	}

	private boolean canChangeScene = false;

	/**
	 * Back is ignored until an ad has been shown. After that it clears the first-to-menu flag,
	 * dismisses the ad on non-desktop builds that are not ad-free, and lets the next render switch
	 * scenes.
	 */
	@Override
	public void onBack()
	{
		if (hasShownAd)
		{
			GM.instance().setFirstToMenu(false);

			if (!GM.instance().isDesktop())
			{
				if (!GM.instance().getGameData().isAdFree())
				{
					// dismiss the small fullscreen ad
					Platform.getHandler(GM.instance().getActivity())
							.sendEmptyMessage(16);
				}
			}
			canChangeScene = true;
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (atlas != null)
		{
			atlas.dispose();
			// Nulling guards against disposing the atlas twice if dispose runs again.
			atlas = null;
		}
		if (role != null)
		{
			role.dispose();
		}
	}

	@Override
	public void faceIn(Runnable runnable)
	{
		super.faceIn(runnable);
		// The mask goes from opaque to transparent over 0.5 s, is hidden, and then the callback
		// runs.
		faceMask.setColor(1, 1, 1, 1);
		faceMask.addAction(Actions.sequence(Actions.alpha(0f, 0.5f), Actions.visible(false),
				Actions.run(runnable)));
	}

	@Override
	public void faceOut(Runnable runnable)
	{
		super.faceOut(runnable);
		// Reverse of faceIn: the mask is shown transparent, fades to opaque over 0.5 s, and then
		// the callback runs.
		faceMask.setColor(1, 1, 1, 0);
		faceMask.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1f, 0.5f),
				Actions.run(runnable)));
	}
	
}
