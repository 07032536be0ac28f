/*
 * Performs one blocking GET with 10-second connect and read timeouts and leaves the outcome in
 * errorCode for the caller to read afterwards. Without a filename the body is buffered and decoded
 * as UTF-8; with one it is streamed to that file and responseText stays null.
 */
package com.fsn.cauly;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A synchronous GET: the answer is kept as text, or written to a file when a filename is set.
 * errorCode is the HTTP status when it is not 200, and -1 when the request fails.
 */
class BDHttpCommand extends BDThreadCommand
{
	String url;
	String filename;
	String responseText;

	void setUrl(String url)
	{
		this.url = url;
	}

	void setFilename(String filename)
	{
		this.filename = filename;
	}

	String getResponseText()
	{
		return responseText;
	}

	@Override
	public void handleCommand()
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, including other 2xx codes, counts as failure and the body
			// is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				errorCode = conn.getResponseCode();
				return;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = (filename != null) ? new FileOutputStream(filename) : new ByteArrayOutputStream();
			try
			{
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1)
					os.write(buf, 0, n);
			}
			finally
			{
				is.close();
				os.close();
			}
			if (filename == null)
				responseText = ((ByteArrayOutputStream) os).toString("UTF-8");
			// errorCode becomes 0 only after the whole body has been copied.
			errorCode = 0;
		}
		catch (Exception e)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Http - " + url + " : " + e);
			errorCode = -1;
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}
	}
}
