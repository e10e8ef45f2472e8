/*
 * Routes workers to thread pools registered by id, starting with three default pools (low, normal,
 * high) and a daemon Timer for delayed workers. A plain worker goes straight to a pool. A
 * DelayedWorker is wrapped in a ScheduledTimerTask, whose ticks call back into the protected
 * execute with the task's own future, and that call then bypasses the timer. Once shutdown sets
 * the stopped flag, every execute path throws until initExecutorsWithShutdown rebuilds the pools
 * and the timer.
 */
package org.torrirex.worker;

import java.util.Collection;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Default implementation of the {@link org.torrirex.worker.WorkerExecutor}
 *
 */
class DefaultWorkerExecutorImpl implements WorkerExecutor
{
	/**
	 * Class logger
	 */
	static Logger LOGGER = LoggerFactory.getLogger(DefaultWorkerExecutorImpl.class);

	private static final String DEFAULT_POOLS_PREFIX = "default";

	private WorkerServiceImpl workerService;

	private volatile boolean stopped;

	/**
	 * A concurrent map is used because pools unregister themselves during shutdown while this map
	 * is being iterated, and its iterators tolerate that removal.
	 */
	private final Map<String, ThreadPool> threadPools = new ConcurrentHashMap<String, ThreadPool>();

	private Timer scheduler;

	/**
	 * Construct a executor
	 *
	 * @param workerService the worker service
	 */
	public DefaultWorkerExecutorImpl(WorkerServiceImpl workerService)
	{
		this.workerService = workerService;
		initExecutors();
	}

	protected WorkerServiceImpl getWorkerService()
	{
		return workerService;
	}

	/**
	 * Relies on shutdown removing each pool from the map, since each pool unregisters itself;
	 * otherwise re-registering the default ids would throw.
	 */
	protected void initExecutorsWithShutdown()
	{
		shutdown();
		initExecutors();
	}

	private synchronized void initExecutors()
	{
		this.stopped = false;

		// Pool sizes are spread around the configured size by a fifth, with a minimum of 1: size
		// 10 gives slope 2, so low 12, normal 10, high 8; size 3 gives 0.6, raised to 1, so 4, 3,
		// 2.
		int slope = (int) Math.max(1, workerService.getPoolSize() * 0.2);

		initExecutor(Priority.LOW, slope);
		initExecutor(Priority.NORM, 0);
		initExecutor(Priority.HIGH, -slope);

		LOGGER.info("Initialize scheduled thread pool");
		// A fresh Timer is created each time, because a cancelled Timer accepts no new tasks.
		this.scheduler = new Timer("default Thread Scheduler", true); // daemon
	}

	private void initExecutor(Priority priority, int shift)
	{
		registerThreadPool(getThreadPoolId(priority), getThreadPoolName(priority), priority,
			workerService.getPoolSize() + shift, workerService.getQueueSize());
	}

	public synchronized ThreadPool registerThreadPool(String id, String name,
		Priority priority, int poolSize, int queueSize)
	{
		if (threadPools.containsKey(id))
		{
			throw new IllegalArgumentException("A thread pool with id '" + id + "' already exists");
		}

		unRegisterThreadPoolWithShutdown(id);

		// Sizes are floored at 2 threads and 10 queue slots, so a negative high-priority shift
		// (size 1 minus slope 1 = 0) still yields 2 threads.
		if (poolSize < 2)
		{
			poolSize = 2;
		}
		if (queueSize < 10)
		{
			queueSize = 10;
		}

		ThreadPoolImpl threadPool = new ThreadPoolImpl(this, id, name, poolSize, queueSize, priority, id + ".worker-");

		threadPools.put(id, threadPool);

		return threadPool;
	}

	public synchronized ThreadPool unRegisterThreadPoolWithShutdown(String id)
	{
		ThreadPool threadPool = threadPools.get(id);
		if (threadPool == null)
		{
			return null; // not found
		}

		threadPool.shutdown(); // force shutdown

		unRegisterThreadPool(id);
		return threadPool;
	}

	public synchronized ThreadPool unRegisterThreadPool(String id)
	{
		return threadPools.remove(id);
	}

	protected Collection<ThreadPool> getThreadPools()
	{
		return threadPools.values();
	}

	@Override
	public final <T> WorkerFuture<T> execute(Worker<T> worker)
	{
		String threadPoolId = getThreadPoolId(Priority.NORM);
		// PrioritizableWorker is tested first, so a worker implementing both interfaces ignores
		// its own pool id; any other worker uses the normal pool.
		if (worker instanceof PrioritizableWorker)
		{
			threadPoolId = getThreadPoolId(((PrioritizableWorker<T>) worker).getPriority());
		}
		else if (worker instanceof ThreadPoolAwareWorker)
		{
			threadPoolId = ((ThreadPoolAwareWorker<T>) worker).getThreadPool();
		}
		return execute(worker, null, threadPoolId);
	}

	@Override
	public <T> WorkerFuture<T> execute(Worker<T> worker, String threadPool)
	{
		return execute(worker, null, threadPool);
	}

	protected synchronized <T> WorkerFuture<T> execute(Worker<T> worker, WorkerFutureImpl<T> workerFuture,
		String threadPool)
	{
		checkIfStopped();

		// The pool is looked up before the delayed branch, so an unknown pool id fails at
		// submission, even for a worker that would only run later.
		ThreadPoolImpl threadPoolImpl = getThreadPool(threadPool);

		// Only the first submission of a DelayedWorker goes to the timer; ticks from
		// ScheduledTimerTask pass their future and reach the pool directly.
		if (workerFuture == null && worker instanceof DelayedWorker)
		{
			return executeDelayedWork((DelayedWorker<T>) worker, threadPool);
		}
		if (workerFuture == null)
		{
			return threadPoolImpl.execute(worker);
		}
		else
		{
			return threadPoolImpl.execute(workerFuture);
		}
	}

	protected ThreadPoolImpl getThreadPool(String threadPool)
	{
		ThreadPoolImpl threadPoolExecutor = (ThreadPoolImpl) threadPools.get(threadPool);
		if (threadPoolExecutor == null)
		{
			throw new WorkerException("No thread pool with id '" + threadPool + "' is registered.");
		}
		return threadPoolExecutor;
	}

	@Override
	public boolean canHandlerWorker(Worker worker)
	{
		// always handle worker
		return true;
	}

	private void checkIfStopped()
	{
		if (stopped)
		{
			throw new WorkerException("Work Manager is shutingdown, no worker can be added.");
		}
	}

	private <T> WorkerFuture<T> executeDelayedWork(DelayedWorker<T> worker, String threadPool)
	{
		// Delay is in millisecond
		long delay = worker.getDelay(TimeUnit.MILLISECONDS);
		// Timer.schedule rejects a negative delay with IllegalArgumentException, hence the reset
		// to 0.
		if (delay < 0)
		{
			LOGGER.warn("Delayed worker '%s (%s) returned a negative delay, reset to 0", worker.getName(),
				worker.getClass().getName());
			delay = 0;
		}

		ScheduledTimerTask task = new ScheduledTimerTask<T>(this, worker, threadPool);
		if (worker instanceof ScheduledWorker)
		{
			ScheduledWorker scheduledWorker = (ScheduledWorker) worker;
			scheduledWorker.initialize();

			// Period in millisecond
			long period = scheduledWorker.getPeriod(TimeUnit.MILLISECONDS);

			// Negative periods fall back to one second, because a ScheduledWorker not built on
			// AbstractScheduledWorker can return any period.
			if (period < 0)
			{
				LOGGER.warn("Scheduled worker '%s (%s) returned a negative period, reset to 1000 ms", worker.getName(),
					worker.getClass().getName());
				period = DelayedWorker.SECOND;
			}

			// Timer.schedule with a period runs with fixed delay. Each tick only hands the worker
			// to a pool, so the work itself does not hold the timer thread. A period of 0 (or under
			// a millisecond) means no period: the worker runs once.
			if (period > 0)
			{
				scheduler.schedule(task, delay, period);
			}
			else
			{
				scheduler.schedule(task, delay);
			}
		}
		else
		{
			scheduler.schedule(task, delay);
		}

		return task.getWorkerFuture();
	}

	@Override
	public synchronized void shutdown()
	{
		// Set first so that submissions are refused while the timer and pools are being stopped;
		// pool shutdown does not wait for running work.
		stopped = true;

		// Shutdown scheduler
		if (scheduler != null)
		{
			LOGGER.info("Scheduled executor shutting down.");
			scheduler.cancel();
		}

		// Shutdown thread pools
		for (ThreadPool threadPool : threadPools.values())
		{
			try
			{
				threadPool.shutdown();
			}
			catch (Throwable e)
			{
				LOGGER.warn("Exception during thread pool shutdown", e);
			}
		}
	}

	private String getThreadPoolName(Priority priority)
	{
		switch (priority)
		{
			case LOW:
				return "Default Low Priority";

			case NORM:
				return "Default Normal Priority";

			case HIGH:
				return "Default High Priority";

			default:
				throw new IllegalArgumentException("Unhandled priority : " + priority);
		}
	}

	/**
	 * Default ids are default.low.priority, default.norm.priority and default.high.priority;
	 * thread names add .worker- and a counter to the id.
	 */
	private String getThreadPoolId(Priority priority)
	{
		switch (priority)
		{
			case LOW:
				return DEFAULT_POOLS_PREFIX + ".low.priority";

			case NORM:
				return DEFAULT_POOLS_PREFIX + ".norm.priority";

			case HIGH:
				return DEFAULT_POOLS_PREFIX + ".high.priority";

			default:
				throw new IllegalArgumentException("Unhandled priority : " + priority);
		}
	}
}
