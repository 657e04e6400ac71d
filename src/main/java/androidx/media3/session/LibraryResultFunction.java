package androidx.media3.session;

/**
 * Implements w_2 so that a LibraryResult can be mapped to a new J_2 through the captured legacy
 * stub. Kind 0 uses convertLibraryResultAsync and every other kind uses processLibraryResultAsync.
 * The input is cast to LibraryResult before either call.
 */
public final class LibraryResultFunction implements com.google.common.util.concurrent.w_2 {
  public final int kind;
  public final MediaLibraryServiceLegacyStub stub;

  public LibraryResultFunction(MediaLibraryServiceLegacyStub mediaLibraryServiceLegacyStub, int i) {
    this.kind = i;
    this.stub = mediaLibraryServiceLegacyStub;
  }

  @Override
  public final com.google.common.util.concurrent.J_2 apply(Object result) {
    switch (this.kind) {
      case 0:
        return MediaLibraryServiceLegacyStub.convertLibraryResultAsync(this.stub, (LibraryResult) result);
      default:
        return MediaLibraryServiceLegacyStub.processLibraryResultAsync(this.stub, (LibraryResult) result);
    }
  }
}
