/*
 * Empty abstract base that the menu, game scene and chaos rift argument classes extend as a common
 * type.
 */
package com.drametra.archery.entities;

public abstract class GameArgv {
}
