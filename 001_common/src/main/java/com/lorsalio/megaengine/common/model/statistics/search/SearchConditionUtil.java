/*
 * Builds SQL filter text for statistics searches as plain strings. Each of the four condition
 * methods returns text starting with " AND (" so it can be appended to an existing WHERE clause.
 * Inside it, each array element becomes its own parenthesized group of ANDed comparisons, and the
 * groups are joined with OR. The equal variants compare with =, while the like variants use LIKE
 * with a trailing % for a prefix match. createInCondition returns only a comma-separated list of
 * quoted values, and every value passes through escape before it is quoted.
 */
package com.lorsalio.megaengine.common.model.statistics.search;

public class SearchConditionUtil {

	// Doubles single quotes so a value cannot close the SQL literal it is placed in
	private static String escape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * A path or group counts only when it is non-null and non-empty, and the AND between them is
	 * added only when both are present. Example: column ENDPOINT with path /a and group g gives "
	 * AND ((ENDPOINT = '/a'  AND SERVICEGROUP = 'g' ) ) ". With two elements, " OR " separates
	 * their groups.
	 */
	public static String createEndpointOrEqualCondition(String columnName,
			EndpointServiceGroupWrapper[] endpointServiceGroup) {
		int endpointCnt = endpointServiceGroup.length;
		String s = " AND (";
		for (int i = 0; i < endpointCnt; i++) {
			EndpointServiceGroupWrapper vo = endpointServiceGroup[i];
			
			s += "(";
			String endpointPath = vo.getEndpointPath();
			if (endpointPath != null && endpointPath.length() > 0) {
				s += columnName + " = '" + escape(endpointPath) + "' ";
			}
			
			String serviceGroup = vo.getServiceGroup();
			if(serviceGroup != null && serviceGroup.length() > 0){
				if(endpointPath != null && endpointPath.length() > 0){
					s += " AND ";
				}
				s += "SERVICEGROUP = '" + escape(serviceGroup) + "' ";
			}
			s += ")";
			if (i < endpointCnt - 1) {
				s += " OR ";
			}
		}
		s += " ) ";
		return s;
	}

	/**
	 * Same shape as the equal variant, except that the path becomes a prefix match: path /a yields
	 * ENDPOINT LIKE '/a%'.
	 */
	public static String createEndpointOrLikeCondition(String columnName,
			EndpointServiceGroupWrapper[] endpointServiceGroup) {
		int endpointCnt = endpointServiceGroup.length;
		String s = " AND (";
		for (int i = 0; i < endpointCnt; i++) {
			EndpointServiceGroupWrapper vo = endpointServiceGroup[i];
			s += "(";
			String endpointPath = vo.getEndpointPath();
			if (endpointPath != null && endpointPath.length() > 0) {
				s += columnName + " LIKE '" + escape(endpointPath) + "%' ";
			}
			
			String serviceGroup = vo.getServiceGroup();
			if(serviceGroup != null && serviceGroup.length() > 0){
				if(endpointPath != null && endpointPath.length() > 0){
					s += " AND ";
				}
				s += "SERVICEGROUP = '" + escape(serviceGroup) + "' ";
			}
			s += ")";
			if (i < endpointCnt - 1) {
				s += " OR ";
			}
		}
		s += " ) ";
		return s;
	}
	
	/**
	 * Unlike the endpoint methods, each field is tested only for null, so an empty string still
	 * adds a comparison against ''. Fields appear in the order SUBTYPE, SERVICEGROUP, then the
	 * given column. AND goes before a field only when an earlier field was added.
	 */
	public static String createServiceOrEqualCondition(String columnName,
			ServicePath[] servicesArray) {
		String s = " AND (";
		int serviceCnt = servicesArray.length;
		for (int i = 0; i < serviceCnt; i++) {
			ServicePath vo = servicesArray[i];
			s += "(";
            
			if(vo.getSubType() != null){
			    s += " SUBTYPE = '" + escape(vo.getSubType()) + "' ";
			}
			
			if(vo.getServiceGroup() != null){
			    if(vo.getSubType() != null){
	                s += " AND ";
	            }
                s += " SERVICEGROUP = '" + escape(vo.getServiceGroup()) + "' ";
			}
			
			if (vo.getServicePath() != null) {
			    if(vo.getSubType() != null || vo.getServiceGroup() != null){
	                s += " AND ";
	            }
				s += columnName + " = '" + escape(vo.getServicePath()) + "' ";
			}
			s += ")";
			if (i < serviceCnt - 1) {
				s += " OR ";
			}
		}
		s += " ) ";
		return s;
	}

	public static String createServiceOrLikeCondition(String columnName,
			ServicePath[] servicesArray) {
		String s = " AND (";
		int serviceCnt = servicesArray.length;
		for (int i = 0; i < serviceCnt; i++) {
			ServicePath vo = servicesArray[i];
			s += "(";
			
			if(vo.getSubType() != null){
				s += " SUBTYPE = '" + escape(vo.getSubType()) + "' ";
			}
			
			if(vo.getServiceGroup() != null){
			    if(vo.getSubType() != null){
                    s += " AND ";
                }
				s += " SERVICEGROUP = '" + escape(vo.getServiceGroup()) + "' ";
			}
			if (vo.getServicePath() != null) {
			    if(vo.getSubType() != null || vo.getServiceGroup() != null){
	                s += " AND ";
	            }
				s += columnName + " LIKE '" + escape(vo.getServicePath()) + "%' ";
			}
			
			s += ")";
			if (i < serviceCnt - 1) {
				s += " OR ";
			}
		}
		s += " ) ";
		return s;
	}

	/**
	 * Example: {"A","B"} gives 'A', 'B' and {"A"} gives 'A'. An empty array reaches array[0] and
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String createInCondition(String[] array) {
		String s = "";
		if(array.length > 1) {
			for(int i = 0; i < array.length; i++) {
				if(i == array.length - 1) {
					s += "'" + escape(array[i]) + "'";
				} else {
					s += "'" + escape(array[i]) + "', ";
				}
			}
		} else {
			s += "'" + escape(array[0]) + "'"; 
		}
		
		return s;
	}

}
