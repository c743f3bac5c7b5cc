package com.lorsalio.megaengine.common.function;

import com.mobicware.core.util.function.Function;
import com.mobicware.core.util.function.FunctionContext;
import com.mobicware.core.util.function.FunctionException;

/**
 * Common.xml 의 /megaengine/function 에 등록되는 함수의 기반 클래스.
 * 생성자 인자(type)는 등록 시 이름 뒤 괄호 안의 값이다.
 */
public abstract class AbstractFunction implements Function
{
	private String type;

	public AbstractFunction()
	{
	}

	public AbstractFunction(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public abstract String invoke(String msg) throws FunctionException;

	public abstract String invoke(FunctionContext functionContext, String msg) throws FunctionException;
}
