/*
 * Contract for a sale red point that can be shown and hidden.
 */
package com.drametra.archery.ui.interfaces;

public interface SaleRedPointInterface {
	public void showSaleRedPoint();
	public void hideSaleRedPoint();
}
