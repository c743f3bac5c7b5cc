/*
 * Prepares fixed-length batch files and records their transfer runs in FILE2FILE_MNG. File helpers
 * either strip the line separator that follows each record or add one, and name helpers resolve
 * $DATE(...) and $CUR_FILE_COUNT(n) placeholders. They either build a name from today's date or
 * read the base date back out of a received name. Table helpers insert one row per run and later
 * update it by the key WORK_DATETIME (start date plus start time), ORG_CD, SYS_CD and IF_ID, so
 * every insert and update must build those four values the same way. Each method that runs SQL
 * takes its own connection from DataSourceRegistry and closes it.
 */
package com.lorsalio.megaengine.common.util;

import com.lorsalio.megaengine.common.driver.dbcp.DataSourceRegistry;
import com.lorsalio.megaengine.common.interfaceMeta.InterfaceMeta;
import com.lorsalio.megaengine.common.metadata.Metadata;
import com.lorsalio.megaengine.common.model.BatchResult;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.db.DBUtil;
import com.lorsalio.megaengine.util.io.IOUtils;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringEscapeUtils;

public class BatchFileUtil {

    /**
     * Interface id written for runs whose InterfaceMeta is null and for files that match no
     * registered interface (insertUnknwonFile), so such rows still carry a non-empty IF_ID in
     * their key.
     */
    public static final String UNKNOWN_IFID = "UNKNOWN_IFID";

    /**
     * Shared java.util.logging logger; the isLoggable checks before each message keep the string
     * concatenation from running when that level is off.
     */
    public static final Logger logger = LoggerFactory.getLogger(BatchFileUtil.class);
    
    /**
     * String-path entry to the separator-stripping conversion: it checks both names first, and
     * when lineSeparatorLen is below 1 it returns the input File as is, without checking that it
     * exists.
     */
    public static File convertBatchFile(String orgFileName, String convertFileName, int readLen, int lineSeparatorLen) throws IOException {
        if(StringUtil.isEmpty(orgFileName)) 
            throw new IllegalArgumentException("OrgFileName is Empty Error !!");
        
        if(StringUtil.isEmpty(convertFileName)) 
            throw new IllegalArgumentException("Convert FileName is Empty Error !!");
                
        File orgFile = new File(orgFileName);
        
        if(lineSeparatorLen < 1) // 구분자가 없으면 원본 반환
            return orgFile;
        
        // From here a missing or non-regular input file raises IOException instead of being
        // returned.
        return convertBatchFile(orgFile, convertFileName, readLen, lineSeparatorLen);
    }
    
    /**
     * String-path entry to the separator-adding conversion. A non-positive recordSize or a null or
     * empty separator returns the input File untouched, again without an existence check;
     * otherwise the File overload does the work and the input path is gone afterwards, moved or
     * deleted.
     */
    public static File addSeparatorBatchFile(String orgFileName, String convertFileName, int recordSize, byte[] separator) throws IOException {
        
        if(StringUtil.isEmpty(orgFileName)) 
            throw new IllegalArgumentException("OrgFileName is Empty Error !!");
        
        if(StringUtil.isEmpty(convertFileName)) 
            throw new IllegalArgumentException("Convert FileName is Empty Error !!");
        
        File orgFile = new File(orgFileName);
        
        if(recordSize < 1 || separator == null || separator.length == 0)
            return orgFile;
        
        return addSeparatorBatchFile(orgFile, convertFileName, recordSize, separator);  
    }
    
    /**
     * <pre>
     *  레코드 사이즈마다 구분자를 붙인 파일을 만든다.
     * </pre>
     * @param orgFile
     * @param convertFileName
     * @param recordSize 레코드 사이즈
     * @param separator byte[] 구분자
     */
    public static File addSeparatorBatchFile(File orgFile, String convertFileName, int recordSize, byte[] separator) throws IOException {
        
        // The separator is logged through escapeJava, so bytes such as CR LF appear as \r\n in the
        // log.
        if(logger.isLoggable(Level.INFO))
            logger.info(" File ["+ orgFile.getAbsolutePath() +"] ConvertFileName ["+ convertFileName +"] RecSize ["+ 
                recordSize +"] Separator ["+ StringEscapeUtils.escapeJava(new String(separator)) + "]");
        
        // A missing path or a directory raises IOException here, unlike the String overload's
        // early return.
        if(orgFile.exists() && orgFile.isFile()) {
            if(StringUtil.isEmpty(convertFileName)) 
                throw new IllegalArgumentException("Convert FileName is Empty Error !!");
            
            // Repeats the String overload's guard because this public overload can be called
            // directly.
            if(recordSize < 1 || separator == null || separator.length == 0)
                return orgFile;
            
            // 파일사이즈 체크
            long verifySize = orgFile.length() % recordSize;

            // When the length is not a whole number of records, e.g. 25 bytes with recordSize 10,
            // nothing is rewritten: the file is renamed to convertFileName as it is and that File
            // is returned. Commons IO moveFile fails when the destination already exists, so on
            // this path a leftover file with that name must be gone beforehand.
            if (verifySize > 0) {
                File convertFile = new File(convertFileName);
                FileUtils.moveFile(orgFile, convertFile);
                return convertFile;
            }else {
                // The length is a whole multiple of recordSize here, including 0 bytes, which
                // yields an empty output; FileOutputStream truncates any existing convertFile.
                File convertFile = new File(convertFileName);
                FileOutputStream fos = null;
                FileInputStream fis = null;
                try {
                    fos = new FileOutputStream(convertFile);
                    fis = new FileInputStream(orgFile);
                    // One buffer per record: with recordSize 10 and separator CR LF, a 30-byte
                    // file is read as three 10-byte chunks and written out as 36 bytes.
                    byte[] readByte = new byte[recordSize];
                    
                    int len = 0;
                    
                    // The separator is written after every chunk that is read, the last one
                    // included, so the output ends with a separator.
                    while ((len = fis.read(readByte)) != -1) {
                        fos.write(readByte, 0,  len);
                        fos.write(separator);
                    }
                } catch (IOException e) {
                    // Rethrown unchanged so the finally block still closes both streams, and the
                    // input file stays in place.
                    throw e;
                } finally {
                    // Both streams are closed whether the copy finished or failed, input first.
                    IOUtils.close(fis);
                    IOUtils.close(fos);
                }
                // This runs only after the copy completed, so the original file is kept when
                // reading or writing fails.
                FileUtils.deleteQuietly(orgFile);

                // Callers must use the returned File, since the input path no longer exists.
                return convertFile;
            }
            
        } else {
            throw new IOException(" OrgFileName [" + orgFile.getAbsolutePath() + "] is not Found Error");
        }
    }

    /**
     * <pre>
     * 레코드 사이에 들어 있는 줄 구분자를 제거한 파일을 만든다.
     * </pre>
     * @param orgFile
     * @param convertFileName
     * @param readByteLen
     * @param lineSeparatorLen
     * @return
     * @throws IOException
     */
    public static File convertBatchFile(File orgFile, String convertFileName, int readByteLen,   int lineSeparatorLen) throws IOException {
                    
        // A missing or non-regular input raises IOException; unlike addSeparatorBatchFile, the
        // input file is kept and a separate output is written.
        if(orgFile.exists() && orgFile.isFile()) {
            // A non-positive record length is rejected with IOException; lineSeparatorLen is not
            // checked here, and the String overload returns before reaching this point when it is
            // below 1.
            if(readByteLen < 1) {
                throw new IOException(" OrgFileName [" + orgFile.getAbsolutePath() + "] RecordSize is size '"+ readByteLen +"' Error");
            }else{
                // 파일사이즈 체크
                long verifySize = orgFile.length() % (readByteLen + lineSeparatorLen);
                
                // Accepts a file made of whole record-plus-separator units, or one whose last
                // record lacks its trailing separator. With readByteLen 10 and separator length 2,
                // 36 bytes (remainder 0) and 34 bytes (remainder 10) pass, while 35 bytes
                // (remainder 11) raises IOException.
                if (verifySize > 0 && verifySize != readByteLen) {
                    throw new IOException("BatchFile Size ("+ orgFile.length() + ")%("+ readByteLen +"+" + lineSeparatorLen + ") != 0 is Invalid Error" );
                }else {
                    File convertFile = new File(convertFileName);
                    
                    // A previous output is removed first so the copy starts from an empty file;
                    // commons-io forceDelete throws IOException if the deletion fails.
                    if(convertFile.exists()){
                        FileUtils.forceDelete(convertFile);
                    }
                    
                    FileOutputStream fos = null;
                    FileInputStream fis = null;
                    try {
                        fos = new FileOutputStream(convertFile);
                        fis = new FileInputStream(orgFile);
                        byte[] readByte = new byte[readByteLen];
                        
                        int len = 0;
                        
                        // Reads one record, writes it, then skips the separator bytes that follow.
                        // For the 34-byte case the reads return 10, 10 and 10 bytes, two
                        // separators are skipped, and the output is 30 bytes.
                        while ((len = fis.read(readByte)) != -1) {
                            fos.write(readByte, 0,  len);
                            // available() tells whether bytes follow the record just read, so
                            // after a final record with no separator no skip is attempted.
                            if(fis.available() > 0){
                                fis.skip(lineSeparatorLen);
                            }
                        }
                    }finally {
                        IOUtils.close(fis);
                        IOUtils.close(fos);
                    }
                    
                    // The input file is not removed here, unlike in addSeparatorBatchFile.
                    return convertFile;
                }
            }     
            
        } else {
            throw new IOException(" OrgFileName [" + orgFile.getAbsolutePath() + "] is not Found Error");
        }
    }
    
    /**
     * <pre>
     * 파일명 패턴의 $DATE(...) 위치에서 기준일자를 구한다.
     * </pre>
     */
    public static String getDatePattern(String filePattern, String fileName) throws Exception{
        
        // Reads the base date out of a received file name by finding $DATE(...) in its pattern and
        // cutting the same character positions out of the name. If the pattern has no usable
        // $DATE(, today's date is returned. Any failure, such as a name too short for those
        // positions, is rethrown as an Exception that names both strings.
        if(logger.isLoggable(Level.FINE))
            logger.fine("FilePattern  [" + filePattern + "] fileName ["+ fileName +"]");
        
        // Default result, today's date as yyyyMMdd, kept whenever the pattern has no usable
        // $DATE(...).
        String baseDate = DateUtil.getDateFormat("yyyyMMdd");
        
        try{
            String cnvFilePattern = filePattern;
            /*------------ 시작: 현재파일 건수 패턴 처리 ------------*/
            int fileCntStartIdx = filePattern.indexOf("$CUR_FILE_COUNT(");
            
            // Only the first $CUR_FILE_COUNT(n) is handled; 16 is the length of
            // "$CUR_FILE_COUNT(". It is replaced by fillZero's filler for n, so the text before
            // $DATE has the same width as the matching part of the file name, provided the filler
            // is n characters long.
            if(fileCntStartIdx >= 0){
                int fileCntEndIdx = filePattern.indexOf(")",fileCntStartIdx);

                if(fileCntEndIdx > 0){
                    // $CUR_FILE_COUNT( 문자열의 끝 위치
                    int cnt = NumberUtil.toInt(filePattern.substring(fileCntStartIdx + 16 , fileCntEndIdx) );
                    // 파일 패턴 문자열에 $CUR_FILE_COUNT(...) 문자열전까지 문자열 삽입
                    cnvFilePattern = filePattern.substring(0, fileCntStartIdx);
                     // 파일 패턴 문자열 삽입 처리 (구분건수의 바이트 0으로 채움)
                    cnvFilePattern += StringUtil.fillZero("", cnt);
                    // 파일 패턴 문자열에 $CUR_FILE_COUNT(...) 문자열까지 문자열 삽입
                    cnvFilePattern += filePattern.substring(fileCntEndIdx + 1);
                }
            }
            /*------------ 끝 : 현재파일 건수 패턴 처리 ------------*/
            int startIdx = cnvFilePattern.indexOf("$DATE(");
            
            // "$DATE(" at index 0 is not matched, because startIdx must be greater than 0, so such
            // a pattern also yields today's date.
            if(startIdx > 0 &&  cnvFilePattern.indexOf(")",startIdx) > 0){
                // Subtracting the six characters of "$DATE(" turns the position of ")" into the
                // end of the date field in the name. For "R.JUA1RS.$DATE(YYYYMMDD).000.txt",
                // "$DATE(" sits at 9 and ")" at 23, so characters 9 to 16 of the file name are
                // taken, eight digits, the width of YYYYMMDD.
                int endIdx = cnvFilePattern.indexOf(")",startIdx);
                if(endIdx > 0)
                    endIdx = endIdx - "$DATE(".length();
                if(endIdx < cnvFilePattern.length())
                    baseDate = fileName.substring(startIdx, endIdx);
                
                // A shorter field is completed from the front of today's yyyyMMdd: a 6-digit
                // YYMMDD field gets today's first two year digits, and a 4-digit MMDD field gets
                // today's four-digit year.
                if(baseDate.length() < 8){
                    baseDate = DateUtil.getDateFormat("yyyyMMdd").substring(0, 8 - baseDate.length()) + baseDate;
                }
            }

            return baseDate;
        } catch(Exception ex){
            // The cause is kept as the wrapped exception, so callers see one checked Exception for
            // any parsing or index failure.
            throw new Exception("FilePattern  [" + filePattern + "] fileName ["+ fileName +"] 변환시 오류가 발생했습니다.", ex);
        }
    }
    
    /** 
     * <pre> 
     * - 조건
     * 1. 원본파일명패턴 중에 KC.KCF1$DATE(YYMMDD) 인 케이스에서
     * 
     * - 예시
     * convertFileNamePattern("KC.KCF1$DATE(YYMMDD)", "0306");
     * 결과: KC.KCF1$DATE(YYMMDD) >> KC.KCF1 + 현재 연도(YY) + 0306
     * </pre> 
     * @param filePattern
     * 
     * @return 
     */
    public static String convertFileNamePattern(String filePattern, String mmdd){
        // Builds a file name by replacing $DATE(format) with today formatted that way, then, when
        // mmdd is shorter than that date, overwriting its last characters with mmdd. A pattern
        // that StringUtil.isEmpty treats as empty is returned as given.
        if(StringUtil.isEmpty(filePattern))
            return filePattern;
        
        int startIdx = filePattern.indexOf("$DATE(");
        
        // As in getDatePattern, "$DATE(" must come after index 0 and be followed by ")"; the first
        // ")" after it closes the format, so in "N08BA0451($DATE(YYYYMMDD))" the last ")" stays as
        // trailing text.
        if(startIdx > 0 && filePattern.indexOf(")",startIdx) > 0){
            int endIdx = filePattern.indexOf(")",startIdx);
            
            String preStr = filePattern.substring(0, startIdx);
            
            // The format is the text between the six characters of "$DATE(" and the closing ")".
            String patternData = filePattern.substring(startIdx + 6 , endIdx);
            
            // Format letters are lower-cased, then every m becomes M and every h becomes H, so
            // "YYMMDD" turns into the pattern "yyMMdd" passed to DateUtil.
            patternData = patternData.toLowerCase();
            
            patternData = patternData.replaceAll("Y", "y");
            patternData = patternData.replaceAll("m", "M");
            patternData = patternData.replaceAll("D", "d");
            patternData = patternData.replaceAll("h", "H");
            
            String convertDate = DateUtil.getDateFormat(patternData);
            
            String postStr = "";
            
            if(endIdx + 1 < filePattern.length())
                postStr = filePattern.substring(endIdx + 1);
            
            if(StringUtil.isNotEmpty(mmdd)){
                // For the documented case, yyMMdd gives a 6-character date and "0306" has 4, so
                // the first two characters, the current two-digit year, are kept and "0306"
                // follows. When mmdd is as long as the date or longer, e.g. 8 digits against
                // yyyyMMdd, today's date is used and mmdd is ignored.
                if(convertDate.length() > mmdd.length()){
                    convertDate = convertDate.substring(0, convertDate.length() - mmdd.length());
                    convertDate += mmdd;
                }
            }
            
            return preStr + convertDate + postStr;
        }else{
            // With no usable $DATE(...), mmdd is simply appended to the pattern.
            if(StringUtil.isNotEmpty(mmdd)){
                filePattern += mmdd;
            }
        }
        
        return filePattern;
    }
    
    /**
     * <pre>
     * 파일명패턴 변환 (파일 건수 자리에 파일순번 앞 3자리 사용)
     * </pre>
     * @return 
     */
    public static String convertFileNamePatternKFB(String filePattern, String baseDate, String fileSeq ){
        
        // Builds a name like convertFileNamePattern, with two differences. $CUR_FILE_COUNT(n) is
        // replaced first, by the first three characters of fileSeq, which must then be at least
        // three long, or by fillZero's filler for n when fileSeq is null. $DATE( is also accepted
        // at index 0.
        if(StringUtil.isEmpty(filePattern))
            return filePattern;


        String cnvFilePattern = filePattern;
        /*------------ 시작: 현재파일 건수 패턴 처리 ------------*/
        int fileCntStartIdx = filePattern.indexOf("$CUR_FILE_COUNT(");

        // Only the first $CUR_FILE_COUNT(...) is replaced; 16 is the length of "$CUR_FILE_COUNT(".
        if(fileCntStartIdx >= 0){
            int fileCntEndIdx = filePattern.indexOf(")",fileCntStartIdx);

            if(fileCntEndIdx > 0){
                // $CUR_FILE_COUNT( 문자열의 끝 위치
                int cnt = NumberUtil.toInt(filePattern.substring(fileCntStartIdx + 16 , fileCntEndIdx) );
                // 파일 패턴 문자열에 $CUR_FILE_COUNT(...) 문자열전까지 문자열 삽입
                cnvFilePattern = filePattern.substring(0, fileCntStartIdx);
                 // 파일 패턴 문자열 삽입 처리 (구분건수의 바이트 0으로 채움)
                cnvFilePattern += (fileSeq != null)? fileSeq.substring(0, 3) : StringUtil.fillZero("", cnt);
                // 파일 패턴 문자열에 $CUR_FILE_COUNT(...) 문자열까지 문자열 삽입
                cnvFilePattern += filePattern.substring(fileCntEndIdx + 1);
            }
        }
        /*------------ 끝 : 현재파일 건수 패턴 처리 ------------*/

        int startIdx = cnvFilePattern.indexOf("$DATE(");

        // Unlike convertFileNamePattern, index 0 is accepted here, so a pattern that starts with
        // $DATE( is expanded too.
        if(startIdx >= 0 && cnvFilePattern.indexOf(")",startIdx) > 0){
            int endIdx = cnvFilePattern.indexOf(")",startIdx);

            String preStr = cnvFilePattern.substring(0, startIdx);

            String patternData = cnvFilePattern.substring(startIdx + 6 , endIdx);
            
            // Everything after ")" is kept as fileCd and appended after the date, which is how a
            // sequence or extension after the date survives. Example:
            // "F$DATE(YYYYMMDD).$CUR_FILE_COUNT(3)" with fileSeq starting "002" and baseDate
            // "0621" becomes "F", today's four-digit year, "0621", then ".002".
            String fileCd = cnvFilePattern.substring(endIdx + 1, cnvFilePattern.length());

            patternData = patternData.toLowerCase();

            patternData = patternData.replaceAll("Y", "y");
            patternData = patternData.replaceAll("m", "M");
            patternData = patternData.replaceAll("D", "d");
            patternData = patternData.replaceAll("h", "H");

            String convertDate = DateUtil.getDateFormat(patternData);

            String postStr = "";

            if(endIdx + 1 > cnvFilePattern.length())
                postStr = cnvFilePattern.substring(endIdx + 1);
            
          
            // A baseDate shorter than the formatted date overwrites its tail; one as long or
            // longer replaces the date entirely, so a full 8-digit baseDate is used as given.
            if(StringUtil.isNotEmpty(baseDate)){
                if(convertDate.length() > baseDate.length()){
                    convertDate = convertDate.substring(0, convertDate.length() - baseDate.length());
                    convertDate += baseDate;
                }else{
                    convertDate =  baseDate;
                }
            }

            return preStr + convertDate + postStr + fileCd;
        }else{
            // Without $DATE(...), baseDate is appended to the name after the file count was
            // expanded.
            if(StringUtil.isNotEmpty(baseDate)){
                cnvFilePattern +=  baseDate;
            }
        }

        return cnvFilePattern;
        
    }
    
    /**
     * <pre>
     * 파일명패턴 변환 (파일 건수 자리에 응답코드 끝자리 사용)
     * </pre>
     * @return 
     */
    public static String convertFileNamePatternK702(String filePattern, String baseDate, String resCode ){
        
        // Works like convertFileNamePatternKFB except for the count field: $CUR_FILE_COUNT(n)
        // takes the last n characters of resCode, which must then be at least n long. With n = 1
        // and a resCode ending in "5", the field becomes "5"; a null resCode gives fillZero's
        // filler instead.
        if(StringUtil.isEmpty(filePattern))
            return filePattern;


        String cnvFilePattern = filePattern;
        /*------------ 시작: 현재파일 건수 패턴 처리 ------------*/
        int fileCntStartIdx = filePattern.indexOf("$CUR_FILE_COUNT(");

        if(fileCntStartIdx >= 0){
            int fileCntEndIdx = filePattern.indexOf(")",fileCntStartIdx);

            if(fileCntEndIdx > 0){
                // $CUR_FILE_COUNT( 문자열의 끝 위치
                int cnt = NumberUtil.toInt(filePattern.substring(fileCntStartIdx + 16 , fileCntEndIdx) );
                // 파일 패턴 문자열에 $CUR_FILE_COUNT(...) 문자열전까지 문자열 삽입
                cnvFilePattern = filePattern.substring(0, fileCntStartIdx);
                 // 파일 패턴 문자열 삽입 처리 (구분건수의 바이트 0으로 채움)
                cnvFilePattern += (resCode != null)? resCode.substring(resCode.length()-cnt, resCode.length()) : StringUtil.fillZero("", cnt);
                // 파일 패턴 문자열에 $CUR_FILE_COUNT(...) 문자열까지 문자열 삽입
                cnvFilePattern += filePattern.substring(fileCntEndIdx + 1);
            }
        }
        /*------------ 끝 : 현재파일 건수 패턴 처리 ------------*/

        int startIdx = cnvFilePattern.indexOf("$DATE(");

        // $DATE( at index 0 is accepted. Date handling matches convertFileNamePatternKFB: a
        // shorter baseDate overwrites the tail of today's formatted date, a longer or equal one
        // replaces it, and the text after ")" is appended.
        if(startIdx >= 0 && cnvFilePattern.indexOf(")",startIdx) > 0){
            int endIdx = cnvFilePattern.indexOf(")",startIdx);

            String preStr = cnvFilePattern.substring(0, startIdx);

            String patternData = cnvFilePattern.substring(startIdx + 6 , endIdx);
            
            String fileCd = cnvFilePattern.substring(endIdx + 1, cnvFilePattern.length());

            patternData = patternData.toLowerCase();

            patternData = patternData.replaceAll("Y", "y");
            patternData = patternData.replaceAll("m", "M");
            patternData = patternData.replaceAll("D", "d");
            patternData = patternData.replaceAll("h", "H");

            String convertDate = DateUtil.getDateFormat(patternData);

            String postStr = "";

            if(endIdx + 1 > cnvFilePattern.length())
                postStr = cnvFilePattern.substring(endIdx + 1);
            
          
            if(StringUtil.isNotEmpty(baseDate)){
                if(convertDate.length() > baseDate.length()){
                    convertDate = convertDate.substring(0, convertDate.length() - baseDate.length());
                    convertDate += baseDate;
                }else{
                    convertDate =  baseDate;
                }
            }

            return preStr + convertDate + postStr + fileCd;
        }else{
            if(StringUtil.isNotEmpty(baseDate)){
                cnvFilePattern +=  baseDate;
            }
        }

        return cnvFilePattern;
        
    }
    
    /**
     * Insert for runs taken from a BatchResult: 18 bound values in the listed column order, with
     * ENC_YN fixed to 'N'. FILE_CODE comes before BASE_DATE here, the reverse of
     * BATCH_INFO_INS_SQL2.
     */
    static String BATCH_INFO_INS_SQL = "INSERT INTO FILE2FILE_MNG ( "
            + "WORK_DATETIME, ORG_CD, SYS_CD, IF_ID, "
            + "SR_GUBUN, FILE_CODE, BASE_DATE, FILE_PATH, "
            + "FILE_NAME, FILE_SIZE, FILE_ROW_CNT, STATUS, "
            + "FAIL_CODE, WORK_NODE, START_TIME, END_TIME, STATUS_MSG, GID, ENC_YN ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'N')";
    
    /**
     * Uses UNKNOWN_IFID when ifMeta is null. This overload takes baseDate before srGubun, while
     * the overload it calls takes srGubun first, so the call below swaps them; both are Strings,
     * so a positional mix-up would compile.
     */
    public static int insertFile2File(long startDateTime, long endDateTime, String fileName, String filePath, long fileSize, String baseDate, String srGubun,
            String status, String failCode, InterfaceMeta ifMeta, String statusMsg, String apGuid) throws Exception {
        String ifId = ifMeta == null ? UNKNOWN_IFID :  ifMeta.getMetaValue("ifId");
        
        return insertFile2File(startDateTime, endDateTime, fileName, filePath, fileSize, srGubun, baseDate,
                status, failCode, ifMeta, ifId, statusMsg, apGuid);
    }
    
    /**
     * Update chosen for status "1": 10 SET values and then the 4 key values, 14 parameters;
     * SEND_FILE_SIZE is left as stored.
     */
    static String BATCH_INFO_UP_SQL = "UPDATE FILE2FILE_MNG SET BASE_DATE=?, FILE_PATH=?, FILE_NAME=?, "
            + "FILE_SIZE = ?, FILE_ROW_CNT=?, START_TIME=?, END_TIME=?, "
            + "STATUS=?, FAIL_CODE=?, STATUS_MSG =? WHERE WORK_DATETIME=?  AND "
            + "ORG_CD=? AND SYS_CD=? AND IF_ID=? ";
    
    /**
     * Update for any status other than "1" and "X": 15 parameters, including SEND_FILE_SIZE, which
     * updateBatchInfo fills with the same fileSize as FILE_SIZE.
     */
    static String FINAL_BATCH_INFO_UP_SQL = "UPDATE FILE2FILE_MNG SET  BASE_DATE=?, FILE_PATH=?,  FILE_NAME=?, "
            + "FILE_SIZE = ?, SEND_FILE_SIZE =?,  FILE_ROW_CNT=?, START_TIME=?, END_TIME=?, "
            + "STATUS=?, FAIL_CODE=?, STATUS_MSG =? WHERE WORK_DATETIME=? AND "
            + "ORG_CD=? AND SYS_CD=? AND IF_ID=? ";
    
    /**
     * Update for status "X": 12 parameters; FILE_SIZE, SEND_FILE_SIZE and FILE_ROW_CNT keep their
     * stored values.
     */
    static String FINAL_ERROR_BATCH_INFO_UP_SQL = "UPDATE FILE2FILE_MNG SET BASE_DATE=?, FILE_PATH=?,  FILE_NAME=?, "
    		+ "START_TIME=?, END_TIME=?, "
    		+ "STATUS=?, FAIL_CODE=?, STATUS_MSG =? WHERE WORK_DATETIME=? AND "
    		+ "ORG_CD=? AND SYS_CD=? AND IF_ID=? ";

    /**
     * Unpacks a BatchResult into the full updateBatchInfo; the interface id comes from the
     * argument, not from the result.
     */
    public static int updateBatchInfo(BatchResult result, String ifId) throws Exception {
        
        return updateBatchInfo(result.getWorkDate(), result.getWorkTime(),
                result.getOrgCd(), result.getSysCd(), 
                result.getFilePath(), result.getFileName(),
                result.getBaseDate(), result.getFileSize(),
                result.getFileRowCnt(), result.getStartTime(),
                result.getEndTime(), result.getStatus(),
                result.getFailCode(), result.getStatusMsg(),
                ifId);
    }
    
    /**
     * <pre>
     * 파일 전송 현황을 갱신한다. 갱신된 건이 없으면 새로 저장한다.
     * </pre>
     * @return 
     */
    public static int updateFile2File(long startDateTime, long endDateTime, String fileName, String filePath, long fileSize, 
            int rowCnt, String baseDate, String srGubun, String status, String failCode, InterfaceMeta ifMeta, String statusMsg, String apGuid) throws Exception {

        // The key is rebuilt from startDateTime, so it must be the same start time the row was
        // inserted with: the 8-digit date plus the 9-digit HHmmssSSS time give a 17-character
        // WORK_DATETIME.
        String workDate = DateUtil.getDateFormat(startDateTime, "yyyyMMdd");
        String workTime = DateUtil.getDateFormat(startDateTime, "HHmmssSSS");
        // ifMeta must not be null here. The key uses the request-side org and sys codes for "R"
        // and the response-side codes otherwise, as the insert does.
        boolean isRecv = srGubun != null && srGubun.equals("R");
        String orgCd = ifMeta.getMetaValue(isRecv ? "reqOrgCd" : "resOrgCd");
        String sysCd = ifMeta.getMetaValue(isRecv ? "reqSysCd" : "resSysCd");
        String ifId = ifMeta.getMetaValue("ifId");
        
        // rowCnt and the sizes pass straight through; status picks the update statement, as
        // described in updateBatchInfo.
        int row = updateBatchInfo(workDate, workTime, orgCd, sysCd,
                filePath, fileName, baseDate, fileSize, rowCnt,
                startDateTime, endDateTime, status, failCode, statusMsg, ifId);
        
        // When no row matches, the run has not been recorded yet, so it is inserted instead. That
        // insert uses the response-side codes unless srGubun is "R", so the fallback row has the
        // same key as this update. It also counts rows from the record size instead
        // of rowCnt and stores 0 as the sent size.
        if(row < 1)
            return insertFile2File(startDateTime, endDateTime, fileName, filePath, fileSize,
                baseDate, srGubun, status, failCode, ifMeta, statusMsg, apGuid);
        
        // Returns the number of rows the update changed, or the insert's count when it fell back
        // to inserting.
        return row;
    }
    
    /**
     * 
     * <pre>
     * 배치 실행정보를 갱신한다.
     * </pre>
     * @param workDate
     * @param workTime
     * @param orgCd
     * @param sysCd
     * @param filePath
     * @param fileName
     * @param baseDate
     * @param fileSize
     * @param rowCnt
     * @param startTimeMilles
     * @param endTimeMilles
     * @param status
     * @param failCode
     * @param statusMsg
     * @param ifId
     * @return
     * @throws Exception
     */
    public static int updateBatchInfo(String workDate, String workTime, String orgCd, 
            String sysCd, String filePath, String fileName, String baseDate, long fileSize, 
            int rowCnt, long startTimeMilles, long endTimeMilles, String status, 
            String failCode, String statusMsg, String ifId) throws Exception {
        
        // Writes a run's results onto the row with the given key and returns the number of rows
        // changed, 0 when no row matches. status and baseDate must be non-null, since
        // status.equals and getBaseDate dereference them.
        Connection conn = null;
        PreparedStatement pstmt = null;
        // The data source name is looked up in Metadata under MegawareDS, with MegaEngineDS as the
        // second argument; every method here that runs SQL repeats this lookup.
        String dataSourceName = Metadata.getValue("MegawareDS", "MegaEngineDS");

        try {
            conn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
            
            // The statement chosen here and the binding branch below test status the same way and
            // must stay in step: "1" binds 14 values, "X" binds 12, and any other status binds 15.
            if (status.equals("1")) {
                pstmt = conn.prepareStatement(BATCH_INFO_UP_SQL);
            }else if (status.equals("X")) {
                pstmt = conn.prepareStatement(FINAL_ERROR_BATCH_INFO_UP_SQL);
            }else {
                pstmt = conn.prepareStatement(FINAL_BATCH_INFO_UP_SQL);
            }
            
            // Normalizes a short base date; e.g. a 4-digit MMDD gets a year prepended by
            // getBaseDate, so 4-, 6- and 8-character inputs all store 8 digits.
            baseDate = getBaseDate(baseDate);
            
            int idx = 1;
            pstmt.setString(idx++, baseDate);
            pstmt.setString(idx++, filePath);
            pstmt.setString(idx++, fileName);
            
            if (status.equals("1")) {

                pstmt.setLong(idx++, fileSize);
                pstmt.setInt(idx++, rowCnt);

			} else if (!status.equals("X")) {
                
                // The same fileSize fills FILE_SIZE and SEND_FILE_SIZE, so this update replaces
                // any value written earlier by updateBatchSize.
                pstmt.setLong(idx++, fileSize);
                pstmt.setLong(idx++, fileSize);
                pstmt.setInt(idx++, rowCnt);
            }
            
            // Timestamps are built from epoch milliseconds.
            pstmt.setTimestamp(idx++, new Timestamp(startTimeMilles));
            pstmt.setTimestamp(idx++, new Timestamp(endTimeMilles));

            pstmt.setString(idx++, status);
            pstmt.setString(idx++, failCode);
            pstmt.setString(idx++, statusMsg);
            // where
            pstmt.setString(idx++, workDate + workTime);
            // Key values come last, in WHERE-clause order; workDate and workTime are joined just
            // as the inserts join them.
            pstmt.setString(idx++, orgCd);
            pstmt.setString(idx++, sysCd);
            pstmt.setString(idx++, ifId);

            // 0 means no row had this key; updateFile2File relies on that to decide whether to
            // insert.
            return pstmt.executeUpdate();
        } catch (Exception e) {
            // Rethrown unchanged; the finally block closes statement and connection either way.
            throw e;
        } finally {
            DBUtil.close(pstmt);
            DBUtil.close(conn);
        }
    }
    
    /**
     * <pre>
     * FTP 수신 배치 실행정보를 갱신한다.
     * </pre>
     * @param workDate
     * @param workTime
     * @param orgCd
     * @param sysCd
     * @param fileName
     * @param baseDate
     * @param fileSize
     * @param rowCnt
     * @param startTimeMilles
     * @param endTimeMilles
     * @param status
     * @param failCode
     * @param statusMsg
     * @param ifId
     * @return
     * @throws Exception 
     */ 
     public static int updateBatchInfo4Ftp(String workDate, String workTime, String orgCd, 
             String sysCd, String fileName, String baseDate, long fileSize, 
             int rowCnt, long startTimeMilles, long endTimeMilles, String status, 
             String failCode, String statusMsg, String ifId) throws Exception {
         
         // Like updateBatchInfo but never writes FILE_PATH. Status "X" is not singled out here, so
         // it takes the final statement and also writes sizes and row count.
         Connection conn = null;
         PreparedStatement pstmt = null;
         String dataSourceName = Metadata.getValue("MegawareDS", "MegaEngineDS");
         int result = 0;

         try {
             conn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
             
             // The replace only takes effect while the SQL constants contain the exact text
             // "FILE_PATH=?, "; other spacing there would leave that placeholder in and shift
             // every binding below.
             if (status.equals("1")) {
                 // FILE_PATH keeps its stored value; this method has no path to write.
                 pstmt = conn.prepareStatement(BATCH_INFO_UP_SQL.replace("FILE_PATH=?, ", ""));
             }else {
                 pstmt = conn.prepareStatement(FINAL_BATCH_INFO_UP_SQL.replace("FILE_PATH=?, ", ""));
             }
             
             baseDate = getBaseDate(baseDate);
             
             int idx = 1;
             pstmt.setString(idx++, baseDate);
             pstmt.setString(idx++, fileName);
             
             // 13 values are bound for "1" and 14 otherwise, matching the two statements once
             // FILE_PATH is removed.
             if (status.equals("1")) {

                 pstmt.setLong(idx++, fileSize);
                 
             }else {
                 
                 pstmt.setLong(idx++, fileSize);
                 pstmt.setLong(idx++, fileSize);
             }
             // The row count is bound after the size values in both branches, since FILE_ROW_CNT
             // follows the size columns in both statements.
             pstmt.setInt(idx++, rowCnt);

             
             pstmt.setTimestamp(idx++, new Timestamp(startTimeMilles));
             pstmt.setTimestamp(idx++, new Timestamp(endTimeMilles));

             pstmt.setString(idx++, status);
             pstmt.setString(idx++, failCode);
             pstmt.setString(idx++, statusMsg);
             // where
             pstmt.setString(idx++, workDate + workTime);
             pstmt.setString(idx++, orgCd);
             pstmt.setString(idx++, sysCd);
             pstmt.setString(idx++, ifId);

             // The changed row count is logged at INFO and returned; 0 means no row had this key,
             // and nothing is inserted here in that case.
             result = pstmt.executeUpdate();
             
             if(logger.isLoggable(Level.INFO))
                 Log.info(logger, "[FILE2FILE] Receive File  Update Row[" + result +"] ::: " +
                         "WorkDate[" + workDate + "] WorkTime [" + workTime +
                         "] OrgCd [" + orgCd +"] SysCd [" + sysCd + "] IfId [" + ifId + "] fileName[" + fileName + "] BaseDate[" + baseDate + "]");
             
             return result;
         } catch (Exception e) {
             throw e;
         } finally {
             DBUtil.close(pstmt);
             DBUtil.close(conn);
         }
     }
    
    /**
     * Failure update: end time, status, fail code and message, then the 4 key values; file name,
     * sizes, counts, base date and start time are left as stored.
     */
    static String FINAL_FAIL_BATCH_INFO_UP_SQL = "UPDATE FILE2FILE_MNG SET  END_TIME=?, "
            + "STATUS=?, FAIL_CODE=?, STATUS_MSG =? WHERE WORK_DATETIME=? AND "
            + "ORG_CD=? AND SYS_CD=? AND IF_ID=? ";
    
    /**
     * Sets only SEND_FILE_SIZE on the row with the given key.
     */
    static final String BATCH_SIZE_UP_SQL = "UPDATE FILE2FILE_MNG SET  "
            + "SEND_FILE_SIZE = ? WHERE WORK_DATETIME=?  AND "
            + "ORG_CD=? AND SYS_CD=? AND IF_ID=? ";
    
    /**
     * <pre>
     * 배치 실패 업데이트
     * </pre>
     * @param workDate
     * @param workTime
     * @param orgCd
     * @param sysCd
     * @param endTimeMilles
     * @param status
     * @param failCode
     * @param statusMsg
     * @param ifId
     * @return
     * @throws Exception 
     */ 
     public static int updateBatchInfoFail(String workDate, String workTime, String orgCd, 
             String sysCd, 
             long endTimeMilles, String status, 
             String failCode, String statusMsg, String ifId) throws Exception {
         
         // Returns the number of rows changed; 0 when the run has no row, and nothing is inserted
         // in that case.
         Connection conn = null;
         PreparedStatement pstmt = null;
         String dataSourceName = Metadata.getValue("MegawareDS", "MegaEngineDS");

         try {
             conn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
             
             pstmt = conn.prepareStatement(FINAL_FAIL_BATCH_INFO_UP_SQL);
             
             int idx = 1;
             
             // Eight values are bound in the order of FINAL_FAIL_BATCH_INFO_UP_SQL.
             pstmt.setTimestamp(idx++, new Timestamp(endTimeMilles));

             pstmt.setString(idx++, status);
             pstmt.setString(idx++, failCode);
             pstmt.setString(idx++, statusMsg);
             // where
             pstmt.setString(idx++, workDate + workTime);
             pstmt.setString(idx++, orgCd);
             pstmt.setString(idx++, sysCd);
             pstmt.setString(idx++, ifId);

             return pstmt.executeUpdate();
         } catch (Exception e) {
             throw e;
         } finally {
             DBUtil.close(pstmt);
             DBUtil.close(conn);
         }
     }
     
    
     /**
      * <pre>
      * 송신/수신 처리된 바이트 크기를 업데이트한다.
      * </pre>
      * @param batchResult
      * @param readupBytes
      * @return
      * @throws Exception 
      */ 
     public static int updateBatchSize(BatchResult batchResult, long readupBytes) throws Exception{
         // The whole key, the interface id included, comes from the BatchResult, unlike
         // updateBatchInfo(BatchResult, String).
         String workDate = batchResult.getWorkDate();
         String workTime = batchResult.getWorkTime();

         String orgCd = batchResult.getOrgCd();
         String sysCd = batchResult.getSysCd();
         String ifId = batchResult.getIfId();
         
         // The overload below takes ifId before orgCd and sysCd, although its statement binds them
         // as orgCd, sysCd, ifId.
         return updateBatchSize(readupBytes, workDate, workTime, ifId, orgCd, sysCd);
     }

     /**
      * <pre>
      * 송신/수신 처리된 바이트 크기를 업데이트한다.
      * </pre>
      * @param readupBytes
      * @param workDate
      * @param workTime
      * @param ifId
      * @param orgCd
      * @param sysCd
      * @return
      * @throws Exception 
      */ 
     public static int updateBatchSize(long readupBytes, String workDate, String workTime, String ifId, String orgCd, String sysCd) throws Exception{
         
         // Returns the changed row count, 0 when the run has no row.
         Connection conn = null;
         PreparedStatement pstmt = null;
         String dataSourceName = Metadata.getValue("MegawareDS", "MegaEngineDS");

         try {
             conn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);            
             pstmt = conn.prepareStatement(BATCH_SIZE_UP_SQL);
             pstmt.setLong(1, readupBytes);
             pstmt.setString(2, workDate + workTime);
             pstmt.setString(3, orgCd);
             pstmt.setString(4, sysCd);
             pstmt.setString(5, ifId);
             return pstmt.executeUpdate();
         } catch (Exception e) {
             // Of the update methods, only this one logs before rethrowing; the others rethrow
             // without logging.
             Log.severe(logger, "BATCH FILE SEND/RECV SIZE UPDATE ERROR !!!", e);
             throw e;
         } finally {
             DBUtil.close(pstmt);
             DBUtil.close(conn);
         }
     }
    
    /**
     * <pre>
     * 송신 파일 배치 실행정보 저장 
     * </pre>
     * @param ifId
     * @param batchResult
     * @throws Exception 
     */ 
     public static int insertFile2File(String ifId, BatchResult batchResult) throws Exception{
         // Inserts a run described entirely by the BatchResult, under the given ifId. The row
         // count comes from the file size and the result's record size with no line separator
         // added, and baseDate is stored as given, not passed through getBaseDate.
         Connection dbConn = null;
         PreparedStatement pstmt = null;
         String dataSourceName = Metadata.getValue("MegawareDS", "MegaEngineDS");
         int row = 0;
         
         try {
             dbConn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
             /*
              * WORK_DATETIME, ORG_CD, SYS_CD, IF_ID, SR_GUBUN, FILE_CODE, 
              * BASE_DATE, FILE_PATH, FILE_NAME, FILE_SIZE, FILE_ROW_CNT, STATUS, 
              * FAIL_CODE, WORK_NODE, START_TIME, END_TIME, STATUS_MSG, GID
              */
             pstmt = dbConn.prepareStatement(BATCH_INFO_INS_SQL);
             // With a record size of 0, getRowSize returns 0, so the row count is stored as 0.
             int _recSize = NumberUtil.toInt(batchResult.getRecodeSize(), 0);
             long fileSize = batchResult.getFileSize();
             // e.g. a fileSize of 1025 at record size 100 gives 11 rows; the partial last record
             // counts as one.
             int rowCnt = getRowSize(fileSize, _recSize);
             
             pstmt.setString(1, batchResult.getWorkDate() + batchResult.getWorkTime());
             pstmt.setString(2, batchResult.getOrgCd());
             pstmt.setString(3, batchResult.getSysCd());
             pstmt.setString(4, ifId);
             pstmt.setString(5, batchResult.getSrGubun());
             pstmt.setString(6, batchResult.getFileCode());
             pstmt.setString(7, batchResult.getBaseDate());
             pstmt.setString(8, batchResult.getFilePath());
             pstmt.setString(9, batchResult.getFileName());
             pstmt.setLong(10, fileSize);
             pstmt.setInt(11, rowCnt);
             pstmt.setString(12, batchResult.getStatus());
             pstmt.setString(13, batchResult.getFailCode());
             pstmt.setString(14, batchResult.getWorkNode());
             pstmt.setTimestamp(15, new Timestamp(batchResult.getStartTime()));
             pstmt.setTimestamp(16, new Timestamp(batchResult.getEndTime()));
             pstmt.setString(17, batchResult.getStatusMsg());
             // A null GID is stored as an empty string.
             pstmt.setString(18, batchResult.getApGuid() == null? "" : batchResult.getApGuid());
             
             row = pstmt.executeUpdate();
             
             if(logger.isLoggable(Level.INFO))
                 Log.info(logger, "[FILE2FILE] Send File  Insert Success FileCode:"+ batchResult.getFileCode() +", fileName:"+ batchResult.getFilePath());
         }catch(SQLException se){
             // SQLExceptions pass through unchanged; any other Throwable, Errors included, is
             // logged and wrapped in a checked Exception.
             throw se;
         }catch(Throwable se){
             Log.severe(logger, "[FILE2FILE] Send File  Insert Error :", se);
             throw new Exception("[FILE2FILE] Send File  Insert Error :", se);
         }finally{
             DBUtil.close(pstmt);
             DBUtil.close(dbConn);
         }
         
         return row;
     }

     /**
      * Insert for runs described by InterfaceMeta: 19 bound values with ENC_YN fixed to 'N'.
      * BASE_DATE comes before FILE_CODE here, and SEND_FILE_SIZE is included.
      */
     static String BATCH_INFO_INS_SQL2 = "INSERT INTO FILE2FILE_MNG ( "
             + "WORK_DATETIME, ORG_CD, SYS_CD, IF_ID, "
             + "SR_GUBUN, BASE_DATE, FILE_CODE, FILE_PATH, "
             + "FILE_NAME, FILE_SIZE, SEND_FILE_SIZE, FILE_ROW_CNT, STATUS, "
             + "FAIL_CODE, WORK_NODE, START_TIME, END_TIME, STATUS_MSG, GID, ENC_YN ) VALUES "
             + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'N')";
     
    /**
     * <pre>
     * 수신 파일 배치 실행정보 저장 (전송파일사이즈 0)
     * </pre>
     * @param startDateTime
     * @param endDateTime
     * @param fileName
     * @param filePath
     * @param fileSize
     * @param srGubun
     * @param baseDate
     * @param status
     * @param failCode
     * @param ifMeta
     * @param ifId
     * @param statusMsg
     * @param apGuid
     * @return
     * @throws Exception 
     */ 
    public static int insertFile2File(long startDateTime, long endDateTime, String fileName, String filePath, long fileSize, String srGubun, String baseDate,
            String status, String failCode, InterfaceMeta ifMeta, String ifId, String statusMsg, String apGuid) throws Exception {
        
        // Records the run with a sent size of 0.
        return insertFile2File(startDateTime, endDateTime, fileName, filePath, fileSize, 0, srGubun, baseDate, status, failCode, ifMeta, ifId, statusMsg, apGuid);
    }
    
     /**
     * <pre>
     * 수신 파일 배치 실행정보 저장
     * </pre>
     * @param startDateTime
     * @param endDateTime
     * @param fileName
     * @param filePath
     * @param fileSize
     * @param sendedFileSize
     * @param srGubun
     * @param baseDate
     * @param status
     * @param failCode
     * @param ifMeta
     * @param ifId
     * @param statusMsg
     * @param apGuid
     * @return
     * @throws Exception 
     */ 
     public static int insertFile2File(long startDateTime, long endDateTime, String fileName, String filePath, long fileSize, long sendedFileSize, String srGubun, String baseDate,
             String status, String failCode, InterfaceMeta ifMeta, String ifId, String statusMsg, String apGuid) throws Exception {
         // Builds the row from the start time, the interface metadata and the arguments; the work
         // node comes from MegawareConstant.getNode(). baseDate must be non-null, since it goes
         // through getBaseDate.
         Connection dbConn = null;
         PreparedStatement pstmt = null;
         String dataSourceName = Metadata.getValue("MegawareDS", "MegaEngineDS");
         int row = 0;
         
         try {
             dbConn = DataSourceRegistry.getInstance().getDSConnection(dataSourceName);
             String workDate = DateUtil.getDateFormat(startDateTime, "yyyyMMdd");
             String workTime = DateUtil.getDateFormat(startDateTime, "HHmmssSSS");
             // Without metadata the org and sys codes are "___", the file code is empty and the
             // record size is 0, so the row count becomes 0.
             String orgCd = ifMeta == null ? "___" : ifMeta.getMetaValue("resOrgCd");
             String sysCd = ifMeta == null ? "___" : ifMeta.getMetaValue("resSysCd");
             
             // "R" switches the key to the request-side codes; updateFile2File picks the same
             // codes, so later updates find this row.
             if (srGubun != null && srGubun.equals("R")) {

                 orgCd = ifMeta == null ? "___" : ifMeta.getMetaValue("reqOrgCd");
                 sysCd = ifMeta == null ? "___" : ifMeta.getMetaValue("reqSysCd");
             }
             String fileCode = ifMeta == null ? "" : ifMeta.getMetaValue("fileCode");
             int recordeSize =  ifMeta == null ? 0 : NumberUtil.toInt(ifMeta.getMetaValue("recordSize"), 0);
             String workNode = MegawareConstant.getNode();
             int rowCnt = 0;

             baseDate = getBaseDate(baseDate);
             
             String lineSeparators = null;
             
             // A user-defined line separator widens each record for counting. A stored escaped
             // "\r\n" unescapes to two characters, so record size 100 becomes 102 and a 1020-byte
             // file counts 10 rows.
             if(ifMeta != null)
                lineSeparators = ifMeta.getRelatedMetaValue("USERDEFINED", "lineSeparator");
             
             if(StringUtil.isNotEmpty(lineSeparators)){
                 lineSeparators = StringEscapeUtils.unescapeJava(lineSeparators);
                 rowCnt = getRowSize(fileSize, (recordeSize + lineSeparators.length()));
                 
             }else{
                 // Without a separator the record size alone is used, as in the BatchResult
                 // insert.
                 rowCnt = getRowSize(fileSize, recordeSize);
             }
             
             pstmt = dbConn.prepareStatement(BATCH_INFO_INS_SQL2);

             int idx = 1;
             // Values are bound in BATCH_INFO_INS_SQL2 order, which differs from
             // BATCH_INFO_INS_SQL.
             pstmt.setString(idx++, workDate + workTime);
             pstmt.setString(idx++, orgCd);
             pstmt.setString(idx++, sysCd);
             pstmt.setString(idx++, ifId);
             
             pstmt.setString(idx++, srGubun);
             pstmt.setString(idx++, baseDate);
             pstmt.setString(idx++, fileCode);
             pstmt.setString(idx++, filePath);
             
             pstmt.setString(idx++, fileName);
             pstmt.setLong(idx++, fileSize);
             pstmt.setLong(idx++, sendedFileSize);
             pstmt.setInt(idx++, rowCnt);
             
             pstmt.setString(idx++, status);
             pstmt.setString(idx++, failCode);
             pstmt.setString(idx++, workNode);
             pstmt.setTimestamp(idx++, new Timestamp(startDateTime));
             // An end time below 1, e.g. 0, is stored as the start time instead.
             pstmt.setTimestamp(idx++, new Timestamp(endDateTime < 1 ? startDateTime : endDateTime));
             pstmt.setString(idx++, statusMsg);
             pstmt.setString(idx++, apGuid == null? "" : apGuid);
             row = pstmt.executeUpdate();
             
             if(logger.isLoggable(Level.INFO))
                 Log.info(logger, "[FILE2FILE] Receive File  Insert Success FileCode:"+ fileCode +", fileName:" + fileName + " BaseDate:" + baseDate);
             
         } catch(SQLException se){
             // Same error handling as the BatchResult insert: SQL errors pass through unchanged,
             // anything else is logged and wrapped.
             throw se;
         } catch(Throwable se){
             Log.severe(logger, "[FILE2FILE] Receive File  Insert Error :", se);
             throw new Exception("[FILE2FILE] Receive File  Insert Error :", se);
         } finally{
             DBUtil.close(pstmt);
             DBUtil.close(dbConn);
         }
         
         return row;
     }
     
     /**
      * <pre>
      * 줄바꿈으로 인해 발생하는 Size의 +1 오류 처리
      * </pre>
      * @param fileSize
      * @param recordSize
      * @return 
      */ 
    public static boolean validateRowSize(long fileSize, int recordSize) {

        boolean isValid = true;
        if (fileSize > 0 && recordSize > 0) {
            if (fileSize % recordSize == 0) {
                isValid = true;
            } else if ((fileSize + 1) % recordSize == 0) {
                // 줄바꿈으로 인해 발생하는 Size의 +1 오류 처리
                isValid = true;
            }
        }
        return isValid;
    }
     
    /**
     * <pre>
     * 파일 사이즈와 recordSize를 이용하여 총 로우 건수를 구함
     * </pre>
     * @param fileSize
     * @param recordSize
     * @return
     */ 
    public static int getRowSize(long fileSize, int recordSize) {

        // Rounds up: whole records plus one for any leftover bytes, so 1000 bytes at 100 gives 10
        // and 1001 gives 11. Returns 0 when either argument is 0 or negative, and the count is
        // cast to int.
        int rowCnt = 0;
        if (fileSize > 0 && recordSize > 0) {
            if (fileSize % recordSize > 0) {
                // 나머지 바이트가 있으면 한 건으로 센다.
                rowCnt = (int) (fileSize / recordSize) + 1;
            } else {
                rowCnt = (int) (fileSize / recordSize);
            }
        } 
        return rowCnt;
    }

    /**
     * <pre>
     * 문자열에서 일자를 구함.
     * </pre>
     * @param dateStr MMDD, YYMMDD 또는 YYYYMMDD
     * @return 
     */ 
    public static String getBaseDate(String dateStr) {
        
        // 지금 시간 기준으로
        if (dateStr.length() >= 8) {
            // dateStr must be non-null. Values of 8 or more characters, such as YYYYMMDD, pass
            // through unchanged.
            return dateStr;
        }
        // Year used for the 6-digit case: today's four-digit year.
        String year = DateUtil.getDateFormat("yyyy");
        // MMDD takes the year of today plus five days, except that a later day is taken as the
        // year before. If today plus five days is 0107, "1230" becomes last year's 1230.
        if (dateStr.length() == 4) {
            long compareDay = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5);
            year = DateUtil.getDateFormat(compareDay, "yyyy");
            if (NumberUtil.toInt(dateStr) > NumberUtil.toInt(DateUtil.getDateFormat(compareDay, "MMdd"))) {
                year = String.valueOf(NumberUtil.toInt(year) - 1);
            }
            dateStr = year + dateStr;
        } else if (dateStr.length() == 6) {
            // YYMMDD gets the first two digits of the current year prepended; other lengths, such
            // as 5, are returned unchanged.
            dateStr = year.substring(0, 2) + dateStr;
        }
        return dateStr;
    }
    
    /**
     * Records a received file that matched no interface under UNKNOWN_IFID, with status "X", fail
     * code "632", path "./", sys code "__" and the current time. orgCd and apGuid come from the
     * caller.
     */
    public static int insertUnknwonFile(String fileName, String fileCode,
            String baseDate, String orgCd, String apGuid) throws Exception {
    	long startTimeMilles = System.currentTimeMillis();
    	// One instant formatted as 17 characters, yyyyMMddHHmmssSSS, is split later into the
    	// 8-digit work date and the 9-digit work time, the same shape the time-based inserts
    	// build.
    	String workDateTime = DateUtil.getDateFormat(startTimeMilles, "yyyyMMddHHmmssSSS");
        
        BatchResult batchResult = createBatchResult(fileName, fileCode,
                "./", orgCd, "__", startTimeMilles, baseDate, workDateTime, "632",
                "["+ fileName +"]등록되지 않은 인터페이스 배치파일 입니다.");
        
        batchResult.setApGuid(apGuid);
        
        return insertFile2File(UNKNOWN_IFID,batchResult);
    }
    
    /**
     * workDateTime must be at least 8 characters: the first 8 become the work date and the rest
     * the work time.
     */
    public static BatchResult createBatchResult(String fileName, String fileCode,
            String filePath, String orgCd, String sysCd, long startTimeMilles, String baseDate, String workDateTime, String errCode, String statusMsg) {
        BatchResult batchResult = new BatchResult();
        batchResult.setWorkDate(workDateTime.substring(0, 8));
        batchResult.setWorkTime(workDateTime.substring(8));
        batchResult.setOrgCd(orgCd);
        batchResult.setSysCd(sysCd);
        // Every result built here is a received ("R") run, so its key uses the org and sys codes
        // supplied by the caller.
        batchResult.setSrGubun("R");
        batchResult.setBaseDate(baseDate);
        batchResult.setFileCode(fileCode);
        batchResult.setFilePath(filePath);
        batchResult.setFileName(fileName);
        // "X" is the status that updateBatchInfo treats with the error statement.
        batchResult.setStatus("X");
        batchResult.setFailCode(errCode);
        batchResult.setWorkNode(MegawareConstant.getNode());
        batchResult.setStartTime(startTimeMilles);
        // Start and end are the same instant, so the row records no duration.
        batchResult.setEndTime(startTimeMilles);
        batchResult.setStatusMsg(statusMsg);
        
        return batchResult;
    }
    
    /**
     * Prints sample results of the name helpers to standard output; any exception is printed with
     * its stack trace.
     */
    public static void main(String[] args) {
        try {
            // Prints "KC.KCF1", the current two-digit year, then "0306".
            String filePtn = convertFileNamePattern("KC.KCF1$DATE(YYMMDD)", "0306");
            System.out.println(filePtn);
            // The date field lines up at index 9 in both strings, so the eight date digits in the
            // name are printed.
            String test = getDatePattern("R.JUA1RS.$DATE(YYYYMMDD).$CUR_FILE_COUNT(3).txt", 
                    "R.JUA1RS.20190410.001.txt");
            System.out.println("["+test+"]");
            // This pattern has no $DATE, so today's date is printed.
            test = getDatePattern("R.JUA1RS.$CUR_FILE_COUNT(3).txt", 
                    "R.JUA1RS.20190410.001.txt");
            System.out.println("["+test+"]");
            // With fillZero's filler sized 28 in place of the count, the date sits at index 29 in
            // both strings.
            test = getDatePattern("$CUR_FILE_COUNT(28)_$DATE(YYYYMMDD).jpg", 
                    "BA1137862771092153A0A0280002_20190411.jpg");
            System.out.println("["+test+"]");
            // mmdd is as long as the yyyyMMdd date, so today's date is used, giving "N08BA0451(",
            // today's date, ")".
            filePtn = convertFileNamePattern("N08BA0451($DATE(YYYYMMDD))", "20190621");
            System.out.println("["+filePtn+"]");
            // Same equal-length case: prints "0300L360N0839", today's date, then "01.txt".
            filePtn = convertFileNamePattern("0300L360N0839$DATE(yyyyMMdd)01.txt", "20190621");
            System.out.println("["+filePtn+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
