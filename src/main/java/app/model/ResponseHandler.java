package app.model;

import A3.G_2;

/**
 * Adds two callback-taking page fetches on top of all ItemRepository loaders.
 */
public interface ResponseHandler extends ItemRepository {

    Object fetchPage(Request request, G_2 page, W3.x_2 callback);

    Object fetchMore(Request request, G_2 page, W3.x_2 callback);
}
