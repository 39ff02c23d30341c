package welredex.ml.script;

import java.io.OutputStream;

/**
 * An OutputStream that writes to the server's log/output file.
 */
public class MLOutputStream extends OutputStream {

    /**
     * error is passed as isError and context is passed unchanged to every native write.
     */
    public MLOutputStream(boolean error, long context) {
        _use_error_output = error;
        _log_info = context;
    }

    private native void native_write(boolean isError, long context, int b);
      
    /**
     * Writes the specified byte to this output stream. 
     *
     *  @param      b   the <code>byte</code>.
     */
    public void write(int b) {
        native_write(_use_error_output, _log_info, b);
    }

    private native void write(boolean isError, long context, byte[] b, int off, int len);
  
    /**
     * Writes <code>len</code> bytes from the specified byte array 
     * starting at offset <code>off</code> to this output stream. 
     *
     *  @param      b     the data.
     *  @param      off   the start offset in the data.
     *  @param      len   the number of bytes to write.
     */
    public void write(byte b[], int off, int len) {
        // Overrides OutputStream's per-byte default so the whole range reaches native code in one
        // call.
        write(_use_error_output, _log_info, b, off, len);
    }
    
    boolean _use_error_output;
    long    _log_info;
}
