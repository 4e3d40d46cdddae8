/*
 * Checks how RASInProxy streams bytes from a RandomAccessFile through a fixed buffer, 8 bytes in
 * each test, over the whole file and over chunks chosen with start(address, length). Each test
 * gets a fresh temporary file holding DATA and a read-only handle, opened in open() and closed in
 * shut(). The helpers blocks and bytes drain a proxy by 5-byte or single-byte reads, so the 36
 * bytes need several buffer refills. Further tests cover skipping, closing, copying, failing reads
 * and short underlying reads.
 */
package com.zalnoren.mbs.impl.services.core.db;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RASInProxyTest
{
	/**
	 * All 36 chars are ASCII, so each file offset maps to one char: offset 20 is 'u'.
	 */
	static final String DATA="abcdefghijklmnopqrstuvwxyz0123456789";
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();
	File file;
	RandomAccessFile ras;

	@Before
	public void open() throws IOException
	{
		file=folder.newFile();
		Files.writeString(file.toPath(),DATA);
		ras=new RandomAccessFile(file,"r");
	}

	@After
	public void shut() throws IOException
	{
		ras.close();
	}

	// Reads in blocks of 5 until -1, which must come right after the last byte.
	static String blocks(RASInProxy in)
	{
		StringBuilder out=new StringBuilder();
		byte[] bytes=new byte[5];
		int read;
		while ((read=in.read(bytes,0,5))>0) out.append(new String(bytes,0,read));
		// A 0 return also ends the loop and fails here.
		assertEquals(-1,read);
		return out.toString();
	}

	static String bytes(RASInProxy in)
	{
		StringBuilder out=new StringBuilder();
		for (int c; (c=in.read())!=-1;) out.append((char)c);
		return out.toString();
	}

	@Test
	public void readsWholeFileInBlocksAcrossRefills()
	{
		assertEquals(DATA,blocks(new RASInProxy(ras,8)));
	}

	@Test
	public void readsWholeFileByteByByte()
	{
		assertEquals(DATA,bytes(new RASInProxy(ras,8)));
	}

	@Test
	public void readsChunkToItsBoundThenNextChunk() throws IOException
	{
		RASInProxy in=new RASInProxy(ras,8);
		// Covers offsets 3 to 12; the second start retargets the same proxy after this chunk is
		// drained.
		in.start(3,10);
		assertEquals("defghijklm",blocks(in));
		in.start(20,5);
		assertEquals("uvwxy",bytes(in));
	}

	@Test
	public void skipsWithinBufferPastItAndClampsAtEndOfFile() throws IOException
	{
		RASInProxy in=new RASInProxy(ras,8);
		assertEquals('a',in.read());
		// After 'a' at offset 0, skipping 2 lands on 'd' at 3; skipping 10 from offset 4 reaches
		// 'o' at 14, past the 8-byte buffer.
		assertEquals(2,in.skip(2));
		assertEquals('d',in.read());
		assertEquals(10,in.skip(10));
		assertEquals('o',in.read());
		// From offset 15 only 21 bytes remain, so a skip of 100 returns 21.
		assertEquals(21,in.skip(100));
		assertEquals(-1,in.read());
	}

	@Test
	public void skipsInsideChunkCountAgainstItsBound() throws IOException
	{
		RASInProxy in=new RASInProxy(ras,8);
		in.start(0,10);
		assertEquals(4,in.skip(4));
		assertEquals("efghij",blocks(in));
		in.start(0,10);
		// The 10-byte chunk bounds the skip, not the file.
		assertEquals(10,in.skip(20));
		assertEquals(-1,in.read());
	}

	@Test
	public void closeEndsChunk() throws IOException
	{
		RASInProxy in=new RASInProxy(ras,8);
		in.start(0,10);
		assertEquals('a',in.read());
		in.close();
		assertEquals(-1,in.read());
		assertEquals(-1,in.read(new byte[4],0,4));
	}

	@Test
	public void copyIgnoresBufferedBytesAndReadsOwnChunk() throws IOException
	{
		RASInProxy first=new RASInProxy(ras,8);
		assertEquals('a',first.read());
		// The 'a' already read through the first proxy does not show up in the copy.
		RASInProxy second=new RASInProxy(first);
		second.start(20,4);
		assertEquals("uvwx",blocks(second));
	}

	@Test
	public void failingReadEndsAsEndOfStream() throws IOException
	{
		// Reads on a closed RandomAccessFile throw IOException; the proxy must report -1 instead.
		ras.close();
		RASInProxy in=new RASInProxy(ras,8);
		assertEquals(-1,in.read());
		assertEquals(-1,in.read(new byte[4],0,4));
	}

	@Test
	public void fillGathersShortReadsUntilBufferIsFull() throws IOException
	{
		try (RandomAccessFile shortReads=new RandomAccessFile(file,"r")
		{
			public int read(byte[] b, int off, int len) throws IOException
			{
				return super.read(b,off,Math.min(len,3));
			}
		})
		{
			RASInProxy in=new RASInProxy(shortReads,8);
			assertEquals('a',in.read());
			// Reaching 8 takes three underlying reads of 3, 3 and 2 bytes.
			assertEquals(8,in.all);
			assertEquals(DATA.substring(1),blocks(in));
		}
	}
}
