package welredex.ml.script;

public interface UserListener
{
    public boolean handleInOrderCommand(int reqid, byte[] bsx);

    public boolean handleAnyOrderCommand(int reqid, byte[] bsx);

    public void closeJavaSide();
}
