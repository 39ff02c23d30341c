package com.sap.ml.script;

import java.security.cert.CertPath;
import java.util.List;
import java.util.Map;

/**
 * The NetworkData object provides access to protocol-specific information, such 
 * as whether a HTTPS connection is used.
 */
public interface NetworkData {
    /** Returns true if *this NetworkData is associated with a HTTP connection. */
    public boolean isHTTP();

    /** Returns the value of the first header line with name headerName.
        @param headerName header line name
        @return value of first (non-continuation) header line with 
        name headerName; null if there is no such header value
    */
    public String getHTTPHeaderValue(String headerName); 

    /** Returns the values of all header lines with the name headerName.
        @param headerName header line name 
    */
    public List<String> getHTTPHeaderValues(String headerName);

    /** Returns a map of all HTTP header names and values
     */
    public Map<String, List<String>> getHTTPHeaders();

    /**
     * Returns true if the end-to-end connection through which *this NetworkData is 
     * associated is HTTPS.
     */
    public boolean isTLS();

    /**
     * Return the client certificate chain.
     * @throw IllegalStateException if the end-to-end connection is not HTTPS
     */
    public CertPath getCertificateChain(); 

    /**
     * Returns true if the end-to-end connection associated with *this NetworkData is encrypted. 
     * Note that in a multi-tier setup this is not necessarily the case even if the edge is 
     * encrypted.
     */
    public boolean isEndToEndEncrypted();
}
