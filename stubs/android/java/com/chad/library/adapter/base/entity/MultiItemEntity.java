// Replacement for BaseRecyclerViewAdapterHelper's MultiItemEntity (library not served by any
// registry): a list item that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
