package org.torrirex.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

public final class FileUtilities {

	private static Logger LOGGER = LoggerFactory
			.getLogger(FileUtilities.class);

	public static final File EMPTY_ARRAY[] = new File[0];
	public static final String ALL_FILES = "(.*)";
	public static final Comparator<File> FILE_SORTER_ASC = new FileSortAsc<File>();
	public static final Comparator<File> FILE_SORTER_DESC = new FileSortDesc<File>();

	/**
	 * Every access is synchronized on the set itself; getTemporaryFiles hands out a copy.
	 */
	private static final Set<File> temporaryFiles = new HashSet<File>();
	/**
	 * Purge time is in minutes.
	 */
	private static long purgeTime = 60; // 60 minutes
	private static File temporaryFolder;

	static {
		// If java.io.tmpdir is empty, temporaryFolder stays null and the overloads that default to
		// it pass null on.
		String systemTempFolder = System.getProperty("java.io.tmpdir");
		if (StringUtilities.isNotEmpty(systemTempFolder)) {
			setTemporaryFolder(new File(systemTempFolder));
		}
	}

	public enum FileType {
		FOLDERS, FILES, BOTH
	};

	public static File getTemporaryFolder() {
		return temporaryFolder;
	}

	public static void setTemporaryFolder(File temporaryFolder) {
		FileUtilities.temporaryFolder = checkIfFolderExists(temporaryFolder);
		LOGGER.info("Temporary files folder is set to '%s'",
				FileUtilities.temporaryFolder);
	}

	public static long getPurgeTime() {
		return purgeTime;
	}

	public static void setPurgeTime(long purgeTime) {
		FileUtilities.purgeTime = purgeTime;
	}

	public static List<File> getTemporaryFiles() {
		synchronized (temporaryFiles) {
			// A snapshot, so callers can iterate without holding the lock.
			return new ArrayList<File>(temporaryFiles);
		}
	}

	public static File createTempFile(File folder, String prefix, String suffix)
			throws IOException {
		return createTempFile(folder, prefix, suffix, true);
	}

	public static File createTempFile(File folder, String prefix,
			String suffix, boolean trackFile) throws IOException {

		ArgumentUtilities.validateIfNotNull(folder, "folder");
		ArgumentUtilities.validateIfNotNull(prefix, "prefix");

		// Sanitizing keeps the prefix length, so the three-character minimum is unaffected.
		prefix = makeFileNameSafe(prefix);
		if (suffix != null) {
			suffix = makeFileNameSafe(suffix);
		}

		File tmpFile;
		if (folder != null) {
			// File.createTempFile creates an empty file with a unique name. It needs a prefix of
			// at least three characters, and a null suffix gives '.tmp'.
			tmpFile = File.createTempFile(prefix, suffix, folder);
		} else {
			tmpFile = File.createTempFile(prefix, suffix);
		}

		String mess = "";
		if (trackFile) {
			mess = " and it's tracked";
			synchronized (temporaryFiles) {
				temporaryFiles.add(tmpFile);
			}
		}
		LOGGER.debug("Temporary file was created : '%s'%s", tmpFile, mess);
		return tmpFile;
	}

	public static File createTempFile(File folder, String fileName) {
		return createTempFile(folder, fileName, true);
	}

	public static File createTempFile(File folder, String fileName,
			boolean trackFile) {
		ArgumentUtilities.validateIfNotNull(folder, "folder");
		ArgumentUtilities.validateIfNotNull(fileName, "fileName");

		// Only the parent folders are created; the file itself is not, and the name is used
		// unchanged.
		File tmpFile = checkIfFileCanExists(new File(folder, fileName));

		String mess = "";
		if (trackFile) {
			mess = " and it's tracked";
			synchronized (temporaryFiles) {
				temporaryFiles.add(tmpFile);
			}
		}

		LOGGER.debug("Temporary file was created : '%s'%s", tmpFile, mess);
		return tmpFile;
	}

	public static File createTempFolder(String prefix) throws IOException {
		return createTempFolder(prefix, true);
	}

	public static File createTempFolder(String prefix, boolean trackFile)
			throws IOException {
		return createTempFolder(temporaryFolder, prefix, trackFile);
	}

	public static File createTempFolder(File folder, String prefix)
			throws IOException {
		return createTempFolder(folder, prefix, true);
	}

	public static File createTempFolder(File folder, String prefix,
			boolean trackFile) throws IOException {

		prefix = makeFileNameSafe(prefix);
		// The name is the prefix plus the current time in hex: 'job' at 255 ms gives 'jobff'. An
		// existing folder with that name is returned as is.
		File tmpFolder = checkIfFolderExists(new File(folder, prefix
				+ Long.toHexString(System.currentTimeMillis())));

		String mess = "";
		if (trackFile) {
			mess = " and it's tracked";
			synchronized (temporaryFiles) {
				temporaryFiles.add(tmpFolder);
			}
		}
		LOGGER.debug("Temporary folder was created : '%s'%s", tmpFolder, mess);
		return tmpFolder;
	}

	public static File createTempFile(String prefix, String suffix)
			throws IOException {
		return createTempFile(temporaryFolder, prefix, suffix);
	}

	public static File createTempFile(String fileName) throws IOException {
		return createTempFile(temporaryFolder, fileName);
	}

	/**
	 * Deregisters temporary file/folder without deleting it
	 * 
	 * @param tmpFile
	 *            the file to deregister
	 * @return <code>true</code> if file was deregistered
	 */
	public static boolean deregisterFile(File tmpFile) {

		// Only chooses the log text.
		boolean isFolder = tmpFile.isDirectory();
		boolean wasRgistered = false;
		synchronized (temporaryFiles) {
			if (temporaryFiles.remove(tmpFile)) {
				if (isFolder) {
					LOGGER.debug("Temporary folder was removed : '%s'", tmpFile);
				} else {
					LOGGER.debug("Temporary file was removed : '%s'", tmpFile);
				}

				wasRgistered = true;
			}
		}
		return wasRgistered;
	}

	/**
	 * Remove and deregister file
	 * 
	 * @param tmpFile
	 *            the file to remove (file or complete folder)
	 */
	public static void removeTempFile(File tmpFile) {
		ArgumentUtilities.validateIfNotNull(tmpFile, "tmpFile");

		// Read before removal, because isDirectory is false once the folder is deleted.
		boolean isFolder = tmpFile.isDirectory();
		removeFile(tmpFile);
		deregisterFile(tmpFile);
		if (isFolder) {
			LOGGER.debug("Temporary folder was removed : '%s'", tmpFile);
		} else {
			LOGGER.debug("Temporary file was removed : '%s'", tmpFile);
		}
	}

	public static void removeTempFiles() {
		LOGGER.debug("Remove temporary files");
		synchronized (temporaryFiles) {
			// Copied first because removeTempFile removes entries from the set while the loop
			// runs.
			File[] files = temporaryFiles.toArray(new File[temporaryFiles
					.size()]);
			for (File file : files) {
				removeTempFile(file); // NOPMD
			}
		}
	}

	/**
	 * Removes tracked temporary files older than the purge time (in minutes).
	 * 
	 * @throws IOException
	 */
	public static void removeOldTempFiles() throws IOException {
		// Purge time is kept in minutes; 60 gives 60 * 1000 * 60 = 3,600,000 ms.
		long purgeTime = TimeUtilities.MILI_SECONDS_IN_MINUTE * FileUtilities.purgeTime;
		LOGGER.debug("Remove old temporary files, purge time '%s'",
				TimeUtilities.getDurationAsString(purgeTime));
		synchronized (temporaryFiles) {
			long now = System.currentTimeMillis();
			// Copied to an array because removeTempFile removes entries from the set during the
			// loop. Entering the same monitor again in deregisterFile is allowed because Java
			// locks are reentrant.
			File[] files = temporaryFiles.toArray(new File[temporaryFiles
					.size()]);
			for (File file : files) {
				// lastModified returns 0 for a missing file, so tracked entries whose file is
				// already gone always count as old and are dropped from tracking.
				if ((now - file.lastModified()) > purgeTime) {
					removeTempFile(file);// NOPMD
				}
			}
		}
	}

	public static String normalizePath(String path) {
		// Backslashes become '/', so Windows separators split paths too.
		String normalizedPath = path.replace('\\', '/');
		return URLUtilities.normalizePath(normalizedPath);
	}

	public static String replaceExtension(String fileName, String ext) {
		String fileNoExt = removeFileExtension(fileName);
		if (fileNoExt == null) {
			fileNoExt = fileName;
		}
		// An empty ext returns the name with no trailing dot: ('a.txt', "") gives 'a'.
		if (StringUtilities.isEmpty(ext)) {
			return fileNoExt;
		}
		return fileNoExt + "." + ext;
	}

	public static String getFileName(String file) {
		ArgumentUtilities.validateIfNotNull(file, "file");
		String normalizedPath = normalizePath(file);
		int index = normalizedPath.lastIndexOf('/');
		if (index == -1) {
			// Without a separator the input is returned as given, not the normalized form.
			return file;
		}
		return normalizedPath.substring(index + 1);
	}

	/**
	 * @param file
	 *            the file
	 * @return path of the file without file name and without trailing slash, for example for
	 *         'a/b/c.txt' it returns a/b
	 */
	public static String getFilePath(String file) {
		ArgumentUtilities.validateIfNotNull(file, "file");
		String normalizedPath = normalizePath(file);
		int index = normalizedPath.lastIndexOf('/');
		if (index == -1) {
			return "";
		}
		return normalizedPath.substring(0, index);
	}

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	public static String getFileExtension(String fileName) {
		ArgumentUtilities.validateIfNotNull(fileName, "fileName");
		// Only the last dot counts: 'a.tar.gz' gives 'gz', '.log' gives 'log', 'a.' gives ''.
		int index = fileName.lastIndexOf('.');
		if (index == -1) {
			return null;
		}
		return fileName.substring(index + 1);
	}

	/**
	 * @param fileName
	 *            the file name string
	 * @return the file without extension; in case for hidden files ('.log') and files without
	 *         extension returns 'null' value
	 */
	public static String removeFileExtension(String fileName) {
		ArgumentUtilities.validateIfNotNull(fileName, "fileName");
		int index = fileName.lastIndexOf('.');
		// 'a.tar.gz' gives 'a.tar'.
		if (index == -1 || index == 0) {
			return null;
		}
		return fileName.substring(0, index);
	}

	public static boolean exists(String file) {
		ArgumentUtilities.validateIfNotNull(file, "file");
		return new File(file).exists();
	}

	/**
	 * @param file
	 *            the file
	 * @param ext
	 *            the file extension
	 * @return <code>true</code> if file has specified extension
	 */
	public static boolean hasExtension(File file, String ext) {
		ArgumentUtilities.validateIfNotNull(file, "file");
		ArgumentUtilities.validateIfNotNull(ext, "ext");

		String fileName = file.getName().toLowerCase();
		// Plain case-insensitive suffix test: 'photo.JPG' matches both 'jpg' and '.jpg'.
		return fileName.endsWith(ext.toLowerCase());
	}

	/**
	 * @param file
	 *            the file
	 * @param ext
	 *            the file extension
	 * @return <code>true</code> if file has specified extension
	 */
	public static boolean hasExtension(String file, String ext) {
		ArgumentUtilities.validateIfNotNull(file, "file");
		ArgumentUtilities.validateIfNotNull(ext, "ext");

		String fileName = getFileName(file).toLowerCase();

		return fileName.endsWith(ext.toLowerCase());
	}

	/**
	 * Finds all files and/or folders of the specified type.
	 * 
	 * @param folder
	 *            folder to start with.
	 * @param type
	 *            type of files to search.
	 * @param recursive
	 *            flag whether to iterate through subdirectories.
	 * @return <code>List</code> of the found files.
	 * @throws IOException
	 *             on error.
	 */
	public static List<File> findFiles(File folder, FileType type,
			boolean recursive) throws IOException {
		List<File> files = CollectionUtilities.newList();
		findFiles(files, folder, ALL_FILES, type, recursive);
		return files;
	}

	public static List<File> findFiles(File folder, String regex,
			FileType type, boolean recursive) throws IOException {
		List<File> files = CollectionUtilities.newList();
		findFiles(files, folder, regex, type, recursive);
		return files;
	}

	/**
	 * Finds all files matching the specified pattern.
	 * 
	 * @param files
	 *            <code>List</code> where to save all found files.
	 * @param folder
	 *            folder to start with.
	 * @param regex
	 *            regular expression to match the files to be found.
	 * @param type
	 *            types of files to search.
	 * @param recursive
	 *            flag whether to iterate throw subfolders.
	 * @throws IOException
	 *             on error.
	 */
	public static void findFiles(List<File> files, File folder, String regex,
			FileType type, boolean recursive) throws IOException {
		iterate(folder, regex, type, recursive, new CollectFiles(files), true);
	}

	/**
	 * Iterates among all files that match the specified pattern. Completion of the process can be
	 * interrupted by iterator callback.
	 * 
	 * @param folder
	 *            folder to start with.
	 * @param regex
	 *            regular expression to match the files to be found.
	 * @param type
	 *            types of files to search.
	 * @param recursive
	 *            flag whether to iterate throw subfolders.
	 * @param iteratorCallback
	 *            <code>FileIteratorCallback</code> implementation.
	 * @throws IOException
	 *             on error.
	 */
	public static void iterate(File folder, String regex, FileType type,
			boolean recursive, FileIteratorCallback iteratorCallback)
			throws IOException {
		iterate(folder, regex, type, recursive, iteratorCallback, true);
	}

	public static void removeFiles(List<File> files) throws IOException {
		if (files == null) {
			return;
		}

		for (File file : files) {
			removeFile(file); // NOPMD
		}
	}

	public static boolean removeFile(File file) {
		return removeFile(file, true);
	}

	/**
	 * @param file
	 *            the file
	 * @param toFile
	 *            new file name
	 * @return <code>true</code> if file has been renamed, <code>false</code> in case of failure
	 */
	public static boolean renameFile(File file, File toFile) {
		if (!file.renameTo(toFile)) {
			LOGGER.warn("File '%s' cannot be renamed to %s",
					file.getAbsolutePath(), toFile.getAbsolutePath());
			return false;
		}
		return true;
	}

	/**
	 * Use 'removeTempFile' method for temporary files
	 */
	private static boolean removeFile(File file, boolean cleanFolder) {
		boolean isFolder = file.isDirectory();

		if (isFolder) {
			// File.delete refuses a non-empty folder, so the content is cleared first. Callers
			// pass false when they have already emptied it.
			if (cleanFolder) {
				clearFolder(file, ALL_FILES);
			}

			if (file.delete() == false) {
				LOGGER.warn("Folder '%s' cannot be removed", file.getAbsolutePath());
				return false;
			}
		} else {
			if (file.delete() == false) {
				LOGGER.warn("File '%s' cannot be removed", file.getAbsolutePath());
				return false;
			}
		}

		return true;
	}

	public static void copyFileToFolder(File destFolder, File sourceFile)
			throws IOException {
		copyFileToFolder(destFolder, sourceFile.getName(), sourceFile);
	}

	public static void copyFileToFolder(File destFolder, String destFileName,
			File sourceFile) throws IOException {
		copyFile(new File(destFolder, destFileName), sourceFile);
	}

	public static void copyFile(File destFile, File sourceFile)
			throws IOException {
		ArgumentUtilities.validateIfNotNull(destFile, "destFile");
		ArgumentUtilities.validateIfNotNull(sourceFile, "sourceFile");

		// Opening the destination for output would truncate the source first when both name the
		// same file. File.equals compares the pathnames as given, not the canonical files.
		if (destFile.equals(sourceFile)) {
			return;
		}

		FileInputStream in = new FileInputStream(sourceFile);
		try {
			FileOutputStream out = new FileOutputStream(checkIfFileCanExists(destFile));

			try {
				IOUtilities.appendStream(out, in);
			} finally {
				IOUtilities.closeQuietly(out);
			}
		} finally {
			in.close();
		}
	}

	public static void copyFiles(File destFolder, File sourceFolder,
			String regex, boolean recursive) throws IOException {
		List<File> files = findFiles(sourceFolder, regex, FileType.FILES,
				recursive);
		for (File file : files) {
			// Files from subfolders all land directly in destFolder. Equal names overwrite each
			// other, and the last one copied wins.
			copyFile(new File(destFolder, file.getName()), file);
		}
	}

	/**
	 * Removes all files from specified folder recursively.
	 * 
	 * @param folder
	 *            <code>Folder</code> to clean.
	 */
	public static void clearFolder(File folder) {
		clearFolder(folder, ALL_FILES);
	}

	/**
	 * Removes all files matching specified regular expression pattern.
	 * 
	 * @param folder
	 *            <code>Folder</code> to clean.
	 * @param regex
	 *            the pattern.
	 */
	public static void clearFolder(File folder, String regex) {
		clearFolder(folder, regex, true);
	}

	/**
	 * Removes matching files, then all subfolders of the folder.
	 */
	public static void clearFolder(File folder, String regex, boolean recursive) {

		try {
			// Files go first and folders afterwards, because File.delete only removes an empty
			// folder.
			iterate(folder, regex, FileType.FILES, recursive, new DeleteFiles());

			// Folders are collected across the whole tree and only then deleted, so nothing
			// disappears while listFiles is still walking it. Descending path order puts a child
			// such as 'a/b/c' before its parent 'a/b', so each folder is already empty when its
			// turn comes.
			List<File> folders = CollectionUtilities.newList(200); // initial
																	// array size
																	// optimization
			findFiles(folders, folder, ALL_FILES, FileType.FOLDERS, true); // do
																			// never
																			// remove
																			// folder
																			// inside
																			// iteration!!!
			Collections.sort(folders, FILE_SORTER_DESC); // sort by path name
															// descending
			for (File folder2 : folders) {
				// false skips a second clearing pass; a folder that still holds non-matching files
				// fails to delete and is only logged.
				removeFile(folder2, false);
			}
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so clearFolder keeps a signature without
			// throws.
			ExceptionUtilities.throwUndeclaredThrowableException(e);
		}
	}

	public interface FileStoreCallback {
		/**
		 * Stores the content to specified temporary file.
		 * 
		 * @param tmpFile
		 *            temporary file.
		 * @param os
		 *            stream of the <code>tmpFile</code>.
		 * @throws IOException
		 *             if any i/o related operation fails.
		 */
		void store(File tmpFile, OutputStream os) throws IOException;
	}

	/**
	 * Replaces the file through side files. Content goes to '<path>_tmp', the current file moves
	 * to '<path>_old', the tmp file takes its place, and the old one is deleted. For '/d/x.xml'
	 * the names are '/d/x.xml_tmp' and '/d/x.xml_old'.
	 */
	public static void storeFile(File file, FileStoreCallback callback)
			throws IOException {
		ArgumentUtilities.validateIfNotNull(file, "file");
		ArgumentUtilities.validateIfNotNull(callback, "callback");

		File newFile = new File(file.getAbsolutePath() + "_tmp");
		try {
			FileOutputStream fout = new FileOutputStream(
					checkIfFileCanExists(newFile));
			OutputStream bout = IOUtilities.newBufferedOutputStream(fout);
			try {
				callback.store(newFile, bout);
			} finally {
				IOUtilities.closeQuietly(bout);
			}

			// now newFile is stored
			File oldFile = new File(file.getAbsolutePath() + "_old");
			// If the current file cannot be moved aside, the method returns without an exception
			// and leaves it untouched; the finally block discards the new content.
			if (file.exists() && !file.renameTo(oldFile)) { // rename old file
				LOGGER.warn("Cannot rename " + file + " to " + oldFile);
				return;
			}

			// After a successful rename nothing is found here; it clears whatever is still left at
			// the target path.
			removeFile(file); // delete old file if left

			if (!newFile.renameTo(file)) { // rename new file
				LOGGER.warn("Cannot rename " + newFile + " to " + file);
				// The old content is moved back from '_old'.
				removeFile(file);
				renameFile(oldFile, file); // undo
				return;
			}

			// everything is ok
			removeFile(oldFile); // delete old file
		} catch (IOException e) {
			LOGGER.warn("Cannot save file " + file, e);
			throw e;
		} finally {
			// Runs on every path, so the tmp file is gone after the call unless its delete fails.
			removeFile(newFile); // delete newFile if left
		}
	}

	/**
	 * Writes the input stream to the destination file, replacing its content. The input stream is
	 * closed afterwards.
	 * 
	 * @param destFile
	 *            the destination file.
	 * @param is
	 *            the input stream.
	 * @throws IOException
	 *             if any i/o related operation fails.
	 * @see #writeToFile(File destFile, InputStream is, boolean closeInputStream)
	 */
	public static void writeToFile(File destFile, InputStream is)
			throws IOException {
		writeToFile(destFile, is, true); // close input stream
	}

	/**
	 * Writes the input stream to the destination file, replacing its content, with option to close
	 * (or not) the input stream.
	 * 
	 * @param destFile
	 *            the destination file.
	 * @param is
	 *            the input stream.
	 * @param closeInputStream
	 *            close also input stream
	 * @throws IOException
	 *             if any i/o related operation fails.
	 */
	public static void writeToFile(File destFile, InputStream is,
			boolean closeInputStream) throws IOException {
		ArgumentUtilities.validateIfNotNull(destFile, "destFile");
		ArgumentUtilities.validateIfNotNull(is, "is");

		FileOutputStream out = new FileOutputStream(checkIfFileCanExists(destFile)); // NOPMD

		try {
			IOUtilities.appendStream(out, is, closeInputStream);
		} finally {
			IOUtilities.closeQuietly(out);
		}
	}

	/**
	 * Write input text to destination file.<br>
	 * 
	 * Original file will be rewritten.
	 * 
	 * @param destFile
	 *            the destination file.
	 * @param reader
	 *            the input reader.
	 * @throws IOException
	 *             if any i/o related operation fails.
	 * @see #writeToFile(File destFile, InputStream is)
	 */
	public static void writeToFile(File destFile, Reader reader)
			throws IOException {
		ArgumentUtilities.validateIfNotNull(destFile, "destFile");
		ArgumentUtilities.validateIfNotNull(reader, "reader");

		// FileWriter encodes with the platform default charset and truncates any existing content.
		FileWriter writer = new FileWriter(destFile); // NOPMD

		try {
			IOUtilities.appendCharacters(writer, reader);
		} finally {
			IOUtilities.closeQuietly(writer);
		}
	}

	/**
	 * Stores specified file using store callback.
	 * 
	 * @param file
	 *            file to store.
	 * @param callback
	 *            <code>FileStoreCallback</code> implementation.
	 * @throws IOException
	 *             on i/o error.
	 */
	public static void writeToFile(File file, FileStoreCallback callback)
			throws IOException {
		// Writes in place, unlike storeFile, so a callback that fails part way leaves a partly
		// written file.
		FileOutputStream fout = new FileOutputStream(checkIfFileCanExists(file));

		try {
			callback.store(file, fout);
		} finally {
			IOUtilities.closeQuietly(fout);
		}
	}

	public static byte[] readFromFile(File sourceFile) throws IOException {
		ArgumentUtilities.validateIfNotNull(sourceFile, "sourceFile");

		// The whole content is held in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(sourceFile);

		try {
			IOUtilities.appendStream(out, in);
		} finally {
			IOUtilities.closeQuietly(out);
		}
		return out.toByteArray();
	}

	static class CollectFilesSize implements FileIteratorCallback {
		private long size;

		public boolean doOnFile(File file) {
			this.size += file.length();
			// Never stops the walk; the byte lengths of all matching files are summed.
			return false;
		}

		public long getSize() {
			return size;
		}

		public void finish() {
		}
	}

	public static long getFolderSize(File folder, boolean recursive)
			throws IOException {
		return getFolderSize(folder, ALL_FILES, recursive);
	}

	public static long getFolderSize(File folder, String regex,
			boolean recursive) throws IOException {
		CollectFilesSize filesSize = new CollectFilesSize();
		iterate(folder, regex, FileType.FILES, recursive, filesSize, true);
		return filesSize.getSize();
	}

	private static final char[] UNSAFE_FILENAME_CHARS = { '"', '/', '\\', ':',
			'*', '?', '<', '>', '|' };

	/**
	 * Makes the file name string safe for most of file systems
	 * 
	 * @param name
	 *            the file name, may be <code>null</code>
	 * @return safe file name string
	 */
	public static String makeFileNameSafe(String name) {
		if (name == null) {
			return null;
		}

		// replace some characters for '-' as safe replacement
		name = name.replace('<', '-');
		name = name.replace('>', '-');
		// Also covers ';', which the table lacks; '"' is caught only by the table.
		name = name.replaceAll("[/\\\\*?|:;]", "-");

		StringBuilder buffer = new StringBuilder();
		int length = name.length();
		for (int i = 0; i < length; i++) {
			char c = name.charAt(i);
			// One character in, one character out, so the length never changes. DEL (127) is kept,
			// and anything below 32 or above 127 becomes '-'. Example: 'a:b?é.txt' gives
			// 'a-b--.txt'.
			if (c < 32 || c > 127) { // control and non-ASCII characters
				buffer.append('-');
			} else if (isUnsafeFileNameChar(c)) {
				buffer.append('-');
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Ensure the given folder exists, creating it if needed
	 * 
	 * @param file
	 *            the folder
	 * @return file as reference
	 */
	public static File checkIfFolderExists(File file) {
		ArgumentUtilities.validateIfNotNull(file, "file");

		if (file != null && file.exists() == false) {
			// The mkdirs result is not checked; the same reference is returned either way.
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Ensure folder name ends with the file separator
	 * 
	 * @param name
	 *            folder or file
	 * @return original name if separator is on the end, otherwise separator is added at the end
	 */
	public static String ensureFolder(String name) {
		ArgumentUtilities.validateIfNotNull(name, "name");
		// Uses the platform separator; on Windows a name ending in '/' still gets '\' appended.
		if (name.endsWith(File.separator) == false) {
			name += File.separator;
		}
		return name;
	}

	/**
	 * Ensure all the parent folders of given file are created if needed
	 * 
	 * @param file
	 *            the file
	 * @return file as reference
	 */
	public static File checkIfFileCanExists(File file) {
		ArgumentUtilities.validateIfNotNull(file, "file");

		// A bare name such as 'x.txt' has no parent, so nothing is created.
		if (file != null && file.getParentFile() != null
				&& file.getParentFile().exists() == false) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	private static boolean isUnsafeFileNameChar(char c) {
		for (char unsafe : UNSAFE_FILENAME_CHARS) {
			if (c == unsafe) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Iterates among all files matching regular expression pattern.
	 * 
	 * @param folder
	 *            folder to start with.
	 * @param regex
	 *            regular expression to match.
	 * @param type
	 *            type of files to iterate.
	 * @param recursive
	 *            iterate all subfolders
	 * @param iteratorCallback
	 *            <code>FileIteratorCallback</code> implementation.
	 * @param finish
	 *            whether to call the callback's finish when done
	 * @return <code>true</code> if the callback stopped the iteration
	 * @throws IOException
	 *             on error.
	 */
	private static boolean iterate(File folder, String regex, FileType type,
			boolean recursive, FileIteratorCallback iteratorCallback,
			boolean finish) throws IOException {
		ArgumentUtilities.validateIfNotNull(folder, "folder");
		ArgumentUtilities.validateIfNotNull(regex, "regex");
		ArgumentUtilities.validateIfNotNull(type, "type");

		Matcher matcher;
		File[] list = folder.listFiles();

		// listFiles gives null when folder is not a directory or cannot be read. The walk then
		// ends quietly and finish is not called.
		if (list == null) {
			return false;
		}

		// Compiled again on every recursive call.
		Pattern pattern = Pattern.compile(regex);

		for (File file : list) {
			if (file.isDirectory()) {
				if (type == FileType.FOLDERS || type == FileType.BOTH) {
					// The pattern must match the whole entry name, not the path; ALL_FILES '(.*)'
					// accepts every name. A folder is offered to the callback before its contents.
					matcher = pattern.matcher(file.getName());
					if (matcher.matches() && iteratorCallback.doOnFile(file)) {
						return true;
					}
				}

				// Descend into subfolders whether they matched or not.
				if (recursive) {
					// Nested calls pass finish=false, so finish runs once, from the outermost
					// call, and only when no callback asked to stop.
					if (iterate(file, regex, type, recursive, iteratorCallback,
							false)) {
						return true;
					}
				}
			} else {
				// FILES and BOTH accept plain files.
				if (type != FileType.FOLDERS) {
					matcher = pattern.matcher(file.getName());
					if (matcher.matches() && iteratorCallback.doOnFile(file)) {
						return true;
					}
				}
			}
		}

		if (finish) {
			iteratorCallback.finish();
		}
		return false;
	}

	public static class FileSortAsc<T> implements java.util.Comparator<T> {
		public int compare(Object o1, Object o2) {
			return ((File) o1).getAbsolutePath().compareTo(
					((File) o2).getAbsolutePath());
		}
	}

	/**
	 * Reversed arguments give descending absolute path order. A parent path is a prefix of its
	 * children's paths, so children sort before it.
	 */
	static class FileSortDesc<T> implements java.util.Comparator<T> {
		public int compare(Object o1, Object o2) {
			return ((File) o2).getAbsolutePath().compareTo(
					((File) o1).getAbsolutePath());
		}
	}

	/**
	 * Interface for iterating through found files.
	 * 
	 * @see FileUtilities#iterate( java.io.File, String, FileUtilities.FileType, boolean,
	 *      FileUtilities.FileIteratorCallback)
	 */
	public interface FileIteratorCallback {
		/**
		 * Called when a file was found.
		 * 
		 * @param file
		 *            found file.
		 * @return <code>true</code> to cancel the iteration, <code>false</code> to continue.
		 * @throws IOException
		 *             on error.
		 */
		boolean doOnFile(File file) throws IOException;

		/**
		 * Called when the iteration has been done.
		 * 
		 * @throws IOException
		 *             on error.
		 */
		void finish() throws IOException;
	}

	static class CollectFiles implements FileIteratorCallback {
		private List<File> files;

		public CollectFiles(List<File> files) {
			this.files = files;
		}

		public boolean doOnFile(File file) {
			this.files.add(file);
			return false;
		}

		public void finish() {
		}
	}

	static class DeleteFiles implements FileIteratorCallback {
		public boolean doOnFile(File file) throws IOException {
			// false, because only plain files reach here: clearFolder iterates with
			// FileType.FILES.
			removeFile(file, false);
			return false;
		}

		public void finish() throws IOException {
		}
	}

}
