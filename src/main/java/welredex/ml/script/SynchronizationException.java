package welredex.ml.script;

/**   
 * A SynchronizationException is a non-fatal exception (FatalExceptions are fatal).
 */
public class SynchronizationException
      extends com.sap.ml.script.SynchronizationException
{
  /**   
    * Creates a new SynchronizationException with a null message
  */        
  public SynchronizationException() {
    // This class adds only constructors; all of its behavior comes from
    // com.sap.ml.script.SynchronizationException.
    super();
  }
  
  /**   
    * Constructs a new SynchronizationException with the given message
  */        
    public SynchronizationException(String message) {
    super(message);
  }
}
