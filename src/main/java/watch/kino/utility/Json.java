/*
 * Declares two static native methods; their bodies are native code.
 */
package watch.kino.utility;

abstract class Json {
   public static native boolean json_decode(String data, String key);

   public static native String[] json_load(String data);
}
