package thread;

import concurrency.Country;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link java.util.concurrent.ThreadFactory} that wraps the supplied {@link java.lang.Runnable},
 * creates the thread with the default factory and gives every thread the same name.
 */
public final class NamedThreadFactory implements ThreadFactory {

  /**
   * The default factory still supplies the thread group, priority and daemon flag.
   */
  public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  public final String name;

  public NamedThreadFactory(String name) {
    this.name = name;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    Runnable wrapped = new Country(1, runnable);
    Thread thread = defaultFactory.newThread(wrapped);
    // Every thread from this factory gets this same name, replacing the numbered name the default
    // factory assigns.
    thread.setName(name);
    return thread;
  }
}
