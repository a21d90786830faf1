/*
 * Extends ExpandableItem with a ChildItem type parameter and declares no members of its own.
 */
package com.jaltatia.vms.common;

public interface ExpandableGroup<ChildItem> extends ExpandableItem {
}
