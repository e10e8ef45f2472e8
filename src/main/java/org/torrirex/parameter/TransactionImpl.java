/*
 * Buffers sets, removals and clears made against a wrapped AbstractParameters and replays them on
 * it when commit is called. Until then, reads merge the values buffered in transactionParameters
 * with the wrapped store, honouring the removed set and the cleared flag. Each operation is
 * appended to the changes list in call order. The constructor turns off change events on the
 * innermost store behind any ParametersProxy chain. commit restores that setting and fires a
 * single CHANGED event covering each set and remove, while ends restores it and discards the
 * buffered state.
 */
package org.torrirex.parameter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.torrirex.utilities.CollectionUtilities;

/**
 * Proxy class to wrappe modifications in a transaction.
 */
class TransactionImpl extends AbstractParameters implements Transaction {

    private AbstractParameters  parameters;
    private Parameters          transactionParameters;
    /**
     * Operations are kept in call order, and commit replays them in that order, so a set followed
     * by a remove of the same name ends with the name removed.
     */
    private List<Change> changes;
    private Set<String>         removed;
    /**
     * Set by doClear; from then on, reads and getNames see only values set within the transaction.
     */
    private boolean             cleared;
    private boolean             complete;
    private AbstractParameters  target;
    /**
     * Holds the target's event setting from before construction; commit and release put it back.
     */
    private boolean             targetFireChangeEvents;

    public TransactionImpl(AbstractParameters parameters) {
        this.transactionParameters = ParameterUtilities.newParameters(false);
        this.changes = CollectionUtilities.newList();
        this.removed = new HashSet<String>();
        this.parameters = parameters;

        // events are fired once, when the transaction is committed, on the innermost parameters;
        // their own setting comes back on commit() or ends()
        this.target = parameters;
        // Proxies are unwrapped so that the event flag is switched on the store that actually
        // fires events.
        while (target instanceof ParametersProxy) {
            target = ((ParametersProxy) target).getAbstractParameters();
        }
        this.targetFireChangeEvents = target.isFireChangeEvents();
        target.setFireChangeEvents(false);
    }

    public void commit() {
        int count = 0;
        for (Object nextChange : changes) {
            Change change = (Change) nextChange;
            switch (change.getOperation()) {
                case Change.SET:
                    // The old value is read just before the set is applied, so it reflects any
                    // earlier changes replayed in this same commit.
                    change.setOldValue(parameters.doGetString(change.getName()));
                    parameters.doSetString(change.getName(), change.getNewValue());
                    count++;
                    break;
                case Change.REMOVE:
                    change.setOldValue(parameters.doRemove(change.name));
                    count++;
                    break;
                case Change.CLEAR:
                    // A clear has no name and isn't counted, so the arrays built below skip it as
                    // well.
                    parameters.clear();
                    break;
            }
        }

        // clear operations are not counted, so they are skipped here
        String[] names = new String[count];
        // Three passes fill parallel arrays, so names[i], oldValues[i] and newValues[i] all
        // describe the same change. For example, SET a=1, CLEAR, REMOVE b gives count 2, names {a,
        // b} and newValues {1, null}.
        int index = 0;
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.getOperation() != Change.CLEAR) {
                names[index++] = change.getName();
            }
        }

        String[] oldValues = new String[count];
        index = 0;
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.getOperation() != Change.CLEAR) {
                oldValues[index++] = change.getOldValue();
            }
        }

        String[] newValues = new String[count];
        index = 0;
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.getOperation() != Change.CLEAR) {
                newValues[index++] = change.getNewValue();
            }
        }
        complete = true;
        // Events are switched back on before firing; otherwise the event below could be
        // suppressed.
        target.setFireChangeEvents(targetFireChangeEvents);

        // With no sets or removes the arrays are empty, and the event is still fired.
        target.fireKeyChanged(ParametersChangedEvent.Type.CHANGED, names,
            oldValues, newValues);
    }

    public boolean isComplete() {
        return complete;
    }

    public void ends() {
        release();
    }

    private void release() {
        // release resources
        target.setFireChangeEvents(targetFireChangeEvents);
        transactionParameters.clear();
        changes.clear();
        removed.clear();
    }

    public boolean containsName(String name) {
        // A removal hides the name in both sources, until a later set takes it out of removed.
        if (removed.contains(name)) {
            return false;
        } else if (cleared) {
            return transactionParameters.containsName(name);
        } else {
            return transactionParameters.containsName(name) || parameters.containsName(name);
        }
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    protected void doClear() {
        this.cleared = true;
        transactionParameters.clear();

        addChange(Change.CLEAR, null, null);
    }

    public int size() {
        return getNames().size();
    }

    protected String doRemove(String name) {
        // Removing the same name again returns null and records no second change.
        boolean alreadyRemoved = removed.contains(name);
        if (alreadyRemoved) {
            return null;
        }

        removed.add(name);
        transactionParameters.remove(name);

        addChange(Change.REMOVE, name, null);

        // The returned value is read from the wrapped store.
        return parameters.getString(name);
    }

    protected String doGetString(String name) {
        if (removed.contains(name)) {
            return null;
        } else if (cleared) {
            return transactionParameters.getString(name);
        } else {
            // A buffered value overrides the wrapped store's value for the same name.
            if (transactionParameters.containsName(name)) {
                return transactionParameters.getString(name);
            } else {
                return parameters.getString(name);
            }
        }
    }

    protected Parameters doSetString(String name, String value) {
        // Every set is recorded, even when a name is set more than once, so commit applies each
        // one in turn.
        addChange(Change.SET, name, value);

        transactionParameters.setString(name, value);
        if (removed.contains(name)) {
            removed.remove(name);
        }
        return this;
    }

    public Collection<String> getNames() {
        List<String> keys = CollectionUtilities.newList(50);
        keys.addAll(transactionParameters.getNames());
        if (!cleared) {
            for (String key : parameters.getNames()) {
                // Wrapped names are added only when they are neither removed nor already listed
                // from the buffer, so the list holds no duplicates.
                if (!removed.contains(key) && !transactionParameters.containsName(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    private void addChange(int operation, String name, String value) {
        changes.add(new Change(operation, name, value));
    }

    static class Change {

        protected static final int SET      = 0;
        protected static final int REMOVE   = 1;
        protected static final int CLEAR    = 2;

        private int     operation;
        private String  name;
        private String  newValue;
        private String  oldValue;       // filled in when commited.

        public Change(int operation, String name, String newValue) {
            this.operation = operation;
            this.name = name;
            this.newValue = newValue;
        }

        public int getOperation() {
            return operation;
        }

        public String getName() {
            return name;
        }

        public String getNewValue() {
            return newValue;
        }

        public String getOldValue() {
            return oldValue;
        }

        public void setOldValue(String oldValue) {
            this.oldValue = oldValue;
        }
    }
}
