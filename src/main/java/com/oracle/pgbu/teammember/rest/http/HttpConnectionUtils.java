package com.oracle.pgbu.teammember.rest.http;

import android.util.Base64;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Arrays;

/**
 * Abstract class providing utility methods for Http Connections.
 */
 abstract class HttpConnectionUtils {

    private static final String HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    /**
     * Reads the response from given Http Connection and Input Stream, and returns
     * extracted data to the caller.
     *
     * @param conn The Http Connection object.
     * @param is	The Input Stream to be read from.
     * @return The Http Response Data, encapsulated into the HttpResponseData structure.
     */
    static HttpResponseData readResponse(HttpURLConnection conn, InputStream is) {
        HttpResponseData rsp = HttpResponseData.create();

        rsp = readResponseInto(conn, is, rsp);

        return rsp;
    }

    /**
     * Downloads the content of the Input Stream into a file at the given path,
     * and returns the response data to the caller.
     *
     * @param conn The Http Connection object.
     * @param is	The Input Stream to be read from.
     * @param path The path of the file to write to.
     * @return The Http Response Data, encapsulated into the HttpResponseData structure.
     */
    @SuppressWarnings("resource")
    public static HttpResponseData downloadToFile(HttpURLConnection conn, InputStream is, String path) {
        HttpResponseData rsp = HttpResponseData.create();

        FileOutputStream fos = null;
        try {
         File dest = new File(path + ".part");
         dest.getParentFile().mkdirs();
            fos = new FileOutputStream(dest);
            byte[] data = new byte[2048];
            int size = 0;
            while((size = is.read(data)) != -1) {
               fos.write(data, 0, size);
            }
            // no exception means file successfully downloaded, so move it to dest
            File renameDest = new File(path);
            if(renameDest.exists()) {
             renameDest.delete();
            }
            dest.renameTo(renameDest);

           rsp.setBody(new StringBuilder(path));
           rsp.setContentType(conn.getContentType());
           rsp.setContentEncoding(conn.getContentEncoding());
           rsp.setContentLength(conn.getContentLength());
           rsp.setResponseCode(conn.getResponseCode());
           rsp.setResponseMessage(conn.getResponseMessage());
           rsp.setHeaders(conn.getHeaderFields());

        } catch (IOException e) {
         new File(path + ".part").delete();
         throw sneakyThrow(e);
        } catch(Exception e) {
         new File(path + ".part").delete();
         rsp.setBody(null);
         rsp.setResponseCode(-1);
        } finally {
            try {
                fos.close();
            } catch (Exception e) {}
        }

        return rsp;
    }

    /**
     * Writes request body to a given Http Connection.
     *
     * @param conn The Http Connection object.
     * @param body The HTTP request body to be sent to the server on the given connection.
     * @return The Http Response Data, encapsulated into the HttpResponseData structure.
     * @throws IOException If exception happens during the write operation.
     */
    static HttpResponseData writeRequestBody(HttpURLConnection conn, String body) throws IOException {
        if (body == null || body.isEmpty()) {
            throw new IllegalArgumentException("HTTP POST/PUT Method cannot have NULL or empty body set.");
        }
        String fileToUpload = conn.getRequestProperty("uploaded_file");
        if (fileToUpload != null) {
            sendMultipartHttpRequest(conn, body, fileToUpload);
        }
        else {
            sendHttpRequest(conn, body);
        }
        return HttpResponseData.create();
    }

    /**
    * Writes request body to a given Http Connection.
    *
    * @param conn The Http Connection object.
    * @param body The HTTP request body to be sent to the server on the given connection.
    * @throws IOException If exception happens during the write operation.
    */
    private static void sendHttpRequest(HttpURLConnection conn, String body) throws IOException{
       OutputStream outputStream = conn.getOutputStream();
       BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
       writer.write(body);
       writer.flush();
    }

    /**
    * Writes multi-part request body to a given Http Connection.
    *
    * @param conn The Http Connection object.
    * @param body The Base64 encoded file content to be sent to the server on the given connection.
    * @param fileToUpload File Name to be written in the header.
    * @throws IOException If exception happens during the write operation.
    */
    private static void sendMultipartHttpRequest(HttpURLConnection conn,
       String body, String fileToUpload) throws IOException {
       DataOutputStream dataOutStream = new DataOutputStream(conn.getOutputStream());
       writeMultipartHeader(fileToUpload, dataOutStream);
       writeMultipartBody(body, dataOutStream);
       writeMultipartFooter(dataOutStream);
    }

    /**
    * Decodes the Base64 file content and streams it into the Output Stream.
    *
    * @param body The Base64 encoded file content.
    * @param dataOutStream Output Stream.
    * @throws IOException If exception happens during the write operation.
    */
    private static void writeMultipartBody(String body, DataOutputStream dataOutStream)
       throws IOException {
       byte decodedBody[] = Base64.decode(body,Base64.URL_SAFE);
       dataOutStream.write(decodedBody, 0, decodedBody.length);
    }

    /**
    * Writes multi-part request body footers.
    *
    * @param dataOutStream Output Stream.
    * @throws IOException If exception happens during the write operation.
    */
    private static void writeMultipartFooter(DataOutputStream dataOutStream) throws IOException {
       String boundary = "*****";
       dataOutStream.writeBytes(LINE_END);
       dataOutStream.writeBytes(HYPHENS + boundary + HYPHENS + LINE_END);
       dataOutStream.flush();
    }

    /**
    * Writes multi-part request body headers.
    *
    * @param fileToUpload File Name to be Written in the header.
    * @param dataOutStream Output Stream.
    * @throws IOException If exception happens during the write operation.
    */
    private static void writeMultipartHeader(String fileToUpload, DataOutputStream dataOutStream) throws IOException {
       String boundary = "*****";
       dataOutStream.writeBytes(HYPHENS + boundary + LINE_END);
       dataOutStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\""
          + ";filename=\"" + fileToUpload + "\"" + LINE_END);
       dataOutStream.writeBytes(LINE_END);
    }

    /**
     * Reads response from a given Http Connection.
     *
     * @param conn The Http Connection object.
     * @param is	Input Stream to be read from.
     * @param response HttpResponseData representing empty response data.
     * @return The Http Response Data, encapsulated into the HttpResponseData structure.
     *
     * @throws IOException If exception happens during the read operation.
     */
    static HttpResponseData readResponseInto(HttpURLConnection conn, InputStream is, 
                                                        HttpResponseData response) {
        try {

            // A response with no body has no error stream; it reads as an empty body.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is != null ? is : new ByteArrayInputStream(new byte[0])));

            StringBuilder bodyBuilder = new StringBuilder();

            int readLen = 0;
            int totLen = 0;
            char dataChars[] = new char[100000];
            while((readLen = rd.read(dataChars)) != -1) {
                if (readLen < dataChars.length) {
                    char residualChars[] = Arrays.copyOf(dataChars, readLen);
                    bodyBuilder.append(residualChars);
                } else {
                    bodyBuilder.append(dataChars);
                }
                
                if (TeamMemberApplication.isDebugEnabled()) {
                    totLen = totLen + readLen;
                    new StringBuilder().append("Bytes Read:Total Bytes Read = ").append(readLen).append(":").append(totLen);
                }
                
            }

            response.setBody(bodyBuilder);
            response.setContentType(conn.getContentType());
            response.setContentEncoding(conn.getContentEncoding());
            response.setContentLength(conn.getContentLength());
            response.setResponseCode(conn.getResponseCode());
            response.setResponseMessage(conn.getResponseMessage());
            response.setHeaders(conn.getHeaderFields());
        } catch (IOException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            response.setResponseCode(-1);
        }

        return response;
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
