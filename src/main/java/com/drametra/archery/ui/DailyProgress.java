/*
 * Draws a horizontal progress bar with four milestone markers and a centered percentage label,
 * built once from atlas sprites. The constructor adds the background, empty markers, fill bar,
 * filled markers and label in that order, so each later actor draws over the earlier ones. It
 * saves the fill sprite's original region bounds, and setProgress crops that region from those
 * saved bounds on every call, shows the filled markers whose threshold is reached and rewrites the
 * label.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.GM;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * 进度条
 */
class DailyProgress extends Group {
    /**
     * Horizontal center of the label; the label is re-centered on it each time its text, and so
     * its width, changes.
     */
    private float text_mid_x = 22;
    private float text_y = 7;

    private Image bg;

    private Image[] nodeBgs = new Image[4];
    private Image[] nodeFulls = new Image[4];
    /**
     * Marker thresholds as fractions of the background width: marker i is centered at that
     * fraction, e.g. 0.5 on a 200-wide background centers it at x 100.
     */
    private float[] nodeValues = new float[] { 0.25f, 0.5f, 0.75f, 1f };

    private Image full;

    /**
     * Uncropped bounds of the fill sprite, kept because setProgress overwrites the sprite's region
     * and needs the full width to work out each new crop.
     */
    private int regionX;
    private int regionY;
    private int regionWidth;
    private int regionHeight;

    private Label text;

    public DailyProgress(TextureAtlas atlas) {
        bg = new Image(atlas.createSprite("daily_progress_bg"));
        addActor(bg);

        for (int i = 0; i < nodeBgs.length; i++) {
            nodeBgs[i] = new Image(atlas.createSprite("node_bg"));
            nodeBgs[i].setPosition(bg.getWidth() * nodeValues[i] - nodeBgs[i].getWidth() / 2, 6.5f);
            addActor(nodeBgs[i]);
        }

        full = new Image(atlas.createSprite("daily_progress_full"));
        addActor(full);

        for (int i = 0; i < nodeFulls.length; i++) {
            nodeFulls[i] = new Image(atlas.createSprite("node_full"));
            nodeFulls[i].setPosition(bg.getWidth() * nodeValues[i] - nodeFulls[i].getWidth() / 2, 6.5f);
            addActor(nodeFulls[i]);
        }

        Label.LabelStyle labelStyle = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFont(), new Color(1, 1, 1, 1));
        text = new Label("0", labelStyle);
        text.setPosition(text_mid_x - text.getPrefWidth() / 2, text_y);
        addActor(text);

        // The cast holds because the Image was built from a sprite, which is a texture region.
        TextureRegion region = ((TextureRegionDrawable) full.getDrawable()).getRegion();
        regionX = region.getRegionX();
        regionY = region.getRegionY();
        regionWidth = region.getRegionWidth();
        regionHeight = region.getRegionHeight();

        setProgress(0);
    }

    public void setProgress(float progress) {
        TextureRegion tRegion = ((TextureRegionDrawable) full.getDrawable()).getRegion();
        // Cropping always starts from the saved bounds, so repeated calls do not shrink the bar
        // cumulatively; progress 0.6 on a 200-wide region gives a 120-wide crop, and the int cast
        // drops any fraction.
        tRegion.setRegion(regionX, regionY, (int) (regionWidth * progress), regionHeight);
        full.setSize(regionWidth * progress, regionHeight);

        for (int i = 0; i < nodeFulls.length; i++) {
            // With progress 0.6 the 0.25 and 0.5 markers show filled while 0.75 and 1 stay hidden.
            if (progress >= nodeValues[i]) {
                nodeFulls[i].setVisible(true);
            } else {
                nodeFulls[i].setVisible(false);
            }
        }

        // The int cast truncates, so 0.999 shows 99.
        text.setText((int) (progress * 100) + "");
        text.setPosition(text_mid_x - text.getPrefWidth() / 2, text_y);
    }
}
