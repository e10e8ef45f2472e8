/*
 * Tests two behaviours of ServiceLocator. The first is how find handles a service with no provider
 * file. The second is how getProvidersList reads provider-file text into class names.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ServiceLocatorTest {

	@Test
	void findWithoutProviderFileGivesTheFallback() {
		// With no provider for the service name, find creates an instance of the fallback class it
		// is given. With a null fallback it throws IllegalStateException.
		assertTrue(ServiceLocator.getInstance().find("no.such.Service", ArrayList.class.getName()) instanceof ArrayList);
		assertThrows(IllegalStateException.class, () -> ServiceLocator.getInstance().find("no.such.Service", null));
	}

	@Test
	void providerFilesDropCommentsAndBlankLines() throws Exception {
		// The "# providers" line is dropped whole and "a.B # note" keeps only the text before '#'.
		// The empty line is skipped and "  c.D  " is trimmed, leaving a.B then c.D in file order.
		String file = "# providers\na.B # note\n\n  c.D  \n";
		assertEquals(Arrays.asList("a.B", "c.D"), new ArrayList<String>(ServiceLocator.getInstance()
				.getProvidersList(new ByteArrayInputStream(file.getBytes("UTF-8")), "test")));
	}
}
