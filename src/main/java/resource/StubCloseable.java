/*
 * Closeable whose close() and finalize() both throw NullPointerException instead of releasing
 * anything.
 */
package resource;

import java.io.Closeable;

/**
 * StubCloseable objects are not closeable
 */
public class StubCloseable implements Closeable {

  @Override
  public void close() {
    throw new NullPointerException();
  }

  @Override
  public void finalize() {
    throw new NullPointerException();
  }
}
