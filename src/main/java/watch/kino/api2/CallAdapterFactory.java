/*
 * Hands out call adapters only for return types whose raw type is ApiCall and returns null for any
 * other type. For a parameterized ApiCall, it reads the first type argument's upper bound as the
 * response type and passes it to an AppCache. The stored executor goes along unless the method is
 * annotated with SkipCallbackExecutor, in which case null is passed instead.
 */
package watch.kino.api2;

import app.common.AppCache;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class CallAdapterFactory extends BaseCallAdapterFactory {
    /**
     * Executor given to each adapter whose method lacks SkipCallbackExecutor.
     */
    public final CallbackExecutor executor;

    public CallAdapterFactory(CallbackExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final CallAdapter createCallAdapter(Type type, Annotation[] annotationArr) {
        boolean hasAnnotation;
        if (Network.getRawType(type) != ApiCall.class) {
            // Null means this factory does not adapt the type.
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type parameterUpperBound = Network.getParameterUpperBound(0, (ParameterizedType) type);
            boolean z = true;
            hasAnnotation = Network.hasAnnotation(annotationArr, SkipCallbackExecutor.class);
            if (hasAnnotation) {
                z = false;
            }
            return new AppCache(parameterUpperBound, z ? this.executor : null, 3);
        }
        // A raw ApiCall has no type argument from which to take the response type, so it is
        // rejected.
        throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
    }
}
