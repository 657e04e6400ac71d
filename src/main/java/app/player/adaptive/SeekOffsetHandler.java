/*
 * Dynamic-proxy handler that forwards every call to a wrapped TextRenderer. It subtracts
 * CustomRenderersFactory.streamOffsetUs from argument 0 of render and resetPosition and from
 * argument 3 of enable. Calls without arguments, and all other methods, pass through unchanged.
 */
package app.player.adaptive;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import androidx.media3.exoplayer.text.TextRenderer;

import watch.kino.player.CustomRenderersFactory;

/**
 * Shifts the position argument of render, resetPosition and enable by the
 * stream offset before delegating the call.
 */
public final class SeekOffsetHandler
        implements InvocationHandler
{
    public final TextRenderer target;

    public SeekOffsetHandler( TextRenderer delegate )
    {
        this.target = delegate;
    }

    @Override
    public final Object invoke( Object proxy, Method method, Object[] args )
            throws Throwable
    {
        TextRenderer target = this.target;
        String name = method.getName();

        if ( args != null )
        {
            if ( name.equals( "render" ) || name.equals( "resetPosition" ) )
            {
                Object[] params = args;
                // The caller's args array is changed in place. Example: with streamOffsetUs
                // 2000000, a render at 12000000 reaches the renderer as 10000000.
                params[ 0 ] = Long.valueOf( ( (Long) params[ 0 ] ).longValue() - CustomRenderersFactory.streamOffsetUs );
            }
            else if ( name.equals( "enable" ) )
            {
                Object[] params = args;
                params[ 3 ] = Long.valueOf( ( (Long) params[ 3 ] ).longValue() - CustomRenderersFactory.streamOffsetUs );
            }
        }

        try
        {
            return method.invoke( target, args );
        }
        catch ( InvocationTargetException e )
        {
            // Unwraps the reflection wrapper, so callers see the renderer's own exception rather
            // than InvocationTargetException.
            throw e.getCause();
        }
    }
}
