/*
 * Holds a chest's level, quality and a count, all as plain fields.
 */
package com.drametra.archery.ui;

class ChestInfo {

    public int level;
    public int num;
    public int quality;

    public ChestInfo() {
    }
}
