/*
 * Builds a RemoverResult from a row count and a toDate in one call by filling a new instance
 * through its setters.
 */
package com.lorsalio.megaengine.common.model.statistics.writer;

public class RemoverResultAssembler {
	public static RemoverResult create(int affectedRows, long toDate) {
		RemoverResult vo = new RemoverResult();
        vo.setAffectedRows(affectedRows);
        vo.setToDate(toDate);
        return vo;
	}

}
