/*
 * Builds DB_User values from plain arguments or from a DOM element. The element form and
 * createById both pass through the two create overloads, so the trimming and empty checks sit in
 * one place.
 */
package com.lorsalio.megaengine.common.model.account;

import com.lorsalio.megaengine.util.string.StringUtil;

import org.w3c.dom.Element;

public class DB_UserAssembler {
	public static DB_User create(String id, String password, String metaId, String initialScreenData) {
		DB_User vo = new DB_User();
		vo.setId(id);
		vo.setPassword(password);
		vo.setMetaId(metaId);
		vo.setInitialScreenData(initialScreenData);
		return vo; 
	}
	
	public static DB_User create(String id, String name, String password, String metaId, String initialScreenData, String deptCd, String deptNm, String telNo, String kakaoId, String email) {
		DB_User vo = new DB_User();
		vo.setId(id);
		vo.setName(name);
		vo.setPassword(password);
		vo.setMetaId(metaId);
		vo.setInitialScreenData(initialScreenData);
		// Optional fields are set only when StringUtil.isNotEmpty accepts them, and then trimmed,
		// so " D01 " is stored as "D01"; a rejected value leaves its field unset.
		if(StringUtil.isNotEmpty(deptCd)) vo.setDeptCd(deptCd.trim());
		if(StringUtil.isNotEmpty(deptNm)) vo.setDeptNm(deptNm.trim());
		if(StringUtil.isNotEmpty(telNo)) vo.setTelNo(telNo.trim());
		if(StringUtil.isNotEmpty(kakaoId)) vo.setKakaoId(kakaoId.trim());
		if(StringUtil.isNotEmpty(email)) vo.setEmail(email.trim());
		return vo;
	}
	
	public static DB_User create(Element e, String metaId) {
		// Following DOM, getAttribute returns an empty string for an absent attribute, so missing
		// contact attributes fail the checks above, while id, name and password are passed on
		// untrimmed.
		String id = e.getAttribute("userId");
		String name = e.getAttribute("name");
		String password = e.getAttribute("password");
		String initialScreenData = e.getAttribute("initialScreenData");
		String deptCd = e.getAttribute("deptCd");
		String deptNm = e.getAttribute("deptNm");
		String telNo = e.getAttribute("telNo");
		String kakaoId = e.getAttribute("kakaoId");
		String email = e.getAttribute("email");
		
		// metaId always comes from the caller, never from the element.
		return create(id, name, password, metaId, initialScreenData, deptCd, deptNm, telNo, kakaoId, email);
	}
	
	public static DB_User createById(String id) {
		String password = null;
		String metaId = null;
		String initialScreenData = null;
		// Only id is given; password, metaId and initialScreenData are passed as null.
		return create(id, password, metaId, initialScreenData);
		
	}
}
