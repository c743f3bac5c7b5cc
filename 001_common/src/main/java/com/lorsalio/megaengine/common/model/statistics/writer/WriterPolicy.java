package com.lorsalio.megaengine.common.model.statistics.writer;

/**
 * Writer 의 실행 주기 및 Statistics 유지 기간 정책 정의.
 * 
 */
public interface WriterPolicy {
	int firstExecutingPeriodMinutes = 2; // Writer 기동 시 첫 실행까지 시간. 초 단위가 아닌 분 단위.
	int lv1SchedulingPeriodMinutes = 1; // Level 1 (30분) Statistics를 생성하는 주기. 초 단위가 아닌 분 단위.
	int lv2SchedulingPeriodHours = 1; // Level 2 (1시간) Statistics를 생성하는 주기. 시간 단위.
	int lv3SchedulingPeriodDays = 1; // Level 3 Statistics를 생성하는 주기. 일 단위.
	int lv1KeepingPeriodDays = 1; // Level 1 Statistics를 유지하는 기간
	int lv2KeepingPeriodMonths = 1; // Level 2 Statistics를 유지하는 기간
}
