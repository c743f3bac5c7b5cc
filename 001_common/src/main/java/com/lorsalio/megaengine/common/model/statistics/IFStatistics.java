package com.lorsalio.megaengine.common.model.statistics;

/**
 * 인터페이스 통계 조회 결과 한 건.
 */
public class IFStatistics {
}
