/*
 * Verifies hostnames by passing each call to the HttpsURLConnection default verifier read at call
 * time, so a later change to that default takes effect.
 */
package app.garrevel;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class DelegatingHostnameVerifier implements HostnameVerifier {
   @Override
   public final boolean verify(String hostname, SSLSession session) {
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
   }
}
