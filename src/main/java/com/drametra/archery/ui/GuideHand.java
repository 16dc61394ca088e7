/*
 * Tap hint that switches between two supplied hand images, each centered on the group's origin,
 * every 0.7 s. show restarts the cycle with both hidden, so hand2 appears after the first 0.7 s
 * and hand1 0.7 s after that. The toggling action always returns false and so never finishes on
 * its own. The group ignores touches, so input passes to the actors behind it.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GuideHand extends Group {

    private Image hand1;
    private Image hand2;

    public GuideHand(Image hand1, Image hand2) {
        this.hand1 = hand1;
        this.hand2 = hand2;

        this.hand1.setPosition(-hand1.getWidth()/2, -hand1.getHeight()/2);
        addActor(hand1);
        this.hand2.setPosition(-hand2.getWidth()/2, -hand2.getHeight()/2);
        addActor(hand2);

        setTouchable(Touchable.disabled);
    }

    public void show() {
        // Dropping the previous toggler keeps two cycles from running at once.
        clearActions();
        setVisible(true);
        hand1.setVisible(false);
        hand2.setVisible(false);

        addAction(new Action() {
            float delay = 0.7f;
            float time = 0f;
            boolean showHand1 = true;

            @Override
            public boolean act(float delta) {
                time += delta;
                // The timer resets to 0 instead of subtracting the delay, so any time past 0.7 s
                // is discarded on each swap.
                if(time >= delay) {
                    time = 0;
                    if(showHand1) {
                        showHand1 = false;
                        hand1.setVisible(false);
                        hand2.setVisible(true);
                    } else {
                        showHand1 = true;
                        hand1.setVisible(true);
                        hand2.setVisible(false);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Only hides the group; the toggling action stays attached until the next show clears it.
     */
    public void hide() {
        setVisible(false);
    }
}
