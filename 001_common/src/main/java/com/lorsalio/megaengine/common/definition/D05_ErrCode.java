/*
 * Holds error message constants, and each message text begins with its bracketed code.
 */
package com.lorsalio.megaengine.common.definition;

public interface D05_ErrCode {

	String D05_00001 = "[D05-00001] 환경설정파일 정렬을 위한 xml transformer 초기화 오류.";

}
