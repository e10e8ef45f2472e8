package org.torrirex.failure;

import java.util.List;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * Service to simulate failure in the application. it is a error simulation tools to check application behavior in real
 * life. Allows to register rules to force failure of a method based in some simple attributes.
 * <p/>
 * Method must use FailureService to check if they must fail using {@link #checkFailure(String)} or
 * {@link #checkFailure(String, String)}.
 * <p/>
 * Overall the failure service is not expected to be a permanent runtime part of the application but a tool to check
 * robustness.
 * <p/>
 * Rules are only checked while the service is active, see {@link #setActive(boolean)}. The
 * {@link #setTriggerFactor(float)} factor scales the values of the rules (a rule value is divided by the factor), so a
 * higher factor makes the rules fail sooner.
 * <p/>
 * Exceptions throw can be a defined exception class and they are thrown wrapped by a {@link FailureException}.
 * Exception MUST HAVE a single String argument constructor, otherwise use the default
 * {@link FailureRule.UnknowExceptionClass}
 *
 * @see FailureType
 * @see FailureRule
 */
public abstract class FailureService extends AbstractService
{
    /**
     * Key under which getInstance looks the service up in the application.
     */
    public static final String ID = "FailureService";

    /**
     * The service registered under ID must be a FailureService, or the cast throws
     * ClassCastException.
     */
    public static FailureService getInstance()
    {
        return (FailureService)ApplicationContext.getApplication().getService(ID);
    }

    @Override
    public String getId()
    {
        return ID;
    }

    /**
     * Reports the abstract type rather than the implementing class.
     */
    @Override
    public Class<? extends Service> getServiceClass()
    {
        return FailureService.class;
    }

    /**
     * Allows to check if the FailureManager rules are on or off.
     *
     * @return {@code true} if the rules are active.
     */
    public abstract boolean isActive();

    /**
     * Set the active/inactive state of the failure rules.
     *
     * @param active the new status.
     */
    public abstract void setActive(boolean active);

    /**
     * Returns the current trigger factor for rules which scales the rules effect.
     *
     * @return the current trigger factor (1 is the default).
     */
    public abstract float getTriggerFactor();

    /**
     * Change the current trigger factor.
     *
     * @param triggerFactor the new trigger factor.
     *
     * @see #getTriggerFactor()
     */
    public abstract void setTriggerFactor(float triggerFactor);

    /**
     * Registers a counter based rule.
     *
     * @param id      rule identifier.
     * @param counter value of the counter.
     *
     * @return the new rule.
     */
    public abstract FailureRule registerCounterRule(String id, long counter);

    /**
     * Registers a random based rule.
     *
     * @param id        rule identifier.
     * @param minRandom minimum random value
     * @param maxRandom maximum random value
     *
     * @return the new rule.
     */
    public abstract FailureRule registerRandomRule(String id, int minRandom, int maxRandom);

    /**
     * Registers a time counter rule.
     *
     * @param id       rule identifier.
     * @param interval value of the interval.
     *
     * @return the new rule.
     */
    public abstract FailureRule registerIntervalRule(String id, String interval);

    /**
     * Registers a time counter rule.
     *
     * @param id       rule identifier.
     * @param interval the interval in millis.
     *
     * @return the new rule.
     */
    public abstract FailureRule registerIntervalRule(String id, long interval);

    /**
     * Unregisters the rule with the given identifier.
     *
     * @param id rule identifier.
     *
     * @return unregistered rules if any were found.
     */
    public abstract List<FailureRule> unregisterRule(String id);

    /**
     * When invoked, will check if some rule must be generate and throw if needed an failure.
     *
     * @param id failure rule id.
     */
    public abstract void checkFailure(String id);

    /**
     * Alternate method to {@link #checkFailure(String)} but with message to construct the exception string.
     *
     * @param id      failure rule id.
     * @param message to append the error exception.
     */
    public abstract void checkFailure(String id, String message);
}
