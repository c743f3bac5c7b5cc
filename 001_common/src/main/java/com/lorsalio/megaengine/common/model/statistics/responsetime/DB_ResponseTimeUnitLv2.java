/*
 * Level-two response-time bucket; adds nothing to DB_ResponseTimeUnit beyond its type.
 */
package com.lorsalio.megaengine.common.model.statistics.responsetime;

public class DB_ResponseTimeUnitLv2 extends DB_ResponseTimeUnit {

    private static final long serialVersionUID = 6012290303816577614L;

}
