package version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A registry to store the libraries (and their versions).
 */
public final class VersionRegistry {
  /**
   * volatile so a newly stored instance is seen by other threads.
   */
  public static volatile VersionRegistry instance;
  public final HashSet<LibraryVersion> libraries;

  // The argument does not change the created registry.
  public VersionRegistry(int variant) {
    this.libraries = new HashSet<>();
  }

  public Set<LibraryVersion> getLibraries() {
    // Returns a read-only view of the live set, not a copy.
    synchronized (libraries) {
      return Collections.unmodifiableSet(libraries);
    }
  }

}
