/*
 * Shows purchased sale goods one at a time in a full-screen reward popup. setGoods copies the list
 * into a queue, and show makes the panel visible and presents the first entry. Each click on the
 * dimmed mask removes and presents the next entry. Once the queue is empty the panel hides and
 * stops the CommonGet animation. updateWithSaleGoods builds the item's visuals in goodsGroup and
 * hands that group to CommonGet.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.SaleGoods;
import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class SaleGoodsGetPanel extends Group {

    private List<SaleGoods> goodsList = new ArrayList<SaleGoods>();

    private TextureAtlas commonAtlas;
    private Image goodsImg;

    private Group goodsGroup;

    private Image mask;
    private Label goodsLabel;
    private CommonGet commonGet;

    private int type;

    private KCallback cb;



    public SaleGoodsGetPanel(TextureAtlas _atlas) {
        commonAtlas = _atlas;

        // The 800 by 480 mask dims the screen at 0.6 alpha and catches clicks to advance the
        // queue.
        mask = new Image(commonAtlas.createSprite("black"));
        addActor(mask);
        mask.setSize(800,480);
        mask.setColor(1,1,1,0.6f);
        mask.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                showNext();
            }
        });
        Label.LabelStyle ls = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont22(), new Color(1, 1, 1, 1));
        goodsLabel = new Label("1",ls);

        commonGet = new CommonGet();
        addActor(commonGet);

        goodsGroup = new Group();
        // Centred at 400, 240, the middle of the mask; item images are offset by half their size
        // so they centre on this point.
        goodsGroup.setPosition(400,240);
    // The panel starts hidden until show is called.
    hide();
    }

    public void updateWithSaleGoods(SaleGoods sg) {
        // Cleared first so visuals from the previous item don't stack; a type other than 0 or 1
        // leaves the group empty and skips setType.
        goodsGroup.clear();
        if (sg.type == 0) { //英雄
            // For a hero, numOrId is the role id that picks the portrait sprite: 3 gives
            // role_img3.
            goodsImg = new Image(commonAtlas.createSprite("role_img"+sg.numOrId));
            goodsGroup.addActor(goodsImg);
            goodsImg.setPosition(-goodsImg.getWidth()/2,-goodsImg.getHeight()/2);
            commonGet.setType(5,goodsGroup);
        } else if (sg.type == 1) {
            goodsImg = new Image(commonAtlas.createSprite("chest_4"));
            goodsGroup.addActor(goodsImg);
            goodsImg.setPosition(-goodsImg.getWidth()/2,-goodsImg.getHeight()/2);
            Image lvBg = new Image(commonAtlas.createSprite("lvbg"));
            goodsGroup.addActor(lvBg);
            lvBg.setPosition(-lvBg.getWidth()/2,-54);
            Label.LabelStyle ls20 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont20(), new Color(1, 1, 1, 1));
            Label lv = new Label("LV."+sg.level,ls20);
            lv.setPosition(-lv.getPrefWidth()/2,-54);
            goodsGroup.addActor(lv);

            // For a chest, numOrId is the count, shown as "x" followed by the number, for example
            // x5.
            Label numLabel = new Label("x"+sg.numOrId,ls20);
            numLabel.setColor(GM.ZONE_SE);
            numLabel.setPosition(60,-50);
            goodsGroup.addActor(numLabel);
            commonGet.setType(0,goodsGroup);
        }
    }

    public void setGoods(List<SaleGoods> list) {
        // The entries are copied into this panel's own list, so later changes to the caller's list
        // don't affect the queue.
        goodsList.clear();
        goodsList.addAll(list);
    }

    public void showNext() {
        if (goodsList.size() > 0){
            SaleGoods sg = goodsList.get(0);
            updateWithSaleGoods(sg);
            // Removed after display, so each click consumes one entry from the front.
            goodsList.remove(0);
            AM.instance().playUISound(4);
            commonGet.play();
        } else {
            hide();
        }
    }

    public void show(){
        setVisible(true);
        showNext();
    }

    public void hide(){
        setVisible(false);
        commonGet.stop();
    }
}
