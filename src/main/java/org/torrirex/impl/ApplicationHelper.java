/*
 * Wraps an ApplicationImpl so callers can start and stop it synchronously. The constructor builds
 * the application, registers a listener and publishes it in ApplicationContext. start and stop
 * each trigger the asynchronous operation and then block on a latch until the listener sees
 * STARTED or STOPED, or a timeout passes. Each latch can be released only once, so start succeeds
 * only until STARTED arrives.
 */
package org.torrirex.impl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.torrirex.Application;
import org.torrirex.ApplicationContext;
import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.Environment;
import org.torrirex.Stage;
import org.torrirex.configuration.Configuration;
import org.torrirex.configuration.MemoryConfiguration;
import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

public final class ApplicationHelper
{
  private static Logger LOGGER = LoggerFactory.getLogger(ApplicationHelper.class);

  private final Environment environment;
  private final Stage stage;
  private final Configuration configuration;

  private ApplicationImpl application;
  /**
   * Each latch is released once by its matching event, and its count of 1 doubles as the
   * not-yet-done flag checked by start and stop.
   */
  private final CountDownLatch started = new CountDownLatch(1);
  private final CountDownLatch stopped = new CountDownLatch(1);

  public ApplicationHelper(Environment environment)
  {
    this(environment, new MemoryConfiguration());
  }

  public ApplicationHelper(Environment environment, Configuration configuration)
  {
    this(environment, Stage.DEVELOPMENT, configuration);
  }

  public ApplicationHelper(Environment environment, Stage stage)
  {
    this(environment, stage, new MemoryConfiguration());
  }

  /**
   * The listener is registered here, before start can be called, so it is in place for the first
   * events; autosave is switched off on the given configuration.
   */
  public ApplicationHelper(Environment environment, Stage stage, Configuration configuration)
  {
    this.environment = environment;
    this.stage = stage;
    this.configuration = configuration;
    application = new ApplicationImpl(environment, stage, configuration);
    application.addApplicationEventListener(new ApplicationEventListenerImpl());
    ApplicationContext.setApplication(application);
    configuration.setAutosave(false);
  }

  public Application getApplication()
  {
    return application;
  }

  public ApplicationDescriptor getApplicationDescriptor() {
    return application.getApplicationDescriptor();
  }

  public void start()
  {
    if (started.getCount() == 1)
    {
      application.start();
      try
      {
        LOGGER.info("Wait for the application to start");
        // A timeout makes await return false, which is ignored: start returns after 300 seconds
        // even if STARTED never came.
        started.await(300, TimeUnit.SECONDS);
      }
      catch (InterruptedException e)
      {
        ExceptionUtilities.throwException(e);
      }
      ApplicationContext.setApplication(application);
      return;
    }
    throw new IllegalStateException("Application was already started");
  }

  /**
   * Allowed only until the STOPED event has arrived. Waits up to the given number of seconds.
   */
  public void stop(int seconds)
  {
    if (stopped.getCount() == 1)
    {
      application.stop();
      // The context is reset right after stop is requested and before waiting, so it is cleared
      // even if STOPED never arrives within the wait.
      ApplicationContext.reset();
      waitToStop(seconds);
      return;
    }
    throw new IllegalStateException("Application was not started");
  }

  private void waitToStop(int seconds)
  {
    try
    {
      LOGGER.info("Wait for the application to stop '%d'", seconds);
      // This wait is bounded, and a timeout is ignored just as in start.
      stopped.await(seconds, TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
      ExceptionUtilities.throwException(e);
    }
  }

  /**
   * STARTED and STOPED release the latches; other event types are ignored.
   */
  class ApplicationEventListenerImpl implements ApplicationEventListener
  {
    @Override
    public void handleEvent(ApplicationEvent event)
    {
      switch (event.getType())
      {
        case STARTED:
          started.countDown();
          break;
        case STOPED:
          stopped.countDown();
          break;
      }
    }
  }
}
