package app.kino.util;

/**
 * Stand-in for the gms-measurement owner of a delayed task (DelayedTask kind 2): its container
 * and the pending task.
 */
public class ActivityHolder {

    public Object container = new ActivityContainer();
    public Runnable pending;
}
