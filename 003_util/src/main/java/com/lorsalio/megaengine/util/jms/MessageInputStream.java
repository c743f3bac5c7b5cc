/*
 * Adapts a JMS message body to an InputStream: the constructor picks one ReadHandler by the
 * message's runtime type, and read() hands every byte request to it. Stream and bytes messages are
 * read in place through their own read cursor, so this stream and any other reader of the same
 * message share that position. Text messages are turned into bytes once, up front. Only the
 * single-byte read() is overridden, so InputStream's bulk reads call it once per byte.
 */
package com.lorsalio.megaengine.util.jms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

public class MessageInputStream extends InputStream
{
	ReadHandler readHandler;
	
	public MessageInputStream(Message message) throws IOException
	{
		if(message instanceof StreamMessage)
		{
			this.readHandler = new StreamMessageReadHandler((StreamMessage) message);
		}
		else if(message instanceof BytesMessage)
		{
			this.readHandler = new BytesMessageReadHandler((BytesMessage) message);
		}
		else if(message instanceof TextMessage)
		{
			this.readHandler = new TextMessageReadHandler((TextMessage) message);
		}
		else
		{
			// A null message fails every instanceof test and reaches this branch, where getClass()
			// throws NullPointerException.
			throw new IllegalArgumentException("Not supported Message type=["+ message.getClass().getName() +"]");
		}
	}
	
	public int read() throws IOException 
	{
		return readHandler.read();
	}
	
	class StreamMessageReadHandler implements ReadHandler
	{
		StreamMessage streamMessage;
		
		StreamMessageReadHandler(StreamMessage streamMessage)
		{
			this.streamMessage = streamMessage;
		}
		
		public int read() throws IOException
		{
			if(streamMessage == null)
			{
				return -1;
			}
			
			try 
			{
				// Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 comes back
				// as 255 and cannot be mistaken for end of stream.
				return streamMessage.readByte() & 0xFF;
			} 
			catch (MessageEOFException e) 
			{
				// Reading past the end of the body is reported as -1, InputStream's end-of-stream
				// value.
				return -1;
			}
			catch (JMSException e) 
			{
				// Any other JMS failure, such as reading a message that is not readable, is
				// rethrown as an IOException that keeps the cause.
				throw new IOException(e);
			}
		}
	}
	
	class BytesMessageReadHandler implements ReadHandler
	{
		BytesMessage bytesMessage;
		
		BytesMessageReadHandler(BytesMessage bytesMessage)
		{
			this.bytesMessage = bytesMessage;
		}
		
		public int read() throws IOException
		{
			if(bytesMessage == null)
			{
				return -1;
			}
			
			try 
			{
				return bytesMessage.readByte() & 0xFF;
			} 
			catch (MessageEOFException e) 
			{
				return -1;
			}
			catch (JMSException e) 
			{
				throw new IOException(e);
			}
		}
	}
	
	class TextMessageReadHandler implements ReadHandler
	{
		ByteArrayInputStream baos;
		
		TextMessageReadHandler(TextMessage textMessage) throws IOException
		{
			try {
				// The whole text is encoded with the platform default charset here. Later read()
				// calls only walk this in-memory copy and return -1 once it is used up.
				baos = new ByteArrayInputStream(textMessage.getText().getBytes());
			} catch (JMSException e) {
				throw new IOException(e);
			}
		}
		
		public int read() throws IOException
		{
			if(baos == null)
			{
				return -1;
			}
			
			return baos.read();
		}
	}
	
	interface ReadHandler
	{
		public int read() throws IOException;
	}
}
