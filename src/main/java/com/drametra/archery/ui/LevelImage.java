/*
 * Turns a level thumbnail into a tappable image that passes its level and its Y position to a
 * callback, but only for taps that were not flagged as pans.
 */
package com.drametra.archery.ui;

import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.SV;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class LevelImage extends Image {
    private int level;
    private LevelImageClickCallback cb;

    public LevelImage(Sprite tex, int level, LevelImageClickCallback cb) {
        super(tex);
        this.level = level;
        this.cb = cb;
        this.addListener(new ImageBtnClickListener(this, 0.75f){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Clearing the shared flag at touch-down means the click check only sees panning
                // that was flagged during this same touch.
                SV.isPanning = false;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (LevelImage.this.cb != null && !SV.isPanning) {
                    // getY is the image's Y within its parent and is passed along with the level.
                    LevelImage.this.cb.click(LevelImage.this.getY(), LevelImage.this.level);
                }
            }
        });
    }
}
