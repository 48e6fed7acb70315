package eldevan.connector.peoplesoft;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import eldevan.ConnectorException;
import eldevan.Log;

/**
 * Calls methods of the PeopleSoft client objects by name, through the public
 * interfaces the objects implement, so that the connector needs the client
 * classes only at run time.
 */
public class JavaReflection {

    private Log log;

    public void setLog(Log log) {
        this.log = log;
    }

    /**
     * The public interface method of the target with the given name and number
     * of parameters, or null.
     */
    public Method findMethod(Object target, String name, int parameterCount) {
        for (Class<?> type : target.getClass().getInterfaces()) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Invokes the named method on the target. A missing method or an exception
     * of the client is thrown as a ConnectorException caused by it.
     */
    public Object invoke(Object target, String name, Object... args) throws ConnectorException {
        Method method = findMethod(target, name, args.length);
        if (null == method) {
            throw new ConnectorException(new NoSuchMethodException(target.getClass().getName() + "." + name));
        }
        if (null != log && log.isDebugEnabled()) {
            log.debug("Invoking " + name + " on " + method.getDeclaringClass().getName());
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new ConnectorException(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new ConnectorException(e);
        }
    }
}
