package com.lorsalio.megaengine.util.number;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.math.BigInteger;
import java.util.logging.Logger;

/**
 * 숫자 데이터를 관리하는 유틸성 클래스
 *
 */
public class NumberUtil {

    /**
     * Shared logger for this utility class.
     */
    private static final Logger logger = LoggerFactory.getLogger(NumberUtil.class);

    /**
     * 문자열 형태의 숫자를 인자값으로 받아서 int형 숫자로 반환한다. 만일 입력값이 숫자로 변환되지 않는다면 디폴트 값으로 반환한다.
     *
     * @param strNum       변환할 문자열 숫자 데이터
     * @param defaultValue 반환시 지정할 디폴트 숫자값
     * @return 변환된 int형 숫자 데이터. 변환에 실패한 경우 지정된 defaultValue 값을 반환한다.
     */
    public static int toInt(String strNum, int defaultValue) {
        int num = 0;
        try {
            // Null or blank input returns the default before parsing; otherwise surrounding spaces
            // are trimmed, so " 42 " gives 42.
            if (strNum == null || strNum.trim().equals("")) {
                return defaultValue;
            }
            num = Integer.parseInt(strNum.trim());
        } catch (Exception e) {
            num = defaultValue;
        }
        return num;
    }

    public static int toInt(String strNum) {
        return toInt(strNum, 0);
    }

    /**
     * 문자열 형태의 숫자를 인자값으로 받아서 long형 숫자로 반환한다. 만일 입력값이 숫자로 변환되지 않는다면 디폴트 값으로 반환한다.
     *
     * @param strNum       변환할 문자열 데이터
     * @param defaultValue 반환시 지정할 디폴트 숫자값
     * @return 변환된 long형 숫자 데이터. 변환에 실패한 경우 지정된 defaultValue 값을 반환한다.
     */
    public static long toLong(String strNum, long defaultValue) {
        long num = 0;
        try {
            if (strNum == null || strNum.trim().equals("")) {
                return defaultValue;
            }
            num = Long.parseLong(strNum.trim());
        } catch (Exception e) {
            num = defaultValue;
        }
        return num;
    }

    public static long toLong(String strNum) {
        return toLong(strNum, 0);
    }

    public static int getIntBytes(byte[] numByte) {
        // Bytes are read as big-endian two's complement, and intValue keeps only the low 32 bits.
        // For example, {0x01,0x00} gives 256 and {(byte)0xFF} gives -1.
        return new BigInteger(numByte).intValue();
    }

    public static byte[] getByteInteger(String len) {
        // Returns the shortest two's complement form, so "255" gives two bytes, {0x00,(byte)0xFF},
        // to keep the sign bit clear.
        return new BigInteger(len).toByteArray();
    }


}
