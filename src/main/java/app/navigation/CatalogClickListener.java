package app.navigation;

/**
 * Item-click listener of the catalog grid. The grid's holders handle the click themselves
 * (ViewActionClickListener kind 7) and use the listener only to reach its controller.
 */
public interface CatalogClickListener {
}
