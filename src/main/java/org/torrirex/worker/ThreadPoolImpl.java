/*
 * Wraps a fixed-size ThreadPoolExecutor with a fair bounded queue, a thread factory that sets
 * name, priority and context class loader, and caller-runs rejection. Each worker becomes a
 * WorkerCallable inside a WorkerTask, whose FutureTask is attached to the worker's WorkerFuture
 * before submission. Shutting down, gracefully or immediately, always unregisters the pool from
 * its DefaultWorkerExecutorImpl, and immediate shutdown returns the workers still queued.
 */
package org.torrirex.worker;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.ThreadUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Aurora thread pool implementation using java.util.concurrent.ThreadPoolExecutor
 *
 */
class ThreadPoolImpl implements ThreadPool
{
	/**
	 * Class logger
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(ThreadPoolImpl.class);

	private DefaultWorkerExecutorImpl defaultWorkerExecutor;

	private String id;

	private String name;

	private MyThreadPoolExecutor executor;

	/**
	 * Create a default thread pool with a default priority
	 *
	 * @param defaultWorkerExecutor default worker executor
	 * @param id                    ID
	 * @param name                  Name
	 * @param poolSize              the core thread pool size
	 * @param queueSize             the maximum queue size
	 * @param priority              priority of all threads
	 * @param prefixName            thread prefix
	 */
	ThreadPoolImpl(DefaultWorkerExecutorImpl defaultWorkerExecutor, String id, String name, int poolSize, int queueSize,
		Priority priority, String prefixName)
	{
		this.defaultWorkerExecutor = defaultWorkerExecutor;
		this.id = id;
		this.name = name;
		// Core and maximum size are equal, so the pool never grows past poolSize and the 60-second
		// keep-alive does not retire core threads; the fair queue serves blocked producers and
		// consumers in arrival order.
		this.executor = new MyThreadPoolExecutor(poolSize, poolSize, 60, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(queueSize, true), // FIFO
			new DefaultThreadFactory(prefixName, priority));
		this.executor.setId(id);
		// When all threads are busy and the queue is full, the submitting thread runs the task
		// itself, and for scheduled workers that is the timer thread; after shutdown such a task
		// is silently discarded.
		this.executor.setRejectedExecutionHandler(new MyCallerRunsPolicy());

		LOGGER.info("Initialize thread pool '%s' (%s), priority=%s, pool size=%d, queue size=%d", id, name,
			priority.name().toLowerCase(), poolSize, queueSize);
	}

	protected WorkerServiceImpl getWorkerService()
	{
		return defaultWorkerExecutor.getWorkerService();
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public <T> WorkerFuture<T> execute(WorkerCallable<T> callable)
	{
		FutureTask<T> future = new WorkerTask<T>(callable);
		// The future is attached before submission because the task may start, or even finish on
		// the caller, before execute returns.
		callable.getWorkerFuture().setFuture(future);
		executor.execute(future);
		return callable.getWorkerFuture();
	}

	/**
	 * Each run of a scheduled worker gets a new callable and FutureTask, but both are bound to the
	 * same WorkerFutureImpl, whose future is replaced each time.
	 */
	public <T> WorkerFuture<T> execute(WorkerFutureImpl<T> workerFuture)
	{
		// already initialized
		WorkerCallable<T> callable = new WorkerCallable<T>(this, workerFuture.getWorker(), workerFuture);
		execute(callable);
		return workerFuture;
	}

	@Override
	public <T> WorkerFuture<T> execute(Worker<T> worker)
	{
		WorkerCallable<T> callable = new WorkerCallable<T>(this, worker);
		return this.execute(callable);
	}

	@Override
	public void shutdown()
	{
		shutdownThreadPool(false);
	}

	@Override
	public List<Worker> shutdownNow()
	{
		return shutdownThreadPool(true);
	}

	/**
	 * Raw runnables bypass WorkerTask, so shutdownNow cannot report them as workers.
	 */
	public void execute(Runnable runnable)
	{
		this.executor.execute(runnable);
	}

	@Override
	public int getQueuedWorkers()
	{
		return executor.getQueue().size();
	}

	@Override
	public int getRunningWorkers()
	{
		return executor.getRunningThreads();
	}

	@Override
	public boolean isIdle()
	{
		// Queue size and running count are read separately, so the answer is a snapshot that can
		// be stale under load.
		return executor.getQueue().size() == 0 && executor.getRunningThreads() == 0;
	}

	public synchronized List<Worker> shutdownThreadPool(boolean now)
	{
		LOGGER.info("Shutdown thread pool '" + getId() + "', name '" + getName() + "', now=" + now);
		try
		{
			if (now)
			{
				// shutdownNow interrupts running tasks and drains the queue; only WorkerTask
				// entries carry a worker, so other runnables are left out of the result.
				List<Runnable> runnableList = executor.shutdownNow();
				List<Worker> workers = CollectionUtilities.newList(runnableList.size());
				for (Runnable runnable : runnableList)
				{
					if (runnable instanceof WorkerTask)
					{
						workers.add(((WorkerTask) runnable).worker);
					}
				}

				return workers;
			}
			else
			{
				executor.shutdown();
				return Collections.emptyList();
			}
		}
		finally
		{
			// Unregistering in finally keeps the executor's map consistent even if shutdown
			// throws; when the executor's own shutdown already holds its lock, this call reenters
			// that lock.
			defaultWorkerExecutor.unRegisterThreadPool(id);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ThreadPoolImpl");
		sb.append("{id='").append(id).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", executor=").append(executor);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Patch for force thread priority
	 */
	protected static class DefaultThreadFactory implements ThreadFactory
	{
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		private final String namePrefix;

		private Priority priority;

		protected DefaultThreadFactory(String namePrefix, Priority priority)
		{
			this.priority = priority;
			this.namePrefix = namePrefix;
		}

		private int getThreadPriority()
		{
			switch (priority)
			{
				case LOW:
					return Thread.MIN_PRIORITY; // 1

				case NORM:
					return Thread.NORM_PRIORITY; // 5

				case HIGH:
					return (Thread.NORM_PRIORITY + Thread.MAX_PRIORITY) / 2; // 7

				default:
					return Thread.NORM_PRIORITY;
			}
		}

		@Override
		public Thread newThread(Runnable r)
		{
			StringBuilder builder = new StringBuilder(namePrefix);
			builder.append(threadNumber.getAndIncrement());
			// A stack size of 0 is ignored by the JVM, giving the default stack; the thread group
			// comes from ThreadUtilities.
			Thread t = new Thread(ThreadUtilities.getDefaultThreadGroup(), r, builder.toString(), 0);
			// setPriority is capped at the thread group's maximum priority, so the mapped value
			// may be lowered.
			t.setPriority(getThreadPriority());
			// A new thread inherits daemon status from its creator; forcing it to non-daemon keeps
			// the JVM alive until the pool is shut down.
			if (t.isDaemon())
			{
				t.setDaemon(false);
			}
			// Be sure to set the context classloader
			t.setContextClassLoader(ClassUtilities.getClassLoader());
			return t;
		}
	}

	/**
	 * Keeps the worker of a queued task, so shutdownNow can hand it back.
	 */
	static class WorkerTask<T> extends FutureTask<T>
	{
		private final Worker<T> worker;

		WorkerTask(WorkerCallable<T> callable)
		{
			super(callable);
			this.worker = callable.getWorker();
		}
	}

	/**
	 * Adds nothing to CallerRunsPolicy; rejected tasks run directly on the submitting thread.
	 */
	protected static class MyCallerRunsPolicy extends ThreadPoolExecutor.CallerRunsPolicy
	{
		public MyCallerRunsPolicy()
		{
		}

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
		{
			super.rejectedExecution(r, e);
		}
	}

	static class MyThreadPoolExecutor extends ThreadPoolExecutor
	{
		private String id;
		/**
		 * Counts tasks currently running inside pool threads; tasks run by the caller-runs policy
		 * skip beforeExecute and afterExecute and are not counted.
		 */
		private AtomicInteger threadCount;

		MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue)
		{
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
			threadCount = new AtomicInteger();
		}

		MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
		{
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
			threadCount = new AtomicInteger();
		}

		MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler)
		{
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
			threadCount = new AtomicInteger();
		}

		MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
			RejectedExecutionHandler handler)
		{
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
			threadCount = new AtomicInteger();
		}

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r)
		{
			threadCount.incrementAndGet();
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t)
		{
			// afterExecute runs even when the task throws, so the count returns to its earlier
			// value.
			threadCount.decrementAndGet();
		}

		protected int getRunningThreads()
		{
			return threadCount.get();
		}
	}
}
