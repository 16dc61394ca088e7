/*
 * Draws one chest as a group: a sprite chosen by the chest's quality, a lock overlay shown only
 * while the chest is locked, and a level label. onClicked acts only once isOnGround is set. An
 * unlocked chest opens straight away. A locked one opens an unlock popup priced from the time
 * left, and useGemCb then pays for the unlock; if payment fails, it chains to notEnoughDiamondCb,
 * which opens the shop. compareTo puts unlocked chests before locked ones.
 */
package com.drametra.archery.ui;

import com.drametra.archery.chest.Chest;
import com.drametra.archery.common.GameData;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.utils.FlurryCounter;
import com.drametra.archery.utils.KCallback;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class ChestBehaviour extends Group implements Comparable<ChestBehaviour> {

    private UIController uiController;
    public Chest chest;
    private Image chestImg;
    private Image chestLock;
    private Label levelText;
    public boolean isOnGround;
    public boolean hasToken;

    /**
     * Set by onClicked and read later by useGemCb, so the gems charged equal the price shown in
     * the popup.
     */
    private int popWindowCost =0;

    public KCallback useGemCb=new KCallback()
    {
        @Override
        public void onCallback(boolean isLastOne)
        {
            GameData gd=GM.instance().getGameData();
            // On the first locked chest the && stops before consumeDiamond, so that unlock is
            // free. Otherwise a failed consumeDiamond shows the not-enough-gems popup.
            if(!GM.instance().getGameData().isFirstLockChest() && !gd.consumeDiamond(popWindowCost))
            {
                AM.instance().playUISound(13);
                uiController.getPopWindowInterface().show("[BLACK]Not enough Gems. Why not buy a gem pack in the shop?[]", 1,notEnoughDiamondCb);
            }
            else
            {
                if(GM.instance().getGameData().isFirstLockChest())
                    GM.instance().getGameData().setFirstLockChest(false);
                //解锁状态
                chest.setLocked(false);
                // The chest's state is updated before the opening-chest and assets interfaces are
                // told, and the first-chest flag is cleared so only one unlock is free.
                GM.instance().getGameData().setOpeningChest(chest,0L);
                uiController.getOpeningChestInterface().openLock();
                uiController.getAssetsPanelInterface().updateDiamond();
                FlurryCounter.LogChestSpeedUP(chest.getQuality()); //记录花费crystal点击立即完成开启宝箱的次数
            }
        }
    };

    public KCallback notEnoughDiamondCb=new KCallback() {
        @Override
        public void onCallback(boolean isLastOne) {
            uiController.getShopPanelInterface().showShopPanel(0);
        }
    };

    public ChestBehaviour(UIController uiController,TextureAtlas atlas,Chest chest) {
        super();
        isOnGround = false;
        this.uiController = uiController;
        this.chest = chest;
        chestImg = new Image(atlas.createSprite("chest_" + chest.getQuality()));
        addActor(chestImg);
        chestLock = new Image(atlas.createSprite("lock_" + chest.getQuality()));
        // Centres the lock horizontally over the chest image, 5 units above its bottom.
        chestLock.setPosition(chestImg.getWidth()/2-chestLock.getWidth()/2, 5);
        this.addActor(chestLock);
        chestLock.setTouchable(Touchable.disabled);

        if(!chest.isLocked()) {
            chestLock.setVisible(false);
        }

        Label.LabelStyle ls20;
        ls20 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(1, 1, 1, 1));
        levelText = new Label("LV."+chest.getChestLevel(),ls20);
        levelText.setPosition(chestImg.getWidth()/2-levelText.getPrefWidth()/2, -23);
        levelText.setTouchable(Touchable.disabled);
        this.addActor(levelText);

        // The whole group ignores touches, and this class adds no listener, so onClicked runs only
        // when something calls it.
        this.setTouchable(Touchable.disabled);
    }

    public void onClicked() {
        if(isOnGround) {
            if(!chest.isLocked()){
                uiController.getOpeningChestInterface().openChest();
            } else{
                GameData gd=GM.instance().getGameData();
                float leftTime = SV.getOpenLockCostTime(chest.getQuality());
                // The time left is the quality's unlock time minus the seconds since the open
                // start, since milliseconds are divided by 1000.
                leftTime = leftTime - (System.currentTimeMillis() - gd.getOpenStartTime())/1000f;
                // When the time has already run out, a click on a locked chest does nothing.
                if(leftTime>0){
                    // One gem for each started 600 seconds: 1300 s left gives 2+1=3 gems, and 599
                    // s gives 1. The *1 leaves the value unchanged.
                    popWindowCost = (((int)(leftTime/600) + 1)*1);
                    String s;
                    s= "[BLACK]This chest is locked.[]";
                    uiController.getUnlockPopWindowInterface().show(s, popWindowCost, leftTime, 1, useGemCb,null);
                }
            }
        }
    }

    public void unlock() {
        // Removes the lock image from the group; the chest's own locked flag is not touched here.
        chestLock.remove();
    }

    public void take() {
        hasToken = true;
    }

    public void hideLevelText() {
        levelText.setVisible(false);
    }

    public void showLevelText() {
        levelText.setVisible(true);
    }

    @Override
    public int compareTo(ChestBehaviour another) {
        int i=0;
        if(!chest.isLocked() && another.chest.isLocked() ){
            i = -1;
        } else if(chest.isLocked() && !another.chest.isLocked()) {
            i = 1;
        }
        return i;
    }



}
