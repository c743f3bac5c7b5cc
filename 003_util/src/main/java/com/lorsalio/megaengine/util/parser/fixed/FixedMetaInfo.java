/*
 * Models one node of a fixed-length message layout tree: a field or group with its byte length,
 * data type, optional format, repeat counts, masking flag and the raw bytes read for it, one entry
 * per occurrence. Nodes link downward through childNodeList and upward through parentMetaInfo, and
 * findLoopIndicator walks that parent chain to find the node holding a repeat count. Content for
 * every occurrence of a field, across all parent occurrences, sits in one flat list, and minOccurs
 * says how many child repetitions belong to each parent occurrence. toPrint and toFixedPrint use
 * those counts to work out which child content indexes go with a given parent occurrence, so
 * content and counts must be filled in occurrence order before printing.
 */
package com.lorsalio.megaengine.util.parser.fixed;

import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Layout meta information of a field or field group in a fixed-length
 * message, holding the parsed contents and the child nodes.
 *
 */
public class FixedMetaInfo implements Cloneable {

    /**
     * Child nodes in the order they were added; stays null until the first addChildNode, so
     * getChildNodeList can return null.
     */
    private List<FixedMetaInfo> childNodeList = null;
    private int length = 0;
    private String name = null;
    private String loopIndicator = null;
    private String loopId = null;
    /**
     * With the default "string", addNValiateContent stores content without checking it.
     */
    private String dataType = "string";
    private String dataFormat = null;
    /**
     * Entry i is the number of child repetitions under this node's i-th occurrence; the
     * constructors seed it with [1].
     */
    private ArrayList<Integer> minOccurs = new ArrayList<Integer>();
    private int maxOccurs = 1;
    private String delimiter = null;
    private boolean isMasking = false;

    /**
     * Nesting depth, printed as that many tabs by toString and toPrint.
     */
    private int level = 0;

    /**
     * One byte array per occurrence, in the order stored; null until the first content arrives,
     * which getContentCount reports as 0.
     */
    private ArrayList<byte[]> contentArrayList = null;

    /**
     * Maps loop indicator keys to the nodes that carry their counts; searched by
     * findLoopIndicator.
     */
    private ConcurrentHashMap<String, FixedMetaInfo> loopIndicatorMap = null;

    private FixedMetaInfo parentMetaInfo = null;

    public FixedMetaInfo(String nodeName) {
        this.name = nodeName;
        // Seeds index 0 so getLastMinOccurs and printing occurrence 0 see a count of 1 before any
        // count is set.
        this.minOccurs.add(1);
    }

    public FixedMetaInfo(String nodeName, String dataType, int length) {
        this.name = nodeName;
        this.dataType = dataType;
        this.length = length;
        this.minOccurs.add(1);
    }

    public String getNodeName() {
        return name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(String length) {
        // Empty or non-numeric text gives length 0.
        this.length = NumberUtil.toInt(length, 0);
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        // Keeps only the text after the first colon, so "xs:integer" becomes "integer"; a colon in
        // position 0 leaves the value unchanged, because indexOf must be greater than 0.
        if (StringUtil.isNotEmpty(dataType) && (dataType.indexOf(':') > 0)) {
            this.dataType = dataType.substring(dataType.indexOf(':') + 1);
        } else {
            this.dataType = dataType;
        }

    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getMinOccurs(int index) {
        // Throws IndexOutOfBoundsException when no count is stored at index.
        return minOccurs.get(index);
    }

    public int getLastMinOccurs() {
        return minOccurs.get(minOccurs.size() - 1);
    }

    public void setMinOccurs(int index, String minOccurs) {

        // Zero, negative or unparsable text is ignored and the existing count stays, such as the
        // seeded 1 at index 0.
        int minCnt = NumberUtil.toInt(minOccurs, 0);
        if (minCnt > 0) {
            // Appends when index is the next free slot; with size 1, index 1 appends, while index
            // 3 makes ArrayList.add throw IndexOutOfBoundsException.
            if (this.minOccurs.size() - 1 < index) {
                this.minOccurs.add(index, minCnt);
            } else {
                this.minOccurs.set(index, minCnt);
            }
        }
    }

    /**
     * Unlike setMinOccurs, stores any count, including 0, so a count taken from the message can
     * mean no repetitions.
     */
    public void setRefMinOccurs(int index, int loopCnt) {
        if (this.minOccurs.size() - 1 < index) {
            this.minOccurs.add(index, loopCnt);
        } else {
            if (this.minOccurs.size() - 1 >= index) {
                this.minOccurs.set(index, loopCnt);
            }
        }
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public void setMaxOccurs(String maxOccurs) {
        // Falls back to 1 when the text is not a number.
        this.maxOccurs = NumberUtil.toInt(maxOccurs, 1);
    }

    public String getLoopId() {
        return loopId;
    }

    public void setLoopId(String loopId) {
        this.loopId = loopId;
    }

    public String getLoopIndicator() {
        return loopIndicator;
    }

    public void setLoopIndicator(String loopIndicator) {
        this.loopIndicator = loopIndicator;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public boolean isMasking() {
        return isMasking;
    }

    public void setMasking(String masking) {
        // Only the exact text "Y" turns masking on; "y" or null leaves it off.
        this.isMasking = (StringUtil.isNotEmpty(masking) && masking.equals("Y")) ? true : false;
    }

    public int getContentCount() {
        if (contentArrayList == null) {
            return 0;
        } else {
            return contentArrayList.size();
        }
    }

    public ArrayList<byte[]> getContentArrayList() {
        return contentArrayList;
    }

    public byte[] getContent(int index) {
        // An index past the end gives null instead of an exception.
        if (contentArrayList == null || contentArrayList.size() <= index) {
            return null;
        } else {
            return contentArrayList.get(index);
        }
    }

    public byte[] getLastContent() {
        if (contentArrayList == null || contentArrayList.size() < 1) {
            return null;
        } else {
            return contentArrayList.get(contentArrayList.size() - 1);
        }
    }

    public void addContent(byte[] content) {
        // Null content is dropped, so the stored occurrence count does not grow.
        if (content == null) {
            return;
        }
        if (this.contentArrayList == null) {
            this.contentArrayList = new ArrayList<>();
        }
        this.contentArrayList.add(content);
    }

    /**
     * Checks the content against dataType before storing it; on a DataFormatException nothing is
     * stored.
     */
    public void addNValiateContent(byte[] content) throws DataFormatException {
        if (content == null) {
            return;
        }

        if (this.contentArrayList == null) {
            this.contentArrayList = new ArrayList<>();
        }

        if (this.dataType.equals("string")) {
            this.contentArrayList.add(content);
            return;
        } else if (this.getDataType().equals("integer")) {
            // Decodes with the platform default charset, not a caller-given one.
            String _value = new String(content);
            if (StringUtil.isEmpty(_value)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Field Name[").append(this.getNodeName()).append("]").append(" dataType [");
                sb.append(this.dataType).append("] value [").append(new String(content));
                sb.append("] invalid data format !!!!");
                throw new DataFormatException(sb.toString());
            }
            try {
                // The parsed value is discarded; this only tests the trimmed text, so " 42 "
                // passes and "4.2" fails.
                Integer.parseInt(_value.trim());
            } catch (NumberFormatException ne) {
                StringBuilder sb = new StringBuilder();
                sb.append("Field Name[").append(this.getNodeName()).append("]").append(" dataType [");
                sb.append(this.dataType).append("] value [").append(new String(content));
                sb.append("] invalid data format !!!!");
                throw new DataFormatException(sb.toString());
            }

        } else if (this.dataType.equals("long")) {
            String _value = new String(content);
            if (StringUtil.isEmpty(_value)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Field Name[").append(this.getNodeName()).append("]").append(" dataType [");
                sb.append(this.dataType).append("] value [").append(new String(content));
                sb.append("] invalid data format !!!!");
                throw new DataFormatException(sb.toString());
            }
            try {
                // Same test as for integer, but values beyond the int range such as "3000000000"
                // pass.
                Long.parseLong(_value.trim());
            } catch (NumberFormatException ne) {
                StringBuilder sb = new StringBuilder();
                sb.append("Field Name[").append(this.getNodeName()).append("]").append(" dataType [");
                sb.append(this.dataType).append("] value [").append(new String(content));
                sb.append("] invalid data format !!!!");
                throw new DataFormatException(sb.toString());
            }
        } else if (this.dataType.equals("decimal")) {
            String _value = new String(content);
            if (StringUtil.isEmpty(_value)) {
                StringBuilder sb = new StringBuilder();
                sb.append("Field Name[").append(this.getNodeName()).append("]").append(" dataType [");
                sb.append(this.dataType).append("] value [").append(new String(content));
                sb.append("] invalid data format !!!!");
                throw new DataFormatException(sb.toString());
            }

            try {
                // Double.parseDouble also accepts forms such as "1e3" after trimming.
                Double.parseDouble(_value.trim());
            } catch (NumberFormatException ne) {
                StringBuilder sb = new StringBuilder();
                sb.append("Field Name[").append(this.getNodeName()).append("]").append(" dataType [");
                sb.append(this.dataType).append("] value [").append(new String(content));
                sb.append("] invalid data format !!!!");
                throw new DataFormatException(sb.toString());
            }

        } else if (this.dataType.equals("dateTime")) {
            // A dateTime field with no dataFormat is stored without any check.
            if (this.dataFormat != null) {
                try {
                    // Only a ParseException from DateUtil.parseDate counts as a format error here.
                    DateUtil.parseDate(new String(content), this.dataFormat);

                } catch (ParseException e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Field Name[").append(this.getNodeName()).append("]").append(" dataType [");
                    sb.append(this.dataType).append("]").append(" Format [").append(this.dataFormat).append("]");
                    sb.append(" value [").append(new String(content));
                    sb.append("] invalid data format !!!!");
                    throw new DataFormatException(sb.toString());
                }

            }
        }

        // Reached after a passing integer, long, decimal or dateTime check, and for any other type
        // name, which is stored unchecked.
        this.contentArrayList.add(content);
    }

    public boolean hasChildNodes() {
        // True only when at least one child exists.
        return (this.childNodeList == null || this.childNodeList.isEmpty()) ? false : true;
    }

    public List<FixedMetaInfo> getChildNodeList() {
        return childNodeList;
    }

    public void addChildNode(FixedMetaInfo childMetaInfo) {
        if (this.childNodeList == null) {
            this.childNodeList = new ArrayList<>();
        }

        this.childNodeList.add(childMetaInfo);
    }

    public boolean existChildNode(String nodeName) {
        if (this.childNodeList == null) {
            return false;
        }
        for (FixedMetaInfo fixedMetaInfo : childNodeList) {
            if (fixedMetaInfo.getNodeName().equals(nodeName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {

        // Children print through List.toString, which calls each child's toString in turn, so the
        // whole subtree appears.
        return getDepth(this.level) + "FixedMetaInfo [ name=" + name + ", length=" + length + ", dataType=" + dataType
                + ", minOccurs=" + minOccurs + ", maxOccurs=" + maxOccurs + ", loopIndicator=" + loopIndicator
                + ", loopId=" + loopId + ", delimeter=" + delimiter + ", isMasking=" + isMasking + ","
                + (contentArrayList != null ? (", content [" + valueToString() + "],") : ",")
                + getDepth(this.level) + " childNodeMap=" + childNodeList + "]";

    }

    /**
     * Callers must make sure contentArrayList is not null, as toString does; each value is decoded
     * with the default charset and followed by a comma.
     */
    protected String valueToString() {
        StringBuilder sb = new StringBuilder();
        for (byte[] content : this.contentArrayList) {
            sb.append(new String(content)).append(",");
        }

        return sb.toString();
    }

    /**
     * Builds a fresh layout tree instead of calling super.clone. Content and the parent
     * link are not carried over, and minOccurs restarts at [1]. Cloned children get no parent, so
     * their findLoopIndicator cannot search upward.
     */
    @Override
    public FixedMetaInfo clone() throws CloneNotSupportedException {

        FixedMetaInfo cloneMetaInfo = new FixedMetaInfo(this.name);
        cloneMetaInfo.setDataType(this.dataType); // Data Type 설정
        cloneMetaInfo.setLength(String.valueOf(this.length)); // 입력 Length를 설정
        cloneMetaInfo.setLevel(this.level);
        cloneMetaInfo.setLoopId(this.loopId); // 입력 loopId 정보를 설정
        cloneMetaInfo.setLoopIndicator(this.loopIndicator);
        cloneMetaInfo.isMasking = this.isMasking;
        if (StringUtil.isNotEmpty(this.dataFormat)) {
            cloneMetaInfo.setDataFormat(this.dataFormat); // 입력 데이터 포맷 설정

        }
        cloneMetaInfo.contentArrayList = null;

        if (loopIndicatorMap != null) {
            cloneMetaInfo.loopIndicatorMap = new ConcurrentHashMap<String, FixedMetaInfo>();
            Set<String> loopIdKeys = this.loopIndicatorMap.keySet();
            for (Iterator<String> iterator = loopIdKeys.iterator(); iterator.hasNext(); ) {
                String loopIdKey = iterator.next();
                // Each map entry is cloned on its own, so the clone's indicator nodes are separate
                // objects from the cloned children, even when the source map and child list share
                // a node.
                cloneMetaInfo.loopIndicatorMap.put(loopIdKey, this.loopIndicatorMap.get(loopIdKey).clone());

            }
        }

        cloneMetaInfo.setMaxOccurs(String.valueOf(maxOccurs));
        if (this.delimiter != null) {
            cloneMetaInfo.setDelimiter(this.delimiter);
        }

        if (this.childNodeList != null && this.childNodeList.size() > 0) {
            for (FixedMetaInfo fixedMetaInfo : childNodeList) {
                cloneMetaInfo.addChildNode(fixedMetaInfo.clone());
            }
        }

        return cloneMetaInfo;
    }

    /**
     * Renders occurrence loopIdx of this node as an indented line, then recursively renders the
     * matching occurrences of its children.
     */
    public String toPrint(String charSet, int loopIdx) throws IllegalAccessException {
        StringBuilder sb = new StringBuilder();

        sb.append(getDepth(this.level));
        sb.append(this.name);

        // Type and length are shown only for leaf nodes.
        if (this.childNodeList == null || this.childNodeList.size() < 1) {
            sb.append("(").append(this.dataType).append(")");
            sb.append("[").append(this.length).append("]");
        }

        // Padding counts name, type and length digits even for groups that print no type;
        // "acctNo", "string", "10" add up to 14, giving 16 spaces.
        sb.append(getSpace(this.name.length() + this.dataType.length() + String.valueOf(this.length).length()));

        try {
            if (this.contentArrayList != null) {
                // An occurrence with no stored content adds nothing, not even a newline.
                if (this.contentArrayList.size() >= loopIdx + 1) {
                    byte[] content = this.contentArrayList.get(loopIdx);
                    if (content == null) {
                        throw new IllegalAccessException("Content Data NULL !!!");
                    }
                    // Masking Field 처리 절차 :
                    if (!this.isMasking) { // 마스킹 여부가 N일 경우 공통 마스킹 필드 조회 유무 처리 로직 탐
                        // A field not marked in the layout is still masked when its name is found
                        // in the global maskingFields value; the flag then stays set on this node
                        // for later calls.
                        if ((MegawareConstant.getValue("maskingFields") != null)) {
                            if (MegawareConstant.getValue("maskingFields").contains(this.name)) {
                                this.isMasking = true;
                            }
                        }
                    }

                    if (this.isMasking) {
                        sb.append("[").append(StringUtil.convertMasking(new String(content, charSet), '*')).append("]" + "\n");
                    } else {
                        sb.append("[").append(new String(content, charSet)).append("]" + "\n");
                    }

                }
            } else {

                sb.append("\n");

            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name puts the exception message in place of the value, and the
            // children are still printed.
            sb.append(e.getMessage());
        }

        if (this.childNodeList != null && this.childNodeList.size() > 0) {
            // Any exception in this block, including IllegalAccessException from a child's null
            // content, is discarded, so the output keeps only what was added before it.
            try {
                // Children keep one flat list for all parent occurrences, so the counts of earlier
                // occurrences give the start index; with minOccurs [2,3] and loopIdx 1, readCnt is
                // 2 and loopCnt is 3, so children print indexes 2, 3 and 4.
                int readCnt = 0;
                if (loopIdx > 0) {
                    // List 타입의 field별 Data count를 조합한다.
                    for (int k = 0; k < loopIdx; k++) {
                        readCnt += minOccurs.get(k);
                    }

                }
                int loopCnt = 0;
                if (minOccurs.size() > loopIdx) {
                    loopCnt = minOccurs.get(loopIdx);
                } else {
                    // With no count stored for loopIdx, the previous occurrence's count is reused.
                    loopCnt = minOccurs.get(loopIdx - 1);
                }

                for (int j = 0; j < loopCnt; j++) {
                    for (FixedMetaInfo fixedMetaInfo : childNodeList) {
                        sb.append(fixedMetaInfo.toPrint(charSet, (j + readCnt)));
                    }
                }
            } catch (Exception e) {
            }
        }

        return sb.toString();
    }

    /**
     * Same walk as toPrint, but joins only the decoded values, with no names, padding or newlines,
     * so leaf bytes come out back to back in layout order.
     */
    public String toFixedPrint(String charSet, int loopIdx) throws IllegalAccessException {
        StringBuilder sb = new StringBuilder();

        try {
            // A missing occurrence adds nothing, and a group node's own content, if any, comes
            // before its children's.
            if (this.contentArrayList != null && this.contentArrayList.size() >= loopIdx + 1) {
                byte[] content = this.contentArrayList.get(loopIdx);
                if (content == null) {
                    throw new IllegalAccessException("Content Data NULL !!!");
                }
                // Masking Field 처리 절차 :
                if (!this.isMasking) { // 마스킹 여부가 N일 경우 공통 마스킹 필드 조회 유무 처리 로직 탐
                    if ((MegawareConstant.getValue("maskingFields") != null)) {
                        if (MegawareConstant.getValue("maskingFields").contains(this.name)) {
                            this.isMasking = true;
                        }
                    }
                }

                if (this.isMasking) {
                    sb.append(StringUtil.convertMasking(new String(content, charSet), '*'));
                } else {
                    sb.append(new String(content, charSet));
                }

            }
        } catch (UnsupportedEncodingException e) {
            sb.append(e.getMessage());
        }

        if (this.childNodeList != null && this.childNodeList.size() > 0) {
            // As in toPrint, any exception here is discarded and stops the output for the
            // remaining children.
            try {
                int readCnt = 0;
                if (loopIdx > 0) {
                    // List 타입의 field별 Data count를 조합한다.
                    for (int k = 0; k < loopIdx; k++) {
                        readCnt += minOccurs.get(k);
                    }

                }
                int loopCnt = 0;
                if (minOccurs.size() > loopIdx) {
                    loopCnt = minOccurs.get(loopIdx);
                } else {
                    loopCnt = minOccurs.get(loopIdx - 1);
                }

                for (int j = 0; j < loopCnt; j++) {
                    for (FixedMetaInfo fixedMetaInfo : childNodeList) {
                        sb.append(fixedMetaInfo.toFixedPrint(charSet, (j + readCnt)));
                    }
                }
            } catch (Exception e) {
            }
        }

        return sb.toString();
    }

    private static String getDepth(int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("\t");
        }
        return sb.toString();
    }

    private static String getSpace(int strLen) {

        StringBuilder sb = new StringBuilder();
        // Pads to column 30; a text of 30 or more characters gets a fixed 5 spaces.
        int gap = 30 - strLen;
        if (gap < 1) {
            gap = 5;
        }
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addLoopIndicator(String loopIndicator, FixedMetaInfo loopIdMetaInfo) {
        if (this.loopIndicatorMap == null) {
            this.loopIndicatorMap = new ConcurrentHashMap<String, FixedMetaInfo>();
        }
        // A second registration under the same key replaces the first.
        this.loopIndicatorMap.put(loopIndicator, loopIdMetaInfo);
    }

    public FixedMetaInfo findLoopIndicator(String loopId) {
        // A node with no map returns null at once, without asking its parent, so the upward search
        // goes on only through nodes that have at least one indicator registered.
        if (this.loopIndicatorMap == null) {
            return null;
        }
        FixedMetaInfo findloopIdMeta = this.loopIndicatorMap.get(loopId);
        if (findloopIdMeta == null) {
            if (this.getParentMetaInfo() != null) {
                findloopIdMeta = this.getParentMetaInfo().findLoopIndicator(loopId);
            }
        }

        return findloopIdMeta;

    }

    public void setParentMetaInfo(FixedMetaInfo parentMetaInfo) {
        this.parentMetaInfo = parentMetaInfo;
    }

    public FixedMetaInfo getParentMetaInfo() {
        return parentMetaInfo;
    }
}
