/*
 * Keeps failure rules in a concurrent map from id to a list, since several rules may share one id.
 * The register methods check their arguments and build a FailureRule that holds this service, so
 * the rule can read the trigger factor back on every check. checkFailure does nothing while
 * inactive. Otherwise the first rule for the id whose checkRule returns true is recorded with
 * MonitorService, and a FailureException is thrown wrapping the exception that rule creates.
 */
package org.torrirex.failure;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.monitor.MonitorService;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.TimeUtilities;

public class FailureServiceImpl extends FailureService
{
    private static Logger LOGGER = LoggerFactory.getLogger(FailureServiceImpl.class);

    public static final String FAILURES_MONITOR_GROUP = "failures";

    private boolean active;
    /**
     * A rule divides its value by this: a counter rule of 10 with factor 2 fires on every 5th
     * check.
     */
    private float triggerFactor;
    /**
     * The lists are CopyOnWriteArrayList, so checkFailure can iterate them without a lock while
     * addRule appends.
     */
    private final Map<String,List<FailureRule>> rules = CollectionUtilities.newConcurrentMap();

    public FailureServiceImpl()
    {
        active = false;
        triggerFactor = 1;
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public void setActive(boolean active)
    {
        this.active = active;
        showStatus();
    }

    @Override
    public float getTriggerFactor()
    {
        return triggerFactor;
    }

    @Override
    public void setTriggerFactor(float triggerFactor)
    {
        this.triggerFactor = triggerFactor;
        showStatus();
    }

    @Override
    public FailureRule registerCounterRule(String id, long counter)
    {
        ArgumentUtilities.validateIfGreaterThat(counter, 0L, "counter");
        return addRule(new FailureRule(this, id, FailureType.COUNTER, counter));
    }

    @Override
    public FailureRule registerRandomRule(String id, int minRandom, int maxRandom)
    {
        ArgumentUtilities.validateIfGreaterThat(minRandom, 0L, "minRandom");
        ArgumentUtilities.validateIfGreaterThat(maxRandom, minRandom, "maxRandom");
        // The rule draws its value as min + random * (max - min), which falls in [min, max), and
        // draws again each time it fires.
        return addRule(new FailureRule(this, id, FailureType.RANDOM, minRandom, maxRandom));
    }

    @Override
    public FailureRule registerIntervalRule(String id, String interval)
    {
        ArgumentUtilities.validateIfNotNull(interval, "interval");
        // The parsed duration goes through the same validation as the millisecond overload.
        long time = TimeUtilities.parseDuration(interval, 0L);
        return registerIntervalRule(id, time);
    }

    @Override
    public FailureRule registerIntervalRule(String id, long interval)
    {
        ArgumentUtilities.validateIfGreaterThat(interval, 0L, "interval");
        return addRule(new FailureRule(this, id, FailureType.INTERVAL, interval));
    }

    @Override
    public List<FailureRule> unregisterRule(String id)
    {
        // Removes every rule under the id at once; the result is null if there were none.
        synchronized (rules) {
            return rules.remove(id);
        }
    }

    public void clearRules()
    {
        rules.clear();
    }

    private void showStatus()
    {
        LOGGER.info("Failure manager has trigger factory " + triggerFactor + ", and active=" + active);
    }

    private FailureRule addRule(FailureRule rule)
    {
        // The get-then-put must be atomic, or two first registrations for one id could each create
        // a list and one would be lost.
        synchronized (rules) {
            List<FailureRule> list = rules.get(rule.getId());
            if (list==null) {
                list = new CopyOnWriteArrayList<>();
                rules.put(rule.getId(), list);
            }
            list.add(rule);
        }
        return rule;
    }

    @Override
    public void checkFailure(String id)
    {
        checkFailure(id, null);
    }

    @Override
    public void checkFailure(String id, String message)
    {
        // Returning before any checkRule call means counters and timers do not advance while
        // inactive.
        if (!active) {
            return;
        }

        List<FailureRule> rulesList = rules.get(id);
        if (rulesList==null) {
            return;
        }

        if (message==null) {
            message = "no message";
        }

        // Rules after the first one that fires are not checked on that call, so their counters do
        // not move.
        for (FailureRule failureRule : rulesList) {
            if (failureRule.checkRule()) {
                MonitorService.getInstance().access(FAILURES_MONITOR_GROUP, id);
                throw new FailureException("Simulated exception for " + id, failureRule.createException(message));
            }
        }
    }
}
