/*
 * Holds one logger's settings for a node as a serializable bean: the name, level, output path and
 * file name, unit, async and parent flags, and the last update time. The full constructor turns
 * the two boolean flags into the strings "true" or "false". The setters and getters pass any
 * string through unchanged, so code reading getaSync or getUseParent must parse the text itself.
 * toString renders every field for logging and formats the timestamp for reading.
 */
package com.lorsalio.megaengine.common.model.logger;

import com.lorsalio.megaengine.util.date.DateUtil;

import java.io.Serializable;
import java.sql.Timestamp;

public class DB_Log_Manager implements Serializable {
    /**
     * A fixed id lets serialized instances deserialize across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -1315621818273587942L;
    
    private String loggerName;
    private String node;
    private String level;
    private String savePath;
    private String fileName;
    private String unit;
    private String aSync;
    private String useParent;
    private Timestamp lastUpdate;

    public DB_Log_Manager(){
    }
    /**
     * Sets only the logger name and node; every other field stays null until a setter fills it.
     */
    public DB_Log_Manager(String loggerName, String node){
        this.loggerName = loggerName;
        this.node = node;
    }
    /**
     * A null lastUpdate is kept as null, but on this path the two flags can never be null because
     * String.valueOf of a boolean always gives text.
     */
    public DB_Log_Manager(String loggerName, String node
        , String level, String savePath, String fileName
        , String unit, boolean _aSync, boolean _useParent, Timestamp lastUpdate){
        this.loggerName = loggerName;
        this.node = node;
        this.level = level;
        this.savePath = savePath;
        this.fileName = fileName;
        this.unit = unit;
        this.aSync = String.valueOf(_aSync);
        this.useParent = String.valueOf(_useParent);
        this.lastUpdate = lastUpdate;
    }
    public String getLoggerName() {
        return loggerName;
    }
    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }
    public String getNode() {
        return node;
    }
    public void setNode(String node) {
        this.node = node;
    }
    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }
    public String getSavePath() {
        return savePath;
    }
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getUnit() {
        return unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public String getaSync() {
        return aSync;
    }
    public void setaSync(String aSync) {
        this.aSync = aSync;
    }
    public String getUseParent() {
        return useParent;
    }
    public void setUseParent(String useParent) {
        this.useParent = useParent;
    }
    public Timestamp getLastUpdate() {
        return lastUpdate;
    }
    public void setLastUpdate(Timestamp lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        // The output starts with Object's identity text, the class name and hash, followed by a
        // newline and then the bracketed fields.
        sb.append(super.toString()).append("\n[");
        sb.append("logger:").append(this.loggerName);
        sb.append(",node:").append(this.node);
        sb.append(",level:").append(this.level);
        sb.append(",savePath:").append(this.savePath);
        sb.append(",fileName:").append(this.fileName);
        sb.append(",unit:").append(this.unit);
        sb.append(",aSync:").append(this.aSync);
        sb.append(",useParent:").append(this.useParent);
        // A null timestamp prints as "null"; otherwise its milliseconds go through DateUtil with a
        // second-precision pattern, so a timestamp at midnight prints its date followed by
        // 00:00:00.
        sb.append(",lastUpdate:").append(this.lastUpdate == null ? null
            : DateUtil.getDateFormat(this.lastUpdate.getTime(), "yyyy-MM-dd HH:mm:ss"));
        
        sb.append("]");
        
        return sb.toString();
    }
}
