package welredex.ml.script;

/**
 * Builds a self-describing response: the length of the string response, the
 * string response, the handle and the byte[] response.
 */
public class CustomResponse
{
    /**
     * Constructs a CustomResponse object.
     * 
     * @param handle
     *            User specified identifier
     * @param response
     *            User specified string response
     * @param data
     *            User specified byte[] response
     */
    public CustomResponse(long handle, String response, byte[] data)
    {
        _response = response;
        _handle = handle;
        _data = data;
    }

    /**
     * Little-endian, lowest byte first, keeping only the low 32 bits of i. Example: 300 (0x12C)
     * gives {0x2C, 0x01, 0x00, 0x00}.
     */
    private byte[] bytesForInt32(long i)
    {
        byte[] b = new byte[4];
        for(int j = 0; j < 4; j++)
            b[j] = (byte) ((i & (0xff << j * 8)) >> j * 8);

        return b;
    }

    /**
     * The layout is a 4-byte string length, the string bytes, a 4-byte handle, then the data.
     * Example: 3 string bytes and 2 data bytes give 4+3+4+2 = 13. _data must be non-null.
     */
    byte[] getBytes(MLServerContext sc, long begin_verb_option_ptr)
    {

        byte[] src = MLServerContext.native_strToNetworkBytes(begin_verb_option_ptr, _response);
        // The prefix counts the converted network bytes, not characters.
        byte[] NUM_BYTES = bytesForInt32(src.length);
        byte[] HANDLE_BYTES = bytesForInt32(_handle);

        // total length of byte array block
        byte[] dest = new byte[NUM_BYTES.length + src.length + HANDLE_BYTES.length + _data.length];

        int i = 0;
        System.arraycopy(NUM_BYTES, 0, dest, i, NUM_BYTES.length);
        i += NUM_BYTES.length;
        System.arraycopy(src, 0, dest, i, src.length);
        i += src.length;
        System.arraycopy(HANDLE_BYTES, 0, dest, i, HANDLE_BYTES.length);
        i += HANDLE_BYTES.length;
        System.arraycopy(_data, 0, dest, i, _data.length);
        
        return dest;
    }

    private String _response;
    private long _handle;
    private byte[] _data;
}
