/*
 * Reads values in sequence from a byte array, advancing one cursor. readString takes its length
 * from readUInt and its body from readBytes, then converts the bytes through the native handle.
 */
package welredex.ml.script;

/**
 * Reads a request in the layout CustomResponse writes: a string is a 4-byte little-endian length
 * then its network bytes, an unsigned int is 4 little-endian bytes.
 */
public class NPReader
{
    public NPReader(String name, long nativeHandle, byte[] bytes)
    {
        _name= name;
        _native_handle= nativeHandle;
        _bytes= bytes;
        _pos= 0;
    }

    public int bytesLeft()
    {
        return _bytes.length - _pos;
    }

    public long readUInt()
    {
        byte[] b= readBytes(4);
        long value= 0;
        // The value is built from the last byte down, so bytes {1, 2, 0, 0} give 2 and then (2 <<
        // 8) | 1 = 513; holding it in a long keeps values up to 2^32-1 positive.
        for (int j=3;j>=0;--j)
            value= (value << 8) | (b[j] & 0xFF);
        return value;
    }

    public String readString()
    {
        long length= readUInt();
        // The length is checked against the int bytesLeft before the cast, so a length above the
        // int range can't wrap to a negative count.
        if (length > bytesLeft())
            throw new IndexOutOfBoundsException(_name + ": string of " + length + " bytes, " + bytesLeft() + " left");
        return MLServerContext.native_networkBytesToStr(_native_handle, readBytes((int) length));
    }

    public byte[] readBytes(int count)
    {
        // A refused read throws before _pos moves, so the cursor stays where it was.
        if (count < 0 || count > bytesLeft())
            throw new IndexOutOfBoundsException(_name + ": " + count + " bytes asked, " + bytesLeft() + " left");
        byte[] b= new byte[count];
        System.arraycopy(_bytes,_pos,b,0,count);
        _pos+= count;
        return b;
    }

    private String _name;
    private long _native_handle;
    private byte[] _bytes;
    private int _pos;
}
