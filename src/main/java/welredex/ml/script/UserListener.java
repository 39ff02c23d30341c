/*
 * A per-connection listener that receives commands by request id, either in order or in any order,
 * and a call that closes it.
 */
package welredex.ml.script;

public interface UserListener
{
    public boolean handleInOrderCommand(int reqid, byte[] request);

    public boolean handleAnyOrderCommand(int reqid, byte[] request);

    public void closeJavaSide();
}
