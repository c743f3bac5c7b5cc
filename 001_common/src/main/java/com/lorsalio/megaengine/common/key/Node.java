package com.lorsalio.megaengine.common.key;

/**
 * Base of every node in a key tree. type is one of the NodeType strings.
 */
public abstract class Node
{
	private String type;

	public Node(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		sb.append(" [");
		sb.append("type=").append(type);
		sb.append("]");
		return sb.toString();
	}
}
