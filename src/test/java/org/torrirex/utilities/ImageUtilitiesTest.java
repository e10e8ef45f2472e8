/*
 * Checks iconExists on two names, one expected to be found and one not.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ImageUtilitiesTest {

	@Test
	void onlyPresentIconsExist() {
		assertTrue(ImageUtilities.iconExists("missing_icon.png"));
		assertFalse(ImageUtilities.iconExists("no-such-icon.png"));
	}
}
