/*
 * Writes request bodies to an HttpURLConnection and reads replies into HttpResponseImpl objects.
 * sendRequest chooses plain or multipart writing from the "uploaded_file" request property, and
 * the multipart path writes the header, then the decoded body, then the footer, in that order. It
 * returns an empty response, so callers read the reply separately through receiveResponse, which
 * takes the whole stream as text before copying status and headers from the connection.
 * receiveResponseInFile instead streams raw bytes to disk and reports the file path as the body.
 */
package com.oracle.pgbu.teammember.rest.http;

import android.util.Base64;
import android.util.Log;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Arrays;

class HttpHelper {

	private static final String HYPHENS = "--";

	private static final String LINE_END = "\r\n";

	private static final String TAG = "HttpHelper";

	/**
	 * The header opens the part with "--" plus this value, and the footer closes it with "--" plus
	 * this value plus "--", so both must use the same string.
	 */
	public static final String MULTIPART_REQUEST_BOUNDARY_DELIMITER = "*****";

	/**
	 * Read actual server response.
	 * 
	 * @param connection the connection the response is received on.
	 * @param inputStream the stream the response body is read from.
	 * @exception IOException is thrown
	 */
	static HttpResponseImpl receiveResponse(final HttpURLConnection connection,
			final InputStream inputStream) throws IOException {
		return receiveResponse(connection, inputStream,
				HttpResponseImpl.newInstance());
	}

	static HttpResponseImpl receiveResponse(final HttpURLConnection connection,
			final InputStream inputStream, final HttpResponseImpl httpResponse)
			throws IOException {
		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			StringBuilder response = new StringBuilder();
			char[] partResponse = new char[100000];
			int bytesRead = 0;
			int totalBytesRead = 0;

			// A read may fill only part of the buffer. With 300 chars read, only those 300 are
			// appended, not the stale rest of the 100000-char array.
			while ((bytesRead = reader.read(partResponse)) != -1) {
				if (bytesRead < partResponse.length) {
					response.append(Arrays.copyOf(partResponse, bytesRead));
				} else {
					response.append(partResponse);
				}
				if (TeamMemberApplication.isDebugEnabled()) {
					totalBytesRead += bytesRead;
					Log.d(TAG, "Bytes Read:Total Bytes Read = " + bytesRead
							+ ":" + totalBytesRead);
				}
			}

			// Status and header fields are copied only after the body has been fully consumed.
			httpResponse.setBody(response);
			httpResponse.setContentType(connection.getContentType());
			httpResponse.setContentEncoding(connection.getContentEncoding());
			httpResponse.setContentLength(connection.getContentLength());
			httpResponse.setResponseCode(connection.getResponseCode());
			httpResponse.setResponseMessage(connection.getResponseMessage());
			httpResponse.setHeaders(connection.getHeaderFields());
		} catch (IOException exc) {
			// I/O failures reach the caller. Any other exception leaves the fields already set and
			// marks the response with code -1.
			throw exc;
		} catch (Exception e) {
			httpResponse.setResponseCode(-1);
		}

		return httpResponse;
	}

	static HttpResponseImpl sendRequest(final HttpURLConnection connection,
			final String body) throws IOException {

		// POST/PUT bodies must be non-empty, and the check runs before anything is written to the
		// connection.
		if (body == null || body.isEmpty()) {
			throw new IllegalArgumentException(
					"HTTP POST/PUT Method cannot have NULL or empty body set.");
		}
		String filename = connection.getRequestProperty("uploaded_file");
		// Any non-null value of the property, even an empty one, selects the multipart path and
		// becomes the part's filename.
		boolean multipartRequest = (filename != null) ? true : false;

		if (!multipartRequest) {
			sendHttpRequest(connection, body);
		} else {
			sendMultipartHttpRequest(connection, body, filename);
		}

		// No reply is read here, so the returned object still has code 0 and an empty body.
		return HttpResponseImpl.newInstance();
	}

	private static void sendHttpRequest(final HttpURLConnection connection,
			final String body) throws IOException {

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				connection.getOutputStream()));
		writer.write(body);
		// The writer is flushed but not closed, leaving the connection's stream open for reading
		// the response.
		writer.flush();
	}

	private static void sendMultipartHttpRequest(
			final HttpURLConnection connection, final String body,
			final String filename) throws IOException {

		DataOutputStream ostream = new DataOutputStream(
				connection.getOutputStream());
		writeMultipartHeader(filename, ostream);
		writeMultipartBody(body, ostream);
		writeMultipartFooter(ostream);

	}

	private static void writeMultipartFooter(final DataOutputStream ostream)
			throws IOException {

		// CRLF terminates the file content before the closing boundary line.
		ostream.writeBytes(LINE_END);
		ostream.writeBytes(HYPHENS + MULTIPART_REQUEST_BOUNDARY_DELIMITER
				+ HYPHENS + LINE_END);
		ostream.flush();
	}

	private static void writeMultipartBody(final String body,
			final DataOutputStream ostream) throws IOException {

		// The body must be URL-safe Base64; its decoded raw bytes are the file content of the
		// part.
		byte[] data = Base64.decode(body, Base64.URL_SAFE);
		ostream.write(data, 0, data.length);
	}

	private static void writeMultipartHeader(final String filename,
			final DataOutputStream ostream) throws IOException {

		ostream.writeBytes(HYPHENS + MULTIPART_REQUEST_BOUNDARY_DELIMITER
				+ LINE_END);
		ostream.writeBytes("Content-Disposition: form-data; "
				+ "name=\"uploadedfile\";filename=\"" + filename + "\""
				+ LINE_END);
		// The blank line ends the part headers, so the following bytes are the content.
		ostream.writeBytes(LINE_END);
	}

	/**
	 * Receives the http response into a temporary ".part" file, which is
	 * renamed to the given file name once complete.
	 * 
	 * @param connection the connection the response is received on.
	 * @param inp the stream the response body is read from.
	 * @param strFile the path of the file to write.
	 */
	@Deprecated
	public static HttpResponseImpl receiveResponseInFile(HttpURLConnection connection, InputStream inp,
			String strFile) {
		HttpResponseImpl httpResponse = HttpResponseImpl.newInstance();
		FileOutputStream fos = null;
		try {
			// Data goes to a ".part" file first, so an interrupted download never sits under the
			// final name.
			File f = new File(strFile + ".part");
			f.getParentFile().mkdirs();
			fos = new FileOutputStream(f);
			int read;
			byte[] bytes = new byte[2048];
			while ((read = inp.read(bytes)) != -1) {
				fos.write(bytes, 0, read);
			}
			// rename the file to the downloaded file so that it is marked as completed.
			File pdfFile = new File(strFile);
			if (pdfFile.exists()) {
				// Any earlier copy is removed so the finished ".part" file can take the final
				// name.
				pdfFile.delete();
			}
			f.renameTo(pdfFile);

			// The body carries the file path, not the downloaded content.
			StringBuilder response = new StringBuilder(strFile);

			httpResponse.setBody(response);
			httpResponse.setContentType(connection.getContentType());
			httpResponse.setContentEncoding(connection.getContentEncoding());
			httpResponse.setContentLength(connection.getContentLength());
			httpResponse.setResponseCode(connection.getResponseCode());
			httpResponse.setResponseMessage(connection.getResponseMessage());
			httpResponse.setHeaders(connection.getHeaderFields());

		} catch (Exception e) {
			// setBody ignores null, so on failure the body stays empty. If the failure comes
			// before the status is copied, the code stays 0.
			httpResponse.setBody(null);
		} finally {
			try {
				// Close errors are discarded, including the case where the stream was never
				// opened.
				fos.close();
			} catch (Exception e) {
			}
		}
		return httpResponse;
	}

}
