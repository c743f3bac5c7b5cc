package com.lorsalio.megaengine.common.key;

/**
 * Entry pointing at a value of another key: keyId names the key, valueId the value.
 */
public class Reference extends Entry
{
	private String keyId;
	private String valueId;

	public Reference()
	{
		super(NodeType.REF_VALUE);
	}

	public String getKeyId()
	{
		return keyId;
	}

	public void setKeyId(String keyId)
	{
		this.keyId = keyId;
	}

	public String getValueId()
	{
		return valueId;
	}

	public void setValueId(String valueId)
	{
		this.valueId = valueId;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" [");
		sb.append("keyId=").append(keyId);
		sb.append(",valueId=").append(valueId);
		sb.append("]");
		return sb.toString();
	}
}
