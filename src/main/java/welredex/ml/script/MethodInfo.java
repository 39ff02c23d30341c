package welredex.ml.script;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Holds the overloads of a method and resolves which one to call
 * based on the types of the incoming arguments.
 * After a successful call, inout arguments are copied back to their
 * native data handles.
 */
public class MethodInfo {

    /**
     * Records one overload and keeps _num_parms at the largest parameter count seen so far.
     * Overloads are ordered lazily, on the first lookup.
     */
    public void add(Method method) {
        _methods.add(method);
        if(_num_parms < method.getParameterTypes().length)
            _num_parms = method.getParameterTypes().length;
    }

    // The largest number of parameters among the overloads.
    public int getNumParms() {
        return _num_parms;
    }

    /**
     * @return the return type or <code>null</code> if no value is returned
     */
    public Class getRetType(Object[] args) {
        // void.class is assignable only from itself, so this is true exactly when the resolved
        // overload returns nothing.
        Method m = getMethod(args);
        Class c = m.getReturnType();
        if (c.isAssignableFrom(void.class))
            return null;
        else
            return c;
    }

    /**
     * @return <code>true</code> if the resolved method is static, otherwise <code>false</code>
     */
    public boolean isStatic(Object[] args) {
        Method method = getMethod(args);
        return Modifier.isStatic(method.getModifiers());
    }

    /**
     * Invoke the method with the contents of the args array.
     * The resolved method must have a void return type; a FatalException
     * is thrown otherwise.
     */
    public Object invoke(Object thisobj, Object[] args, long[] nativeHandles)
            throws Throwable {

        Method method = getMethod(args);

        // invoke accepts only void overloads, which is why rval below stays null.
        if (!method.getReturnType().isAssignableFrom(void.class)) {
            String[] subst = {method.toString(),
                              method.getDeclaringClass().getName()};
            throw new FatalException("method may not return any object",
                                     -10402, subst);
        }

        // Only as many arguments as the overload declares are passed, because getMethod also
        // accepts overloads with fewer parameters than args. With 3 args and a 2-parameter
        // overload, args[0] and args[1] are passed and args[2] is dropped.
        Object array[] = new Object[method.getParameterTypes().length];
        System.arraycopy(args, 0, array, 0, array.length);
        Object rval = null;
        try {
            rval = method.invoke(thisobj, array); // always null
            assert rval == null;
        } catch (java.lang.IllegalAccessException ex) {
            String[] subst = {method.toString() + "<====== Illegal access"};
            throw new FatalException("illegal access exception",
                                     -10156, subst);
        } catch (java.lang.IllegalArgumentException ex) {
            // The signature is built from the trimmed array, so the message shows what was
            // actually passed to the method.
            String sig = buildMethodSig(array);
            String[] subst = {method.toString(), sig};
            throw new FatalException("mismatched parms", -10157, subst);
        } catch (java.lang.reflect.InvocationTargetException ex) {
            // Unwrap the reflection wrapper so the caller sees the exception the method itself
            // threw.
            throw ex.getTargetException();
        }
        // Write-back runs only after a normal return and uses the full args array, not the trimmed
        // copy.
        moveOutParameters(args, nativeHandles);
        return rval;
    }

    /**
     * Order methods by number of parms, descending.
     */
    private void sortMethods() {
        // Selection sort: each pass moves the remaining overload with the most parameters to
        // position outer.
        _sorted = true;
        if (_methods.size() == 1)
            return;
        for(int outer = 0; outer < _methods.size(); ++outer) {
            Method method = _methods.get(outer);
            int index = outer;
            int count = method.getParameterTypes().length;
            for(int inner = outer + 1; inner < _methods.size(); ++inner) {
                if(_methods.get(inner).getParameterTypes().length > count) {
                    method = _methods.get(inner);
                    count = _methods.get(inner).getParameterTypes().length;
                    index = inner;
                }
            }
            // swap outer and index
            if(index != outer) {
                Method temp = _methods.get(outer);
                _methods.set(outer, method);
                _methods.set(index, temp);
            }
        }
    }

    /**
     * Return the method to call for the given args.
     *
     * The methods are sorted in order of number of parms (descending),
     * and the first method whose parameters accept the args is returned.
     * A primitive parameter rejects a null arg, and an int parameter
     * accepts only an Integer arg. A non-primitive parameter accepts a
     * null arg or an arg of an assignable type.
     */
    private Method getMethod(Object[] args) {
        if(!_sorted)
            sortMethods();

        // A null args array is treated as a single null argument, so a no-parameter overload or a
        // one-parameter overload with a non-primitive type can match.
        if (args == null)
            args = NoParms;

        for (Method method : _methods) {
            // Overloads with more parameters than args never match. Because of the sort, the
            // overload with the most parameters that fits is tried first.
            if (method.getParameterTypes().length <= args.length) {
                // check for assignability based on mapping arg types to parms
                assignable: {
                    for (int ix = 0; ix < method.getParameterTypes().length; ++ix) {
                        Class parmtype = method.getParameterTypes()[ix];
                        // A null never matches a primitive parameter, and an int parameter
                        // requires exactly an Integer. Other primitive parameters accept any
                        // non-null arg here, and reflection decides the conversion at invoke time.
                        if (parmtype.isPrimitive() && 
                            (args[ix] == null ||
                             (parmtype.equals(int.class) && !args[ix].getClass().equals(AnInt.getClass())))) {
                            break assignable; // this is not assignable
                        } else if (!parmtype.isPrimitive() && args[ix] != null && !method.getParameterTypes()[ix].isAssignableFrom(args[ix].getClass())) {
                            break assignable; // this is not assignable
                        }
                    }
                    // made it here for all args --> match
                    return method;
                }
            }
        }

        // The message uses the first overload's name, so at least one method must have been added.
        String[] subst = {(_methods.get(0).getName() + buildMethodSig(args)),
                          _methods.get(0).getDeclaringClass().getName()};
        throw new FatalException("Overload not found", -10362, subst);
    }

    /**
     * Return inout params to ML variables. 
     */
    private void moveOutParameters(Object[] args, long[] nativeHandles) {
        // A zero handle means the argument has no native target. Null args and types not listed
        // below are not written back.
        for (int ix = 0; ix < args.length && ix < nativeHandles.length; ++ix) {
            if (nativeHandles[ix] != 0 && args[ix] != null) {
                if (args[ix] instanceof java.sql.Timestamp) {
                    NativeSQLData
                      .newTimestampValue((java.sql.Timestamp) args[ix],
                                         Calendar.getInstance(), 
                                         nativeHandles[ix]);
                } else if (args[ix] instanceof InOutInteger) {
                    NativeSQLData
                      .newIntValue(((InOutInteger) args[ix]).getValue(),
                                   nativeHandles[ix]);
                } else if (args[ix] instanceof MLInOutStringUTF) {
                    NativeSQLData
                      .newUTF8Value(((InOutString) args[ix]).getValue(),
                                    nativeHandles[ix]);
                } else if (args[ix] instanceof MLInOutStringWChar) {
                    NativeSQLData
                      .newWCharValue(((InOutString) args[ix]).getValue(),
                                     nativeHandles[ix]);
                } else if (args[ix] instanceof InOutByteArray) {
                    NativeSQLData
                      .newBinaryValue(((InOutByteArray) args[ix]).getValue(),
                                      nativeHandles[ix]);
                } 
            }
        }
    }

    /**
     * Builds text such as "(java.lang.Integer, NULL)"; a null or empty array gives "()".
     */
    private String buildMethodSig(Object[] args) {
        String sig = "";
        if (args != null && args.length != 0) {
            boolean first = true;
            for (Object arg : Arrays.asList(args)) {
                String s;
                if (first) {
                    first = false;
                    s = sig + "(";
                } else {
                    s = sig + ", ";
                }
                if(arg == null)
                    sig = s + "NULL";
                else
                    sig = s + arg.getClass().getName();
            }
            sig += ")";
        } else {
            sig = "()";
        }
        return sig;
    }
    private final ArrayList<Method> _methods = new ArrayList<Method>();
    private int _num_parms = 0;
    private boolean _sorted = false;
    private final static Integer AnInt = Integer.valueOf(0);
    /**
     * One element, which is null; see getMethod.
     */
    private final static Object[] NoParms = new Object[1];
}
