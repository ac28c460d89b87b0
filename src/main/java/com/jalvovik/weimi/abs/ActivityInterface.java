package com.jalvovik.weimi.abs;

/**
 * Implemented by the base activities, which ignore navigation until the flag is set.
 */
public interface ActivityInterface {

	void setHasFinishAnimation(boolean hasFinishAnimation);
}
