/*
 * Base type for every adapter row; the adapter's filter matches queries against getTitle.
 */
package app.directory.adapter;

public abstract class ListItem {
    public abstract String getTitle();
}
