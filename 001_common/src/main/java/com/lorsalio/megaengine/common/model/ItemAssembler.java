/*
 * Factory methods that fill Item elements: two copy the given values straight in, and
 * createForResource snaps an HHmm time onto a ten-minute boundary.
 */
package com.lorsalio.megaengine.common.model;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.number.NumberUtil;

import java.util.Calendar;

public class ItemAssembler {

	public static Item create (long from, long to, String value, long interval) {
		Item vo = new Item();
		vo.setFrom(from);
		vo.setTo(to);
		vo.setValue(value);

		String format = null;
		
		// Adds readable copies of the raw from and to numbers next to them.
		vo.setAttribute("fromDate", DateUtil.getDateFormat(from, "yyyy-MM-dd HH:mm:ss"));
		vo.setAttribute("toDate", DateUtil.getDateFormat(to, "yyyy-MM-dd HH:mm:ss"));

		return vo;
	}
	
	public static Item craete(long from, long to, String max, String min, String value) {
		Item vo = new Item();
		vo.setFrom(from);
		vo.setTo(to);
		vo.setMax(max);
		vo.setMin(min);
		vo.setValue(value);
		return vo;
	}
	
	/**
	 * 수집 시각(HHmm)의 분 끝자리를 10분 단위로 맞춰 from, to 로 설정한다.
	 */
	public static Item createForResource(Object[] objects, String type,  Calendar cal) {
		String from = (String) objects[0];
		String to = (String) objects[1];

		
		Item vo = new Item();
		// objects[0] must hold a String and objects[2] a Long, or the casts throw.
		long value = (long) objects[2];

		// min is the last digit of HHmm, so "1437" gives 7.
		int min = NumberUtil.toInt(from.substring(3), 0);
				
		// Rounds up: for "1437" the caller's Calendar is set to 14:37 and moved 3 minutes to give
		// "1440", and "2357" wraps to "0000". The Calendar passed in stays changed, and both
		// attributes get the snapped value.
		if(min > 4) {
			cal.set(Calendar.HOUR_OF_DAY, NumberUtil.toInt(from.substring(0, 2)));
			cal.set(Calendar.MINUTE, NumberUtil.toInt(from.substring(2)));
			cal.add(Calendar.MINUTE, 10 - min);
			from = DateUtil.getDateFormat(cal.getTime(), "HHmm");
			vo.setAttribute("from", from);
			vo.setAttribute("to", from);
		}else if (min > 0 && min < 5) {
			// Rounds down by zeroing the last digit, so "1432" becomes "1430".
			vo.setAttribute("from", from.substring(0, 3) + "0");
			vo.setAttribute("to", from.substring(0, 3) + "0");
		}else {
			vo.setAttribute("from", from);
			vo.setAttribute("to", from);

		}
		
		vo.setValue(String.valueOf(value));
		
		return vo;
	}
}
