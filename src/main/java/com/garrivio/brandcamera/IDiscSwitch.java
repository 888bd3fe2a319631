/*
 * Callback contract for switching to the item at an integer index.
 */
package com.garrivio.brandcamera;

interface IDiscSwitch {
	void switchTo(int index);
}
