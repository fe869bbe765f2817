/*
 * Parses a full-stat reply into the server's version and its online and maximum player counts, and
 * keeps the reply's length and the measured round trip. The constructor first cuts the bytes into
 * zero-ended strings, then reads them as alternating key and value; the getters only return what
 * it stored.
 */
package com.velmetro.query;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// A full stat reply: type, session id, 11 bytes of padding, then key\0value\0 pairs ended by an empty key.
public class QueryResponse {
	public int dataLength;
	long delayTime;
	String version = "";
	int onlinePlayers = 0;
	int maxPlayers = 0;

	QueryResponse(byte[] _data, long _delayTime)
	{
		dataLength = _data.length;
		delayTime = _delayTime;

		ArrayList<String> fields = new ArrayList<String>();
		// 16 is 1 type byte, 4 session bytes and 11 padding bytes, so the first string cut is the
		// first key.
		int start = 16;
		for (int i = start; i < _data.length; i++) {
			if (_data[i] == 0) {
				// A string is added only when its zero byte is found, so trailing bytes with no
				// zero after them are dropped.
				fields.add(new String(_data, start, i - start, StandardCharsets.UTF_8));
				start = i + 1;
			}
		}
		// Stops at the empty key, so the player names that follow it are never taken as pairs; the
		// i + 1 bound skips a last key with no value.
		for (int i = 0; i + 1 < fields.size() && !fields.get(i).isEmpty(); i += 2) {
			String key = fields.get(i);
			String value = fields.get(i + 1);
			if (key.equals("version"))
				version = value;
			else if (key.equals("numplayers"))
				onlinePlayers = Integer.parseInt(value);
			else if (key.equals("maxplayers"))
				maxPlayers = Integer.parseInt(value);
		}
	}

	public int getOnlinePlayers()
	{
		return onlinePlayers;
	}

	public int getMaxPlayers()
	{
		return maxPlayers;
	}

	public String getVersion()
	{
		return version;
	}

	public long getDelayTime()
	{
		return delayTime;
	}
}
