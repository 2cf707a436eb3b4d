package com.oracle.pgbu.teammember.rest.http;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 *
 * A factory for creating HTTP connections.
 */
public class HttpConnectionFactory implements Cloneable {

  /**
   * The SSL protocol to use
   */
  private static final String SECURE_PROTOCOL = "TLS";

  /**
   * The tag for this class
   */
  private static final String LOGTAG = "HttpConnectionFactory";
  /**
   * The instance of this class
   */
  private static HttpConnectionFactory httpConnectionFactory = null;


  private static final boolean PROD = true;


  private static SSLContext sslContext = null;
  private boolean isHttpsURLConnectionInitialized = false;

  /**
   * Creates a new instance of this class
   */
  private HttpConnectionFactory() {

  }


  private HostnameVerifier getApplicationHostnameVerifier() {
    return new HostnameVerifier() {
      @Override
      public boolean verify(String s, SSLSession sslSession) {

        if (TeamMemberApplication.isDebugEnabled()) {
          new StringBuilder().append("The Hostname is ").append(s);
          new StringBuilder().append("The Peer Hostname is ").append(sslSession.getPeerHost());
        }

        return true;
      }
    };
  }

  private TrustManager[] getApplicationTrustManagers() {
    return new TrustManager[]
        {
            new X509TrustManager() {


              @Override
              public void checkClientTrusted(final X509Certificate[] certs, final String authType) {

              }

              @Override
              public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
                if (TeamMemberApplication.isDebugEnabled()) {

                  for (int i = 0; i < certs.length; i++) {
                    new StringBuilder().append(" Certificate Chain ").append(certs[i].toString());
                  }

                  new StringBuilder().append("Auth Type ").append(authType);
                }
              }

              @Override
              public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
              }
            }
        };
  }


  /**
   * Obtains an HTTP connection to the specified URL.
   *
   * @param aURL the URL to create a connective to
   * @return the HTTP connection obtained
   * @throws IOException if the object for handling the connection cannot be created
   */
  private HttpURLConnection getHttpUrlConnection(final URL aURL) throws IOException {
    return (HttpURLConnection) aURL.openConnection();
  }

  /**
   * Obtains an HTTPS connection to the specified URL.
   *
   * @param aURL the URL to create a connective to
   * @return the HTTPS connection obtained
   * @throws SSLConfigurationException if the trust manager cannot be initialized
   * @throws IOException               f the object for handling the connection cannot be created
   */
  private HttpURLConnection getHttpsUrlConnection(final URL aURL) throws SSLConfigurationException, IOException {
    if (!isHttpsURLConnectionInitialized) {
      initializeHttpsUrlConnection();
    }

    return (HttpsURLConnection) aURL.openConnection();

  }

  /**
   * Access to this singleton's instance
   *
   * @return This singleton's instance
   */
  public static HttpConnectionFactory getInstance() {
    if (httpConnectionFactory == null) {
      synchronized (HttpConnectionFactory.class) {
        if (httpConnectionFactory == null) {
          httpConnectionFactory = new HttpConnectionFactory();
        }
      }
    }
    return httpConnectionFactory;
  }

  /**
   * Obtains the trust managers
   *
   * @return the trust managers
   * @throws SSLConfigurationException if the trust manager cannot be initialized
   */
  private TrustManager[] getTrustManagers() throws SSLConfigurationException {
    TrustManagerFactory tmFactory = initializeTrustManagerFactory();
    return tmFactory.getTrustManagers();
  }

  /**
   * Initializes the SSL connection, if needed.
   *
   * @throws SSLConfigurationException if the trust manager cannot be initialized
   */
  private void initializeHttpsUrlConnection() throws SSLConfigurationException {
    TrustManager tm[] = getTrustManagers();

    initializeSSLContext(tm);
    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

  }

  private void initializeSSLContext(final TrustManager tm[]) throws SSLConfigurationException {
    try {
      sslContext = SSLContext.getInstance(SECURE_PROTOCOL);

    } catch (final NoSuchAlgorithmException e) {
      throw new SSLConfigurationException(e);
    }
    try {
      sslContext.init(null, tm, null);

    } catch (final KeyManagementException e) {
      throw new SSLConfigurationException(e);
    }

  }


  /**
   * Initializes the trust manager factory for the SSL connection.
   *
   * @throws SSLConfigurationException if the trust manager cannot be initialized
   */
  private TrustManagerFactory initializeTrustManagerFactory() throws SSLConfigurationException {

    TrustManagerFactory tmFactory = null;
    try {
      tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

    } catch (final NoSuchAlgorithmException e) {
      throw new SSLConfigurationException(e);
    }
    try {
      tmFactory.init((KeyStore) null);

    } catch (final KeyStoreException e) {
      throw new SSLConfigurationException(e);
    }


    if (TeamMemberApplication.isDebugEnabled()) {
      TrustManager tms[] = tmFactory.getTrustManagers();

      for (final X509Certificate cert : ((X509TrustManager) tms[0]).getAcceptedIssuers()) {
        new StringBuilder().append("S:").append(cert.getSubjectDN().getName()).append("\nI:")
            .append(cert.getIssuerDN().getName());
      }
    }

    return tmFactory;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException("Singleton does not support cloning.");
  }

  /**
   * Obtains a connection to the specified URL.
   *
   * @param aURL the URL to create a connective to
   * @return the HTTP connection obtained (can be HTTP or HTTPS connection)
   * @throws SSLConfigurationException if the trust manager cannot be initialized
   * @throws MalformedURLException     if no URL is specified
   * @throws IOException               f the object for handling the connection cannot be created
   */
  public HttpURLConnection getConnection(final URL aURL) throws SSLConfigurationException, IOException {
    HttpURLConnection urlConnection = null;
    if (aURL != null) {
      if (aURL.getProtocol().equalsIgnoreCase("http")) {
        urlConnection = getHttpUrlConnection(aURL);
      } else if (aURL.getProtocol().equalsIgnoreCase("https")) {
        urlConnection = getHttpsUrlConnection(aURL);
      } else {
        throw new UnsupportedProtocolException("Currently only HTTP and HTTPS protocols supported.");
      }
    } else {
      throw new MalformedURLException("URL not specified for connection");
    }


    return urlConnection;
  }

}
