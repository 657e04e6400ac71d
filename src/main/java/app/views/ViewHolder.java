/*
 * Holds nine untyped view references and has no logic. Every field is null until assigned, and
 * each reader must cast it to the view type it expects.
 */
package app.views;

/**
 * Views of RootActivity, filled in its onCreate and shared by SidebarController,
 * NavigationMenuHelper and ContentListController. Typed as Object; readers cast.
 */
public final class ViewHolder {
    public Object loadingIndicator;
    public Object refreshLayout;
    public Object navigationView;
    public Object sortSpinner;
    public Object typeSpinner;
    public Object searchView;
    public Object gridView;
    public Object adapter;
    public Object titleView;
}
