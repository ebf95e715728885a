/*
 * Wraps a HolderItem by passing it unchanged to the holder.AbstractHolder constructor.
 */
package app.base;

import model.HolderItem;

public final class BaseHolder extends holder.AbstractHolder {
    public BaseHolder(HolderItem item) {
        super(item);
    }
}
