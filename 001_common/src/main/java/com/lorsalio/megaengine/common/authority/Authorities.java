/*
 * Names the role and per-module access authority strings that are checked against a user's
 * authority set. ModuleTypeUtil maps each module type to one of these access names.
 */
package com.lorsalio.megaengine.common.authority;

public interface Authorities {

	public static final String Administrator	= "Administrator";
	public static final String Manager			= "Manager";
	public static final String User				= "User";
	public static final String RouteAccess		= "RouteAccess";
	public static final String MediateAccess	= "MediateAccess";
	public static final String OrchestrateAccess= "OrchestrateAccess";
	public static final String TransformAccess	= "TransformAccess";
	public static final String RegistryAccess	= "RegistryAccess";
	public static final String MonitorAccess	= "MonitorAccess";
	public static final String DashboardAccess	= "DashboardAccess";
	public static final String AnalysisAccess	= "AnalysisAccess";
	public static final String CustomAccess		= "CustomAccess";
	
	/**
	 * Holds the nine access authorities and leaves out the three role names Administrator, Manager
	 * and User.
	 */
	public static final String[] Accesses		= {RouteAccess, MediateAccess, OrchestrateAccess, TransformAccess, RegistryAccess, MonitorAccess, DashboardAccess, AnalysisAccess, CustomAccess};
}
