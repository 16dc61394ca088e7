/*
 * Runs one round of a real-time shooting mode. The constructor builds a Box2D world and one of
 * five maps, and queues assets for the player's role and the robot-controlled enemy roles. render
 * creates those roles only after the asset manager reports preloading done, then may show the
 * one-time guide. Each frame it steps timers, camera, physics and the game stage unless paused,
 * always updates and draws the UI stage, then acts on the stop or restart flags that fade-out
 * callbacks set. gameEnd freezes the round, banks rewards and the kill record after a timer, and
 * shows the result, rate or ad screens, while exit and restart switch scenes through GM.
 */
package com.drametra.archery.views;

import com.drametra.archery.common.DailyTaskData;
import com.drametra.archery.common.Focus;
import com.drametra.archery.common.PaintGroup;
import com.drametra.archery.entities.GuideInfo;
import com.drametra.archery.entities.RealTimeGameMgr;
import com.drametra.archery.entities.RealTimeGameSceneArgv;
import com.drametra.archery.entities.RealTimeNativeInputActor;
import com.drametra.archery.entities.RealTimePlayerAgent;
import com.drametra.archery.entities.RealTimeRobotInputActor;
import com.drametra.archery.entities.realtimemaps.RealTimeAmazonMap;
import com.drametra.archery.entities.realtimemaps.RealTimeBaseMap;
import com.drametra.archery.entities.realtimemaps.RealTimeCastleMap;
import com.drametra.archery.entities.realtimemaps.RealTimeDustMap;
import com.drametra.archery.entities.realtimemaps.RealTimeIceMap;
import com.drametra.archery.entities.realtimemaps.RealTimeScienceMap;
import com.drametra.archery.entities.realtimeroles.RealTimeAlwalead;
import com.drametra.archery.entities.realtimeroles.RealTimeAndrew;
import com.drametra.archery.entities.realtimeroles.RealTimeApollo;
import com.drametra.archery.entities.realtimeroles.RealTimeFrankEnstein;
import com.drametra.archery.entities.realtimeroles.RealTimeHippolyta;
import com.drametra.archery.entities.realtimeroles.RealTimeKimGang;
import com.drametra.archery.entities.realtimeroles.RealTimeMaui;
import com.drametra.archery.entities.realtimeroles.RealTimeMerlin;
import com.drametra.archery.entities.realtimeroles.RealTimeMissBeard;
import com.drametra.archery.entities.realtimeroles.RealTimeNewton;
import com.drametra.archery.entities.realtimeroles.RealTimeNijia;
import com.drametra.archery.entities.realtimeroles.RealTimeRainbow;
import com.drametra.archery.entities.realtimeroles.RealTimeRedHood;
import com.drametra.archery.entities.realtimeroles.RealTimeRole;
import com.drametra.archery.entities.realtimeroles.RealTimeRosa;
import com.drametra.archery.entities.realtimeroles.RealTimeTerminator;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.managers.TM;
import com.drametra.archery.physics.RealTimeContactProcesser;
import com.drametra.archery.ui.GuideLayer;
import com.drametra.archery.ui.PausePanel;
import com.drametra.archery.ui.RatePanel;
import com.drametra.archery.ui.RealTimeKillNum;
import com.drametra.archery.ui.RealTimeResultPanel;
import com.drametra.archery.ui.TextInfo;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.BaseSceneInterface;
import com.drametra.archery.ui.interfaces.PausePanelInterface;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.KTimer;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.HashMap;
import java.util.Map;

/**
 * The scene implements the pause panel and base-scene callbacks itself, so the UIController built
 * in the constructor routes pause, resume and back requests straight back here.
 */
public class RealTimeGameScene extends BaseScene
        implements PausePanelInterface, BaseSceneInterface {
    /**
     * Everything created for one spawned enemy, kept so clearPlatform and clearEnemy can tear it
     * down later from just its robot input actor; roleId is kept so the matching assets can be
     * unloaded.
     */
    public class EnemyData {
        public RealTimePlayerAgent enemyAgent;
        public RealTimeRobotInputActor enemyInput;
        public RealTimeBaseMap.Platform enemyPlatform;
        public RealTimeRole enemyRole;
        public int roleId;
    }

    /**
     * Render-call count captured by the debug group while uiStage draws, and shown in the debug
     * overlay.
     */
    private int numDrawCalls = 0;

    /**
     * Keyed by each enemy's robot input actor; entries are added in addEnemy and removed only in
     * clearEnemy.
     */
    private Map<RealTimeRobotInputActor, EnemyData> enemyDatas = new HashMap<RealTimeRobotInputActor, EnemyData>();
    /**
     * Counts enemies spawned so far. It drives robot difficulty in addEnemy and doubles as the
     * platform index, starting at 1 so it never equals the hero platform's index 0.
     */
    private int enemyIdx = 0;

    /**
     * Position of the last spawned enemy, starting at the origin, used to keep the next spawn at
     * least 200 units away.
     */
    private Vector2 lastEnemyPos = new Vector2();
    /**
     * Holds the cancel image and both input actors. Skipping act while paused freezes their input
     * handling and actions, even though uiStage keeps acting so the pause panel works.
     */
    private Group canPauseGroup = new Group() {
        @Override
        public void act(float delta) {
            if (!isPause) {
                super.act(delta);
            }
        }
    };

    /**
     * Kills this round; compared with the stored best in gameEnd.
     */
    private int killNum = 0;
    /**
     * Coins and gems earned this round through addCoin and addGem; they reach saved game data only
     * when gameEnd's first timer fires.
     */
    private int coin;
    private int gem;
    /**
     * Set by loadEnemy and cleared in render when preloading finishes and the enemy is spawned;
     * roleId below is the role waiting to be spawned.
     */
    private boolean loadingEnemy = false;
    private int roleId = -1;
    /**
     * Same pending pattern for the hero; heroId starts at -1 so the first loadHero has nothing to
     * unload.
     */
    private boolean loadingHero = false;
    private int heroId = -1;

    /**
     * hasGuide makes checkAndShowGuide fire at most once per scene; isGuiding is true while the
     * guide layer is up.
     */
    private boolean hasGuide = false;
    private boolean isGuiding = false;

    /**
     * isRestart is set by faceRestart's fade callback and gameOver by gameEnd; render and the
     * button handlers read them.
     */
    private boolean isRestart = false;
    private boolean gameOver = false;

    /**
     * Set by the pause panel and by app pause; it gates world, timer, focus and game stage updates
     * in render, and the canPauseGroup act.
     */
    private boolean isPause;

    private RealTimeGameSceneArgv argv;
    private UIController uiController;
    private SpriteBatch batch;
    private Stage gameStage;
    private Stage uiStage;
    private Box2DDebugRenderer box2dRenderer;
    private RealTimeGameMgr gameMgr;
    private PaintGroup paintGroup;
    private Focus focus;
    private World world;
    private RealTimeBaseMap.Platform heroPlatform;
    private TextInfo textInfo;
    private Image cancel;
    private Image pauseBtn;
    private GuideLayer guideLayer;
    private RealTimeKillNum killNumLabel;
    private RealTimeResultPanel resultPanel;
    private Image gobackBtn;
    private RatePanel ratePanel;
    private PausePanel pausePanel;
    private Image faceMask;
    private BitmapFont font;

    /**
     * These refer to the most recently added hero and enemy; earlier enemies are reachable only
     * through enemyDatas.
     */
    private RealTimePlayerAgent selfAgent;
    private RealTimePlayerAgent enemyAgent;
    private RealTimeRole selfRole;
    private RealTimeRole enemyRole;
    private RealTimeRobotInputActor enemyInput;
    private RealTimeNativeInputActor selfInput;
    private RealTimeBaseMap map;

    /**
     * Builds both stages, the world, the map and the UI, and queues asset loads. Roles are not
     * created here: their atlases are only queued, and render adds the roles once loading is done.
     */
    public RealTimeGameScene(RealTimeGameSceneArgv argv) {
        this.argv = argv;

        uiController = new UIController(8);
        uiController.setPausePanelInterface(this);
        uiController.setBaseSceneInterface(this);

        TextureAtlas atlas = AM.instance().getTexAtls("data/images/realtime_game_ui/realtime_game_ui.atlas");

        batch = GM.instance().getSpriteBatch();
        // Both stages share one batch and a stretched 800x480 virtual screen, which every
        // hard-coded UI position below assumes.
        gameStage = new Stage(new StretchViewport(800, 480), batch);
        uiStage = new Stage(new StretchViewport(800, 480), batch);
        box2dRenderer = new Box2DDebugRenderer();
        gameMgr = new RealTimeGameMgr();
        gameMgr.setRealTimeGameScene(this);
        AM.instance().setChangeToFight(true);

        paintGroup = new PaintGroup();
        gameMgr.setPaintGroup(paintGroup);

        focus = paintGroup.getFocus();
        gameMgr.setFocus(focus);

        gameStage.addActor(paintGroup);

        // Gravity is -12 on y; false turns off body sleeping, so resting bodies keep being
        // simulated.
        world = new World(new Vector2(0, -12), false);
        // Collisions are reported to gameMgr through the contact processor.
        world.setContactListener(new RealTimeContactProcesser(gameMgr));
        gameMgr.setWorld(world);

        // Map index 0 to 4 picks the map; restart draws a random index in the same range.
        switch (argv.getMap()) {
            case 0:
                map = new RealTimeAmazonMap(world, paintGroup);
                break;
            case 1:
                map = new RealTimeIceMap(world, paintGroup);
                break;
            case 2:
                map = new RealTimeScienceMap(world, paintGroup);
                break;
            case 3:
                map = new RealTimeDustMap(world, paintGroup);
                break;
            case 4:
                map = new RealTimeCastleMap(world, paintGroup);
                break;
        }
        map.init();

        // The hero platform uses index 0 at (-600, 420); addHero places the hero body here.
        heroPlatform = map.addPlatform(0, false, -600, 420);

        textInfo = new TextInfo(atlas);
        // textInfo lives in the map's role group, so it moves with the game camera rather than
        // with the UI.
        map.getRoleGroup().addActor(textInfo);
        gameMgr.setTextInfo(textInfo);

        paintGroup.addActor(map);
        gameMgr.setMap(map);

        focus.showOverallView2();

        // canPauseGroup goes in first, so its children are drawn beneath the other UI actors and
        // receive touches after them.
        uiStage.addActor(canPauseGroup);
        cancel = new Image(atlas.createSprite("cancel"));
        canPauseGroup.addActor(cancel);

        // The hero is queued before the enemy. Both loads finish together, because render checks
        // the same preload flag for each.
        loadHero(argv.getRoleId());

        loadEnemy(SV.getRandomRoleId());

        pauseBtn = new Image(atlas.createSprite("pause_btn"));
        // Top-left corner: 10 from the left and 15 below the top of the 480-high screen.
        pauseBtn.setPosition(10, 480 - pauseBtn.getHeight() - 15);
        uiStage.addActor(pauseBtn);
        pauseBtn.addListener(new ImageBtnClickListener(pauseBtn, 0.7f) {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Ignored after gameEnd; the back button takes over this spot.
                if (!gameOver) {
                    uiController.getPausePanelInterface().showPausePanel();
                }
            }
        });

        // The guide layer exists only if the guide has never been shown. showGuide and hideGuide
        // assume it is non-null, which checkAndShowGuide ensures by testing the same saved flag.
        if (!GM.instance().getGameData().getShowGuideRealTimeGameScene()) {
            guideLayer = new GuideLayer(uiController);
            uiStage.addActor(guideLayer);
            guideLayer.hide();
        }

        killNumLabel = new RealTimeKillNum();
        // Top centre of the screen.
        killNumLabel.setPosition(400, 480);
        uiStage.addActor(killNumLabel);

        resultPanel = new RealTimeResultPanel(atlas, this);
        uiStage.addActor(resultPanel);
        resultPanel.setPosition(400, 240);

        gobackBtn = new Image(atlas.createSprite("back"));
        // Same position as the pause button. It stays hidden until gameEnd fades it in while
        // hiding the pause button.
        gobackBtn.setPosition(10, 480 - pauseBtn.getHeight() - 15);
        uiStage.addActor(gobackBtn);
        gobackBtn.addListener(new ImageBtnClickListener(gobackBtn, 0.7f) {
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Acts only once the round is over.
                if (gameOver) {
                    faceExit();
                }
            }
        });
        gobackBtn.setVisible(false);

        // The first-win flag is consumed immediately, so the rate panel is built for at most one
        // scene; gameEnd shows it in place of the ad.
        if (GM.instance().getGameData().isFirstWin()) {
            GM.instance().getGameData().setIsFirstWin(false);
            ratePanel = new RatePanel(AM.instance().getTexAtls("data/images/common_ui/common_ui.atlas"));
            uiStage.addActor(ratePanel);
            ratePanel.setVisible(false);
        }

        pausePanel = new PausePanel(uiController);
        uiStage.addActor(pausePanel);

        // Full-screen black mask added after the panels so it covers them. It starts opaque, so
        // the scene stays black until show fades it out.
        faceMask = new Image(atlas.createSprite("black"));
        uiStage.addActor(faceMask);
        faceMask.setSize(800, 480);

        // Default font for the debug overlay.
        font = new BitmapFont();

        // The debug group is added last, so its draw runs after every other uiStage actor. It
        // copies the batch's renderCalls into numDrawCalls and zeroes the counter for the next
        // count.
        Group debugGroup = new Group() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                numDrawCalls = ((SpriteBatch) batch).renderCalls;
                ((SpriteBatch) batch).renderCalls = 0;
            }
        };
        uiStage.addActor(debugGroup);
    }

    public void addKillNum() {
        killNum++;
        killNumLabel.setKillNum(killNum);
    }

    /**
     * Only records the role and queues its assets; render calls addEnemy with this roleId once
     * preloading is done. A second call before then replaces the pending role.
     */
    public void loadEnemy(int roleId) {
        this.roleId = roleId;
        loadingEnemy = true;
        preloadRole(roleId);
    }

    /**
     * Unloads the previous hero's assets when one was loaded (ids above 0), then queues the new
     * one; render spawns it through addHero.
     */
    public void loadHero(int heroId) {
        if (this.heroId > 0) {
            unloadRole(this.heroId);
        }

        this.heroId = heroId;
        loadingHero = true;
        preloadRole(heroId);
    }

    /**
     * Builds the player's role with 20 weapons and puts it on the hero platform. It attaches a
     * native input actor that also gets the cancel image, and tells gameMgr this agent is player
     * 1.
     */
    public void addHero(int pos, int roleId) {
        int weaponNum = 20;

        selfAgent = new RealTimePlayerAgent(true);
        switch (roleId) {
            case 1:
                selfRole = new RealTimeApollo(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 2:
                selfRole = new RealTimeKimGang(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 3:
                selfRole = new RealTimeFrankEnstein(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 4:
                selfRole = new RealTimeNewton(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 5:
                selfRole = new RealTimeHippolyta(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 6:
                selfRole = new RealTimeNijia(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 7:
                selfRole = new RealTimeRedHood(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 8:
                selfRole = new RealTimeTerminator(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 9:
                selfRole = new RealTimeMaui(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;

            case 10:
                selfRole = new RealTimeAndrew(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 11:
                selfRole = new RealTimeRosa(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 12:
                selfRole = new RealTimeRainbow(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 13:
                selfRole = new RealTimeMerlin(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 14:
                selfRole = new RealTimeAlwalead(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
            case 15:
                selfRole = new RealTimeMissBeard(gameMgr, true, map.getWeaponGroup(), selfAgent, weaponNum);
                break;
        }
        // selfRole is set above only for role ids 1 to 15.
        selfRole.setBodyPosition(heroPlatform.getX(), heroPlatform.getY(), 0);
        map.getRoleGroup().addActor(selfRole);
        // The input actor sits in canPauseGroup, so it stops acting during pause.
        selfInput = new RealTimeNativeInputActor(selfAgent, cancel);
        canPauseGroup.addActor(selfInput);
        gameMgr.setPlayer1(selfAgent);
    }

    /**
     * Spawns one robot enemy with 5 weapons. Each call raises enemyIdx, which makes the robot more
     * accurate and quicker; the new platform, role and input are recorded in enemyDatas and
     * registered with gameMgr.
     */
    public void addEnemy(int pos, int roleId) {
        enemyIdx++;
        int weaponNum = 5;

        enemyAgent = new RealTimePlayerAgent(false);

        // Accuracy grows by 0.1 per enemy from 0: enemy 1 gives 0, enemy 5 gives 0.4, and from
        // enemy 11 on it is clamped at 1.
        float accuracy = MathUtils.clamp(0.01f * (enemyIdx * 10 - 10), 0, 1);
        // Delay falls by 0.3 per enemy from 3.0 for enemy 1: enemy 5 gives 1.8 and enemy 7 gives
        // 1.2. From enemy 8 on (3.3 - 2.4 = 0.9) it is clamped to 1, and the upper bound of 5 is
        // never reached.
        float delay = MathUtils.clamp(3.3f - 0.3f * enemyIdx, 1, 5);
        // The robot's duration is set equal to its delay.
        float duration = delay;

        switch (roleId) {
            case 1:
                enemyRole = new RealTimeApollo(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 2:
                enemyRole = new RealTimeKimGang(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 3:
                enemyRole = new RealTimeFrankEnstein(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 4:
                enemyRole = new RealTimeNewton(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 5:
                enemyRole = new RealTimeHippolyta(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 6:
                enemyRole = new RealTimeNijia(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 7:
                enemyRole = new RealTimeRedHood(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 8:
                enemyRole = new RealTimeTerminator(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 9:
                enemyRole = new RealTimeMaui(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 10:
                enemyRole = new RealTimeAndrew(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 11:
                enemyRole = new RealTimeRosa(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 12:
                enemyRole = new RealTimeRainbow(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 13:
                enemyRole = new RealTimeMerlin(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 14:
                enemyRole = new RealTimeAlwalead(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
            case 15:
                enemyRole = new RealTimeMissBeard(gameMgr, false, map.getWeaponGroup(), enemyAgent, weaponNum);
                break;
        }

        // Random spawn point with x in [200, 600) and y in [220, 620).
        float posX = GM.instance().getRandom().nextFloat() * 400 + 200;
        float posY = GM.instance().getRandom().nextFloat() * 400 + 220;
        // Re-rolls until the point is at least 200 from the previous enemy. The first enemy is
        // compared with the origin, and the nearest possible point (200, 220) is about 297 away,
        // so it is accepted on the first try.
        while (new Vector2().add(lastEnemyPos).sub(posX, posY).len() < 200) {
            posX = GM.instance().getRandom().nextFloat() * 400 + 200;
            posY = GM.instance().getRandom().nextFloat() * 400 + 220;
        }
        // Until the guide has been shown, the enemy is placed at (400, 420) whatever the roll
        // gave.
        if (!GM.instance().getGameData().getShowGuideRealTimeGameScene()) {
            posX = 400;
            posY = 420;
        }
        lastEnemyPos.x = posX;
        lastEnemyPos.y = posY;

        // The platform index is enemyIdx, so enemy platforms get 1, 2, 3 and so on, never the
        // hero's 0.
        RealTimeBaseMap.Platform p = map.addPlatform(enemyIdx, true, posX, posY);
        enemyRole.setBodyPosition(posX, posY, 0);
        map.getRoleGroup().addActor(enemyRole);
        enemyInput = new RealTimeRobotInputActor(enemyAgent, accuracy, delay, duration);
        canPauseGroup.addActor(enemyInput);

        EnemyData ed = new EnemyData();
        ed.enemyRole = enemyRole;
        ed.enemyAgent = enemyAgent;
        ed.enemyInput = enemyInput;
        ed.roleId = roleId;
        ed.enemyPlatform = p;
        // Keyed by the input actor, so code holding the robot can later reach the rest.
        enemyDatas.put(enemyInput, ed);

        gameMgr.addEnemy(ed.enemyAgent);
    }

    /**
     * Removes only the enemy's platform and leaves its enemyDatas entry. Call it before
     * clearEnemy, which deletes the entry this lookup needs; unknown robots are ignored.
     */
    public void clearPlatform(RealTimeRobotInputActor robot) {
        EnemyData ed = enemyDatas.get(robot);
        if (ed != null) {
            map.removePlatform(ed.enemyPlatform);
        }
    }

    /**
     * Tears an enemy down in order: detaches its robot input, removes its agent from gameMgr,
     * destroys and detaches the role, unloads its role assets, then drops the entry. Unknown
     * robots are ignored, so a second call does nothing.
     */
    public void clearEnemy(RealTimeRobotInputActor robot) {
        EnemyData ed = enemyDatas.get(robot);
        if (ed != null) {
            if (ed.enemyInput != null) {
                ed.enemyInput.remove();
                ed.enemyInput = null;
            }
            gameMgr.removeEnemy(ed.enemyAgent);
            ed.enemyAgent = null;
            if (ed.enemyRole != null) {
                ed.enemyRole.destory();
                ed.enemyRole.remove();
                ed.enemyRole = null;
            }

            unloadRole(ed.roleId);
            enemyDatas.remove(robot);
        }
    }

    /**
     * Removes the hero's input actor and role. Unlike clearEnemy, it leaves assets loaded and does
     * not touch gameMgr or the hero platform.
     */
    public void clearHero() {
        if (selfInput != null) {
            selfInput.remove();
            selfInput = null;
        }
        selfAgent = null;
        if (selfRole != null) {
            selfRole.destory();
            selfRole.remove();
            selfRole = null;
        }
    }

    /**
     * Queues the sounds and atlases for one role id through AM and returns without waiting; render
     * polls AM.isPreLoadOk before creating the role. Some roles also queue effect atlases, and an
     * id outside 1 to 15 queues no atlas.
     */
    public void preloadRole(int roleId) {
        AM.instance().loadSoundByRoleId(roleId);

        switch (roleId) {
            case 1:
                AM.instance().load("data/roles/apollo/apollo_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/apollo/apollo.atlas",
                        TextureAtlas.class);
                break;
            case 2:
                AM.instance().load("data/roles/kimgang/kimgang_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/kimgang/kimgang.atlas",
                        TextureAtlas.class);
                break;
            case 3:
                AM.instance().load("data/roles/frankenstein/frankenstein_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/frankenstein/frankenstein.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/frankenstein/frankensteinmax.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/effects/jiagong.atlas",
                        TextureAtlas.class);
                break;
            case 4:
                AM.instance().load("data/roles/newton/newton_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/newton/newton.atlas",
                        TextureAtlas.class);
                break;
            case 5:
                AM.instance().load("data/roles/hippolyta/hippolyta_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/hippolyta/hippolyta.atlas",
                        TextureAtlas.class);
                break;
            case 6:
                AM.instance().load("data/roles/nijia/nijia_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/nijia/nijia.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/effects/mo.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/effects/du.atlas",
                        TextureAtlas.class);
                break;

            case 7:
                AM.instance().load("data/roles/redhood/redhood_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/redhood/redhood.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/effects/xixue.atlas",
                        TextureAtlas.class);
                break;
            case 8:
                AM.instance().load("data/roles/terminator/terminator_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/terminator/soldier.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/effects/ice.atlas",
                        TextureAtlas.class);
                break;
            case 9:
                AM.instance().load("data/roles/maui/maui_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/maui/tuzhu.atlas",
                        TextureAtlas.class);
                break;
            case 10:
                AM.instance().load("data/roles/andrew/andrew_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/andrew/andrew.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/andrew/ult.atlas",
                        TextureAtlas.class);
                break;
            case 11:
                AM.instance().load("data/roles/rosa/rosa_gu.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/rosa/rosa.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/effects/jiaxue.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/effects/fuhuo.atlas",
                        TextureAtlas.class);
                break;
            case 12:
                AM.instance().load("data/roles/rainbow/rainbow.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/rainbow/rainbow_gu.atlas",
                        TextureAtlas.class);
                break;
            case 13:
                AM.instance().load("data/roles/merlin/merlin.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/merlin/merlin_gu.atlas",
                        TextureAtlas.class);
                break;
            case 14:
                AM.instance().load("data/roles/alwalead/alwalead.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/alwalead/alwalead_gu.atlas",
                        TextureAtlas.class);
                break;
            case 15:
                AM.instance().load("data/roles/missbeard/unclegirl.atlas",
                        TextureAtlas.class);
                AM.instance().load("data/roles/missbeard/missbeard_gu.atlas",
                        TextureAtlas.class);
                break;
        }
    }

    /**
     * Mirrors preloadRole: each case unloads exactly the paths preloadRole loads for the same id,
     * so adding or changing a role's assets means editing both switches.
     */
    public void unloadRole(int roleId) {
        AM.instance().unloadSoundByRoleId(roleId);

        switch (roleId) {
            case 1:
                AM.instance().unload("data/roles/apollo/apollo_gu.atlas");
                AM.instance().unload("data/roles/apollo/apollo.atlas");
                break;
            case 2:
                AM.instance().unload("data/roles/kimgang/kimgang_gu.atlas");
                AM.instance().unload("data/roles/kimgang/kimgang.atlas");
                break;
            case 3:
                AM.instance().unload("data/roles/frankenstein/frankenstein_gu.atlas");
                AM.instance().unload("data/roles/frankenstein/frankenstein.atlas");
                AM.instance().unload("data/roles/frankenstein/frankensteinmax.atlas");
                AM.instance().unload("data/effects/jiagong.atlas");
                break;
            case 4:
                AM.instance().unload("data/roles/newton/newton_gu.atlas");
                AM.instance().unload("data/roles/newton/newton.atlas");
                break;
            case 5:
                AM.instance().unload("data/roles/hippolyta/hippolyta_gu.atlas");
                AM.instance().unload("data/roles/hippolyta/hippolyta.atlas");
                break;
            case 6:
                AM.instance().unload("data/roles/nijia/nijia_gu.atlas");
                AM.instance().unload("data/roles/nijia/nijia.atlas");
                AM.instance().unload("data/effects/mo.atlas");
                AM.instance().unload("data/effects/du.atlas");
                break;

            case 7:
                AM.instance().unload("data/roles/redhood/redhood_gu.atlas");
                AM.instance().unload("data/roles/redhood/redhood.atlas");
                AM.instance().unload("data/effects/xixue.atlas");
                break;
            case 8:
                AM.instance().unload("data/roles/terminator/terminator_gu.atlas");
                AM.instance().unload("data/roles/terminator/soldier.atlas");
                AM.instance().unload("data/effects/ice.atlas");
                break;
            case 9:
                AM.instance().unload("data/roles/maui/maui_gu.atlas");
                AM.instance().unload("data/roles/maui/tuzhu.atlas");
                break;
            case 10:
                AM.instance().unload("data/roles/andrew/andrew_gu.atlas");
                AM.instance().unload("data/roles/andrew/andrew.atlas");
                AM.instance().unload("data/roles/andrew/ult.atlas");
                break;
            case 11:
                AM.instance().unload("data/roles/rosa/rosa_gu.atlas");
                AM.instance().unload("data/roles/rosa/rosa.atlas");
                AM.instance().unload("data/effects/jiaxue.atlas");
                AM.instance().unload("data/effects/fuhuo.atlas");
                break;
            case 12:
                AM.instance().unload("data/roles/rainbow/rainbow.atlas");
                AM.instance().unload("data/roles/rainbow/rainbow_gu.atlas");
                break;
            case 13:
                AM.instance().unload("data/roles/merlin/merlin.atlas");
                AM.instance().unload("data/roles/merlin/merlin_gu.atlas");
                break;
            case 14:
                AM.instance().unload("data/roles/alwalead/alwalead.atlas");
                AM.instance().unload("data/roles/alwalead/alwalead_gu.atlas");
                break;
            case 15:
                AM.instance().unload("data/roles/missbeard/unclegirl.atlas");
                AM.instance().unload("data/roles/missbeard/missbeard_gu.atlas");
                break;
        }
    }

    /**
     * Pauses the latest enemy's robot so it does not shoot while the text is up, then shows a
     * tappable box spanning x 200 to 600 and y 180 to 380; tapping runs hideGuide.
     */
    public void showGuide() {
        // When reached from checkAndShowGuide both roles exist, so enemyInput is set; the null
        // check covers calls made before any enemy is spawned.
        if (enemyInput != null) {
            enemyInput.pause();
        }
        isGuiding = true;
        GuideInfo info = new GuideInfo();
        info.setContext("[BLACK][RED]Drag[] to aim and " +
                "[RED]release[] to attack. Try to shoot as fast as possible in this [RED]Real-time Quick Draw[] mode.[]");
        info.setHasMask(false);
        info.setHasMaskInBox(true);
        info.setInBoxX(200);
        info.setInBoxY(180);
        info.setInBoxW(400);
        info.setInBoxH(200);
        info.setCanTap(true);
        info.setHandType(4);
        info.setRoleId(1);
        guideLayer.show(info, new KCallback() {
            @Override
            public void onCallback(boolean isLastOne) {
                hideGuide();
            }
        });
    }

    public boolean isGuiding() {
        return isGuiding;
    }

    /**
     * Undoes showGuide: hides the layer, resumes the robot and logs guide step 1 (gameEnd logs
     * step 2).
     */
    public void hideGuide() {
        isGuiding = false;
        guideLayer.hide();
        if (enemyInput != null) {
            enemyInput.resume();
        }
        FlurryCounter.LogQuickDrawNewBie(1);
    }

    /**
     * Shows the guide once both roles are spawned, and only if it was never shown before. The
     * saved flag is set when the guide starts, not when it ends, so quitting mid-guide still
     * counts as seen. render calls this after each spawn, and the call made after the enemy spawns
     * sees loadingHero still true and does nothing.
     */
    public void checkAndShowGuide() {
        if (!hasGuide && !loadingEnemy && !loadingHero &&
                !GM.instance().getGameData().getShowGuideRealTimeGameScene()) {
            hasGuide = true;
            GM.instance().getGameData().setShowGuideRealTimeGameScene(true);
            showGuide();
        }
    }

    /**
     * Per-frame order: spawn any roles whose assets are ready, step the simulation unless paused,
     * draw the game stage then the UI stage, draw optional debug output, and finally switch scene
     * if a fade-out callback asked for it.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        // A step size from the current frame rate clamped to 24..60 fps. At 30 fps it is 1/30 s,
        // while 10 fps or a 0 reading at startup gives 1/24 s, so one slow frame never produces a
        // step longer than about 0.042 s.
        float f = 1.0f / MathUtils.clamp(Gdx.graphics.getFramesPerSecond(), 24, 60);

        // GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(16384);

        // The enemy is checked before the hero. When both loads finish on the same frame, the
        // enemy already exists when the hero's checkAndShowGuide shows the guide and pauses it.
        if (loadingEnemy && AM.instance().isPreLoadOk()) {
            loadingEnemy = false;
            addEnemy(GM.instance().getRandom().nextInt(3), roleId);
            checkAndShowGuide();
        }

        if (loadingHero && AM.instance().isPreLoadOk()) {
            loadingHero = false;
            addHero(GM.instance().getRandom().nextInt(3), heroId);
            checkAndShowGuide();
        }

        // While paused nothing in the game world moves, but the game stage is still drawn so the
        // frozen scene stays on screen.
        if (!isPause) {
            TM.instance().step(f);
            focus.act(f);
            paintGroup.updateFocus();
            // Box2D step with 4 velocity and 2 position iterations.
            world.step(f, 4, 2);
            gameStage.act(f);
        }
        gameStage.draw();

        // The UI stage always acts, so the pause panel and fades run during pause; canPauseGroup
        // skips its own act instead.
        uiStage.act(f);
        uiStage.draw();

        // Debug text is drawn with the shared batch after both stages, so it appears on top of
        // everything.
        if (SV.SHOW_DEBUG_INFO) {
            batch.begin();

            if (SV.SHOW_BOX2D_DEBUG) {
                float dy = 200;
                font.draw(batch, "BodyCount : " + world.getBodyCount(),
                        20, 90 + dy);
                font.draw(batch, "ContactCount : " + world.getContactCount(),
                        20, 60 + dy);
                font.draw(batch, "JointCount : " + world.getJointCount(),
                        20, 30 + dy);
                font.draw(batch, "ProxyCount : " + world.getProxyCount(),
                        20, 0 + dy);
            }

            font.draw(batch, "FPS : " + Gdx.app.getGraphics().getFramesPerSecond(),
                    20, 130);
            font.draw(batch, "DrawCalls : " + numDrawCalls, 20, 100);
            font.draw(batch, "NativeHeap: " + Gdx.app.getNativeHeap() / 1024.0f / 1024.0f + " Mb",
                    20, 70);
            font.draw(batch, "JavaHeap  : " + Gdx.app.getJavaHeap() / 1024.0f / 1024.0f + " Mb",
                    20, 40);

            batch.end();
            numDrawCalls = 0;
        }

        if (SV.SHOW_BOX2D_DEBUG) {
            batch.begin();
            // Matrix4 translate and scale change the batch's projection matrix in place: the world
            // outlines are shifted 400 pixels right and drawn at 20 pixels per world unit.
            box2dRenderer.render(world, batch.getProjectionMatrix()
                    .translate(400, 0, 0)
                    .scale(20, 20, 20));
            batch.end();
        }

        // Checked at the end of the frame, so the scene change happens outside the fade action
        // that requested it.
        if (isStop()) {
            exit();
        } else if (isRestart) {
            restart();
        }
    }

    /**
     * Called from render once the stop flag is set; faceExit is the entry point that fades out
     * first.
     */
    public void exit() {
        GM.instance().changeSceneById(true, false, false, 9,
                null);
    }

    /**
     * Hides the feature view and fades to black. Only when the fade ends is the stop flag set,
     * which render turns into exit.
     */
    public void faceExit() {
        GM.instance().hideFeatureView();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                setStop(true);
            }
        };
        faceOut(run);
    }

    /**
     * Starts a fresh round with a new argv that has a random map index 0 to 4 ((int)(Math.random()
     * * 5)) and the same role id as this round.
     */
    public void restart() {
        RealTimeGameSceneArgv argv = new RealTimeGameSceneArgv();
        argv.setMap((int) (Math.random() * 5));
        argv.setRoleId(this.argv.getRoleId());

        GM.instance().changeSceneById(true, false, false, 8,
                argv);
    }

    /**
     * Same fade-out path as faceExit, but sets isRestart so render calls restart.
     */
    public void faceRestart() {
        GM.instance().hideFeatureView();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                isRestart = true;
            }
        };
        faceOut(run);
    }

    /**
     * Counts a play for the daily task, clearing the task data first when it is not from today. It
     * then lays out the camera and fades in.
     */
    @Override
    public void show() {
        super.show();

        FlurryCounter.LogQuickDrawGamePlay(-1);

        DailyTaskData data = GM.instance().getGameData().getDailyTaskData();

        if (!data.isToday()) {
            data.clear();
        }
        data.setPlayQuickDrawTimes(data.getPlayQuickDrawTimes() + 1);

        // A zero-length act positions the focus and stage before the first drawn frame, so the
        // fade-in reveals the map in its starting view.
        focus.act(0);
        paintGroup.updateFocus();
        gameStage.act(0);

        Runnable run = new Runnable() {
            public void run() {
                AM.instance().playMusic(0, true);
                // Input is attached only after the fade ends; uiStage is first, so UI buttons get
                // touches before the game stage.
                InputMultiplexer multiplexer = new InputMultiplexer();
                multiplexer.addProcessor(uiStage);
                multiplexer.addProcessor(gameStage);
                Gdx.input.setInputProcessor(multiplexer);

                GM.instance().hideFeatureView();
            }
        };
        faceIn(run);
    }

    /**
     * The mask starts opaque, fades to clear in 0.5 s and is hidden so it no longer blocks
     * touches; then the callback runs.
     */
    @Override
    public void faceIn(Runnable runnable) {
        super.faceIn(runnable);

        faceMask.setColor(1, 1, 1, 1);
        faceMask.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.visible(false), Actions.run(runnable)));
    }

    /**
     * Reverse of faceIn: the mask is shown fully clear, fades to opaque in 0.5 s, then the
     * callback runs, so scene changes happen behind a black screen.
     */
    @Override
    public void faceOut(Runnable runnable) {
        super.faceOut(runnable);
        faceMask.setColor(1, 1, 1, 0);
        faceMask.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1, 0.5f), Actions.run(runnable)));
    }

    /**
     * Setting isPause stops world steps in render and canPauseGroup's act.
     */
    @Override
    public void showPausePanel() {
        pausePanel.show();
        isPause = true;
    }

    @Override
    public void hidePausePanel() {
        pausePanel.hide();
        isPause = false;
    }

    @Override
    public boolean isShowing() {
        return pausePanel.isShowing();
    }

    /**
     * Back during play toggles the pause panel; after gameEnd it fades out and leaves.
     */
    @Override
    public void onBack() {
        if (!gameOver) {
            if (uiController.getPausePanelInterface().isShowing()) {
                uiController.getPausePanelInterface().hidePausePanel();
            } else {
                uiController.getPausePanelInterface().showPausePanel();
            }
        } else {
            faceExit();
        }
    }

    public void addCoin(int coin) {
        this.coin += coin;
    }

    public void addGem(int gem) {
        this.gem += gem;
    }

    /**
     * Runs once per round, guarded by gameOver. It hides the pause button and kill label at once,
     * then uses two KTimer callbacks. The one created with 1 banks rewards, updates the best kill
     * count and shows the result; the one created with 2.5 shows the rate panel, or else the ad
     * logic and feature view.
     */
    public void gameEnd() {
        if (!gameOver) {
            gameOver = true;
            pauseBtn.setVisible(false);
            killNumLabel.setVisible(false);
            new KTimer(1, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    AM.instance().stopMusic(0);
                    GM.instance().getGameData().addCoin(coin);
                    GM.instance().getGameData().addDiamond(gem);

                    int highest = GM.instance().getGameData().getQuickDrawHighest();
                    // The best score only rises. With a stored best of 7 and 9 kills, 9 is saved
                    // and the panel shows 9 and 9; with 5 kills it shows 5 and 7.
                    if (killNum > highest) {
                        GM.instance().getGameData().setQuickDrawHighest(killNum);
                        highest = killNum;
                    }

                    FlurryCounter.LogQuickDrawGamePlay(killNum);
                    // guideLayer exists only when this scene started with the guide unseen, so
                    // step 2 is logged only for those rounds.
                    if (guideLayer != null) {
                        FlurryCounter.LogQuickDrawNewBie(2);
                    }

                    resultPanel.showResult(coin, gem, killNum, highest);
                    gobackBtn.setColor(1, 1, 1, 0);
                    // The back button fades in over 0.4 s, starting 2.2 s after the result panel
                    // is shown.
                    gobackBtn.addAction(Actions.sequence(Actions.delay(2.2f), Actions.visible(true), Actions.alpha(1, 0.4f)));
                }
            });

            new KTimer(2.5f, new KCallback() {
                @Override
                public void onCallback(boolean isLastOne) {
                    // ratePanel is non-null only for the first win, so that round shows the rate
                    // panel and skips the ad logic.
                    if (ratePanel != null) {
                        ratePanel.show();
                    } else {
                        if (GM.instance().canShowAd()) {
                            GM.instance().setHasShowAd();
                            GM.instance().showFullScreenAdSmall();
                        } else {
                            GM.instance().addInterupt();
                        }
                        GM.instance().showFeatureView();
                    }
                }
            });
        }
    }

    /**
     * App-level pause opens the pause panel during play. resume does not close it, so the player
     * must dismiss it; after gameOver both calls are ignored.
     */
    @Override
    public void pause() {
        if (!gameOver) {
            super.pause();
            uiController.getPausePanelInterface().showPausePanel();
            isPause = true;
        }
    }

    @Override
    public void resume() {
        if (!gameOver) {
            super.resume();
        }
    }

    /**
     * The null checks and nulling let dispose run more than once without disposing these twice.
     * After the stages, font and world, all timers are cleared and AM unloads its assets, with
     * null passed as the exception.
     */
    @Override
    public void dispose() {
        super.dispose();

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

        TM.instance().clearAllTimer();
        AM.instance().unloadAllExcept(null);
    }
}
