package com.norvavio.organtunggalberkah;

/**
 * Told when the user chooses an activity; it may handle the choice itself.
 */
interface ChooseListener
{
	/**
	 * @return True if the listener handled the choice, so it is neither started nor recorded.
	 */
	boolean onChooseActivity();
}
