/*
 * Base for battle maps: a scene2d Group that keeps copies of three left and three right positions,
 * declares the layer groups subclasses must supply, and shows or hides the mark image through
 * showUlt and hideUlt.
 */
package com.drametra.archery.entities.maps;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

abstract public class BaseMap extends Group {

    // 必杀跳脸使用的遮罩遮罩
    protected Image mark;
    protected Vector2[] posLeft = new Vector2[3], posRight = new Vector2[3];

    /**
     * Copies the first three entries of each array into new vectors, so later changes to the
     * caller's vectors do not move the map; both arrays need at least three non-null entries.
     */
    public BaseMap(Vector2[] posLeft, Vector2[] posRight) {
        for (int i = 0; i < 3; i++) {
            this.posLeft[i] = new Vector2(posLeft[i].x, posLeft[i].y);
            this.posRight[i] = new Vector2(posRight[i].x, posRight[i].y);
        }
    }

    public Vector2[] getPosLeft() {
        return posLeft;
    }

    public Vector2[] getPosRight() {
        return posRight;
    }

    abstract public Group getWeaponGroup();

    abstract public Group getRoleGroup();

    abstract public Group getEffectGroup();

    abstract public Group getUltGroup();

    abstract public Group getTextGroup();

    /**
     * mark is assigned by subclass init, so this and hideUlt need init to have run first.
     */
    public void showUlt() {
        mark.setVisible(true);
    }

    public void hideUlt() {
        mark.setVisible(false);
    }

    public void preload() {

    }

    public void init() {

    }

    public void unload() {

    }
}
