/*
 * Contract for a sale panel that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface SalePanelInterface {
	public void showSalePanel();
	public void hideSalePanel();
}
