/*
 * Reads an XML document from a StAX reader and writes its values into a JCo parameter list and its
 * tables. convert walks the whole stream; at depth 2 it hands INPUT or OUTPUT elements to
 * convertParameter and TABLES elements to convertTables. Each handler looks up every child element
 * in JCo metadata and sends it on by field type: structures to createJCoStructure, tables to
 * setJCoTable, and plain fields to setTextValue. All of them share the reader and the LEVEL depth
 * counter. Each is entered on a start tag it has already counted, and it returns after reading and
 * uncounting its own end tag, so the caller's depth stays right.
 */
package com.lorsalio.megaengine.common.jco;

import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.logging.Logger;

import javax.xml.stream.XMLStreamReader;

public class XMLStreamReader2JCoParameterList 
{
	protected static final Logger logger = LoggerFactory.getLogger(XMLStreamReader2JCoParameterList.class);
	
	JCoParameterList parameterList;
	JCoTableInfo[] jCoTableInfos;
	XMLStreamReader xsr;
	/**
	 * Depth of the element the reader is on. The root element counts as 1 and its children as 2.
	 * Each START_ELEMENT adds one and each END_ELEMENT takes one away, in whichever method reads
	 * the event.
	 */
	int LEVEL = 0;
	/**
	 * Record holding the structure that the next createJCoStructure call reads; null means the
	 * parameter list. Cleared by createJCoStructure once read.
	 */
	JCoRecord structureOwner;
	
	public XMLStreamReader2JCoParameterList(JCoParameterList parameterList, JCoTableInfo[] jCoTableInfos,XMLStreamReader xsr)
	{
		this.parameterList = parameterList;
		this.jCoTableInfos = jCoTableInfos;
		this.xsr = xsr;
	}
		
	/**
	 * Returns the first entry whose table name equals localName, ignoring case. Returns null when
	 * the array is null or nothing matches.
	 */
	JCoTableInfo findJCoTableInfo(String localName)
	{
		if(this.jCoTableInfos!=null)
		{
			for(int i=0;i<jCoTableInfos.length;i++)
			{
				JCoTableInfo jCoTableInfo = jCoTableInfos[i];
				String tableNmae = jCoTableInfo.getTableName();
				if(localName.equalsIgnoreCase(tableNmae))
				{
					return jCoTableInfo;
				}
			}			
		}
		return null;
	}
	
	/**
	 * Runs until the stream ends. Elements at depth 2 other than INPUT, OUTPUT and TABLES are not
	 * sent anywhere, but their events still move LEVEL up and down.
	 */
	public void convert() throws Exception 
	{
	    while(this.xsr.hasNext())
	    {
	    	int type = this.xsr.next();
	    	switch(type)
	      	{
	    		case XMLStreamReader.START_ELEMENT:
	    		{
	    			// The depth is raised before the test, so for <ROOT><INPUT> the INPUT tag is
	    			// seen at LEVEL 2.
	    			this.LEVEL++;
	    	    	if(this.LEVEL==2)
	    	    	{
	    	    		String localName = this.xsr.getLocalName();
	    	    		if("INPUT".equalsIgnoreCase(localName) || "OUTPUT".equalsIgnoreCase(localName))
	    	    		{
		    	    		convertParameter();    	    			
	    	    		}
	    	    		else if("TABLES".equalsIgnoreCase(localName))
	    	    		{
	    	    			convertTables();
	    	    		}
	    	    	}
	    		}
	    		break;
	    		case XMLStreamReader.END_ELEMENT:
	    		{
	    			this.LEVEL--;
	    		}
	    		break;
	      	}
	    }
	}	
		
	/**
	 * Fills each child element whose name matches a JCoTableInfo, using that info's table and
	 * metadata. Children with no match are read past. It stops at the end tag at depth 2 that has
	 * the same name as the TABLES element it started on. Reaching the end of input first throws
	 * IllegalStateException.
	 */
	void convertTables() throws Exception
	{
		String currentLocalName = this.xsr.getLocalName();
		while(this.xsr.hasNext())
	    {
	    	int type = this.xsr.next();
	    	switch(type)
	      	{
	    		case XMLStreamReader.START_ELEMENT:
	    		{
	    			this.LEVEL++;
	    			String localName = this.xsr.getLocalName(); 
	    			// Table names are matched here without regard to case, but the closing TABLES
	    			// tag below must match exactly.
	    			JCoTableInfo jCoTableInfo = findJCoTableInfo(localName);
	    			if(jCoTableInfo!=null)
	    			{
		    			JCoMetaData tableMetaData = jCoTableInfo.jCoTbale.getMetaData();
		    			setJCoTable(tableMetaData, jCoTableInfo.jCoTbale);	    				
	    			}
	    		}
	    		break;
	    		case XMLStreamReader.END_ELEMENT:	    			
	    		{
	    			if(this.LEVEL==2)
	    			{
	    				String localName = this.xsr.getLocalName();
	    				if(currentLocalName.equals(localName))
	    				{
	    					this.LEVEL--;
	    					return;
	    				}
	    			}
	    			this.LEVEL--;
	    		}
	    		break;	
	      	}
	    }
		
		throw new IllegalStateException("");
	}

	/**
	 * Looks up every start tag, at any depth, against the metadata of the whole parameter list, so
	 * INPUT and OUTPUT share one field namespace. Names that are not fields are skipped, but the
	 * elements inside them are still looked up. It returns after the closing tag at depth 2 with
	 * the same name.
	 */
	public void convertParameter() throws Exception
	{
		String currentLocalName = this.xsr.getLocalName();
		
		JCoMetaData jCoMetaData = this.parameterList.getMetaData();

	    while(this.xsr.hasNext())
	    {
	    	int type = xsr.next();
	    	switch(type)
	      	{
	    		case XMLStreamReader.START_ELEMENT:
	    		{
	    			this.LEVEL++;
	    			String localName = xsr.getLocalName();
	    			
	    			if(jCoMetaData.hasField(localName))
	    			{
		    			int jtype = jCoMetaData.getType(localName);
		    			if(jtype==JCoMetaData.TYPE_STRUCTURE)
		    			{
		    				JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
		    				// structureOwner is null at this point, so createJCoStructure takes
		    				// the structure from the parameter list.
		    				JCoStructure jCoStructure = createJCoStructure(childJCoMetaData);
		    				parameterList.setValue(localName,jCoStructure);
		    			}
		    			else if(jtype==JCoMetaData.TYPE_TABLE)
		    			{
		    				JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
		    				// The table already held by the list is filled in place and then set
		    				// back under the same name.
		    				JCoTable jCoTable = parameterList.getTable(localName);
		    				setJCoTable(childJCoMetaData, jCoTable);
		    				parameterList.setValue(localName, jCoTable);
		    			}
		    			else
		    			{
		    				//기본데이터
		    				setTextValue(parameterList);
						}    				
	    			}
	    		}
	    		break;
	    		
	    		case XMLStreamReader.END_ELEMENT:
	    		{
	    			if(this.LEVEL==2)
	    			{
	    				String localName = this.xsr.getLocalName();
	    				if(currentLocalName.equals(localName))
	    				{
	    					this.LEVEL--;
	    					return;
	    				}
	    			}
	    			this.LEVEL--;
	    		}
	    		break;	
	      	}
	    }
	    throw new IllegalStateException("");
	}
		
	/**
	 * Appends rows to jCoTable from the children of the current element. It stops at that
	 * element's own end tag, matched by both depth and name.
	 */
	void setJCoTable(JCoMetaData jCoMetaData,JCoTable jCoTable) throws Exception
	{
		String tableName = this.xsr.getLocalName();
		int tableLevel = this.LEVEL;
		
		String wrapperName = null;
		int wrapperLevel = 0;
		
		while(this.xsr.hasNext())
	    {
	    	int type = this.xsr.next();
	    	switch(type)
	      	{
	    		case XMLStreamReader.START_ELEMENT:
	    		{
	    			this.LEVEL++;
	    			String localName = this.xsr.getLocalName();
	    			
	    			// The first child element always becomes the row wrapper, whatever its name.
	    			// After that, a start tag at the wrapper's depth with the wrapper's name,
	    			// ignoring case, opens another row. Every other start tag is treated as a
	    			// field of the current row. Example:
	    			// <T><item><F>1</F></item><item><F>2</F></item></T> gives two rows, each with
	    			// F set.
	    			if(wrapperName!=null && (this.LEVEL==wrapperLevel  && localName.equalsIgnoreCase(wrapperName)) == false)
	    			{
		    			if(jCoMetaData.hasField(localName))
		    			{
			    			int jtype = jCoMetaData.getType(localName);
			    			if(jtype==JCoMetaData.TYPE_STRUCTURE)
			    			{
			    				JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
			    				// The structure is then read from the current row of the table,
			    				// not from the parameter list.
			    				this.structureOwner = jCoTable;
			    				JCoStructure jCoStructure = createJCoStructure(childJCoMetaData);
			    				jCoTable.setValue(localName, jCoStructure);
			    			}
			    			else if(jtype==JCoMetaData.TYPE_TABLE)
			    			{
			    				JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
			    				// Nested tables are fetched from the current row of jCoTable by field name.
			    				JCoTable childJCoTable = jCoTable.getTable(localName);
			    				setJCoTable(childJCoMetaData, childJCoTable);
			    				jCoTable.setValue(localName, childJCoTable);
			    			}
			    			else
			    			{
			    				//기본데이터
			    				setTextValue(jCoTable);
							}			    			
		    			}
	    			}
	    			else //row wrapper element: starts a new row
	    			{
	    				//FIXME 아래 코드는 잘못 검증되지 않은 코드이다.
	    				wrapperName = localName;
	    				wrapperLevel = this.LEVEL;
	    				jCoTable.appendRow();
	    			}
	    		}
	    		break;
	    		case XMLStreamReader.END_ELEMENT:
	    		{
	    			String localName = this.xsr.getLocalName();
	    			// Tags nested deeper can share the table's name, so the end is recognised only
	    			// at the depth the table started at.
	    			if(this.LEVEL==tableLevel)
	    			{
	    				if(tableName.equals(localName))
	    				{
	    					this.LEVEL--;
	    					return;
	    				}
	    			}
	    			this.LEVEL--;    			
	    		}
	    		break;	
	      	}
	    }
	    throw new IllegalStateException("");
	}
	
	/**
	 * Reads the children of the current element into the structure that structureOwner, or else
	 * the parameter list, holds under that element's name. Returns after its end tag.
	 */
	JCoStructure createJCoStructure(JCoMetaData jCoMetaData) throws Exception
	{
		String currentLocalName = this.xsr.getLocalName();
		// The owner is cleared straight away. A nested or later call that sets no owner then falls
		// back to the parameter list.
		JCoStructure jCoStructure = (this.structureOwner != null ? this.structureOwner : parameterList).getStructure(currentLocalName);
		this.structureOwner = null;
		int currnetLevel = this.LEVEL;
		
	    while(this.xsr.hasNext())
	    {
	    	int type = xsr.next();
	    	switch(type)
	      	{
	    		case XMLStreamReader.START_ELEMENT:
	    		{
	    			this.LEVEL++;
	    			String localName = xsr.getLocalName();
	    			
	    			if(jCoMetaData.hasField(localName))
	    			{
		    			int jtype = jCoMetaData.getType(localName);
		    			if(jtype==JCoMetaData.TYPE_STRUCTURE)
		    			{
		    				JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
		    				// A nested structure is looked up inside this structure, not in the
		    				// parameter list.
		    				this.structureOwner = jCoStructure;
		    				JCoStructure childJCoStructure = createJCoStructure(childJCoMetaData);
		    				jCoStructure.setValue(localName,childJCoStructure);
		    			}
		    			else if(jtype==JCoMetaData.TYPE_TABLE)
		    			{
		    				JCoMetaData childJCoMetaData = jCoMetaData.getRecordMetaData(localName);
		    				JCoTable childJCoTable = jCoStructure.getTable(localName);
		    				setJCoTable(childJCoMetaData, childJCoTable);
		    				jCoStructure.setValue(localName, childJCoTable);
		    			}
		    			else
		    			{
		    				setTextValue(jCoStructure);
						}
	    			}
	    		}
	    		break;
	    		
	    		case XMLStreamReader.END_ELEMENT:
	    		{
	    			// Stops only at the end tag at this structure's own depth with the same name,
	    			// so nested tags that share the name are passed over.
	    			if(this.LEVEL==currnetLevel)
	    			{
	    				String localName = this.xsr.getLocalName();
	    				if(currentLocalName.equals(localName))
	    				{
	    					this.LEVEL--;
	    					return jCoStructure;
	    				}
	    			}
	    			this.LEVEL--;
	    		}
	    		break;	
	      	}
	    }
	    throw new IllegalStateException("");
	}
	
	/**
	 * Stores the text of the current element in jCoRecord under that element's name, and returns
	 * after that element's end tag. If child elements appear inside it, localName moves to the
	 * child, so their text is stored under the child's name.
	 */
	void setTextValue(JCoRecord jCoRecord) throws Exception
	{
		String currentLocalName = this.xsr.getLocalName();
		
		int currnetLevel = this.LEVEL;
		String value = "";
		String localName = currentLocalName; 
	    while(this.xsr.hasNext())
	    {
	    	int type = xsr.next();
	    	switch(type)
	      	{
	    		case XMLStreamReader.START_ELEMENT:
	    		{
	    			this.LEVEL++;
	    			// Clearing the value on each start and end tag keeps text from one element
	    			// from being added to the next element's text.
	    			value = "";
	    			localName = xsr.getLocalName();
	    		}
	    		break;
	    		
	    		case XMLStreamReader.END_ELEMENT:
	    		{
	    			value = "";
	    			if(LEVEL==currnetLevel)
	    			{
	    				if(currentLocalName.equals(xsr.getLocalName()))
	    				{
	    					this.LEVEL--;
	    					return;
	    				}
	    			}
	    			
	    			this.LEVEL--;
	    		}
	    		break;
	    		
	    		case XMLStreamReader.CHARACTERS:
	    		case XMLStreamReader.CDATA:
	    		{
	    			value += xsr.getText();
	    			// Blank text is not stored, so the field keeps its earlier value. Text that
	    			// arrives in several CHARACTERS or CDATA events is joined before it is stored.
	    			if(value!=null && value.trim().length()>0)
	    			{
	    				// This runs once per text event. For <F1>ab<![CDATA[cd]]></F1>, F1 is set
	    				// to "ab" and then to "abcd", and the last call wins.
	    				jCoRecord.setValue(localName, value);	
	    			}
	    		}
	    		break;
	      	}
	    }
	    throw new IllegalStateException("");		
	}	
}
