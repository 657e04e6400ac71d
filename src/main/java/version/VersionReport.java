/*
 * Formats library sets as "name/version" entries joined by single spaces. The fixed set is
 * formatted once at construction, while the registry is read again on every describe call.
 */
package version;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a space-separated "name/version" string from a fixed set of libraries
 * plus the libraries held by a {@link VersionRegistry}.
 */
public final class VersionReport {
  public final String versionString;
  public final VersionRegistry registry;

  public VersionReport(Set<LibraryVersion> existingLibraries, VersionRegistry registry) {
    versionString = join(existingLibraries);
    this.registry = registry;
  }

  /**
   * For libraries a/1 and b/2 this gives "a/1 b/2"; the space is added only when another entry
   * follows, and an empty set gives an empty string.
   */
  public static String join(Set<LibraryVersion> libraries) {
    StringBuilder builder = new StringBuilder();
    Iterator<LibraryVersion> iter = libraries.iterator();
    while (iter.hasNext()) {
      LibraryVersion library = iter.next();
      builder.append(library.libraryName).append('/').append(library.version);
      if (iter.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  public String describe() {
    if (registry.getLibraries().isEmpty()) {
      return versionString;
    }

    String userAgentSuffix = join(registry.getLibraries());
    return versionString + ' ' + userAgentSuffix;
  }
}
