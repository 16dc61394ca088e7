/*
 * Gives press feedback for a game-mode button made of three images. Touching down dims all three
 * to 70% and plays UI sound 0, and releasing restores full colour.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class GameModeBtnClickListener extends ClickListener {
    private Image btn;
    private Image icon;
    private Image text;

    public GameModeBtnClickListener(Image btn, Image icon, Image text) {
        this.btn = btn;
        this.icon = icon;
        this.text = text;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        btn.setColor(0.7f, 0.7f, 0.7f, 1.0f);
        icon.setColor(0.7f, 0.7f, 0.7f, 1.0f);
        text.setColor(0.7f, 0.7f, 0.7f, 1.0f);
        AM.instance().playUISound(0);
        // Returning the superclass result keeps ClickListener's press tracking, so clicked() still
        // fires for a release over the button.
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // This runs on any release, inside or outside the button, so the dimming never sticks.
        btn.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        icon.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        text.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        super.touchUp(event, x, y, pointer, button);
    }
}
