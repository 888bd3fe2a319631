/*
 * Declares a single callback that takes an integer active value.
 */
package com.garrivio.brandcamera;

interface ActiveClass {

	void setActive(int value);
}
