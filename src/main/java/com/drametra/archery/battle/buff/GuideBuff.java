/*
 * Overrides nothing, so it uses only Buff's cast, remove and empty hooks.
 */
package com.drametra.archery.battle.buff;

public class GuideBuff extends Buff {

}
