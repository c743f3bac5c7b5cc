/*
 * Contract for looking up interface metadata by id, and for getting a clone tied to a requesting
 * system and channel.
 */
package com.lorsalio.megaengine.common.legacy;

import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;

public interface InterfaceMananger{
    public InterfaceMeta getIFMeta(String ifId);
    public InterfaceMeta getCloneIFMeta(String ifId, String reqOrgSysCd, String channelId) throws CloneNotSupportedException;

}
