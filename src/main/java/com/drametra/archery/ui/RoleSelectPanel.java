/*
 * Builds a 4 by 4 grid of role portraits for the role-select screen and keeps it in step with the
 * player's owned heroes and chosen team. The constructor lays out the slots and marks each role as
 * owned or locked. An owned role gets a level label; a locked one gets a lock icon and a hidden
 * mask. Ownership depends on whether GM's game data holds hero data for the role's id. Clicking a
 * slot calls setSelect, which moves the selection frame, switches the character panel's tap state
 * or the scene's unlock button, and passes the zero-based index to the callback. unlock turns a
 * locked slot into an owned one, and updateSelected places up to three markers on the default team
 * roles.
 */
package com.drametra.archery.ui;

import com.drametra.archery.common.HeroData;
import com.drametra.archery.entities.RoleInfo;
import com.drametra.archery.managers.GM;
import com.drametra.archery.ui.controller.UIController;
import com.drametra.archery.ui.interfaces.RoleSelectInterface;
import com.drametra.archery.utils.ImageBtnClickListener;
import com.drametra.archery.utils.SelectRoleCallback;
import com.drametra.archery.views.RoleSelectScene;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.List;

public class RoleSelectPanel extends Group implements RoleSelectInterface {

    private UIController uiController;
    private Image bg;
    private Image shadowBg;
    private Label.LabelStyle ls12;
    /**
     * Sixteen fixed slots; the per-role loops index these arrays by position in the role list, so
     * that list must hold at most 16 entries.
     */
    private Image[] roleBg = new Image[16];//头像背景框
    private Image[] roleImg = new Image[16];//头像
    private Label[] lvLabel = new Label[16];//等级
    /**
     * A non-null locks[i] is the locked test used by setSelect and unlock; an owned role's entry
     * stays null.
     */
    private Image[] roleMask = new Image[16];//未拥有角色头像遮罩
    private Image[] locks = new Image[16];//未拥有角色锁

    private Image[] selected = new Image[3];//3个当前选择标记

    private Image selectFlag;//当前被选择框

    /**
     * Zero-based slot of the last selection; it starts on slot 0, where the frame is first placed.
     */
    private int currentSelect = 0;

    private List<RoleInfo> roles;
    private TextureAtlas atlas;

    private RoleSelectScene scene;

    private HeroGetPanel heroGetPanel;

    private SelectRoleCallback callback;

    public RoleSelectPanel(RoleSelectScene _scene,UIController _uiController, TextureAtlas _atlas,SelectRoleCallback _cb) {
        atlas = _atlas;
        callback = _cb;
        uiController = _uiController;
        // Registers with the controller before building anything, so the controller can reach this
        // panel through RoleSelectInterface.
        uiController.setRoleSelectInterface(this);
        scene = _scene;
        bg = new Image(_atlas.createPatch("edit_panel"));
        bg.setSize(340, 373);
        bg.setPosition(0,0);
        addActor(bg);

        shadowBg = new Image(_atlas.createPatch("shadow_bg"));
        shadowBg.setSize(300, 319);
        shadowBg.setPosition(20,25);
        addActor(shadowBg);

        float init_x = 33;
        float init_y = 264;

        roles = GM.instance().getRoleList();

        selectFlag = new Image(_atlas.createSprite("pos_select"));
        addActor(selectFlag);
        selectFlag.setVisible(false);

        int i = 0;
        for (;i < 16;i ++) {
            roleBg[i] = new Image(_atlas.createSprite("backpack_item_bg"));
            // Slot i sits in column i % 4 and row i / 4, with rows stepping down: slot 5 lands at
            // x = 33 + 70 = 103, y = 264 - 75 = 189.
            roleBg[i].setPosition(init_x + (i % 4)*70,init_y + -1*(i/4)*75);
            addActor(roleBg[i]);
            final int idx = i;
            // All 16 slots get a click listener, including empty ones; the range check in
            // setSelect makes a click past the last role do nothing.
            roleBg[i].addListener(new ImageBtnClickListener(roleBg[i],0.7f){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    setSelect(idx,true);
                }
            });
        }

        ls12 = new Label.LabelStyle(GM.instance().getKamenicaBoldBitmapFontMB32(), new Color(1, 1, 1, 1));

        // Only the first roles.size() slots get a portrait and an owned or locked decoration.
        for (i = 0; i < roles.size();i ++) {
            roleImg[i] = new Image(_atlas.createSprite(roles.get(i).getRoleFaceName()));
            roleImg[i].setPosition(roleBg[i].getX() + 2,roleBg[i].getY() + 2);
            roleImg[i].setOrigin(roleImg[i].getWidth()/2,roleImg[i].getHeight()/2);
            // The scale is applied about the centre after the 2-pixel offset, so the portrait
            // shrinks inward within its slot.
            roleImg[i].setScale(0.93333334f);
            addActor(roleImg[i]);
            roleImg[i].setTouchable(Touchable.disabled);
            HeroData heroData = GM.instance().getGameData().getHeroData(roles.get(i).getRoleId());
            if (heroData != null) { //已解锁角色显示等级
                lvLabel[i] = new Label("LV." + to3Num(heroData.level), ls12);
                lvLabel[i].setFontScale(0.6f);
                // Right-aligned to the slot's right edge using the label's preferred width, 18
                // below the slot.
                lvLabel[i].setPosition(roleBg[i].getX() + roleBg[i].getWidth() - lvLabel[i].getPrefWidth(), roleBg[i].getY() - 18);
                lvLabel[i].setTouchable(Touchable.disabled);
                addActor(lvLabel[i]);
            } else {
                roleMask[i] = new Image(_atlas.createSprite("role_mask"));
                roleMask[i].setVisible(false);
                roleMask[i].setPosition(roleBg[i].getX(), roleBg[i].getY());
                addActor(roleMask[i]);
                roleMask[i].setTouchable(Touchable.disabled);

                locks[i] = new Image(_atlas.createSprite("role_lock"));
                // The lock sits against the slot's right edge, 38 above its bottom.
                locks[i].setPosition(roleBg[i].getX() + roleBg[i].getWidth() - locks[i].getWidth(), roleBg[i].getY() + 38);
                addActor(locks[i]);
                locks[i].setTouchable(Touchable.disabled);
            }
        }

        // The frame is offset 3 left and down from the slot and starts on slot 0, matching
        // currentSelect.
        selectFlag.setPosition(roleBg[0].getX() - 3, roleBg[0].getY() - 3);
        selectFlag.setVisible(true);


        for (i = 0; i < 3;i ++) {
            selected[i] = new Image(_atlas.createSprite("selected"));
            addActor(selected[i]);
            selected[i].setVisible(false);
        }

        updateSelected();
    }

    public int getRoleNum() {
        return roles.size();
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    @Override
    public void setSelect(int i,boolean canTap) {
        // An out-of-range index, such as an empty slot past the last role, is ignored and leaves
        // currentSelect unchanged.
        if (i >= roles.size() || i < 0) return;
        currentSelect = i;
        if (locks[i] == null) {
            // For an owned role, the character panel is pointed at it only when the edit panel is
            // closed and the caller allows tapping; with canTap false the call only moves the
            // selection.
            if (!uiController.getEditPanelInterface().isShowingEditPanel() && canTap) {
                uiController.getCharSelectPanelInterface().setRole(roles.get(i).getRoleId());
                uiController.getCharSelectPanelInterface().showCanTap();
            }
            scene.hideUnlockBtn();
        } else {
            //让弓箭据停止闪烁
            uiController.getCharSelectPanelInterface().setPos(-1);
            uiController.getCharSelectPanelInterface().hideCanTap();
            // For a locked role, the scene offers the unlock button for this slot.
            scene.showUnlockBtn(i);
        }

        // Both of these run for owned and locked roles; the callback gets the zero-based index,
        // while RolePreview reports a one-based one.
        scene.showRoleInfo(i);
        callback.onCallback(i);
        selectFlag.setPosition(roleBg[i].getX() - 3, roleBg[i].getY() - 3);
        selectFlag.setVisible(true);
    }

    public void setHeroGetPanel(HeroGetPanel panel) {
        heroGetPanel = panel;
    }

    public void unlock(int idx) {
        if (idx < 0 || idx >= roles.size()) return;
        HeroData heroData = GM.instance().getGameData().getHeroData(roles.get(idx).getRoleId());
        // Only a role without hero data is unlocked, so a repeated call for an owned role changes
        // nothing.
        if (heroData == null) {
            GM.instance().getGameData().addHeroData(roles.get(idx).getRoleId());
            // Read again after adding, so the level label uses the newly created record.
            heroData = GM.instance().getGameData().getHeroData(roles.get(idx).getRoleId());

            // Setting the lock entry to null is what makes later setSelect calls treat this slot
            // as owned.
            roleMask[idx].remove();
            roleMask[idx] = null;

            locks[idx].remove();
            locks[idx] = null;

            lvLabel[idx] = new Label("LV." + to3Num(heroData.level), ls12);
            lvLabel[idx].setFontScale(0.6f);
            lvLabel[idx].setPosition(roleBg[idx].getX() + roleBg[idx].getWidth() - lvLabel[idx].getPrefWidth(),roleBg[idx].getY() - 18);
            lvLabel[idx].setTouchable(Touchable.disabled);
            addActor(lvLabel[idx]);

            // The reward panel is shown only if setHeroGetPanel was called first.
            if (heroGetPanel != null) {
                heroGetPanel.updateWithRoleId(roles.get(idx).getRoleId());
                heroGetPanel.show();
            }

        }
    }

    public String to3Num(int num) {
        // Plain decimal text with no padding: 7 becomes "7".
        return "" + num;
    }




    @Override
    public void updateSelected() {
        // Each of the three default roles uses -1 for an empty team position, which hides its
        // marker.
        int role1 = GM.instance().getGameData().getDefaultRole1();
        int idx;
        if (role1 != -1) {
            selected[0].setVisible(true);
            // Brought to the front so the marker draws above the portraits and level labels added
            // earlier.
            selected[0].toFront();
            idx = roleId2Idx(role1);
            // Pinned to the slot's right edge, 40 above its bottom; role id 3 maps to slot 2
            // through roleId2Idx.
            selected[0].setPosition(roleBg[idx].getX() + roleBg[idx].getWidth() - selected[0].getWidth(), roleBg[idx].getY() + 40);
        } else {
            selected[0].setVisible(false);
        }

        int role2 = GM.instance().getGameData().getDefaultRole2();
        if (role2 != -1) {
            selected[1].setVisible(true);
            selected[1].toFront();
            idx = roleId2Idx(role2);
            selected[1].setPosition(roleBg[idx].getX() + roleBg[idx].getWidth() - selected[1].getWidth(), roleBg[idx].getY() + 40);
        } else {
            selected[1].setVisible(false);
        }

        int role3 = GM.instance().getGameData().getDefaultRole3();
        if (role3 != -1) {
            selected[2].setVisible(true);
            selected[2].toFront();
            idx = roleId2Idx(role3);
            selected[2].setPosition(roleBg[idx].getX() + roleBg[idx].getWidth() - selected[2].getWidth(), roleBg[idx].getY() + 40);
        } else {
            selected[2].setVisible(false);
        }
    }

    /**
     * Assumes role ids start at 1 and follow role list order, so id 1 is slot 0.
     */
    public static int roleId2Idx(int roleId) {
        return roleId - 1;
    }
}
