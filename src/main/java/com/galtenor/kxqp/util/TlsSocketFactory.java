/*
 * Wraps the platform's default HTTPS socket factory so that each socket it creates has TLSv1,
 * TLSv1.1 and TLSv1.2 enabled. All five createSocket overloads delegate and then pass the result
 * through enableTlsProtocols. Cipher-suite queries go straight to the delegate.
 */
package com.galtenor.kxqp.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] PROTOCOLS = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
    /**
     * Captured once in the constructor, so a later change to the default factory does not affect
     * this instance.
     */
    final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        this.delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered overload wraps an existing connected socket; autoClose decides whether
        // closing the TLS socket also closes the underlying one.
        return this.enableTlsProtocols(this.delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return this.enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return this.enableTlsProtocols(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return this.enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        return this.enableTlsProtocols(this.delegate.createSocket(host, port, localAddress, localPort));
    }

    private Socket enableTlsProtocols(Socket socket) {
        // Non-SSL sockets are returned untouched. setEnabledProtocols replaces the enabled list
        // rather than adding to it, and throws IllegalArgumentException if the platform lacks one
        // of the listed versions.
        if (socket instanceof SSLSocket) {
            ((SSLSocket)socket).setEnabledProtocols(PROTOCOLS);
        }

        return socket;
    }
}
