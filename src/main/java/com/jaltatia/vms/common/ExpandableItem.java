/*
 * Declares no members; ExpandableGroup extends it, so every group is also an ExpandableItem.
 */
package com.jaltatia.vms.common;

public interface ExpandableItem {
}
