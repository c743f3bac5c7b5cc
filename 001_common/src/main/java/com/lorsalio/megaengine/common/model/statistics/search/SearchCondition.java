/*
 * Carries the filters for one statistics search: nodes, types, endpoints or service paths, status,
 * time range, paging and a named period. Condition getters build their text on the first call
 * through SearchConditionUtil and keep it in a field. The source arrays and column names must
 * therefore be set before any condition is read; later setter calls do not rebuild it. getInterval
 * picks the bucket size via CustomUtil, and getStatTableName uses that size to choose the table.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

import com.lorsalio.megaengine.common.model.statistics.util.EventStatisticsUtil;
import com.lorsalio.megaengine.common.util.DB_InstanceEventUtil;
import com.lorsalio.megaengine.util.date.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 내부망/외부망 개별 서비스 통계는 endpontPath도 있고.. 다른 서비스 통계는 servicePath도 있다.
 *
 */
public class SearchCondition {
	public static final String COLUMN_ENDPOINT = "ENDPOINT";
	public static final String COLUMN_SERVICE = "SERVICE";
	public static final String COLUMN_DIRECTION = "TYPE";

	public static final int ENDPOINTPATH_SERVICEGROUP = 0;
	public static final int ENDPOINTPATH_PATH = 1;

	public static final int SERVICEPATH_SUBTYPE = 0;
	public static final int SERVICEPATH_SERVICEGROUP = 1;
	public static final int SERVICEPATH_PATH = 2;

	private String[] nodeNames;
	private String nodeCondition;
	private String type;
	private String[] subTypes;
	private String subTypeCondition;
	/**
	 * Source for both endpoint condition getters and for getEndpontPaths.
	 */
	private EndpointServiceGroupWrapper[] endpointServiceGroupWrappers;
	/**
	 * Cache shared by getEndpointEqualCondition and getEndpointLikeCondition. Whichever runs first
	 * decides the text both return afterwards.
	 */
	private String endpointCondition; 
	private String endpointColumn; //ENDPOINT or SERVICE
	private String[] subEndpointPaths; //endpoint을 구성 path. like '%endpointPaths[ENDPOINTPATH_PATH]_'
	private ServicePath[] servicePaths; //ENDPOINT and SERVICE는 같이 사용할 수 없음. ENDPOINT, SERVICE중하나.
	/**
	 * Cache shared the same way by getServiceEqualCondition and getServiceLikeCondition.
	 */
	private String serviceCondition;
	private String serviceColumn;

	private String status;
	private long from;
	private long transFrom;
	private long to;
	private long elapsTimeFrom;
	private long elapsTimeTo;
	/**
	 * Starts at 0 and has no setter, so the first getInterval call always derives it.
	 */
	private long interval = 0;
	private int page;

	private String serviceID;
	private String globalID;

	/**
	 * One of the Customs labels, or null, which CustomUtil treats like Specific period and
	 * measures from from/to.
	 */
	private String custom;


	public long getElapsTimeFrom() {
		return elapsTimeFrom;
	}
	public void setElapsTimeFrom(long elapsTimeFrom) {
		this.elapsTimeFrom = elapsTimeFrom;
	}
	
	public long getElapsTimeTo() {
		return elapsTimeTo;
	}
	public void setElapsTimeTo(long elapsTimeTo) {
		this.elapsTimeTo = elapsTimeTo;
	}
	
	public String[] getNodeNames() {
		return nodeNames;
	}
	public void setNodeNames(String[] nodeNames) {
		this.nodeNames = nodeNames;
	}	
	public String getNodeCondition() {
		// While nodeNames is null or empty, the result stays null and is retried on the next call.
		// Once built, it is kept even if setNodeNames is called again. getSubTypeCondition works
		// the same way.
		if (nodeCondition==null && getNodeNames()!=null && getNodeNames().length>0) {
			nodeCondition = SearchConditionUtil.createInCondition(getNodeNames());
		} 

		return nodeCondition;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}

	public void setSubTypes(String[] subTypes) {
		this.subTypes = subTypes;
	}
	public String[] getSubTypes() {
		return subTypes;
	}
	public String getSubTypeCondition() {
		if (subTypeCondition==null && getSubTypes()!=null && getSubTypes().length>0) {
			subTypeCondition = SearchConditionUtil.createInCondition(getSubTypes());
		}			
		return subTypeCondition;
	}	
	
	/**
	 * Returns null when there are no wrappers, the array is empty, or every wrapper has a null
	 * endpoint path. Otherwise it returns only the non-null paths, in wrapper order.
	 */
	public String[] getEndpontPaths() {
		if (endpointServiceGroupWrappers==null) return null;
		String[] array = null;
		if (endpointServiceGroupWrappers!=null && endpointServiceGroupWrappers.length>0) {
			List<String> list = new ArrayList<String>();
			for (EndpointServiceGroupWrapper endpointPath : endpointServiceGroupWrappers) {
				if (endpointPath.getEndpointPath()!=null) {
					list.add(endpointPath.getEndpointPath());
				}
			}
			if (list.size()>0) {				
				array = new String[list.size()];
				list.toArray(array);
			} 
		}

		return array;
	}
	
	public EndpointServiceGroupWrapper[] getEndpointServiceGroupWrappers() {
		return endpointServiceGroupWrappers;
	}
	
	public void setEndpointServiceGroupWrappers(EndpointServiceGroupWrapper[] endpointServiceGroupWrappers) {
		this.endpointServiceGroupWrappers = endpointServiceGroupWrappers;
	}

	public String[] getSubEndpointPaths() {
		return subEndpointPaths;
	}

	public void setSubEndpointPaths(String[] subEndpointPaths) {
		this.subEndpointPaths = subEndpointPaths;
	}	

	/**
	 * Falls back to ENDPOINT when settEndpointColumn was never called or was given null.
	 * getServiceColumn does the same with SERVICE.
	 */
	public String getEndpointColumn() {
		if (endpointColumn==null) return COLUMN_ENDPOINT;
		else return endpointColumn;
	}
	public void settEndpointColumn(String endpointColumn) {
		this.endpointColumn = endpointColumn;
	}
	
	public String getEndpointEqualCondition() {		
		if (endpointCondition==null && getEndpointServiceGroupWrappers()!=null && getEndpointServiceGroupWrappers().length>0) {
			endpointCondition = SearchConditionUtil.createEndpointOrEqualCondition(getEndpointColumn(), getEndpointServiceGroupWrappers());
		}			
		return endpointCondition;
	}
	
	public String getEndpointLikeCondition() {		
		if (endpointCondition==null && getEndpointServiceGroupWrappers()!=null && getEndpointServiceGroupWrappers().length>0) {
			endpointCondition = SearchConditionUtil.createEndpointOrLikeCondition(getEndpointColumn(), getEndpointServiceGroupWrappers());
		}			
		return endpointCondition;
	}
	
	public ServicePath[] getServiceFullPaths() {
		return servicePaths;
	}
	
	/**
	 * Keeps one slot per ServicePath, so a path whose getServicePath returns null leaves a null
	 * entry. isServicePathBySearch checks these slots to tell whether any real path was given.
	 */
	public String[] getServicePaths() {
		if (servicePaths==null) return null;
		int listSize = servicePaths.length;
		String[] array = new String[listSize];
		for (int i=0; i<listSize; i++) {
			array[i] = servicePaths[i].getServicePath();
		}
		return array;
	}
	
	public boolean isServicePathBySearch() {
		boolean result = false;
		String[] servicePath = getServicePaths();
		for (int i=0; servicePath!=null && i<servicePath.length; i++) {
			if (servicePath[i]!=null) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void setServicePaths(ServicePath[] servicePaths) {
		this.servicePaths = servicePaths;
	}	
	
	public String getServiceColumn() {
		if (serviceColumn==null) return COLUMN_SERVICE;
		else return serviceColumn;
	}
	public void setServiceColumn(String serviceColumn) {
		this.serviceColumn = serviceColumn;
	}
	
	public String getServiceEqualCondition() {
		if (serviceCondition==null && getServiceFullPaths()!=null && getServiceFullPaths().length>0) {
			// Passes the full ServicePath objects, not the strings from getServicePaths, to
			// SearchConditionUtil.
			serviceCondition = SearchConditionUtil.createServiceOrEqualCondition(getServiceColumn(),getServiceFullPaths());
		}			
		return serviceCondition;
	}
	
	public String getServiceLikeCondition() {
		if (serviceCondition==null && getServiceFullPaths()!=null && getServiceFullPaths().length>0) {
			serviceCondition = SearchConditionUtil.createServiceOrLikeCondition(getServiceColumn(),getServiceFullPaths());
		}			
		return serviceCondition;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getFrom() {
		return from;
	}
	/**
	 * Takes a boxed Long, so passing null throws NullPointerException on unboxing. The same holds
	 * for setTo and setTransFromDateForEvenWithStat.
	 */
	public void setFrom(Long from) {
		this.from = from;
	}

	public long getTransFromDateForEvenWithStat() {
		return transFrom;
	}
	
	public void setTransFromDateForEvenWithStat(Long transFrom) {
		this.transFrom = transFrom;
	}

	public long getTo() {
		return to;
	}
	public void setTo(Long to) {
		this.to = to;
	}

	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		// Fixed at 30 rows per page; setPage only changes which page is read.
		return 30;
	}

	public long getInterval() {
		// below one minute the interval is derived from the custom period or from/to
		if (interval<60000L) {
			// A named period always yields at least 60000, so it is computed once and kept. A
			// from/to result below 60000 leaves the field under the threshold, so it is recomputed
			// on every call. An unknown custom label throws IllegalArgumentException here.
			interval = CustomUtil.getInterval(this);
		}
		return interval;
	}

	public String getStatTableName() {
		// Example: Last 1 hour gives 300000 and reads the table that DB_InstanceEventUtil picks
		// for from. Last 3 hours gives 600000 and the statistics table for that interval. The test
		// reads the field, which getInterval has just updated, so it equals _interval.
		long _interval = getInterval();
		// intervals up to five minutes read the raw event table
		if (interval<=300000L) {
			return DB_InstanceEventUtil.getTableName(this.getFrom());
		} else {
			return EventStatisticsUtil.getTableName(_interval);
		}
	}
	
	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getCustom() {
		return custom;
	}	
		

	public String getServiceID() {
		return serviceID;
	}
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
	
	public String getGlobalID() {
		return globalID;
	}
	public void setGlobalID(String globalID) {
		this.globalID = globalID;
	}	

	/**
	 * Cached conditions print null until their getters have run, and formatted dates appear only
	 * for positive timestamps.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" [ ");
		sb.append("nodeNames=").append(nodeNames);
		sb.append(",nodeCondition=").append(nodeCondition);
		sb.append(",type=").append(type);		
		sb.append(",subTypes=").append(subTypes);
		sb.append(",subTypeCondition=").append(subTypeCondition);
		sb.append(",endpointCondition=").append(endpointCondition);
		sb.append(",endpointColumn=").append(endpointColumn);
		sb.append(",subEndpointPaths=").append(subEndpointPaths);
		sb.append(",serviceCondition=").append(serviceCondition);
		sb.append(",serviceColumn").append(serviceColumn);
		sb.append(",status=").append(status);
		sb.append(",from=").append(from);
		if (from>0) sb.append(",fromDate=").append(DateUtil.getDateFormatForMillis(from));
		sb.append(",to=").append(to);
		if (to>0) sb.append(",toDate=").append(DateUtil.getDateFormatForMillis(to));
		sb.append(",transFrom=").append(transFrom);
		if (transFrom>0) sb.append(",transFromDate=").append(DateUtil.getDateFormatForMillis(transFrom));
		sb.append(",interval=").append(interval);
		sb.append(",page=").append(page);
		// Each service path and endpoint wrapper goes on its own line, using its own toString.
		if (servicePaths!=null && servicePaths.length>0) {	
			for (ServicePath servicePath : servicePaths) {
				sb.append("\n").append(servicePath);
			}
		}
		if (endpointServiceGroupWrappers!=null && endpointServiceGroupWrappers.length>0) {	
			for (EndpointServiceGroupWrapper endpointServiceGroupWrapper : endpointServiceGroupWrappers) {				
				sb.append("\n").append(endpointServiceGroupWrapper);
			}
		}
		// Only one identifier is printed. serviceID wins, and globalID appears only when serviceID
		// is null.
		if (serviceID!=null) {			
			sb.append(",ID=").append(serviceID);
		} else if (globalID!=null) {			
			sb.append(",GID=").append(globalID);
		}
		sb.append("]");
		return sb.toString();

	}
}
