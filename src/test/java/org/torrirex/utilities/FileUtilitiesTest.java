/*
 * Checks FileUtilities name helpers and storeFile: extensions are found and replaced after the
 * last dot, paths split on both slash and backslash, and storing twice keeps only the last
 * content.
 */
package org.torrirex.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilitiesTest {

	@Test
	void extensionsAreReplacedAfterTheLastDotOnly() {
		assertEquals("abc.txt", FileUtilities.replaceExtension("abc", "txt"));
		// The name ".log" is kept whole and gains ".txt", so a dot at the start doesn't begin an
		// extension.
		assertEquals(".log.txt", FileUtilities.replaceExtension(".log", "txt"));
		assertEquals("a.tar.zip", FileUtilities.replaceExtension("a.tar.gz", "zip"));
		// An empty extension drops the old one together with its dot.
		assertEquals("a", FileUtilities.replaceExtension("a.txt", ""));
		assertEquals("gz", FileUtilities.getFileExtension("a.tar.gz"));
		assertNull(FileUtilities.getFileExtension("abc"));
	}

	@Test
	void pathHelpersSplitOnBothSeparators() {
		assertEquals("c.txt", FileUtilities.getFileName("a\\b/c.txt"));
		assertEquals("a/b", FileUtilities.getFilePath("a\\b/c.txt"));
		assertEquals("a/c", FileUtilities.normalizePath("a\\b\\..\\c"));
		// ":", "?" and "é" each become "-", while the extension's dot stays.
		assertEquals("a-b--.txt", FileUtilities.makeFileNameSafe("a:b?\u00e9.txt"));
	}

	@Test
	void storeFileReplacesContentAndLeavesNoSideFiles(@TempDir File folder) throws Exception {
		File file = new File(folder, "x.xml");
		FileUtilities.storeFile(file, (tmp, os) -> os.write(new byte[] { 1 }));
		FileUtilities.storeFile(file, (tmp, os) -> os.write(new byte[] { 2, 3 }));
		assertArrayEquals(new byte[] { 2, 3 }, FileUtilities.readFromFile(file));
		// Neither the _tmp nor the _old file may remain after the stores.
		assertFalse(new File(folder, "x.xml_tmp").exists() || new File(folder, "x.xml_old").exists());
	}
}
