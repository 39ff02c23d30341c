package welredex.ml.script;

/**
 * A ServerException is a non-fatal exception (FatalExceptions are fatal).
 */
public class ServerException extends com.sap.ml.script.ServerException {

   /**
    * Creates a new ServerException with a null message
  */
     public ServerException() {
    	  // This class adds only constructors; its behavior comes from
    	  // com.sap.ml.script.ServerException.
    	  super();
     }

   /**
    * Constructs a new ServerException with the given message
    */
     public ServerException(String message) {
	super(message);
    }
}
