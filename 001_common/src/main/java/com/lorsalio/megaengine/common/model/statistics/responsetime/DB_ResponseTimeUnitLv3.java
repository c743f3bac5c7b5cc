/*
 * Level-three response-time bucket; adds nothing to DB_ResponseTimeUnit beyond its type.
 */
package com.lorsalio.megaengine.common.model.statistics.responsetime;

public class DB_ResponseTimeUnitLv3 extends DB_ResponseTimeUnit {

    private static final long serialVersionUID = -4781942070546538105L;

}
