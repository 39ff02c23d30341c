/*
 * Holds facts about a network connection: HTTP headers grouped by lower-cased name, an optional
 * X.509 certificate chain, and flags for TLS, end-to-end encryption and compression. Everything is
 * built in the constructor and only read afterwards. The connection counts as HTTP exactly when
 * header values were supplied.
 */
package welredex.ml.script;

import java.io.ByteArrayInputStream;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MLNetworkData implements NetworkData {
    public MLNetworkData(String[] keys, String[] values, Object[] certificates, boolean is_tls, boolean is_e2ee, boolean is_compressed) 
        throws CertificateException {
        _isTLS = is_tls;
        _isE2EE = is_e2ee;
        _isCompressed = is_compressed;
        
        // keys and values are parallel arrays, and repeated names in any case merge in arrival
        // order; for example, keys Host and host with values a and b give host mapped to [a, b].
        if (values != null && values.length > 0) {
            _headers = new HashMap<String, List<String>>();
            
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i].toLowerCase();
                List<String> header_values = _headers.get(key);
                if (header_values == null) {
                    header_values = new ArrayList<String>();
                }
                header_values.add(values[i]);
                _headers.put(key, header_values);
            }
        }
        if (certificates != null && certificates.length > 0) {
            // Each element must be an encoded certificate byte array, and a decoding failure
            // leaves the constructor as a CertificateException. The chain keeps the given order.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            ArrayList<Certificate> chain = new ArrayList<Certificate>();
            for (Object o : certificates) {
                byte[] b = (byte[])o;
                chain.add(cf.generateCertificate(new ByteArrayInputStream(b)));
            }
            _certPath = cf.generateCertPath(chain);
        }
    }

    public boolean isHTTP() { return _headers != null; }
    public boolean isTLS() { return _isTLS; }
    public boolean isEndToEndEncrypted() { return _isE2EE; }

    public String getHTTPHeaderValue(String key) {
        if (!isHTTP()) {
            return null;
        } else {
            String key_name = key.toLowerCase();
            List<String> headers = _headers.get(key_name);
            // For a repeated header, the first value received is returned.
            return headers == null ? null : headers.get(0);
        }
    }
    
    public List<String> getHTTPHeaderValues(String key) {
        if (!isHTTP()) {
            return null;
        } else {
            String key_name = key.toLowerCase();
            // Returns the stored list itself, or null for an unknown name; getHTTPHeaders likewise
            // exposes the whole map.
            return _headers.get(key_name);
        }
    }
    
    public Map<String, List<String>> getHTTPHeaders() { return _headers; }
    
    public CertPath getCertificateChain() { return _certPath; }

    HashMap<String, List<String>> _headers;
    CertPath _certPath;
    boolean _isTLS;
    boolean _isE2EE;
    boolean _isCompressed;
}
