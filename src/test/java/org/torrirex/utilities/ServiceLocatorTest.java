package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class ServiceLocatorTest {

	private static final String SERVICE = "org.torrirex.utilities.NoProviderFileService";

	@Test
	void findUsesRegistrationThenFallbackWhenNoProviderFileExists() {
		ServiceLocator locator = ServiceLocator.getInstance();
		assertTrue(locator.find(SERVICE, ArrayList.class.getName()) instanceof ArrayList);
		assertThrows(IllegalStateException.class, () -> locator.find(SERVICE, null));

		locator.registerService(SERVICE, LinkedList.class.getName());
		try {
			assertTrue(locator.find(SERVICE, ArrayList.class.getName()) instanceof LinkedList);
		} finally {
			locator.unRegisterService(SERVICE);
		}
	}

	@Test
	void providerFilesDropCommentsAndBlankLines() throws Exception {
		String file = "# providers\na.B # note\n\n  c.D  \n";
		assertEquals(Arrays.asList("a.B", "c.D"), new ArrayList<String>(ServiceLocator.getInstance()
				.getProvidersList(new ByteArrayInputStream(file.getBytes("UTF-8")), "test")));
	}
}
