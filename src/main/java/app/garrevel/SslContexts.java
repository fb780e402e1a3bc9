/*
 * Builds TLS contexts that trust the certificates in two bundled raw keystore resources, and
 * attaches a chosen context to outgoing connections. The constructor loads the config and SDK
 * context first, then fills apiConsoleSslContext and apiCloudSslContext one after the other. A
 * field stays null when the time check fails or loading throws before it is assigned. applySsl
 * then leaves the connection on its default socket factory.
 */
package app.garrevel;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.util.HashSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import config.ConfigStore;
import core.Logger;
import pro.userx.SdkContext;
import pro.userx.R;

public abstract class SslContexts {
   public final Context context;
   public SSLContext apiConsoleSslContext;
   public SSLContext apiCloudSslContext;

   /**
    * ConfigStore.load and SdkContext.init run before either trust store is read. A failure while
    * building one context is logged and does not stop the other from being built.
    */
   public SslContexts(Context context) {
      new HashSet<>();
      this.context = context;
      ConfigStore.load(this.context);
      SdkContext.init(context);
      // The bundled trust stores are only used up to a fixed point in time
      if (com.bumptech.glide.c_2.e() <= 1738972800000L) {
         InputStream stream = null;

         try {
            stream = context.getResources().openRawResource(R.raw.api_console);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The resource is read as a keystore of the platform default type, with no password.
            keyStore.load(stream, null);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            this.apiConsoleSslContext = SSLContext.getInstance("TLS");
            // The null key manager array means no client certificate is offered, and the null
            // SecureRandom selects the default source.
            this.apiConsoleSslContext.init(null, trustManagerFactory.getTrustManagers(), null);
         } catch (Exception e) {
            Log.e("BaseTask", "Unable to init api_console ssl", e);
         } finally {
            // The stream is closed whether or not setup succeeded; an error while closing is only
            // printed.
            if (stream != null) {
               try {
                  stream.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

         }
      }

      // Same steps as above for the api_cloud resource, filling apiCloudSslContext.
      if (com.bumptech.glide.c_2.e() <= 1738972800000L) {
         InputStream stream = null;

         try {
            stream = this.context.getResources().openRawResource(R.raw.api_cloud);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(stream, null);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            this.apiCloudSslContext = SSLContext.getInstance("TLS");
            this.apiCloudSslContext.init(null, trustManagerFactory.getTrustManagers(), null);
         } catch (Exception e) {
            Log.e("BaseTask", "Unable to init api_cloud ssl", e);
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

         }
      }

   }

   /**
    * Replaces the socket factory only on HTTPS connections given a non-null context. Plain HTTP
    * connections are left unchanged, and a warning is logged for them.
    */
   public static void applySsl(HttpURLConnection connection, SSLContext sslContext) {
      if (connection instanceof HttpsURLConnection) {
         HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
         if (sslContext == null) {
            // Keeps the platform's default certificate and hostname checks
            Logger.logWarningTagged("BaseTask", "SSLContext is null! Using default SSL socket factory!");
         } else {
            Logger.logWarningTagged("BaseTask", "Initialized secured SSL socket factory");
            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
         }
      } else {
         Logger.logWarningTagged("BaseTask", "Using http connection!");
      }

   }
}
