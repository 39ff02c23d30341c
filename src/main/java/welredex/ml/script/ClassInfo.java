/*
 * Loads classes by name through reflection and keeps one ClassInfo per name in a static sorted
 * map, so each class is loaded and indexed once. The private constructor groups public methods by
 * name for getPublicMethod. alloc picks a public constructor that matches the runtime classes of
 * its arguments. Load and construction failures become FatalException objects with a numeric code
 * and argument strings. A ScriptExecutionException thrown by a constructor body passes through
 * unchanged.
 */
package welredex.ml.script;

import com.sap.ml.script.ScriptExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class ClassInfo
{
    //  synchronized on the class cache; loads and caches the class on first use
    public static ClassInfo getInfoFor(String class_name)
    {
        ClassInfo info;
        // The lookup, the load and the insert all run under the cache lock, so concurrent first
        // calls for one name create a single entry. A failed load stores nothing, and the next
        // call tries again.
        synchronized(_class_cache)
        {
            info= _class_cache.get(class_name);
            if (info==null)
            {
                Class class_handle;
                try
                {
                    // Class.forName also initializes the class, so its static initializers run
                    // here, under the cache lock.
                    class_handle= Class.forName(class_name);
                }catch(ClassNotFoundException e)
                {
                    String[] args={class_name,System.getProperty("java.class.path") };
                    throw new FatalException("Class not found",-10127,args);
                }catch(ExceptionInInitializerError e1)
                {
                    // The initializer's own throwable is printed into an in-memory buffer so its
                    // stack trace can travel as a string argument.
                    Throwable t= e1.getException();
                    ByteArrayOutputStream a_baos= new ByteArrayOutputStream();
                    PrintWriter pw= new PrintWriter(a_baos);
                    try
                    {
                        t.printStackTrace(pw);
                        pw.flush();
                    }finally
                    {
                        pw.close();
                    }
                    String[] args={class_name,t.toString(),a_baos.toString()};
                    throw new FatalException("user exception while initializing statics in user class",-10149,args);
                }catch(LinkageError e2)
                {
                    String[] args={class_name,e2.getMessage() };
                    throw new FatalException(e2.getMessage(),-10150,args);
                }
                info= new ClassInfo(class_name,class_handle);
                _class_cache.put(class_name,info);
            }
        }
        return info;
    }
    private ClassInfo(String name, Class handle)
    {
        _name=name;
        _handle= handle;
        _p_methods= new TreeMap<String, MethodInfo>();
        // getMethods includes inherited public methods, so overloads from a superclass and from
        // this class share one MethodInfo; for example, two foo methods become one entry under
        // foo.
        Method[] meths=_handle.getMethods();
        for(Method m:meths)
        {
            if (Modifier.isPublic(m.getModifiers()))
            {
                String nm= m.getName();
                MethodInfo mi= _p_methods.get(nm);
                if (mi==null)
                {
                    mi = new MethodInfo();
                    _p_methods.put(nm,mi);
                }
                mi.add(m);                                
            }
        }
        if (_p_methods.size()==0)
        {
            String[] args={_name};
            throw new FatalException("No public methods in class",-10151,args);
        }
    }
    public MethodInfo getPublicMethod(String name)
    {
        MethodInfo p_m_info;
        
        // The lookup is exact and case-sensitive; an unknown name raises code -10128.
        p_m_info= _p_methods.get(name);
        if (p_m_info==null)
        {
            String[] args={ name,_name };
            throw new FatalException("Method not in class ",-10128,args);
        }
        return p_m_info;
    }
    /**
     * Returns null unless some public constructor has one parameter per argument and each
     * parameter type accepts its argument's runtime class. Primitive parameter types never accept
     * a boxed class, so such constructors do not match.
     */
    private Constructor getCallableCons(Object[] args)
    {
        Constructor[] cons=_handle.getConstructors();
        Constructor best_c= null;
        for (Constructor p_c:cons)
        {
            Class[] arg_types= p_c.getParameterTypes();
            if (arg_types.length!=args.length)
                continue;
            boolean can_call=true;
            int i=0;
            for (;i<arg_types.length;++i)
            {
                if (arg_types[i].isAssignableFrom(args[i].getClass())==false)
                {
                    can_call=false;
                }
            }
            if (can_call)
            {
                if (best_c==null)
                {
                    best_c=p_c;
                }else
                {
                    Class[] best_types=best_c.getParameterTypes();
                    int j=0;
                    for (;j<best_types.length;++j)
                    {
                        // A matching candidate replaces the current best only when every one of
                        // the best's parameter types is assignable from the candidate's type.
                        // Example: with best (Object) and candidate (String), Object accepts
                        // String, so the String constructor wins.
                        if (best_types[j].isAssignableFrom(arg_types[j])==false)
                        {
                            break;
                        }
                    }
                    // When neither parameter list is narrower, for example (Serializable) against
                    // (Comparable) for a String argument, the first constructor found stays best,
                    // and getConstructors returns no particular order.
                    if (j==best_types.length)
                    {
                        best_c=p_c;
                    }
                }
            }
        }
        return best_c;
    }
    public Object alloc(Object arg0) throws Throwable
    {
        Object[] args= new Object[1];
        args[0]=arg0;
        return alloc(args);
    }
    public Object alloc(Object[] args) throws Throwable
    {
        Object p_o;
        Constructor p_c;
    
        // With no match, the public no-argument constructor runs and the arguments are dropped, so
        // alloc("x") still succeeds on a class that has only that constructor.
        p_c= getCallableCons(args);
        if (p_c==null)
        {
            try
            {
                p_c= _handle.getConstructor();
            }catch(NoSuchMethodException e)
            {
                String[] nargs={_name};
                throw new FatalException("No Suitable constructor in class ",-10153,nargs);
            }
            args= new Object[0];
        }
        try
        {
            p_o=p_c.newInstance(args);
        }catch(InvocationTargetException e)
        {           
            Throwable cause=e.getTargetException();
            // Any cause other than ScriptExecutionException becomes code -10154, carrying its text
            // and full stack trace.
            if (cause instanceof ScriptExecutionException)
            {
                throw cause;
            }
            /* exception from Java- user exception*/
            ByteArrayOutputStream a_baos= new ByteArrayOutputStream();
            PrintWriter pw= new PrintWriter(a_baos);
            try
            {
                cause.printStackTrace(pw);
                pw.flush();
            }finally
            {
                pw.close();
            }
            String[] nargs={_name,cause.toString(),a_baos.toString()};
            throw new FatalException("user exception while constructing class ",-10154,nargs);
        }catch(Exception e1)
        {
            /* reflection could not invoke the constructor */
            String[] nargs={_name,e1.toString()};
            // Only the exception text is kept here, with no stack trace, for failures such as an
            // abstract class.
            throw new FatalException("exception while constructing class ",-10155,nargs);
        }
        return p_o;
    }
    public String getName()
    {
        return _name; 
    }


    /**
     * Entries are never removed; TreeMap is not thread-safe, and getInfoFor touches it only under
     * its own lock.
     */
    static private final Map<String, ClassInfo> _class_cache=new TreeMap<String,ClassInfo>();

    private String _name;
    private Class<?> _handle;
    
    private Map<String,MethodInfo> _p_methods;
}
