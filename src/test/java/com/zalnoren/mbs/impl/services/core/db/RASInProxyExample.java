/*
 * Example: copies a file, or the chunk at an address and length, to standard output.
 */
package com.zalnoren.mbs.impl.services.core.db;

import java.io.RandomAccessFile;

public class RASInProxyExample
{
	public static void main(String[] args) throws Exception
	{
		try (RandomAccessFile ras=new RandomAccessFile(args[0],"r"))
		{
			RASInProxy in=new RASInProxy(ras,8);
			if (args.length>2) in.start(Long.parseLong(args[1]),Integer.parseInt(args[2]));
			byte[] bytes=new byte[100];
			int read;
			while ((read=in.read(bytes,0,bytes.length))!=-1) System.out.write(bytes,0,read);
			System.out.println();
		}
	}
}
