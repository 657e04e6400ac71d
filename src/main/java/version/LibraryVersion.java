package version;

/**
 * A value pair of library name with version.
 */
public final class LibraryVersion {

  public final String libraryName;
  public final String version;

  /**
   * Creates a LibraryVersion.
   *
   * @param libraryName library name
   * @param version version string, must not be null
   */
  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    // Only version is null-checked here, yet equals and hashCode also call methods on libraryName.
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return libraryName.equals(that.libraryName) && version.equals(that.version);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both fields, so instances that are equal under equals always hash equally.
    return (libraryName.hashCode() ^ 0xf4243) * 1000003 ^ version.hashCode();
  }

  @Override
  public String toString() {
    return new StringBuilder("LibraryVersion{libraryName=").append(libraryName)
        .append(", version=").append(version).append("}").toString();
  }
}
