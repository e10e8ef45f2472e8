/*
 * Scheduled job that saves the monitor service's state every cycle at low priority by calling
 * saveState, which skips the save while no persister is set.
 */
package org.torrirex.monitor;

import java.util.concurrent.TimeUnit;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.TimeUtilities;
import org.torrirex.worker.AbstractScheduledWorker;
import org.torrirex.worker.PrioritizableWorker;
import org.torrirex.worker.Priority;

class PersistMonitorsStatusWorker extends AbstractScheduledWorker implements PrioritizableWorker {
	private static Logger LOGGER = LoggerFactory.getLogger(PersistMonitorsStatusWorker.class);
	private static long DEFAULT_PERIOD = 60;

	private MonitorServiceImpl monitorService;

	public PersistMonitorsStatusWorker(MonitorServiceImpl monitorService) {
		// The same 60 is passed for both timing arguments, with seconds as the unit.
		super(DEFAULT_PERIOD, DEFAULT_PERIOD, TimeUnit.SECONDS);
		this.monitorService = monitorService;
		// The period is converted to milliseconds only to build the duration text for this log
		// line.
		LOGGER.info("Monitors persitance cycle : "
				+ TimeUtilities.getDurationAsString(TimeUnit.MILLISECONDS.convert(DEFAULT_PERIOD, TimeUnit.SECONDS)));
	}

	@Override
	public String getName() {
		return "Monitors Persister";
	}

	@Override
	public Object execute() throws Exception {
		monitorService.saveState();
		return null;
	}

	@Override
	public Priority getPriority() {
		return Priority.LOW;
	}

}
