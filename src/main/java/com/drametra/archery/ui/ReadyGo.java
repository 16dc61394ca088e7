/*
 * Pops a single centered image in and fades it out. init makes the group visible, showFight pops
 * the image in, and showNone fades it out and hides both the image and the group. Because of that,
 * init must run again before the next showFight can be seen.
 */
package com.drametra.archery.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ReadyGo extends Group {
    private Image fight;

    public ReadyGo(Image fight) {
        this.fight = fight;
        addActor(fight);
        this.fight.setPosition(-fight.getWidth() / 2, -fight.getHeight() / 2);
        this.fight.setVisible(false);
        // Putting the origin at the image's center makes the scale animation grow and shrink
        // around its middle.
        this.fight.setOrigin(fight.getWidth() / 2, fight.getHeight() / 2);
    }

    public void init() {
        setVisible(true);
    }

    public void showFight() {
        fight.setVisible(true);
        fight.setScale(1.5f);
        fight.setColor(1, 1, 1, 0);
        // Starts 50% oversize and transparent, then over 0.2 s shrinks elastically to 0.8 while
        // fading in.
        fight.addAction(parallel(scaleTo(0.8f, 0.8f, 0.2f, Interpolation.elasticOut),
                alpha(1f, 0.2f)));
    }

    public void showNone() {
        // Runs after the 0.2 s fade-out and hides both the group and the image; it reports itself
        // done so it runs only once.
        fight.addAction(sequence(alpha(0, 0.2f), new Action() {
            @Override
            public boolean act(float delta) {
                setVisible(false);
                fight.setVisible(false);
                fight.removeAction(this);
                return true;
            }
        }));
    }
}
