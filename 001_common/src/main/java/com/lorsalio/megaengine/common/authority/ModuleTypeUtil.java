/*
 * Narrows the comma-separated "moduleType" system property to the module types the logged-in user
 * may use, by mapping each type to its access authority. It also exposes two boolean configuration
 * flags read through MegawareConstant.
 */
package com.lorsalio.megaengine.common.authority;

import com.lorsalio.megaengine.util.constant.MegawareConstant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ModuleTypeUtil {
	
	/**
	 * 로그인 유저의 기능권한과 시스템의 module type값을 비교하여 해당 모듈에 사용자가 권한있는 모듈 type을 리턴
	 */
	public static String getModuleType(Set<String> authorities) {
		String moduleType		= System.getProperty("moduleType", "");
		
		// With no authorities, the raw property is returned unfiltered, and as an empty string
		// when the property is unset.
		if (authorities == null || authorities.size() == 0)	{ return moduleType; }
		
		// ex) systemModuleTypes: "Route,Transform"
		String[] systemModuleTypes	= StringUtils.split(System.getProperty("moduleType", ""), ",");
		
		// ex) systemModuleTypeSet: {"Route", "Transform"}
		Set<String> systemModuleTypeSet = new HashSet<String>(Arrays.asList(systemModuleTypes));
		
		/** systemModuleTypes에 있는 모듈타입중 로그인한 사용자가 권한이 있는 모듈타입만 리턴
		 */ 
		Set<String> moduleTypeSet = new HashSet<String>();
		// Each entry is trimmed before lookup and before it is added, so " Route" and "Route"
		// collapse into one. Unknown types map to null and are dropped unless the authority set
		// itself contains null.
		for (String moduleType1 : systemModuleTypeSet) {
			if (authorities.contains(getAuthorityByModuleType(moduleType1.trim()))) {
				moduleTypeSet.add(moduleType1.trim());
			} 
		}
		
		// The order follows the HashSet, not the property. For "Route,Transform" with only
		// RouteAccess granted, the result is "Route". With no match, it is "".
		String moduleTypes[] = new String[moduleTypeSet.size()];
		moduleTypeSet.toArray(moduleTypes);
		
		moduleType = "";
		for (int i=0; i < moduleTypes.length; i++) {
			if (i == moduleTypes.length-1) { moduleType = moduleType + moduleTypes[i]; }
			else	{ moduleType = moduleType + moduleTypes[i] + ",";}
		}
			
		return moduleType;
	}
	
	public static String getAuthorityByModuleType(String moduleType) {
		if (ModuleTypes.Route.equals(moduleType))				{return  Authorities.RouteAccess;}
		else if (ModuleTypes.Mediate.equals(moduleType))		{return  Authorities.MediateAccess;}
		else if (ModuleTypes.Orchestrate.equals(moduleType))	{return  Authorities.OrchestrateAccess;}
		else if (ModuleTypes.Transform.equals(moduleType))		{return  Authorities.TransformAccess;}
		else if (ModuleTypes.Registry.equals(moduleType))		{return  Authorities.RegistryAccess;}
		else if (ModuleTypes.Monitor.equals(moduleType))		{return  Authorities.MonitorAccess;}
		else if (ModuleTypes.Dashboard.equals(moduleType))		{return  Authorities.DashboardAccess;}
		else if (ModuleTypes.Analysys.equals(moduleType))		{return  Authorities.AnalysisAccess;}
		else if (ModuleTypes.Custom.equals(moduleType))			{return  Authorities.CustomAccess;}
		
		// A type outside ModuleTypes, including a different case such as "route", has no
		// authority.
		return null;
	}
	
	/**
	 * Both flags default to false when their keys are absent.
	 */
	public static boolean getKCSSync() {
		return MegawareConstant.getBooleanValue("KCS.SCHEMA.SYNC", false);
	}
	
	public static boolean getServiceGroupDesign() {
		return MegawareConstant.getBooleanValue("serviceGroup.design", false);
	}
}
