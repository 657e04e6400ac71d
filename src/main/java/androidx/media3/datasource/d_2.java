/*
 * Each get call returns whatever DataSourceBitmapLoader.b() yields at that moment.
 */
package androidx.media3.datasource;

import functional.ValueSupplier;

public final class d_2 implements ValueSupplier {
    @Override
    public final Object get() {
        return DataSourceBitmapLoader.b();
    }
}
