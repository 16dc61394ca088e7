/*
 * Scene2D group that draws a dotted aiming guide. The constructor builds fifteen half-scale point
 * images from the real-time UI atlas; setLine moves the start 38 units toward the end and spaces
 * the points evenly from there to the end; draw renders the points only between showLine() and
 * hideLine(). The points are still laid out and act while the line is hidden.
 */
package com.drametra.archery.ui;

import com.drametra.archery.managers.AM;
import com.drametra.archery.managers.GM;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

public class AimLine extends Group {

    private boolean showLine = false;

    public Vector2 start = new Vector2();
    public Vector2 end = new Vector2();

    private int pointsNum = 15;
    public List<Image> linePoints = new ArrayList<Image>();

    private float halfWidth;
    private float halfHeight;

    public AimLine() {
        //创建点
        TextureAtlas atlas = AM.instance().getTexAtls("data/images/realtime_game_ui/realtime_game_ui.atlas");
        for (int i = 0;i < pointsNum;i ++) {
            Image tmp = new Image(atlas.createSprite("guide_point"));
            tmp.setOrigin(tmp.getWidth() / 2,tmp.getHeight() / 2);
            tmp.setScale(.5f);

            // Each point comes from the same guide_point sprite, so the size left by the last pass
            // serves for all of them.
            this.halfWidth = tmp.getWidth() / 2;
            this.halfHeight = tmp.getHeight() / 2;

            linePoints.add(tmp);
            addActor(tmp);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void showLine() {
        this.showLine = true;
    }

    public void hideLine() {
        this.showLine = false;
    }

    public void setLine(float startX,float startY,float endX,float endY) {
        start.x = startX;
        start.y = startY;

        end.x = endX;
        end.y = endY;


        //从起点和终点
        Vector2 delta = new Vector2().add(endX,endY).sub(startX,startY);

        // If start and end coincide, dis is 0 and the divisions below give non-finite positions.
        float dis = delta.len();

        float radius = 38f;

        // For example, start (0,0) and end (100,0) give dis 100, so the start moves to (38,0),
        // leaving a gap around the shooter.
        start.x += (radius / dis) * delta.x;
        start.y += (radius /dis) * delta.y;

        //把剩余距离平分到这些点
        delta = new Vector2().add(endX,endY).sub(start.x,start.y).scl(1f / (pointsNum - 1));

        for (int i = 0;i < pointsNum;i ++) {
            GM.instance().logD(true,"x=" + (start.x + i * delta.x) + " ,y=" + (start.y + i * delta.y));
            // Subtracting half the unscaled size centres each image on its point, because the half
            // scale is applied around the image's centre origin.
            linePoints.get(i).setPosition(start.x + i * delta.x - this.halfWidth,(start.y) + i * (delta.y) - this.halfHeight);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (showLine) {
            super.draw(batch, parentAlpha);
        }
    }
}
