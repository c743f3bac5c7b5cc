package com.lorsalio.megaengine.common.interfaceMeta;

import com.lorsalio.megaengine.common.legacy.InterfaceMananger;
import com.lorsalio.megaengine.util.string.StringUtil;

/**
 * Process-wide holder of the loaded interface metadata. Lookups return null until a loader has
 * called setInterfaceMeta.
 */
public class InterfaceMetaObserver {
	private InterfaceMananger interfaceMetaMgr;
	
	/**
	 * Holder idiom: the instance is built on the first getInstance call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class Singleton {
		private static final InterfaceMetaObserver instance = new InterfaceMetaObserver();
	}
	
	public static InterfaceMetaObserver getInstance() {
		return Singleton.instance;
	}

	/**
	 * interface Meta Loader에서 호출하여 load한 Meta정보를 지정한다.
	 * @param interfaceMeta
	 */
	public void setInterfaceMeta(InterfaceMananger interfaceMeta) {
		interfaceMetaMgr = interfaceMeta;
	}
	
	/**
	 * InterfaceMeta정보를 Return한다.
	 * @param ifId
	 * @return
	 */
	public InterfaceMeta getIFMeta(String ifId) {
		// Returns null when no manager is set or when ifId is null or empty.
		if (interfaceMetaMgr != null) {
			if (StringUtil.isNotEmpty(ifId)) {
				return interfaceMetaMgr.getIFMeta(ifId);
			}
		}
		return null;
	}
	
	/**
	 * InterfaceMeta의 복사본을 return한다.
	 * @param ifId
	 * @param reqOrgCd
	 * @param reqSysCd
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public InterfaceMeta getCloneIFMeta(String ifId, String reqOrgCd, String reqSysCd) throws CloneNotSupportedException {
		InterfaceMeta ifMeta = getIFMeta(ifId);
		if(ifMeta == null) //잘못된 ifId요청의 경우 null
			return null;
		// The request codes are written to the clone, not to the instance held by the manager. An
		// empty code leaves the cloned value as it was.
		InterfaceMeta cloneIFMeta = ifMeta.clone();
		if(StringUtil.isNotEmpty(reqOrgCd))
			cloneIFMeta.setMetaValue("reqOrgCd", reqOrgCd);
		if(StringUtil.isNotEmpty(reqSysCd))
			cloneIFMeta.setMetaValue("reqSysCd", reqSysCd);
		return cloneIFMeta;
	}

}
