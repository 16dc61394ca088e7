/*
 * Full-screen reward popup that shows either a gem or a coin icon with a count and relies on a
 * CommonGet actor for the effect. Callers fill it with updateWithGemNum or updateWithCoinNum,
 * which pick the icon, set and re-center the count, and pass the icon group to CommonGet with a
 * type code. Calling show then plays a UI sound and starts CommonGet. A tap anywhere on the dark
 * mask hides the panel, stops CommonGet and reports true to the callback if there is one.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.KCallback;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class GemAndCoinGetPanel extends Group {

    private TextureAtlas commonAtlas;
    private KCallback cb;

    private Image mask;
    private CommonGet commonGet;
    private Group something;
    private Image gemImg;
    private Image coinImg;
    private Label gemNum;

    public GemAndCoinGetPanel(TextureAtlas commonAtlas, KCallback cb, String titleText) {
        this.commonAtlas = commonAtlas;
        this.cb = cb;

        // A black sprite stretched to 800x480 at 60% alpha dims what lies behind and catches taps
        // across that whole area.
        mask = new Image(commonAtlas.createSprite("black"));
        addActor(mask);
        mask.setSize(800, 480);
        mask.setColor(1, 1, 1, 0.6f);
        mask.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                if(GemAndCoinGetPanel.this.cb != null) {
                    GemAndCoinGetPanel.this.cb.onCallback(true);
                }
            }
        });

        commonGet = new CommonGet();
        addActor(commonGet);
        // The icon group is centered at (400, 240) but not added to this panel; it is only passed
        // to commonGet.setType.
        something = new Group();
        something.setPosition(400, 240);

        gemImg = new Image(commonAtlas.createSprite("gem_icon"));
        something.addActor(gemImg);
        gemImg.setPosition(-gemImg.getWidth() / 2, -gemImg.getHeight() / 2);

        coinImg = new Image(commonAtlas.createSprite("coin_icon"));
        something.addActor(coinImg);
        coinImg.setPosition(-coinImg.getWidth() / 2, -coinImg.getHeight() / 2);

        Label.LabelStyle ls25 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), GM.ZONE_SE);

        gemNum = new Label("1", ls25);
        // The count sits 70 below the group's center and is centered horizontally by its preferred
        // width.
        gemNum.setPosition(-gemNum.getPrefWidth() / 2, -70);
        something.addActor(gemNum);

        // The panel starts hidden, with CommonGet stopped.
        hide();
    }

    public void updateWithGemNum(int num) {
        coinImg.setVisible(false);
        gemImg.setVisible(true);
        gemNum.setText("" + num);
        // The label is re-centered after setText because its preferred width changes with the
        // number of digits, for example from "5" to "120".
        gemNum.setPosition(-gemNum.getPrefWidth() / 2, -70);
        commonGet.setType(4, something);
    }

    public void updateWithCoinNum(int num) {
        coinImg.setVisible(true);
        gemImg.setVisible(false);
        gemNum.setText("" + num);
        gemNum.setPosition(-gemNum.getPrefWidth() / 2, -70);
        commonGet.setType(3, something);
    }

    public void show() {
        this.setVisible(true);
        AM.instance().playUISound(4);
        commonGet.play();
    }

    public void hide() {
        this.setVisible(false);
        commonGet.stop();
    }
}
