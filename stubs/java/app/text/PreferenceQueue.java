// Stand-in for firebase-messaging's SharedPreferencesQueue (package-private in the served jar) under
// the tree's name: the queue, its preferences, separator and key that SwitchRunnable kind 7 saves.
package app.text;

public final class PreferenceQueue {
    public Object items;
    public Object preferences;
    public Object separator;
    public Object key;
}
