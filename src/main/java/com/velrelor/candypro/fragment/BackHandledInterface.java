/*
 * Callback a host implements to learn which BackHandledFragment is currently selected.
 */
package com.velrelor.candypro.fragment;

public interface BackHandledInterface {
	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
