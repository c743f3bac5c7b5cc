/*
 * Holds the license field-name arrays as interface constants. Initializing the interface runs
 * initialize through the initialized constant, which wraps each array in a list and returns true.
 */
package com.lorsalio.megaengine.framework.initialize;

import java.util.Arrays;

interface LicenseFieldNames {
    String[] licenseFields = {"LICENSE_TYPE", "PRODUCT", "MODULE"};
    String[] hostNameLicenseFields = {"HOST_NAME", "START_DATE", "END_DATE"};
    String[] hostIdLicenseFields = {"HOST_ID", "START_DATE", "END_DATE"};
    String[] hostNameCpuFields = {"HOST_NAME", "CPU_NO"};
    String[] hostIdCpuFields = {"HOST_ID", "CPU_NO"};
    /**
     * This is declared after the five arrays, and since fields initialize in textual order,
     * initialize sees them already set.
     */
    boolean initialized = initialize();

    /**
     * 각 필드 배열을 목록으로 감싼다 (결과는 사용하지 않음).
     */
    static boolean initialize() {
        Arrays.asList(licenseFields);
        Arrays.asList(hostNameLicenseFields);
        Arrays.asList(hostIdLicenseFields);
        Arrays.asList(hostNameCpuFields);
        Arrays.asList(hostIdCpuFields);
        return true;
    }
}
