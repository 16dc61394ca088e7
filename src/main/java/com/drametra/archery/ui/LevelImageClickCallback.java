/*
 * Receives a tapped level image's Y within its parent and its level.
 */
package com.drametra.archery.ui;

interface LevelImageClickCallback {
    void click(float yInParent, int level);
}
