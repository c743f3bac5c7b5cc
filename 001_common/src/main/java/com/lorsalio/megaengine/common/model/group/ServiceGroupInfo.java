/*
 * Read-only accessors for a service group's ids, name and group key, plus its tree root, parent
 * and children keys.
 */
package com.lorsalio.megaengine.common.model.group;

public interface ServiceGroupInfo {

	public String getId();

	public String getName();

	public String getServiceGroupId();

	public String getGroupKey();

	public String getTreeRootKey();

	public String getTreeParentKey();

	public String getTreeChildrenKey();

}
