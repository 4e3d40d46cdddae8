/*
 * Serves an InputStream over a RandomAccessFile through a byte buffer, optionally bounded to a
 * chunk. start seeks to an address and makes len the chunk's remaining byte count; reads are
 * capped by it and return -1 once it reaches zero, which close also forces. A len of -1 means no
 * chunk bound.
 */
package com.zalnoren.mbs.impl.services.core.db;

import com.zalnoren.util.misc.BasicUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RASInProxy extends InputStream
{
	private static final Logger LOGGER = LoggerFactory.getLogger(RASInProxy.class.getName());
	RandomAccessFile ras;

	/**
	 * next read index
	 */
	int pos;
	/**
	 * rest of a chunk / used as a chunk indicator against being constructed!
	 */
	int len=-1;
	/**
	 * Number of read chars in last buffer
	 */
	int all;
	/**
	 * Read buffer of last chars
	 */
	byte[] buffer;
	/**
	 * if Reached last buffer
	 */
	boolean eof=false;

	public RASInProxy(
			RandomAccessFile ras,
			int size)
	{
		this.ras=ras;
		buffer=new byte[size];
	}

	/**
	 * Shares the file and buffer but leaves pos and all at zero, so bytes already in the buffer
	 * are ignored, and len starts at -1 until start is called.
	 */
	public RASInProxy(RASInProxy old)
	{
		this.ras=old.ras;
		this.buffer=old.buffer;
	}

	public int read()
	{
		if (len==0) return -1;
		if (pos==all&&(eof||!fill())) return -1;
		int read=buffer[pos++]&0xFF;
		len--;
		return read;
	}

	public int read(byte[] bytes, int off, int len)
	{
		if (this.len==0) return -1;
		int read=0;
		// do not read beyond the end of a chunk
		if (this.len>0&&len>this.len) len=this.len;
		while (true)
		{
			if (pos==all)
			{
				if (eof||!fill())
				{
					if (read==0) return -1;
					return read;
				}
			}
			int toCopy=all-pos;
			if (toCopy>len) toCopy=len;
			System.arraycopy(buffer,pos,bytes,off,toCopy);
			off+=toCopy;
			pos+=toCopy;
			read+=toCopy;
			len-=toCopy;

			// do not read beyond the end of a chunk
			this.len-=toCopy;
			
			if (len<=0) break;
		}
		return read;
	}

	boolean fill()
	{
		all=0; pos=0;
		while (true)
		{
			int read;
			try
			{
				read=ras.read(buffer,all,buffer.length-all);
			}
			catch (Exception exc)
			{
				LOGGER.error(BasicUtils.getStackTrace(exc));
				read=-1; 
			}
			// Short reads loop until the buffer is full, e.g. a size of 8 filled by reads of 5
			// then 3 bytes; a read of zero or less, or an exception, sets eof and keeps the bytes
			// gathered so far.
			if (read<=0) eof=true;
			else if ((all+=read)!=buffer.length) continue;
			break;
		}
		return all>0;
	}

	public long skip(long toSkip) throws IOException
	{
		if (len==0) return 0;

		// do not skip beyond the end of a chunk
		if (len>0&&toSkip>len) toSkip=len;
		if (len>0) len-=toSkip;

		long left=all-pos;
		if (toSkip<=left)
		{
			pos+=(int)toSkip;
			return toSkip;
		}
		long skipped=left;
		all=0; pos=0;
		if (eof) return skipped;
		toSkip-=left;
		// Past the buffered bytes the file pointer is moved directly, clamped to the file length.
		long fpos=ras.getFilePointer();
		left=ras.length()-fpos;
		if (toSkip>left)
		{
			eof=true;
			return skipped+left;
		}
		ras.seek(fpos+toSkip);
		return skipped+toSkip;
	}

	// This method is called only when a new chunk is going to be read
	public void start(long address,int len) throws IOException
	{
		// Seeking makes any buffered bytes stale, so the buffer is marked empty and eof is
		// cleared.
		ras.seek(address);
		all=0;
		pos=0;
		eof=false;
		this.len=len;
	}

	// Reinitialize to indicate that the chunk input stream is closed.
	public void close()
	{
		len=0;
	}
}
