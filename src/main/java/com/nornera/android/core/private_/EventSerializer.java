/*
 * Converts byte arrays to and from lowercase hex text and turns objects into bytes and back with
 * Java serialization. The two pairs are independent, but pairing serialize with toHex gives a text
 * form that fromHex and deserialize reverse.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.log.LogTags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class EventSerializer
{

	private static final String LOG_TAG = LogTags.getTag(EventSerializer.class);

	public static String toHex(byte[] buf)
	{
		StringBuilder buffer = new StringBuilder(2 * buf.length);

		for (byte aBuf : buf)
		{
			// Integer.toHexString widens the byte with sign extension, so byte 5 gives "5", padded
			// to "05", and byte -128 gives "ffffff80", trimmed to its last two characters "80".
			String hex = Integer.toHexString(aBuf);
			if (hex.length() == 1)
			{
				buffer.append("0");
			} else if (hex.length() == 8)
			{
				hex = hex.substring(6);
			}
			buffer.append(hex);
		}

		return buffer.toString().toLowerCase(Locale.getDefault());
	}

	public static byte[] fromHex(String hexString)
	{
		// Two hex characters make one byte: "0aff" gives 2 bytes, 10 and 255, the second cast to
		// -1.
		byte[] bytes = new byte[(hexString.length() + 1) / 2];
		int index = 0;

		for (int offset = 0; offset < hexString.length(); offset += 2)
		{
			String segment = hexString.substring(offset, offset + 2);
			bytes[index++] = (byte) Integer.parseInt(segment, 16);
		}

		return bytes;
	}

	public static byte[] serialize(Object obj) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try
		{
			// The byte array is taken before the stream closes; a failure while closing is
			// swallowed so it cannot replace the returned value or an earlier exception.
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			return bos.toByteArray();
		} finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException ignored)
				{
				}
			}
		}
	}

	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInput in = null;
		try
		{
			in = new ObjectInputStream(bis);
			// Throws ClassNotFoundException when the class of the stored object cannot be loaded.
			return in.readObject();
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException ignored)
				{
				}
			}
		}
	}
}
