/*
 * Dims a button image and three labels to 75% grey while the button is pressed and restores them
 * to full white on release. ClickListener's own press tracking is still used.
 */
package com.drametra.archery.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class UpgradeEquipBtnClickListener extends ClickListener {

    private Image btn;
    private Label l1;
    private Label l2;
    private Label l3;


    public UpgradeEquipBtnClickListener(Image btn, Label l1, Label l2, Label l3) {
        this.btn = btn;
        this.l1 = l1;
        this.l2 = l2;
        this.l3 = l3;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        this.btn.setColor(0.75f, 0.75f, 0.75f, 1.0f);

        this.l1.setColor(0.75f, 0.75f, 0.75f, 1.0f);
        this.l2.setColor(0.75f, 0.75f, 0.75f, 1.0f);
        this.l3.setColor(0.75f, 0.75f, 0.75f, 1.0f);

        // Returning ClickListener's result lets its press tracking decide whether this listener
        // gets the later touchUp.
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Colours are restored on any release, whether or not the pointer is still over the
        // button.
        this.btn.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        this.l1.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.l2.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.l3.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        super.touchUp(event, x, y, pointer, button);
    }
}
