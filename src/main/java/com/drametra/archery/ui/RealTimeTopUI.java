/*
 * Builds the top bar for the real-time mode: the best score, back, shop and option buttons, coin
 * and diamond panels, and a mask that darkens the screen below the bar. It registers itself with
 * the UIController as both the assets panel and the shop red point handler, so other UI reaches
 * its balance, mask and red-point methods through the controller. Buttons act through the
 * controller's other interfaces and through GM. The group sits at y 375, and the mask is offset by
 * -375 inside it.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.AssetsPanelInterface;
import com.drametra.archery.ui.interfaces.ShopRedPointInterface;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class RealTimeTopUI extends Group implements AssetsPanelInterface, ShopRedPointInterface {

    private UIController uiController;
    private CoinPanel cp;
    private DiamondPanel dp;

    private Image bgBar;

    private Image shopBtn;
    private Image shopRedPoint;
    private Image optionBtn;

    private Image mask;

    public RealTimeTopUI(final UIController uiController, TextureAtlas atlas) {
        this.uiController = uiController;
        // Registration happens before shopRedPoint exists, which is why the red-point methods
        // check for null.
        this.uiController.setAssetsPanelInterface(this);
        this.uiController.setShopRedPointInterface(this);

        // font is declared further down but assigned here; it is used for the coin and diamond
        // label style.
        font = GM.instance().getKamenicaBoldBitmapFont();

        bgBar = new Image(atlas.createSprite("role_bar_bg"));
        bgBar.setPosition(0, 0);
        addActor(bgBar);


        Image scoreBg = new Image(atlas.createSprite("highest_score_bg"));
        scoreBg.setPosition(220 - scoreBg.getWidth() / 2, 66 - scoreBg.getHeight() / 2);
        addActor(scoreBg);

        Label.LabelStyle ls1 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont28(), Color.WHITE);
        Label highScore1 = new Label("BEST SCORE", ls1);
        highScore1.setPosition(220 - highScore1.getPrefWidth() / 2, 62);
        addActor(highScore1);

        // The best score is read once at construction and not refreshed afterwards.
        Label highScore2 = new Label("" + GM.instance().getGameData().getQuickDrawHighest(), ls1);
        highScore2.setPosition(220 - highScore2.getPrefWidth() / 2, 32);
        addActor(highScore2);

        Image backBtn = new Image(atlas.createSprite("back_btn")) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if (!isVisible()) return null;
                if (touchable) {
                    if (getTouchable() != Touchable.enabled) return null;
                }
                return x >= -20 && x < getWidth() + 20 && y >= -20 && y < getHeight() + 20 ? this : null;
            }
        };
        backBtn.setPosition(27, 42);
        addActor(backBtn);
        backBtn.addListener((new ImageBtnClickListener(backBtn, 0.75f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GM.instance().hideFeatureView();

                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        GM.instance().changeSceneById(true, false, false, 1, null);
                    }
                };

                // The scene change is handed to faceOut as a Runnable instead of running right
                // away.
                RealTimeTopUI.this.uiController.getBaseSceneInterface().faceOut(run);
            }
        }));

        shopBtn = new Image(atlas.createSprite("shop"));
        shopBtn.setPosition(694, 52);
        addActor(shopBtn);
        shopBtn.addListener(new ImageBtnClickListener(shopBtn, 0.7f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The shop opens on tab 0 when the daily sale data is for today, and on tab 2
                // otherwise.
                if (GM.instance().getGameData().getDailySaleData().isToday()) {
                    RealTimeTopUI.this.uiController.getShopPanelInterface().showShopPanel(0);
                } else {
                    RealTimeTopUI.this.uiController.getShopPanelInterface().showShopPanel(2);
                }

                // Goes through the controller, which points to this object unless another handler
                // registered after the constructor.
                RealTimeTopUI.this.uiController.getAssetsPanelInterface().showMask();
                GM.instance().setHaveOpenShop(true);
                RealTimeTopUI.this.uiController.getShopRedPointInterface().hideShopRedPoint();
            }
        });


        shopRedPoint = new Image(atlas.createSprite("red_point"));
        // Centres the red point on the shop button's top-right corner, pulled 4 units inward.
        shopRedPoint.setPosition(shopBtn.getX() + shopBtn.getWidth() - shopRedPoint.getWidth() / 2 - 4, shopBtn.getY() + shopBtn.getHeight() - shopRedPoint.getHeight() / 2 - 4);
        shopRedPoint.setOrigin(shopRedPoint.getWidth() / 2, shopRedPoint.getHeight() / 2);
        addActor(shopRedPoint);
        // The red point shows only when the daily sale is not for today and the shop has not been
        // opened.
        if (GM.instance().getGameData().getDailySaleData().isToday() || GM.instance().haveOpenShop()) {
            hideShopRedPoint();
        } else {
            showShopRedPoint();
        }

        optionBtn = new Image(atlas.createSprite("option"));
        optionBtn.setPosition(747, 52);
        addActor(optionBtn);
        optionBtn.addListener(new ImageBtnClickListener(optionBtn, 0.7f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                RealTimeTopUI.this.uiController.getOptionPanelInterface().showOptionPanel();
            }
        });



        mask = new Image(atlas.createSprite("mask"));
        mask.setSize(800, 480);
        // The group sits at y 375, so y -375 puts this 800x480 mask at the screen origin.
        mask.setPosition(0, -375);
        mask.setVisible(false);
        addActor(mask);

        Label.LabelStyle ls = new Label.LabelStyle(font, new Color(1, 1, 1, 1));

        cp = new CoinPanel(atlas, ls);
        cp.setPosition(400, 60);
        addActor(cp);

        dp = new DiamondPanel(atlas, ls);
        dp.setPosition(548, 60);
        addActor(dp);

        // Places the bar at y 375 of an 800x480 screen.
        setPosition(0, 375);

        cp.setCoinNum(GM.instance().getGameData().getCoinNum(), true);
        dp.setDiamondNum(GM.instance().getGameData().getDiamondNum(), true);
    }

    private BitmapFont font;

    @Override
    public void updateCoin() {
        cp.setCoinNum(GM.instance().getGameData().getCoinNum(), false);
    }

    @Override
    public void updateDiamond() {
        dp.setDiamondNum(GM.instance().getGameData().getDiamondNum(), false);
    }

    @Override
    public void showMask() {
        // Resets the mask to hidden and transparent first, so each call restarts the fade from
        // alpha 0 up to 1 over 0.3 s.
        mask.setVisible(false);
        mask.setColor(1, 1, 1, 0);
        mask.addAction(Actions.sequence(
                Actions.visible(true),
                Actions.alpha(1, 0.3f)
        ));
    }

    @Override
    public void hideMask() {
        // Fades out before hiding, so the mask disappears only after its 0.3 s fade.
        mask.addAction(Actions.sequence(
                Actions.alpha(0, 0.3f),
                Actions.visible(false)
        ));
    }

    @Override
    public void showShopRedPoint() {
        if (shopRedPoint != null) {
            shopRedPoint.setVisible(true);
        }
    }

    @Override
    public void hideShopRedPoint() {
        if (shopRedPoint != null) {
            shopRedPoint.setVisible(false);
        }
    }
}
