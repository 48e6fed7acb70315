package branobex.connector.cib;

import connector.common.JsonUtil;
import connector.common.logging.ConnectorLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import branobex.connector.ExpiredPasswordException;
import branobex.object.ResourceObject;

public class CIBExceptionBuilder
{
    /** logger instance */
    private static final ConnectorLogger log = ConnectorLogger.getLogger(CIBExceptionBuilder.class);

    /**
     * Instantiates a new CIB exception builder.
     */
    private CIBExceptionBuilder()
    {
        super();
    }

    /**
     * Function to throw exception. We have two scenarios, one when API returns well known exception
     * and second when it returns an http error code
     *
     * @param status the status
     * @param body the body
     * @throws Exception the exception
     */
    public static void throwHttpException(int status, String body) throws Exception
    {
        String info = "";
        // See if we have an error code to figure out what happened
        if (400 == status) {
            info = "Request is unparseable, syntactically incorrect or violates schema";
        } else if (401 == status) {
            info = "User name or password is not correct.";
        } else if (403 == status) {
            info = "Server does not support the requested operation";
        } else if (404 == status) {
            info = "Requested object not found";
        } else if (408 == status) {
            info = "Request Timeout";
        } else if (409 == status) {
            info = "Cannot create a duplicate record";
        } else if (412 == status) {
            info = "Failed to update resource";
        } else if (413 == status) {
            info = "Request too large. Supported limit :- {maxOperation=1000} , {maxPayload=1048576}";
        } else if (500 == status) {
            info = "Internal Server error. Please contact your system administrator";
        } else if (501 == status) {
            info = "Requested operation not supported";
        } else if (503 == status) {
            info = "Service Unavailable";
        }

        final String finalInfo = info;
        log.error(() -> "Response Information :- Status=" + status + " , Description=" + finalInfo);

        Exception e = null;
        if (body == null || body.length() < 2) {
            e = new Exception(info);
        } else {
            e = buildExceptionObjectFromString(body);
        }
        if (e == null) {
            e = new Exception(info);
        }

        throw e;
    }

    /**
     * This method takes a response string and creates and returns an exception object out of it.
     *
     * @param exceptionString the exception string
     * @return the exception
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Exception buildExceptionObjectFromString(String exceptionString)
    {
        String name = null, message = null, exceptionType = null;
        Object value = null;
        StackTraceElement[] stackTrace = null;

        // Split the exception between heading and stack trace
        Map exceptionInfoMap = splitExceptionString(exceptionString);

        ResourceObject res = null;
        // Get the data from the map into separate variables
        for (Iterator it = exceptionInfoMap.entrySet().iterator(); it.hasNext();) {
            final Map.Entry entry = (Map.Entry) it.next();
            name = (String) entry.getKey();
            value = entry.getValue();
            if (null != value) {
                if ("ExceptionType".equals(name)) {
                    exceptionType = (String) value;
                } else if ("LocalizedMessage".equals(name)) {
                    message = (String) value;
                } else if ("StackTrace".equals(name)) {
                    stackTrace = buildStackTraceFromString((String) value);
                } else if ("ResourceObject".equals(name)) {
                    final Map resMap = (Map) value;
                    if (resMap == null) {
                        res = null;
                        continue;
                    }
                    res = new ResourceObject(resMap);
                }
            }
        }

        Exception ret = null;
        // Instantiate an object of the specified exception type
        try {
            final Class clazz = Class.forName(exceptionType, false, CIBExceptionBuilder.class.getClassLoader());
            if (!Exception.class.isAssignableFrom(clazz)) {
                return null;
            }
            final Class[] parTypes = new Class[1];
            parTypes[0] = String.class;
            final Constructor ct = clazz.getConstructor(parTypes);
            final Object[] argList = new Object[1];
            if (null != message) {
                argList[0] = new String(message);
            }
            final Exception retObj = (Exception) ct.newInstance(argList);
            // Add the stack trace
            if (null != stackTrace) {
                retObj.setStackTrace(stackTrace);
            }
            if (exceptionType.equals("branobex.connector.ExpiredPasswordException") && res != null) {
                final ExpiredPasswordException exception = (ExpiredPasswordException) retObj;
                // Add resourceObject in exception resource object
                exception.setResourceObject(res);
            }
            log.error(() -> "Received the below exception from the IdentityIQ Cloud Gateway", retObj);

            ret = retObj;

        } catch (final Exception ex) {
            ret = null;
        }
        return ret;
    }

    /**
     * This method extracts the required info from exception response string.
     *
     * @param exceptionString the exception string
     * @param attrName the attr name
     * @param nextAttrName the next attr name
     * @return the string
     */
    private static String extractValueFromString(String exceptionString, String attrName, String nextAttrName)
    {
        String value = null;
        final int startIndex = exceptionString.indexOf(attrName);
        if (startIndex == -1) {
            return null;
        }
        // add length for "="
        int index = startIndex + attrName.length() + 1;
        int endIndex = -1; // initializing
        if (nextAttrName != null) {
            endIndex = exceptionString.indexOf(nextAttrName);
            // Remove extra "," and space
            endIndex = endIndex - 2;
            if (endIndex <= index) {
                return null;
            }
            value = exceptionString.substring(index, endIndex);
        } else {
            value = exceptionString.substring(index);
        }
        int startPos = 0, endPos = 0;
        if (value.startsWith("[") || value.startsWith("{")) {
            startPos = 1;
        }
        if (value.endsWith("]") || value.endsWith("}")) {
            endPos = 1;
        }
        if (startPos == 1 && endPos == 1 && !attrName.equals("ResourceObject")) {
            // Strip the enclosing brackets
            value = value.substring(startPos, value.length() - 1);
        }
        return value;
    }

    /**
     * This method separate exceptionString into map for exception type, message, ResourceObject and Stack Trace.
     *
     * @param exceptionString the exception string
     * @return the map
     */
    private static Map splitExceptionString(String exceptionString)
    {
        final Map exceptionInfoMap = new LinkedHashMap();
        String value = null;
        // Remove first "{" and last "}" from string
        final String exception = exceptionString.substring(1, exceptionString.length() - 1);
        String attrName = "ExceptionType";
        String nextAttrName = "LocalizedMessage";
        value = extractValueFromString(exception, attrName, nextAttrName);
        exceptionInfoMap.put(attrName, value);

        attrName = "LocalizedMessage";
        if ("branobex.connector.ExpiredPasswordException".equals(value)) {
            nextAttrName = "ResourceObject";
            value = extractValueFromString(exception, attrName, nextAttrName);
            exceptionInfoMap.put(attrName, value);
            attrName = "ResourceObject";
            nextAttrName = "StackTrace";
            value = extractValueFromString(exception, attrName, nextAttrName);
            if (value != null) {
                Map res = null;
                try {
                    res = (Map) JsonUtil.parse(value);
                } catch (final Exception e) {
                    // This exception is thrown only log need to be done.
                    log.debug(() -> "Unable to parse the resourceObject in the exception." + e);
                }
                // Put resource object in map
                exceptionInfoMap.put(attrName, res);
            }
        } else {
            nextAttrName = "StackTrace";
            value = extractValueFromString(exception, attrName, nextAttrName);
            exceptionInfoMap.put(attrName, value);
        }
        attrName = "StackTrace";
        nextAttrName = null;
        value = extractValueFromString(exception, attrName, nextAttrName);
        exceptionInfoMap.put(attrName, value);
        return exceptionInfoMap;
    }

    /**
     * This method split the response string and separate the stack trace.
     *
     * @param stackMessage the stack message
     * @return the stack trace element[]
     */
    private static StackTraceElement[] buildStackTraceFromString(String stackMessage)
    {
        final List stackTraceList = new ArrayList();

        final String[] stackElements = stackMessage.split(",\\s*");
        int startIndex = 0, endIndex = -1, lineNumber = -1;
        String declaringClass = null, methodName = null, fileName = null;
        for (int i = 0; i < stackElements.length; i++) {
            // check for form: declaringClass.methodName(fileName:lineNumber)
            final String[] result = stackElements[i].split("\\(");
            startIndex = 0;
            endIndex = stackElements[i].lastIndexOf('.', stackElements[i].indexOf('('));
            declaringClass = endIndex >= 0 ? stackElements[i].substring(startIndex, endIndex) : "";

            startIndex = endIndex + 1;
            endIndex = stackElements[i].indexOf('(');
            methodName = stackElements[i].substring(startIndex, endIndex);

            startIndex = endIndex + 1;
            if (stackElements[i].indexOf(':') > 0) {
                endIndex = stackElements[i].indexOf(':');
                fileName = stackElements[i].substring(startIndex, endIndex);
                startIndex = endIndex + 1;
                // Remove ')'
                lineNumber = Integer.parseInt(stackElements[i].substring(startIndex, stackElements[i].length() - 1));
            } else { // if line number is not available scenario, e.g. (Native Method)
                lineNumber = -1;
                String fileAndLineNum = result[1];
                endIndex = fileAndLineNum.indexOf(')');
                if (endIndex > -1) {
                    fileName = fileAndLineNum.substring(0, endIndex);
                }
            }
            stackTraceList.add(new StackTraceElement(declaringClass, methodName, fileName, lineNumber));
        }
        final int numOfElements = stackTraceList.size();
        final StackTraceElement[] stackTrace = new StackTraceElement[numOfElements];
        // add stack trace element to array
        int i = 0;
        for (final Iterator it = stackTraceList.iterator(); it.hasNext();) {
            stackTrace[i] = (StackTraceElement) it.next();
            i++;
        }

        return stackTrace;
    }

}
