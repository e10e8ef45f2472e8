/*
 * Timer task created once per DelayedWorker submission. Each tick checks for pause and
 * cancellation, then hands the worker to its pool along with one ScheduledWorkerFutureImpl that
 * every tick shares. Every tick is bracketed by the worker service's beforeExecute and
 * afterExecute on the timer thread.
 */
package org.torrirex.worker;

import java.util.TimerTask;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Wrapping for scheduled timer task
 *
 */
class ScheduledTimerTask<T> extends TimerTask
{
	private static Logger LOGGER = LoggerFactory.getLogger(ScheduledTimerTask.class);

	private DefaultWorkerExecutorImpl executor;

	private Worker<T> worker;

	private ScheduledWorkerFutureImpl<T> workerFuture;

	/**
	 * Fixed at construction: only ConcurrentWorker instances may overlap with a still-running
	 * earlier execution.
	 */
	private boolean allowConcurrentExecution;

	private boolean initialized;

	private String threadPool;

	public ScheduledTimerTask(DefaultWorkerExecutorImpl executor, Worker<T> worker, String threadPool)
	{
		this.executor = executor;
		this.worker = worker;
		this.threadPool = threadPool;
		this.workerFuture = new ScheduledWorkerFutureImpl<T>(worker);
		this.workerFuture.setThreadPool(executor.getThreadPool(threadPool));
		allowConcurrentExecution = worker instanceof ConcurrentWorker;
	}

	public WorkerFuture<T> getWorkerFuture()
	{
		return workerFuture;
	}

	/**
	 * Initialize the scheduled worker
	 */
	protected void initialize()
	{
		// Runs the worker's initialize at most once; a failure is reported to the service and
		// stops further ticks, yet the task still counts as initialized.
		if (!initialized)
		{
			if (worker instanceof ScheduledWorker)
			{
				try
				{
					((ScheduledWorker) worker).initialize();
				}
				catch (Throwable t)
				{
					executor.getWorkerService().handleException(worker, t);
					cancel();
				}
			}
			initialized = true;
		}
	}

	private void doRun()
	{
		if (worker instanceof PausableWorker && ((PausableWorker) worker).isPaused())
		{
			return; // Paused, nothing done
		}

		// Cancelling the worker or its future stops both the timer task and the shared future.
		if (worker instanceof DelayedWorker && ((DelayedWorker) worker).isCancelled() || workerFuture.isCancelled())
		{
			LOGGER.info("ScheduledWorker " + worker + " was canceled.");

			cancel();
			workerFuture.cancel(true);
			return;
		}

		// Don't run the same worker twice at same time if concurrent execution is forbidden
		if (!allowConcurrentExecution && executor.getWorkerService().isRunning(worker))
		{
			// A busy non-concurrent worker makes this tick a no-op; the tick is not queued, so the
			// next run waits for the following period.
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Worker " + worker.getName()
					+ " tried to be scheduled again but is running and doesn't allow concurrent executions");
			}
		}
		else
		{
			// Passing the shared future makes execute skip the timer branch and reuse the same
			// future for this run.
			executor.execute(worker, workerFuture, threadPool);
		}
	}

	@Override
	public void run()
	{
		executor.getWorkerService().beforeExecute(worker, Thread.currentThread());
		try
		{
			doRun();
		}
		finally
		{
			executor.getWorkerService().afterExecute(worker, Thread.currentThread());
		}
	}

}
