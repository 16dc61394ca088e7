/*
 * Builds a full-screen limited-time offer panel with two bundles, a countdown label and a close
 * button, and slides it in from above and back out again. The buy buttons call buySale1 or
 * buySale2. These either grant the goods at once in debug mode or start a store purchase with
 * product number 7 or 8. onPurchaseSuccess maps the returned SKU back to buySale1Ok or buySale2Ok,
 * which grant heroes (or diamonds for heroes already owned), chests and ad-free status. They also
 * mark the bundle sold out, refresh the overlays through updateBehaviour and list the received
 * goods in a SaleGoodsGetPanel. act counts leftTime down and rewrites the timer label once per
 * whole second.
 */
package com.drametra.archery.ui;

import com.drametra.archery.DoodleGame;
import com.drametra.archery.LTOHintGoods;
import com.drametra.archery.chest.Chest;
import com.drametra.archery.common.SaleGoods;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.PurchaseSuccessListener;
import com.drametra.archery.utils.SV;
import com.drametra.archery.utils.TextBtnClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.doodlemobile.gamecenter.billing.Goods;

import java.util.ArrayList;
import java.util.List;

public class SalePanel extends Group implements PurchaseSuccessListener {

    private TextureAtlas atlas;
    private UIController uiController;
    private Image mask;
    private Group rootGroup;
    private Image shopBg;
    private Image shopBg2;
    private Image shopCloseBtn;
    private SaleStar saleStar;
    private Image sale1Mask;
    private Group soldOut1Group;
    private Label soldOut1;
    private Image sale2Mask;
    private Group soldOut2Group;
    private Label soldOut2;
    private Label timeValue;
    private Label timeStr;
    private Image title;
    private SaleGoodsGetPanel saleGoodsGet;
    /**
     * Guards show and hide so that repeated calls do not queue overlapping slide actions.
     */
    private boolean isShowing = false;
    /**
     * Seconds remaining, reduced by each frame's delta in act; the countdown stops once it reaches
     * zero or below.
     */
    private float leftTime = 0;
    /**
     * Whole second last written to the label, so the text is rebuilt only when the integer part
     * changes.
     */
    private int leftSecond = 0;

    public SalePanel(UIController uiController, TextureAtlas atlas, float leftTime) {
        this.atlas = atlas;
        this.uiController = uiController;
        this.leftTime = leftTime;
        // Stores this panel in the static listener field, so a SalePanel constructed later
        // replaces it as the receiver.
        LTOHintGoods.listener = this;

        // Fully transparent but sized to the whole 800x480 screen, so as a touchable Image it
        // catches touches that would otherwise reach actors behind the panel.
        mask = new Image(atlas.createSprite("mask"));
        mask.setSize(800, 480);
        mask.setColor(0, 0, 0, 0);
        addActor(mask);

        rootGroup = new Group();
        // Every widget below is positioned relative to this group, not to the screen.
        rootGroup.setPosition(95, 10);
        addActor(rootGroup);

        shopBg = new Image(atlas.createPatch("shop_panel"));
        shopBg.setSize(644, 595);
        shopBg.setPosition(0, -6);
        rootGroup.addActor(shopBg);

        shopBg2 = new Image(atlas.createPatch("panel_bg"));
        shopBg2.setSize(570, 316);
        shopBg2.setPosition(34, 37);
        rootGroup.addActor(shopBg2);

        Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont16(), new Color(1, 1, 1, 1));
        timeStr = new Label("ONCE IN A LIFETTIME OFFER", ls);
        rootGroup.addActor(timeStr);
        // The label colour tints the white style colour, so this brown is what is drawn.
        timeStr.setColor(0.46666667f, 0.25882354f, 0.22745098f, 1);
        timeStr.setPosition(353, 350);

        Label.LabelStyle ls2 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(1, 1, 1, 1));
        // Placeholder until act writes the first computed value.
        timeValue = new Label("23:59:59", ls2);
        rootGroup.addActor(timeValue);
        timeValue.setColor(1, 0, 0, 1);
        timeValue.setPosition(520, 350);

        Image titleBg = new Image(atlas.createSprite("title_bg"));
        rootGroup.addActor(titleBg);
        // 322 is half of the 644-wide background, so the title art is centred on the panel.
        titleBg.setPosition(322 - titleBg.getWidth() / 2, 370);

        title = new Image(atlas.createSprite("sale_title"));
        title.setPosition(322 - title.getWidth() / 2, 390);
        rootGroup.addActor(title);

        shopCloseBtn = new Image(atlas.createSprite("shop_close")) {
            // Hit area is enlarged by 20 pixels on every side
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Keeps the usual visibility and touchable checks before applying the enlarged
                // box.
                if (!isVisible() || touchable && getTouchable() != Touchable.enabled)
                    return null;
                if (x >= -20 && x < getWidth() + 20 && y >= -20 && y < getHeight() + 20)
                    return this;
                return null;
            }
        };
        shopCloseBtn.setPosition(599, 377);
        rootGroup.addActor(shopCloseBtn);
        shopCloseBtn.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Darkens the button only while it is pressed; touchUp restores full white.
                shopCloseBtn.setColor(0.7f, 0.7f, 0.7f, 1f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                shopCloseBtn.setColor(1, 1, 1, 1);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Closing goes through the controller's interfaces rather than calling hide
                // directly, and also hides the assets panel's mask.
                uiController.getSalePanelInterface().hideSalePanel();
                uiController.getAssetsPanelInterface().hideMask();
            }
        });

        Label.LabelStyle ls25 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));
        Label.LabelStyle ls42 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont42(), new Color(1, 1, 1, 1));

        Image saleBg1 = new Image(atlas.createSprite("sale_bg"));
        rootGroup.addActor(saleBg1);
        saleBg1.setPosition(39, 43);

        Image adFree1 = new Image(atlas.createSprite("adfree"));
        rootGroup.addActor(adFree1);
        // Pins the badge to the top-left corner of the first card.
        adFree1.setPosition(saleBg1.getX(), saleBg1.getY() + saleBg1.getHeight() - adFree1.getHeight());

        Image off1 = new Image(atlas.createSprite("off_63"));
        rootGroup.addActor(off1);
        off1.setPosition(saleBg1.getX() + 149, saleBg1.getY() + 263);

        Image sale1 = new Image(atlas.createSprite("sale1"));
        rootGroup.addActor(sale1);
        sale1.setPosition(saleBg1.getX() + 20, saleBg1.getY() + 150);

        Label context11 = new Label("       Merlin             Andrew          Hippolyta", ls);
        rootGroup.addActor(context11);
        context11.setColor(1, 0.7411765f, 0.41960785f, 1);
        context11.setPosition(saleBg1.getX() + 20, saleBg1.getY() + 125);

        Label context12 = new Label("·10 legendary chests", ls);
        rootGroup.addActor(context12);
        context12.setColor(1, 1, 1, 1);
        context12.setPosition(saleBg1.getX() + 20, saleBg1.getY() + 90);

        Label context13 = new Label("·Remove Ad", ls);
        rootGroup.addActor(context13);
        context13.setColor(1, 1, 1, 1);
        context13.setPosition(saleBg1.getX() + 20, saleBg1.getY() + 70);

        Image chest1 = new Image(atlas.createSprite("daily_bouns_chest"));
        chest1.setScale(0.8f);
        rootGroup.addActor(chest1);
        chest1.setPosition(saleBg1.getX() + 160, saleBg1.getY() + 70);

        Label chestNum1 = new Label("X10", ls2);
        rootGroup.addActor(chestNum1);
        chestNum1.setColor(1, 0.7490196f, 0.43529412f, 1);
        chestNum1.setPosition(saleBg1.getX() + 215, saleBg1.getY() + 65);

        Image buy1 = new Image(atlas.createSprite("red_btn"));
        // Centres the button horizontally within the card.
        buy1.setPosition(saleBg1.getX() + saleBg1.getWidth() / 2 - buy1.getWidth() / 2, saleBg1.getY() + 8);
        rootGroup.addActor(buy1);

        Label buy1Price = new Label("$ 9.99", ls25);
        buy1Price.setPosition(saleBg1.getX() + saleBg1.getWidth() / 2 - buy1Price.getPrefWidth() / 2, saleBg1.getY() + 17);
        rootGroup.addActor(buy1Price);
        // Disabling touch on the price label lets presses on the text fall through to the button
        // underneath.
        buy1Price.setTouchable(Touchable.disabled);

        buy1.addListener(new TextBtnClickListener(buy1, buy1Price, 0.7f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Either grants the bundle directly or starts a store purchase, depending on the
                // build.
                buySale1();
            }
        });

        Image saleBg2 = new Image(atlas.createSprite("sale_bg"));
        rootGroup.addActor(saleBg2);
        // Second card, laid out with the same offsets as the first but starting at x=322.
        saleBg2.setPosition(322, 43);

        Image adFree2 = new Image(atlas.createSprite("adfree"));
        rootGroup.addActor(adFree2);
        adFree2.setPosition(saleBg2.getX(), saleBg2.getY() + saleBg2.getHeight() - adFree2.getHeight());

        Image off2 = new Image(atlas.createSprite("off_70"));
        rootGroup.addActor(off2);
        off2.setPosition(saleBg2.getX() + 149, saleBg2.getY() + 263);

        Image sale2 = new Image(atlas.createSprite("sale2"));
        rootGroup.addActor(sale2);
        sale2.setPosition(saleBg2.getX() + 10, saleBg2.getY() + 150);

        Label context21 = new Label("      Maui      Hanzo     Rainbow     Franken", ls);
        rootGroup.addActor(context21);
        context21.setColor(1, 0.7411765f, 0.41960785f, 1);
        context21.setPosition(saleBg2.getX() + 20, saleBg2.getY() + 125);

        Label context22 = new Label("·25 legendary chests", ls);
        rootGroup.addActor(context22);
        context22.setColor(1, 1, 1, 1);
        context22.setPosition(saleBg2.getX() + 20, saleBg2.getY() + 90);

        Label context23 = new Label("·Remove Ad", ls);
        rootGroup.addActor(context23);
        context23.setColor(1, 1, 1, 1);
        context23.setPosition(saleBg2.getX() + 20, saleBg2.getY() + 70);

        Image chest2 = new Image(atlas.createSprite("daily_bouns_chest"));
        chest2.setScale(0.8f);
        rootGroup.addActor(chest2);
        chest2.setPosition(saleBg2.getX() + 160, saleBg2.getY() + 70);

        Label chestNum2 = new Label("X25", ls2);
        rootGroup.addActor(chestNum2);
        chestNum2.setColor(1, 0.7490196f, 0.43529412f, 1);
        chestNum2.setPosition(saleBg2.getX() + 215, saleBg2.getY() + 65);

        Image buy2 = new Image(atlas.createSprite("red_btn"));
        buy2.setPosition(saleBg2.getX() + saleBg2.getWidth() / 2 - buy2.getWidth() / 2, saleBg2.getY() + 8);
        rootGroup.addActor(buy2);

        Label buy2Price = new Label("$ 19.99", ls25);
        buy2Price.setPosition(saleBg2.getX() + saleBg2.getWidth() / 2 - buy2Price.getPrefWidth() / 2, saleBg2.getY() + 17);
        rootGroup.addActor(buy2Price);
        buy2Price.setTouchable(Touchable.disabled);

        buy2.addListener(new TextBtnClickListener(buy2, buy2Price, 0.7f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                buySale2();
            }
        });

        // Added after both cards, so the animation draws over them; the negative x lets it extend
        // left beyond rootGroup.
        saleStar = new SaleStar();
        saleStar.setPosition(-75, -10);
        rootGroup.addActor(saleStar);

        // Added after the buy buttons, so when visible this touchable mask lies on top of the card
        // and receives its touches, which makes a sold-out bundle's button unreachable.
        sale1Mask = new Image(atlas.createPatch("sale_mask"));
        rootGroup.addActor(sale1Mask);
        sale1Mask.setSize(saleBg1.getWidth(), saleBg1.getHeight());
        sale1Mask.setPosition(saleBg1.getX(), saleBg1.getY());

        soldOut1Group = new Group();
        rootGroup.addActor(soldOut1Group);
        // The group rotates about its own origin, tilting the SOLD OUT text by 30 degrees across
        // the card.
        soldOut1Group.setRotation(30);
        soldOut1Group.setPosition(saleBg1.getX() + 90, saleBg1.getY() + 100);

        soldOut1 = new Label("SOLD OUT", ls42);
        soldOut1Group.addActor(soldOut1);

        sale2Mask = new Image(atlas.createPatch("sale_mask"));
        rootGroup.addActor(sale2Mask);
        sale2Mask.setSize(saleBg2.getWidth(), saleBg2.getHeight());
        sale2Mask.setPosition(saleBg2.getX(), saleBg2.getY());

        soldOut2Group = new Group();
        rootGroup.addActor(soldOut2Group);
        soldOut2Group.setRotation(30);
        soldOut2Group.setPosition(saleBg2.getX() + 90, saleBg2.getY() + 100);

        soldOut2 = new Label("SOLD OUT", ls42);
        soldOut2Group.addActor(soldOut2);


        Label tips = new Label("Equivalent gems will be refunded for owned heroes.", ls);
        rootGroup.addActor(tips);
        tips.setColor(0.3f, 0.3f, 0.3f, 1);
        tips.setPosition(170, 18);

        // Starts one screen height above its resting place and hidden; show slides it down to 0,0.
        setPosition(0, 480);
        setVisible(false);

        // Applies the saved sold-out state before the panel is first shown.
        updateBehaviour();

        // Added last, so the reward panel draws above everything else and receives touches first
        // while it is shown.
        saleGoodsGet = new SaleGoodsGetPanel(atlas);
        addActor(saleGoodsGet);
        saleGoodsGet.hide();
    }

    public void show() {
        if (!isShowing) {
            isShowing = true;

            // Resets the start point so every slide begins from above the screen.
            setPosition(0, 480);
            // Becomes visible before moving so the slide is seen; swingOut overshoots slightly
            // before settling.
            addAction(Actions.sequence(Actions.visible(true), Actions.moveTo(0, 0, 0.5f, Interpolation.swingOut)));
        }
    }

    public void hide() {
        if (isShowing) {
            isShowing = false;

            // Visibility is turned off only after the move ends, so the slide out stays on screen.
            addAction(Actions.sequence(Actions.moveTo(0, 480, 0.5f, Interpolation.swingOut), Actions.visible(false)));
        }
    }

    public void act(float delta) {
        super.act(delta);

        if (leftTime > 0) {
            leftTime -= delta;

            // The cast truncates, so 12.7 and 12.1 both give 12 and the label changes at most once
            // per second.
            if (leftSecond != (int) leftTime) {
                leftSecond = (int) leftTime;

                int hour = leftSecond / 3600;
                int minute = (leftSecond % 3600) / 60;
                int second = leftSecond % 60;
                String time = "";
                // Example: 3725 s gives 1, 2, 5 and "1:02:05"; 125 s gives "2:05"; 7 s gives "7".
                if (hour > 0) {
                    time += hour + ":" + to2Num(minute) + ":" + to2Num(second);
                } else if (minute > 0) {
                    time += minute + ":" + to2Num(second);
                } else if (second >= 0) {
                    time += second;
                }
                updateTime(time);
            }
        }
    }

    /**
     * Pads single digits to two characters: 5 becomes "05" and 12 stays "12".
     */
    public String to2Num(int num) {
        if (num >= 10) {
            return "" + num;
        } else {
            return "0" + num;
        }
    }

    public void updateTime(String time) {
        timeValue.setText(time);
        // Re-applies the fixed left edge after the text changes.
        timeValue.setPosition(520, 350);
    }

    public void showSale1Mask() {
        sale1Mask.setVisible(true);
        soldOut1Group.setVisible(true);
    }

    public void hideSale1Mask() {
        sale1Mask.setVisible(false);
        soldOut1Group.setVisible(false);
    }

    public void showSale2Mask() {
        sale2Mask.setVisible(true);
        soldOut2Group.setVisible(true);
    }

    public void hideSale2Mask() {
        sale2Mask.setVisible(false);
        soldOut2Group.setVisible(false);
    }

    /**
     * Returns true when the hero was newly added, and false when it was already owned and its
     * unlockDiamond cost was credited instead; callers list only newly added heroes.
     */
    public boolean addHeroOrGem(int roleId) {
        if (GM.instance().getGameData().getHeroData(roleId) == null) {
            GM.instance().getGameData().addHeroData(roleId);

            return true;
        } else {
            GM.instance().getGameData().addDiamond(GM.instance().getCsv2RoleData().getRoleData(roleId).unlockDiamond);

            return false;
        }
    }

    /**
     * Creates num unlocked chests of quality 4, all at the level from calcHeroMaxLevel3, and
     * appends them to the saved chest list. It then notifies the chest view with only the new
     * batch and returns the level for display; with num 0 it still saves and notifies with an
     * empty list.
     */
    public int addChest(int num) {
        int chestLevel = GM.instance().getGameData().calcHeroMaxLevel3();
        List<Chest> addChest = new ArrayList<Chest>();
        for (int i = 0; i < num; i++) {
            Chest chest = new Chest();
            chest.setChestLevel(chestLevel);
            int qu = 4;
            chest.setQuality(qu);
            chest.setLocked(false);
            addChest.add(chest);
        }
        for (int i = 0; i < addChest.size(); i++) {
            GM.instance().getGameData().getChestList().add(addChest.get(i));
        }
        GM.instance().getGameData().saveChestList();
        // The chest view is optional; when its interface is null the chests are saved without a
        // view update.
        if (uiController.getChestBehaviourInterface() != null) {
            uiController.getChestBehaviourInterface().updateBehaviour(addChest);
        }

        return chestLevel;
    }

    public void buySale1Ok() {
        List<SaleGoods> list = new ArrayList<SaleGoods>();

        // The sold-out flag is set before any goods are granted.
        GM.instance().getGameData().setSale1SoldOut(true);
        SaleGoods sg1;
        // Example: if hero 10 is already owned, the list gets heroes 13 and 5 and diamonds replace
        // hero 10.
        if (addHeroOrGem(13)) {
            sg1 = new SaleGoods();
            sg1.type = 0;
            sg1.numOrId = 13;
            list.add(sg1);
        }
        if (addHeroOrGem(10)) {
            sg1 = new SaleGoods();
            sg1.type = 0;
            sg1.numOrId = 10;
            list.add(sg1);
        }
        if (addHeroOrGem(5)) {
            sg1 = new SaleGoods();
            sg1.type = 0;
            sg1.numOrId = 5;
            list.add(sg1);
        }

        GM.instance().getGameData().setAdFree(true);
        int level = addChest(10);
        SaleGoods sg2;
        sg2 = new SaleGoods();
        // Type 0 entries hold a hero id; this type 1 entry holds a chest count plus the chest
        // level.
        sg2.type = 1;
        sg2.numOrId = 10;
        sg2.level = level;
        list.add(sg2);

        // Refreshes the diamond display, since addHeroOrGem may have credited diamonds.
        uiController.getAssetsPanelInterface().updateDiamond();
        // Shows the SOLD OUT overlay for this bundle right away.
        updateBehaviour();

        saleGoodsGet.setGoods(list);
        saleGoodsGet.show();
    }

    /**
     * Same sequence as buySale1Ok, with the second bundle's flag, four hero ids and 25 chests.
     */
    public void buySale2Ok() {
        List<SaleGoods> list = new ArrayList<SaleGoods>();

        GM.instance().getGameData().setSale2SoldOut(true);
        SaleGoods sg1;
        if (addHeroOrGem(3)) {
            sg1 = new SaleGoods();
            sg1.type = 0;
            sg1.numOrId = 3;
            list.add(sg1);
        }
        if (addHeroOrGem(6)) {
            sg1 = new SaleGoods();
            sg1.type = 0;
            sg1.numOrId = 6;
            list.add(sg1);
        }
        if (addHeroOrGem(12)) {
            sg1 = new SaleGoods();
            sg1.type = 0;
            sg1.numOrId = 12;
            list.add(sg1);
        }
        if (addHeroOrGem(9)) {
            sg1 = new SaleGoods();
            sg1.type = 0;
            sg1.numOrId = 9;
            list.add(sg1);
        }

        GM.instance().getGameData().setAdFree(true);
        int level = addChest(25);
        SaleGoods sg2;
        sg2 = new SaleGoods();
        sg2.type = 1;
        sg2.numOrId = 25;
        sg2.level = level;
        list.add(sg2);

        uiController.getAssetsPanelInterface().updateDiamond();
        updateBehaviour();

        saleGoodsGet.setGoods(list);
        saleGoodsGet.show();
    }

    public void buySale1() {
        // In debug builds no store is involved and the goods are granted at once; on desktop,
        // which has no store, nothing is sold.
        if (SV.PURCHASE_DEBUG) {
            buySale1Ok();
        } else if (!GM.instance().isDesktop()) {
            ((DoodleGame) GM.instance().getActivity()).purchase(7);
        }
    }

    public void buySale2() {
        // Same debug and desktop handling as buySale1, using product number 8 for the second
        // bundle.
        if (SV.PURCHASE_DEBUG) {
            buySale2Ok();
        } else if (!GM.instance().isDesktop()) {
            ((DoodleGame) GM.instance().getActivity()).purchase(8);
        }
    }

    /**
     * Syncs each card's overlay with the saved sold-out flags, so a bundle bought earlier stays
     * covered after a restart.
     */
    public void updateBehaviour() {

        if (GM.instance().getGameData().isSale1SoldOut()) {
            showSale1Mask();
        } else {
            hideSale1Mask();
        }

        if (GM.instance().getGameData().isSale2SoldOut()) {
            showSale2Mask();
        } else {
            hideSale2Mask();
        }

        // The red point is hidden only when both bundles are sold out; this method never shows it
        // again.
        if (GM.instance().getGameData().isSale1SoldOut() && GM.instance().getGameData().isSale2SoldOut()) {
            uiController.getSaleRedPointInterface().hideSaleRedPoint();
        }
    }

    @Override
    public void onPurchaseSuccess(Goods goods) {
        // Only these two SKUs are handled; any other purchase is ignored by this panel.
        if (goods.getSku().equals("lto_999")) {
            buySale1Ok();

            // Logs the purchase with the player's highest stage and game level after the goods are
            // granted.
            FlurryCounter.LogLTOBuy("starter");
            FlurryCounter.LogLTOStageStarter(GM.instance().getGameData().getMaxPlayStageLevel());
            FlurryCounter.LogLTOLevelStarter(GM.instance().getGameData().getGameLevel());
        } else if (goods.getSku().equals("lto_1999")) {
            buySale2Ok();

            FlurryCounter.LogLTOBuy("dulex");
            FlurryCounter.LogLTOStageDulex(GM.instance().getGameData().getMaxPlayStageLevel());
            FlurryCounter.LogLTOLevelDulex(GM.instance().getGameData().getGameLevel());
        }

    }

}
