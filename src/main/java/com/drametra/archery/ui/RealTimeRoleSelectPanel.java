/*
 * Builds a 4x4 grid of role slots on a panel background and fills it from GM's role list. Roles
 * the player owns get a level label, and the rest get a hidden mask and a lock icon. A slot click
 * goes through clickIdx to setSelect, which moves the selection frame, tells the scene to show the
 * role info and to show or hide the unlock button, and then reports the index and unlock state to
 * the callback. unlock adds the hero to game data and swaps the lock for a level label. A null
 * locks entry is what marks a slot as unlocked. updateSelected places a badge on the saved
 * quick-draw role.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.HeroData;
import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.managers.GM;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.RealTimeSelectRoleCallback;
import com.drametra.archery.views.RealTimeRoleSelectScene;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.List;

public class RealTimeRoleSelectPanel extends Group {
    private Image bg;
    private TextureAtlas atlas;

    /**
     * The arrays are sized for the 16 grid slots; all 16 backgrounds are built, but the other
     * arrays are filled only for the indexes that have a role.
     */
    private Image[] roleBg = new Image[16];
    private Image[] roleImg = new Image[16];
    private Label[] lvLabel = new Label[16];
    /**
     * roleMask and locks are set only for roles the player does not own and stay null for owned
     * ones.
     */
    private Image[] roleMask = new Image[16];
    private Image[] locks = new Image[16];

    private RealTimeSelectRoleCallback callback;
    private List<RoleInfo> roles;

    /**
     * Index into roles, not a role id. It starts at 0, matching the frame placed at construction.
     */
    private int currentSelect = 0;

    private RealTimeRoleSelectScene scene;

    private Image selectFlag;

    private HeroGetPanel heroGetPanel;

    private Image shadowBg;

    private Label.LabelStyle ls12;

    private Image selected;

    public RealTimeRoleSelectPanel(RealTimeRoleSelectScene scene, TextureAtlas atlas, RealTimeSelectRoleCallback cb) {
        super();
        this.atlas = atlas;
        this.callback = cb;
        this.scene = scene;

        bg = new Image(atlas.createPatch("edit_panel"));
        bg.setSize(340, 373);
        bg.setPosition(0, 0);
        addActor(bg);

        shadowBg = new Image(atlas.createPatch("shadow_bg"));
        shadowBg.setSize(300, 319);
        shadowBg.setPosition(20, 25);
        addActor(shadowBg);

        final float init_x = 33;
        final float init_y = 264;

        this.roles = GM.instance().getRoleList();

        selectFlag = new Image(atlas.createSprite("pos_select"));
        addActor(selectFlag);
        selectFlag.setVisible(false);

        // Column i%4 steps 70 units right and row i/4 steps 75 units down from (33, 264). For
        // example, i = 5 is column 1, row 1, at (103, 189).
        for (int i = 0; i < 16; i++) {
            roleBg[i] = new Image(atlas.createSprite("backpack_item_bg"));
            roleBg[i].setPosition(i % 4 * 70 + init_x, i / 4 * -75 + init_y);
            addActor(roleBg[i]);

            // Slots past the role count are still clickable. setSelect ignores them, but clickIdx
            // still calls the callback with isUnlock false.
            final int idx = i;
            roleBg[i].addListener(new ImageBtnClickListener(roleBg[i], 0.7f) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    clickIdx(idx);
                }
            });
        }



        ls12 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1, 1, 1, 1));

        for (int i = 0; i < roles.size(); i++) {
            roleImg[i] = new Image(atlas.createSprite(roles.get(i).getRoleFaceName()));
            roleImg[i].setPosition(roleBg[i].getX() + 2, roleBg[i].getY() + 2);
            roleImg[i].setOrigin(roleImg[i].getWidth() / 2, roleImg[i].getHeight() / 2);
            roleImg[i].setScale(0.93333334f);
            addActor(roleImg[i]);

            // The face and the overlays below ignore touches, so clicks reach the roleBg listener.
            roleImg[i].setTouchable(Touchable.disabled);

            // A null HeroData means the player does not own this role.
            HeroData heroData = GM.instance().getGameData().getHeroData(roles.get(i).getRoleId());
            if (heroData != null) {
                lvLabel[i] = new Label("LV." + to3Num(heroData.level), ls12);
                lvLabel[i].setFontScale(0.6f);
                lvLabel[i].setPosition(roleBg[i].getX() + roleBg[i].getWidth() - lvLabel[i].getPrefWidth(), roleBg[i].getY() - 18);
                lvLabel[i].setTouchable(Touchable.disabled);
                addActor(lvLabel[i]);
            } else {
                roleMask[i] = new Image(atlas.createSprite("role_mask"));
                roleMask[i].setVisible(false);
                roleMask[i].setPosition(roleBg[i].getX(), roleBg[i].getY());
                addActor(roleMask[i]);
                roleMask[i].setTouchable(Touchable.disabled);

                locks[i] = new Image(atlas.createSprite("role_lock"));
                locks[i].setPosition(roleBg[i].getX() + roleBg[i].getWidth() - locks[i].getWidth(), roleBg[i].getY() + 38);
                addActor(locks[i]);
                locks[i].setTouchable(Touchable.disabled);
            }
        }


        // The frame is only moved here, so the scene is not told about this first selection.
        selectFlag.setPosition(roleBg[0].getX() - 3, roleBg[0].getY() - 3);
        selectFlag.setVisible(true);

        selected = new Image(atlas.createSprite("selected"));

        addActor(selected);
        selected.setVisible(false);


        updateSelected();
    }

    public int getRoleNum() {
        return roles.size();
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void clickIdx(int idx) {
            boolean isUnlock = setSelect(idx);
            callback.onCallback(idx, isUnlock);
    }

    /**
     * Returns true only for an in-range index whose lock is gone. An out-of-range index changes
     * nothing and returns false.
     */
    public boolean setSelect(int idx) {
        boolean isUnlock = false;

        if (idx < roles.size() && idx >= 0) {
            currentSelect = idx;

            if (locks[idx] == null) {
                scene.hideUnlockBtn();
                isUnlock = true;
            } else {
                scene.showUnlockBtn(idx);
            }
            scene.showRoleInfo(idx);

            selectFlag.setPosition(roleBg[idx].getX() - 3, roleBg[idx].getY() - 3);
            selectFlag.setVisible(true);
        }

        return isUnlock;
    }

    public void setHeroGetPanel(HeroGetPanel heroGetPanel) {
        this.heroGetPanel = heroGetPanel;
    }

    /**
     * Does nothing for an out-of-range index or a role that is already owned. HeroData is read
     * again after addHeroData to get the new level. This relies on the constructor having created
     * the mask and lock for every role that was not owned.
     */
    public void unlock(int idx) {
        if (idx >= 0 && idx < roles.size()) {
            HeroData heroData = GM.instance().getGameData().getHeroData(roles.get(idx).getRoleId());
            if (heroData == null) {
                GM.instance().getGameData().addHeroData(roles.get(idx).getRoleId());
                heroData = GM.instance().getGameData().getHeroData(roles.get(idx).getRoleId());

                roleMask[idx].remove();
                roleMask[idx] = null;

                locks[idx].remove();
                locks[idx] = null;

                lvLabel[idx] = new Label("LV." + to3Num(heroData.level), ls12);
                lvLabel[idx].setFontScale(0.6f);
                lvLabel[idx].setPosition(roleBg[idx].getX() + roleBg[idx].getWidth() - lvLabel[idx].getPrefWidth(), roleBg[idx].getY() - 18);
                lvLabel[idx].setTouchable(Touchable.disabled);
                addActor(lvLabel[idx]);

                // heroGetPanel is optional and only shown when it has been set with
                // setHeroGetPanel.
                if(heroGetPanel != null) {
                    heroGetPanel.updateWithRoleId(roles.get(idx).getRoleId());
                    heroGetPanel.show();
                }
            }
        }
    }

    /**
     * Gives the plain decimal form with no padding, so 7 becomes "7".
     */
    public String to3Num(int num) {
        return "" + num;
    }

    /**
     * getQuickDrawRole returns -1 when no role is chosen, and the badge is then hidden. toFront
     * keeps the badge drawn above labels added later by unlock.
     */
    public void updateSelected() {
        final int role = GM.instance().getGameData().getQuickDrawRole();
        if (role != -1) {
            selected.setVisible(true);

            selected.toFront();

            int idx = roleId2Idx(role);
            selected.setPosition(roleBg[idx].getX() + roleBg[idx].getWidth() - selected.getWidth(), roleBg[idx].getY() + 40);
        } else {
            selected.setVisible(false);
        }
    }

    /**
     * Role ids start at 1, so role 3 maps to slot index 2.
     */
    public static int roleId2Idx(int roleId) {
        return roleId - 1;
    }
}
