/*
 * Gathers the elements of any number of naming enumerations into one list with add, then reads
 * them back through a single iterator. That iterator is created on the first read, so every add
 * has to come before reading starts; a LinkedList iterator fails if the list is changed after it
 * was made.
 */
package com.lorsalio.megaengine.common.jndi;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class NamingEnumerationImpl<T> implements NamingEnumeration<T>{

	List<Object> list = new LinkedList<Object>();
	Iterator<Object> iterator;
	public void add(NamingEnumeration<T> nameEnum) throws NamingException
	{
		if(nameEnum!=null)
		{
			while(nameEnum.hasMoreElements())
			{
				list.add(nameEnum.next());
			}
		}
	}
	
	void check()
	{
		if(iterator==null)
		{
			iterator = list.iterator();
		}
	}
	
	@Override
	public boolean hasMoreElements() {
		check();
		return iterator.hasNext();
	}

	@Override
	public T nextElement() {
		check();
		// At the end of the list this returns null, while next lets the iterator throw.
		return iterator.hasNext() ? (T)iterator.next() : null;
	}

	@Override
	public void close() throws NamingException {
		this.iterator = null;
		this.list = null;		
	}

	@Override
	public boolean hasMore() throws NamingException {
		check();
		return iterator.hasNext();
	}

	@Override
	public T next() throws NamingException {
		check();
		return (T)iterator.next();
	}

}
