/*
 * Contract for refreshing a profile panel for an equipment type and a HeroData.
 */
package com.drametra.archery.ui.interfaces;

import com.drametra.archery.common.HeroData;

public interface ProfileInfoPanelInterface {
	void updateBehaviour(int equipType, HeroData curHd);
}
