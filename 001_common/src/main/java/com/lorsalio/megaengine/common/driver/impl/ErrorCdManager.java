package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.model.interfaces.DB_ERROR_CD;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;

import net.sf.ehcache.store.chm.ConcurrentHashMap;

/**
 * DB에 등록된 에러코드 정보를 메모리에 로드하고 에러코드 정보를 관리하는 객체. <br>
 */
public class ErrorCdManager {
	/**
	 * The field is volatile so that, with the double-checked lock below, no thread sees a partly
	 * built instance.
	 */
	private static volatile ErrorCdManager errCdManager = null;
	private Map<String, DB_ERROR_CD> errCdInfoMap = null;
	private ErrorCdDriver driver = null;

	private ErrorCdManager(){
		errCdInfoMap = new ConcurrentHashMap<>();
	}

	/**
	 * ErrorCdManager의 싱글톤 객체를 반환한다.
	 * @return 싱글톤으로 생성된 ErrorCdManager 객체.
	 */
	public static ErrorCdManager getInstance(){
		if(errCdManager == null){
			synchronized (ErrorCdManager.class) {
				if(errCdManager == null){
					errCdManager = new ErrorCdManager();
				}
			}
		}
		return errCdManager;
	}

	/**
	 * ErrorCdManager 객체에 등록된 에러코드를 제거한다.
	 */
	public void clearErrorCd(){
		errCdInfoMap.clear();
	}

	/**
	 * 에러코드를 등록한다.
	 * @param errCdInfo 등록할 에러코드.
	 */
	public void registErrorCd(DB_ERROR_CD errCdInfo){
		// The first registration of a code wins, and later entries with the same code are ignored.
		if(errCdInfoMap != null && !errCdInfoMap.containsKey(errCdInfo.getCode())){
			errCdInfoMap.put(errCdInfo.getCode(), errCdInfo);
		}
	}

	/**
	 * ErrorCdManager 객체에 등록된 에러코드에 해당하는 DB_ERROR_CD 객체를 반환한다. <br>
	 * 만약 ErrorCdManager 객체에 등록된 에러코드가 없을 경우, ErrorCdDriver 를 이용하여
	 * 해당 에러코드를 조회하여 반환한다.
	 * @param errCd 조회할 에러코드.
	 * @return 에러코드에 해당하는 DB_ERROR_CD 객체.
	 */
	public DB_ERROR_CD getErrorCd(String errCd){
		// A cache hit returns at once. On a miss, with a driver set and a non-empty code, the row
		// is read from the database and cached. No row, or a failed load, gives null. A miss is
		// not cached, so each lookup of an unknown code queries again.
		if(errCdInfoMap != null && errCdInfoMap.containsKey(errCd)){
			return errCdInfoMap.get(errCd);
		} else if(driver != null && StringUtil.isNotEmpty(errCd)){
			DB_ERROR_CD loadObj = null;
			try {
				loadObj = driver.loadErrorCdAndMsg(errCd);
				if(loadObj != null){
					registErrorCd(loadObj);
				}

				return loadObj;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * ErrorCdDriver 를 주입한다.
	 * @param driver 주입할 ErrorCdDriver.
	 */
	public void setDriver(ErrorCdDriver driver){
		this.driver = driver;
	}
	/**
	 * ErrorCdManager 객체에 등록된 에러코드의 레거시 에러코드를 반환한다.
	 * @param errCd 조회할 에러코드.
	 * @return 에러코드의 레거시 에러코드.
	 */
	public String getLegacyErrorCd(String errCd){
		DB_ERROR_CD dbErrCd = getErrorCd(errCd);
		return dbErrCd == null ? null : dbErrCd.getLegacyCode();
	}
}
