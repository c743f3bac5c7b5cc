/*
 * Level-one response-time bucket; adds nothing to DB_ResponseTimeUnit beyond its type.
 */
package com.lorsalio.megaengine.common.model.statistics.responsetime;

public class DB_ResponseTimeUnitLv1 extends DB_ResponseTimeUnit {

    private static final long serialVersionUID = 4892033288145198722L;

}
