/*
 * Down-pointing guide arrow that pulses. show fades it in over 0.5 s and then scales it from 3
 * down to 1.5 and back forever, taking one second each way; hide stops the animation and hides the
 * arrow. The static SHOW_GUIDE_ARROW switch stops drawing for every instance without changing
 * visibility or stopping actions.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GuideArrow extends Group {

    public static boolean SHOW_GUIDE_ARROW = true;

    private Image arrow;

    public GuideArrow() {
        TextureAtlas atlas = AM.instance().getTexAtls("data/images/game_ui/game_ui.atlas");
        arrow = new Image(atlas.createSprite("down_arrow"));
        addActor(arrow);
        arrow.setPosition(-arrow.getWidth() / 2, 0);
        // The origin sits 5 units above the bottom center, so scaling keeps the arrow's lower end
        // roughly fixed while the rest grows and shrinks.
        arrow.setOrigin(arrow.getWidth() / 2, 5);
        setVisible(false);
    }

    public void show() {
        setVisible(true);
        arrow.setScale(3f);
        // Clearing first stops repeated show calls from stacking a second endless loop.
        arrow.clearActions();
        arrow.setColor(1, 1, 1, 0);
        arrow.addAction(Actions.sequence(Actions.alpha(1f, 0.5f), Actions.forever(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 1f), Actions.scaleTo(3f, 3f, 1f)))));
    }

    public void hide() {
        arrow.clearActions();
        setVisible(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(SHOW_GUIDE_ARROW) {
            super.draw(batch, parentAlpha);
        }
    }
}
