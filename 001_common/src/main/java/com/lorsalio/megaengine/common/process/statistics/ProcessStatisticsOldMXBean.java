package com.lorsalio.megaengine.common.process.statistics;

/**
 * 런타임에 JVM 처리된 프로세스 카운팅을 수집과 함께 분류된
 * 프로세스 카운팅을 제공하며, 서버 모니터링시 JMX 형태로 외부 모니터링 프로그램에 JMX method 호출을 통해 정보 제공
 */
public interface ProcessStatisticsOldMXBean
{
	/**
	 * 런타임에 처리된 초기값 오픈 이후로 전체 분류된 프로세스 갯수 리셋
	 */
	public void clearAllProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, Route(라우팅) 수행된 갯수
	 * @return long
	 */
	public long getRouteProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, mediate(매개변환) 수행된 갯수
	 * @return long
	 */
	public long getMediateProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, Transformation(데이타 변환) 수행된 갯수
	 * @return long
	 */
	public long getTransformProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, Orchestrate(서비스 조정) 수행된 갯수
	 * @return long
	 */
	public long getOrchestrateProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, 기타 서비스 수행된 갯수
	 * @return long
	 */
	public long getServiceOtherProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, 웹서비스(SOAP) 호출된 갯수
	 * @return long
	 */
	public long getWsProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, HTTP 호출된 갯수
	 * @return long
	 */
	public long getHttpProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, TCP(소켓)으로 호출된 갯수
	 * @return long
	 */
	public long getTcpProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, DB 호출된 갯수
	 * @return long
	 */
	public long getDbProcessStatistics();
	
	/**
	 * 전체 프로세스 가운데, 그외 기타 인보커로 호출된 갯수
	 * @return long
	 */
	public long getInvokeOtherProcessStatistics();
	
	/**
	 * 현재 처리 중인 프로세스 정보를 저장중인 프로세스맵의 정보를 모두 삭제
	 */
	public void clearAllProcessExecInfo();
	
	/**
	 * 현재 Route 수행 프로세스 갯수
	 */
	public int getRunningRouteProcessCnt();
	
	/**
	 * 현재 mediate 수행 프로세스 갯수
	 */
	public int getRunningMediateProcessCnt();
	
	/**
	 * 현재 Transform 수행 프로세스 갯수
	 */
	public int getRunningTransformProcessCnt();
	
	/**
	 * 현재 Orchestrate 수행 프로세스 갯수
	 */
	public int getRunningOrchestrateProcessCnt();
	
	/**
	 * 현재 기타 서비스 수행 프로세스 갯수
	 */
	public int getRunningServiceOtherProcessCnt();
	
	/**
	 * 현재 웹서비스 호출 수행 프로세스 갯수
	 */
	public int getRunningWsProcessCnt();
	
	/**
	 * 현재 HTTP 호출 수행 프로세스 갯수
	 */
	public int getRunningHttpProcessCnt();
	
	/**
	 * 현재 TCP 호출 수행 프로세스 갯수
	 */
	public int getRunningTcpProcessCnt();
	
	/**
	 * 현재 DB 호출 수행 프로세스 갯수
	 */
	public int getRunningDbProcessCnt();
	
	/**
	 * 현재 기타 서비스 호출 수행 프로세스 갯수
	 */
	public int getRunningInvokeOtherProcessCnt();
	
}
