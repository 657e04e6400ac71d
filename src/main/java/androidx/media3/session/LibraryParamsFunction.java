package androidx.media3.session;

import transform.ValueTransform;

/**
 * Turns an input into a library result while keeping the captured LibraryParams. Kind 0 treats the
 * input as MediaItemsWithStartPosition. Every other kind treats it as a Throwable, so this single
 * class can serve both the success branch and the failure branch of a transform.
 */
public final class LibraryParamsFunction implements ValueTransform {
  public final int kind;
  public final MediaLibraryService.LibraryParams params;

  /**
   * The kind comes first here, unlike in most sibling task classes, where it is the last argument.
   */
  public LibraryParamsFunction(int i, MediaLibraryService.LibraryParams libraryParams) {
    this.kind = i;
    this.params = libraryParams;
  }

  @Override
  public final Object apply(Object input) {
    switch (this.kind) {
      case 0:
        return MediaLibrarySessionImpl.itemsToLibraryResult(this.params, (MediaSession.MediaItemsWithStartPosition) input);
      default:
        return MediaLibrarySessionImpl.errorToLibraryResult(this.params, (Throwable) input);
    }
  }
}
