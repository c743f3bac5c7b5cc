package com.lorsalio.megaengine.util.parser.fixed;

import com.lorsalio.megaengine.util.bytes.ByteUtils;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * Fills the meta tree built from a schema with bytes read from a fixed-length or delimited stream.
 * Nodes are filled in schema order, and each node repeats according to its occurs count.
 */
public class FixedParserTool {
	
	public static final byte[] END_TAGS = { '@', '@' }; // @@
	
	/**
	 * Read errors are logged, not thrown, so the caller may get a partly filled tree.
	 */
	public static List<FixedMetaInfo> parse(InputStream fixedStream, Element schmeaElement) {

		/**
		 * 스키마로부터 메타 정보를 추출한다.
		 */
		List<FixedMetaInfo> schemaMetaInfoList = SchemaToMetaUtil.loadSchema(schmeaElement);

		// EndTagException marks a normal end of data. Any other exception stops parsing where it
		// was.
		try {
			/**
			 * 스키마의 메타정보를 기반으로 스트림에서 데이터를 로딩한다.
			 */
			parsingFixedStream(fixedStream, schemaMetaInfoList);
		} catch (EndTagException ete) {
			// 문제 없음 
		} catch (Exception e) {
			Log.severe(e.getMessage());
		}

		return schemaMetaInfoList;

	}
	
	/**
	 * 스키마의 메타정보를 기반으로 스트림 데이터를 검증한다.
	 * 남은 데이터가 있으면 FixedParseException을 던진다.
	 * @param fixedStream InputStream
	 * @param schemaMetaInfoList List&lt;FixedMetaInfo&gt;
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean validate(InputStream fixedStream, List<FixedMetaInfo> schemaMetaInfoList) throws Exception {
		// Unlike parse, failures are rethrown after logging. An EndTagException still counts as
		// valid.
		try {
			/**
			 * 스키마의 메타정보를 기반으로 스트림에서 데이터를 로딩한다.
			 */
			validateFixedStream(fixedStream, schemaMetaInfoList);
			// Bytes left after every field was consumed mean the stream is longer than the schema.
			// They are drained into the exception message.
			if (fixedStream.available() > 0) {
				byte[] remainData = new byte[fixedStream.available()];
				fixedStream.read(remainData);
				throw new FixedParseException("REMAIN DATA [" + (new String(remainData)) + "]");
			}
		
		} catch (EndTagException ete) {
			// 문제 없음 
		} catch (Exception e) {
			Log.severe(e.getMessage());
			throw e;
		}
		return true;
	}
	
	/**
	 * 스트림길이와 메타정보를 기반으로 데이터를 로딩한다.
	 * @param fixedStream InputStream
	 * @param schemaMetaInfoList List&lt;FixedMetaInfo&gt;
	 * @throws Exception 
	 */
	private static void validateFixedStream(InputStream fixedStream, List<FixedMetaInfo> schemaMetaInfoList) throws Exception {

		for (FixedMetaInfo fixedMetaInfo : schemaMetaInfoList) {

			// A node with a loop id repeats as many times as the last value read into the matching
			// loop indicator. That indicator must already have been read earlier in the same
			// parent.
			if (StringUtil.isNotEmpty(fixedMetaInfo.getLoopId())) {
				if ( fixedMetaInfo.getParentMetaInfo() != null && fixedMetaInfo.getParentMetaInfo().findLoopIndicator(fixedMetaInfo.getLoopId()) != null ) {
					String loopId = fixedMetaInfo.getLoopId();
					FixedMetaInfo loopIdFixedMetaInfo = fixedMetaInfo.getParentMetaInfo().findLoopIndicator(loopId);
					// Indicator content "3" makes the node repeat 3 times. Unparseable text gives
					// 1 repetition.
					int loopCnt = NumberUtil.toInt(new String(loopIdFixedMetaInfo.getLastContent()), 1);
					int idxContent = loopIdFixedMetaInfo.getContentCount() - 1;
					fixedMetaInfo.setRefMinOccurs(idxContent, loopCnt);
				}
			}
			
			// The last minOccurs value is the repeat count, so 0 skips the node.
			if (fixedMetaInfo != null && fixedMetaInfo.getLastMinOccurs() >= 0) {
				for (int i = 0; i < fixedMetaInfo.getLastMinOccurs(); i++ ) {
					/*
					 * 하위 자식 노드가 있는지 검사 한다. 하위 자식 노드가 있는경우에는 recursive 방식으로 하위 자식에 대하여 파싱한다. 
					 */
					if (fixedMetaInfo.hasChildNodes()) {
						/*
						 * 하위 자식에 대하여 recursive 함수에 따라 메타정보에 대한 key값으로 데이터를 추출한다.
						 */
						validateFixedStream(fixedStream, fixedMetaInfo.getChildNodeList());
						
						// After each repetition of a group, finding the group's own delimiter next
						// ends all parsing. The EndTagException unwinds every recursion level up
						// to parse or validate.
						if (checkEndDelimiter(fixedStream, fixedMetaInfo)) {
							throw new EndTagException();
						}
					}
					/*
					 * 길이가 0 보다 작은 경우 나머지 데이터를 모두 읽는다.
					 */
					else if (fixedMetaInfo.getLength() < 0) {
						/*
						 * fixedStream.available()이 가르키는 현위치 이후를 모두 읽어들인다. 
						 */
						if (fixedStream.available() > 0) {
							// The rest of the stream is sized by available(), and the buffer is
							// trimmed to the bytes actually read.
							byte[] readData = new byte[fixedStream.available()];
							int readLen = fixedStream.read(readData);
							fixedMetaInfo.addNValiateContent(ArrayUtils.subarray(readData, 0, readLen));
						}
					}
					/*
					 * content 길이가 0 보다 크면 고정 길이를 가지고 있는 데이터이다.
					 */
					else if (fixedMetaInfo.getLength() > 0){

						// At end of stream, a field whose parent repeats fewer than 2 times is
						// taken as a normal end. Otherwise the missing data is an error.
						if (fixedStream.available() < 1) {
							if (fixedMetaInfo.getParentMetaInfo() != null && fixedMetaInfo.getParentMetaInfo().getLastMinOccurs() < 2) {
								throw new EndTagException();
							} else {
								throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
							}
							
						}
						try {
							// A single read may return fewer bytes than the length. That is
							// reported as end of stream and not retried.
							byte[] readData = new byte[fixedMetaInfo.getLength()];
							int readLen = fixedStream.read(readData);

							// @@ 체크 
							try {
								// This runs before the short-read check. If a field of length 10
								// gets only the final two bytes and they are "@@", parsing ends
								// normally instead of with an EOFException.
								checkEndDelimiter(fixedStream, readLen, readData);
							} catch (EndTagException ete){
								throw ete;
							}

							if (readLen < fixedMetaInfo.getLength()) {
								fixedMetaInfo.addContent(ArrayUtils.subarray(readData, 0, readLen));
								
								
								throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
								
							} else {
								fixedMetaInfo.addNValiateContent(readData);
							}
						} catch (IOException ioe) {
							throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
						}
					} else if (fixedMetaInfo.getLength() == 0 && StringUtil.isNotEmpty(fixedMetaInfo.getDelimiter()) ) {
						// 구분자로 데이터를 구분한다.
						byte[] delimiter = StringEscapeUtils.unescapeJava(fixedMetaInfo.getDelimiter()).getBytes();

						if (fixedStream.available() < 1) {
							if (fixedMetaInfo.getParentMetaInfo() != null &&  fixedMetaInfo.getParentMetaInfo().getLastMinOccurs() < 2) {
								throw new EndTagException();
							} else {
								// Before failing, this stores i + 1 through the parent's
								// setRefMinOccurs when there is a parent, and adds an empty
								// content entry for this repetition.
								if (fixedMetaInfo.getParentMetaInfo() != null) fixedMetaInfo.getParentMetaInfo().setRefMinOccurs(fixedMetaInfo.getParentMetaInfo().getLastMinOccurs(), i + 1);
								fixedMetaInfo.addContent( ("" .getBytes() ));
								
								throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
							}
						}
						try {
							byte[] readedData = new byte[0];
							// The stream is read in delimiter-sized chunks, so a delimiter is
							// recognised only on chunk boundaries counted from the field start.
							// With "|", the bytes "AB|" give "AB". The delimiter itself is
							// consumed and not stored.
							byte[] readData = new byte[delimiter.length];

							int readLen = fixedStream.read(readData);
							while ( !(readLen <= 0 || ArrayUtils.isEquals(readData, delimiter)) ) {
								readedData = ArrayUtils.addAll(readedData, ArrayUtils.subarray(readData, 0, readLen));
								readLen = fixedStream.read(readData);
							}

							// A delimiter read straight away adds an empty content entry for this
							// repetition.
							if (readedData != null) {
								fixedMetaInfo.addContent(readedData);
							}
						} catch (IOException ioe) {
							if (fixedMetaInfo.getParentMetaInfo() != null) fixedMetaInfo.getParentMetaInfo().setRefMinOccurs(fixedMetaInfo.getParentMetaInfo().getLastMinOccurs(), i + 1);
							fixedMetaInfo.addContent(("Read Error. cause by " + ioe.getMessage()).getBytes());
							throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
						}
					} else { // fixedMetaInfo.getLength() == 0
						/*
						 * 구분자 체크
						 */
						checkEndDelimiter(fixedStream, fixedMetaInfo);

					}
				}
			}
		}
		
	} //// end of validateFixedStream
	
	/**
	 * 스트림길이와 메타정보를 기반으로 데이터를 로딩한다.
	 * @param fixedStream InputStream
	 * @param schemaMetaInfoList List&lt;FixedMetaInfo&gt;
	 * @throws IOException 
	 */
	private static void parsingFixedStream(InputStream fixedStream, List<FixedMetaInfo> schemaMetaInfoList) throws IOException {

		// This is the same walk as validateFixedStream, but content is stored with addContent and
		// failures write error text into the content.
		for (Iterator iterator = schemaMetaInfoList.iterator(); iterator.hasNext();) {

			FixedMetaInfo fixedMetaInfo = (FixedMetaInfo) iterator.next();

			if (StringUtil.isNotEmpty(fixedMetaInfo.getLoopId())) {
				if ( fixedMetaInfo.getParentMetaInfo() != null && fixedMetaInfo.getParentMetaInfo().findLoopIndicator(fixedMetaInfo.getLoopId()) != null ) {
					String loopId = fixedMetaInfo.getLoopId();
					FixedMetaInfo loopIdFixedMetaInfo = fixedMetaInfo.getParentMetaInfo().findLoopIndicator(loopId);
					int loopCnt = NumberUtil.toInt(new String(loopIdFixedMetaInfo.getLastContent()), 1);
					int idxContent = loopIdFixedMetaInfo.getContentCount() - 1;
					fixedMetaInfo.setRefMinOccurs(idxContent, loopCnt);
				}
			}
			
			if (fixedMetaInfo != null && fixedMetaInfo.getLastMinOccurs() >= 0) {
				for (int i = 0; i < fixedMetaInfo.getLastMinOccurs(); i++ ) {
					/*
					 * 하위 자식 노드가 있는지 검사 한다. 하위 자식 노드가 있는경우에는 recursive 방식으로 하위 자식에 대하여 파싱한다. 
					 */
					if (fixedMetaInfo.hasChildNodes()) {
						/*
						 * 하위 자식에 대하여 recursive 함수에 따라 메타정보에 대한 key값으로 데이터를 추출한다.
						 */
						parsingFixedStream(fixedStream, fixedMetaInfo.getChildNodeList());
						
						if (checkEndDelimiter(fixedStream, fixedMetaInfo)) {
							throw new EndTagException();
						}
					}
					/*
					 * 길이가 0 보다 작은 경우 나머지 데이터를 모두 읽는다.
					 */
					else if (fixedMetaInfo.getLength() < 0) {
						/*
						 * fixedStream.available()이 가르키는 현위치 이후를 모두 읽어들인다. 
						 */
						if (fixedStream.available() > 0) {
							byte[] readData = new byte[fixedStream.available()];
							int readLen = fixedStream.read(readData);
							fixedMetaInfo.addContent(ArrayUtils.subarray(readData, 0, readLen));
						}
					}
					/*
					 * content 길이가 0 보다 크면 고정 길이를 가지고 있는 데이터이다.
					 */
					else if (fixedMetaInfo.getLength() > 0){

						if (fixedStream.available() < 1) {
							if (fixedMetaInfo.getParentMetaInfo() != null && fixedMetaInfo.getParentMetaInfo().getLastMinOccurs() < 2) {
								throw new EndTagException();
							} else {
								if (fixedMetaInfo.getParentMetaInfo() != null) fixedMetaInfo.getParentMetaInfo().setRefMinOccurs(fixedMetaInfo.getParentMetaInfo().getLastMinOccurs(), i + 1);
								fixedMetaInfo.addContent( ("" .getBytes()) );
								
								throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
							}
							
						}
						try {
							byte[] readData = new byte[fixedMetaInfo.getLength()];
							int readLen = fixedStream.read(readData);

							// @@ 체크 
							try {
								checkEndDelimiter(fixedStream, readLen, readData);
							} catch (EndTagException ete){
								throw ete;
							}

							if (readLen < fixedMetaInfo.getLength()) {
								// A short read stores the partial bytes quoted with an error note,
								// for example "'AB' Read Error...", so the tree shows what
								// arrived.
								fixedMetaInfo.addContent(ArrayUtils.addAll(ArrayUtils.addAll("'".getBytes(), ArrayUtils.subarray(readData, 0, readLen)),"' Read Error. cause by End of Stream...".getBytes() ));
								throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
								
							} else {
								if (readData.length == 0) {
								} 
								fixedMetaInfo.addContent(readData);
							}
						} catch (IOException ioe) {
							if (fixedMetaInfo.getParentMetaInfo() != null) fixedMetaInfo.getParentMetaInfo().setRefMinOccurs(fixedMetaInfo.getParentMetaInfo().getLastMinOccurs(), i + 1);
							fixedMetaInfo.addContent(("Read Error. cause by " + ioe.getMessage()).getBytes());
							throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
						}
					} else if (fixedMetaInfo.getLength() == 0 && StringUtil.isNotEmpty(fixedMetaInfo.getDelimiter()) ) {
						// 구분자로 데이터를 구분한다.
						byte[] delimiter = StringEscapeUtils.unescapeJava(fixedMetaInfo.getDelimiter()).getBytes();

						if (fixedStream.available() < 1) {
							if (fixedMetaInfo.getParentMetaInfo() != null &&  fixedMetaInfo.getParentMetaInfo().getLastMinOccurs() < 2) {
								throw new EndTagException();
							} else {
								if (fixedMetaInfo.getParentMetaInfo() != null) fixedMetaInfo.getParentMetaInfo().setRefMinOccurs(fixedMetaInfo.getParentMetaInfo().getLastMinOccurs(), i + 1);
								fixedMetaInfo.addContent( ("" .getBytes() ));
								
								throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
							}
						}
						
						try {
							byte[] readedData = new byte[0];
							byte[] readData = new byte[delimiter.length];

							int readLen = fixedStream.read(readData);
							while ( !(readLen <= 0 || ArrayUtils.isEquals(readData, delimiter)) ) {
								readedData = ArrayUtils.addAll(readedData, ArrayUtils.subarray(readData, 0, readLen));
								readLen = fixedStream.read(readData);
							}

							if (readedData != null) {
								fixedMetaInfo.addContent(readedData);
							}
						} catch (IOException ioe) {
							if (fixedMetaInfo.getParentMetaInfo() != null) fixedMetaInfo.getParentMetaInfo().setRefMinOccurs(fixedMetaInfo.getParentMetaInfo().getLastMinOccurs(), i + 1);
							fixedMetaInfo.addContent(("Read Error. cause by " + ioe.getMessage()).getBytes());
							throw new EOFException("Field Name[" + fixedMetaInfo.getNodeName() + "] read Error. cause by End of Stream...");
						}
					} else { // fixedMetaInfo.getLength() == 0
						/*
						 * 구분자 체크
						 */
						checkEndDelimiter(fixedStream, fixedMetaInfo);

					}
				}
			}
		}
		
	} //// end of parsingFixedStream
	
	/**
	 * 스트림 끝에서 읽은 데이터가 End TAG @@ 인지 체크한다.
	 * @param fixedStream
	 * @param readLen
	 * @param readData
	 * @throws EndTagException
	 * @throws IOException
	 */
	protected static void checkEndDelimiter(InputStream fixedStream, int readLen, byte[] readData) throws IOException {
		// This fires only when the read took the stream's last bytes and returned exactly the two
		// end-tag bytes.
		if (fixedStream.available() < 1 && readLen == END_TAGS.length ) {
			if (Arrays.equals(ByteUtils.subArray(readData, 0, readLen), END_TAGS ) ) {
				throw  new EndTagException();
			}
		}
	}
	
	/**
	 * 메타정보의 구분자가 스트림의 다음 데이터와 일치하는지 체크한다.
	 * 일치하지 않으면 스트림 위치를 되돌린다.
	 * @param fixedStream
	 * @param fixedMetaInfo
	 * @throws IOException
	 */
	protected static boolean checkEndDelimiter(InputStream fixedStream, FixedMetaInfo fixedMetaInfo) throws IOException {
		if (StringUtil.isNotEmpty(fixedMetaInfo.getDelimiter())) {
			byte[] delimiter = StringEscapeUtils.unescapeJava(fixedMetaInfo.getDelimiter()).getBytes();
			byte[] readData = new byte[delimiter.length];
			// mark and reset let a read that does not match the delimiter be rolled back, so the
			// next field starts at the same byte. The stream must support mark, for example a
			// BufferedInputStream; otherwise InputStream.reset throws IOException.
			fixedStream.mark(readData.length);
			fixedStream.read(readData);
			// The delimiter is unescaped and compared as bytes in the default charset.
			if (Arrays.equals(readData, delimiter)) {
				return true;
			} else {
				fixedStream.reset();
			}
		}
		return false;
	}
	
}// end of class
