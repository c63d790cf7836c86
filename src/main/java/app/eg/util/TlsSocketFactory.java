/*
 * Wraps the platform TLS socket factory built from a caller-supplied trust manager. Every
 * createSocket overload asks the delegate for the socket and then passes it through enable, which
 * sets the protocol list before the socket is handed back. Cipher suites come straight from the
 * delegate.
 */
package app.eg.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** An SSLSocketFactory trusting the given manager that turns TLS 1.1 and 1.2 on for old devices. */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * setEnabledProtocols throws IllegalArgumentException for a name the device does not support,
     * so every entry here must exist on the oldest target device.
     */
    private static final String[] PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TlsSocketFactory(X509TrustManager tm) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers means no client certificate is offered; the null SecureRandom lets the
        // platform pick its default source.
        context.init(null, new TrustManager[] {tm}, null);
        delegate = context.getSocketFactory();
    }

    private Socket enable(Socket socket) {
        // Sockets that are not SSLSocket are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enable(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enable(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enable(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enable(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enable(delegate.createSocket(address, port, localAddress, localPort));
    }
}
