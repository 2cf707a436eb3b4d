package com.heapanalytics.android.internal;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Abstracts over a request to an http endpoint whose contents are encoded in Protobuf
 * format, and whose response body is in the same.
 *
 * @param <REQ> Protobuf construct to send.
 * @param <RES> Protobuf construct to receive.
 */
public class ProtobufRequest<REQ extends MessageLite, RES extends MessageLite> {
  private static final String TAG = "HeapProtobufRequest";
  private final REQ message;
  private final ResponseHandler<RES> handler;
  private final Parser<RES> parser;

  /**
   * Called at most once per request, always with whatever exception ended the attempt.
   */
  public interface ResponseHandler<RES extends MessageLite> {
    /**
     * Handles the response per-endpoint.
     *
     * @param responseCode HTTP response code.
     * @param endpoint URL visited.
     * @param response Parsed version of the response.
     * @param connectionException Set if any exception occured during the connection.
     */
    void handleResponse(int responseCode, URL endpoint, RES response, Exception connectionException);
  }

  /**
   * Without a parser, the handler always receives a null response object.
   */
  public ProtobufRequest(REQ message, ResponseHandler<RES> handler) {
    this(message, handler, null);
  }

  public ProtobufRequest(REQ message, ResponseHandler<RES> handler, Parser<RES> parser) {
    this.message = message;
    this.handler = handler;
    this.parser = parser;
  }

  public void writeTo(OutputStream os) throws IOException {
    message.writeTo(os);
  }

  /**
   * The finally block means the handler runs whether or not parsing succeeds. The body is parsed
   * only when there was no connection error and both a parser and a body exist. On a parse error,
   * that error is passed as connectionException together with a null response.
   */
  public void handleResponse(
      int responseCode,
      URL endpoint,
      byte[] response,
      Exception connectionException) {
    if (handler == null) {
      return;
    }
    RES responseObj = null;
    try {
      if (connectionException == null && parser != null && response != null) {
        responseObj = parser.parseFrom(response);
      }
    } catch (InvalidProtocolBufferException e) {
      Log.e(TAG, "Failed to parse response for " + endpoint + " (response code = " + responseCode + ").");
      connectionException = e;
    } finally {
      handler.handleResponse(responseCode, endpoint, responseObj, connectionException);
    }
  }

  public REQ getMessage() {
    return message;
  }
}
