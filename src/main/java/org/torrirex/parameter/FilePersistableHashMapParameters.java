package org.torrirex.parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.FileUtilities;

/**
 * A Parameters implementation that stores all values in a HasMap, supporting
 * loading and saving.
 */
public class FilePersistableHashMapParameters extends HashMapParameters implements PersistableParameters {

    private static Logger LOGGER = LoggerFactory.getLogger(FilePersistableHashMapParameters.class);

    private boolean autosave = false;
    private final File file;

    /**
     * Constructs a FilePersistableHashMapParameters instance.
     * 
     * @param threadSafe
     *            A token indicating if this implementation must be thread safe
     * @param file
     *            The file on disk to use for loading and storing the contents
     *            of this PersistableParameters.
     */
    public FilePersistableHashMapParameters(boolean threadSafe, File file) {
        // The two-argument constructor turns autosave on, so every change rewrites the file unless
        // setAutosave(false) is called afterwards.
        this(threadSafe, file, true);
    }

    /**
     * Constructs a FilePersistableHashMapParameters instance.
     * 
     * @param threadSafe
     *            A token indicating if this implementation must be thread safe
     * @param file
     *            The file on disk to use for loading and storing the contents
     *            of this PersistableParameters.
     * @param autosave
     *            A token indicating whether the contents of this instance
     *            should be saved on any save change to the parameters.
     */
    public FilePersistableHashMapParameters(boolean threadSafe, File file, boolean autosave) {
        super(threadSafe);
        this.file = file;
        this.autosave = autosave;
    }

    public boolean isAutoSave() {
        return autosave;
    }

    public void setAutosave(boolean autosave) {
        this.autosave = autosave;
    }

    /**
     * Obtains the File instance that this PersistableParameters implementation
     * uses to load and store it's contents.
     */
    protected File getFile() {
        return file;
    }

    @Override
    protected void postChanges() {
        // Runs after every put, remove and clear made through HashMapParameters. Holding the
        // file's monitor serialises autosave with explicit load and save calls on this instance.
        // The lock is reentrant, so the nested synchronized block in saveCommon can take it again.
        synchronized (file) {
            saveOnChangeIfEnabled();
        }
    }

    public void load() throws IOException {
        loadCommon(false);
    }

    public void loadAsXML() throws IOException {
        loadCommon(true);
    }

    protected void loadCommon(boolean asXML) throws IOException {
        // A missing file is not an error: nothing is read and the current values stay as they are.
        if (!file.exists()) {
            return;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Load storage from " + file);
        }
        // Reading under the same lock that saveCommon takes keeps a save from this instance from
        // rewriting the file during the read.
        synchronized (file) {
            FileInputStream is = new FileInputStream(file);
            loadCommon(is, asXML);
        }
    }

    public void save() throws IOException {
        saveCommon(false);
    }

    public void saveAsXML() throws IOException {
        saveCommon(true);
    }

    protected void saveCommon(boolean asXML) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Save storage to " + file);
        }
        synchronized (file) {
            // Any failure while storing is logged here and rethrown to the caller as an IOException.
            try {
                FileUtilities.storeFile(file, new FileStoreCallbackImpl(asXML));
            } catch (Exception e) {
                LOGGER.warn("Cannot persist parameters to file '%s'", file, e);
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
    }

    private void saveOnChangeIfEnabled() {
        // Autosave always writes the Properties format, through save(), even when the contents
        // were loaded with loadAsXML().
        if (autosave) {
            try {
                save();
            } catch (IOException e) {
                LOGGER.warn("Error storing parameters, reason : "
                        + e.getMessage());
            }
        }
    }

    /**
     * Adapts FileUtilities.storeFile to the stream-based saveCommon and carries the format chosen
     * for this one store.
     */
    class FileStoreCallbackImpl implements FileUtilities.FileStoreCallback {

        private boolean asXML;

        FileStoreCallbackImpl(boolean asXML) {
            this.asXML = asXML;
        }

        public void store(File file, OutputStream out) throws IOException {
            saveCommon(out, asXML);
        }

    }

}
