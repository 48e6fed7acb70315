package eldevan.connector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eldevan.AbstractConnector;
import eldevan.ConnectorException;
import eldevan.Filter;
import eldevan.LoggerUtil;
import eldevan.ObjectNotFoundException;
import eldevan.Result;
import eldevan.connector.peoplesoft.PeopleSoft;
import eldevan.connector.peoplesoft.PeopleSoftConstants;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionHandler;
import eldevan.connector.peoplesoft.PeopleSoftDirectExceptionOpTypes;

/**
 * This class exposes the Connector interface required by EldeVan to
 * connect to PeopleSoft directly.
 */
@SuppressWarnings({"unchecked","unused"})
public class PeopleSoftConnector extends AbstractConnector {

    /**
     * The PeopleSoft object reference.
     */
    private Class<?> _oAPI;
    /**
     * The PeopleSoft component API reference.
     */
    private PeopleSoft.ComponentInterface _ci;
    
    private PeopleSoft.ComponentInterface _routeControlCI;
    /**
     * The delegate object for managing Direct Connect connection exception
     * handling.
     */
    private final PeopleSoftDirectExceptionHandler _exceptionHandlerService;

    /** Operation Types. */
    private PeopleSoftDirectExceptionOpTypes _exceptionOperationTypes;

    /**
     * The name of the Component Interface service against which the connection
     * is being made.
     */
    private String _ciName;

    private Map<String, List<String>> _ciFindKeys;

    /**
     * Flag to see if there was any problem with network connection.
     */
    private boolean _isNetworkError;

    /**
     * Private method that divides up a collection into null and non-null
     * records.  It returns a list of the non-null records.
     *
     * @param  listToFilter    List of statements to be filtered
     * @return List of non-null statements
     */
    private List<String> filterNullStatements(List<String> listToFilter) {
        List<String> returnList = new ArrayList<String>();

        if (listToFilter != null)
            for (String statement : listToFilter) {
                if (null == statement) {
                    if (log.isWarnEnabled())
                        log.warn("Found null partition statement in "
                                + "Peoplesoft configuration for this app "
                                + "skipping invalid parition...");
                } else
                    returnList.add(statement);
            }

        return returnList;
    }
    
    /**
     * Private helper method to produce a formatted partition name.  For
     * example: "Users partition 1 of 2. Statement = A"
     * 
     * @param partitionType - The type of partition (users or groups)
     * @param statementIndex - The zero-based index number of the partition
     * @param total - The total number of partitions
     * @param statement - The partition statement
     * @return A formatted partition name.
     */
    private String getPartitionName(String partitionType,
                                    int statementIndex, int total,
                                    String statement) {

        String partitionName =
            (capitalize(partitionType) + " partition " +
             (statementIndex + 1) + " of " + total +
             ". Statement = " + statement);

        return partitionName;
    }

    /**
     * Method to capitalize the first letter of a string.
     *
     * @param   str - The string for which the first letter is to be capitalized
     * @return Capitalized string
     */
    public static String capitalize(String str) {
        char firstChar = str.charAt(0);

        if (Character.isLowerCase(firstChar))
            str = Character.toUpperCase(firstChar) + str.substring(1);

        return str;
    }

    /**
     * Form an array of characters for the specified range (This should be valid
     * only for Compound Partition Statement)
     */
    public char[] formCharArray(char fromChar, char endChar) {
        String identityInitials = null;

        if(fromChar > endChar)
            throw new ConnectorException("The limits "+fromChar +"-"
             +endChar +" specified in partition is not in correct order.");

        for (int counter = fromChar; counter <= endChar; counter++) {
            if (null == identityInitials)
                identityInitials = ""+fromChar;
            else
                identityInitials += (char)counter;
        }

        return identityInitials.toCharArray();
    }

    /**
     * Validates Partition statement
     *
     * @param partitionStmt
     * @return
     * @throws ConnectorException
     */
    public boolean validatePartition(String partitionStmt )
            throws ConnectorException {
        boolean validatePartition = false;
        
        if (null != partitionStmt) {
            if (partitionStmt.length() != 3 || partitionStmt.charAt(1) != '-')
                throw new ConnectorException("PeopleSoftConnector: Partition"+
                      " is not in a valid format " + partitionStmt);
            else
                validatePartition = true;
        }

        return validatePartition;
    }

    /**
     * Collects the native identifiers matching the given filter.  If the
     * find returns 300 or more items, the search is split up by appending
     * each search character to the native identity filter.
     *
     * @throws ConnectorException
     */
    private void getNativeIdentifiers(Filter f, Set<String> nativeIdentifiers) {
        PeopleSoft.DataCollection objects = null;
        long numObjects = -1;

        setFindKeys(f);
        
        try {
            objects = _ci.find();
            numObjects = objects.getCount();
        } catch (ConnectorException e) {
            if (log.isErrorEnabled())
                log.error("Calling find threw: " + e.getMessage() +
                          " - going to search more granularly.");
            parseException(e);
            if(_isNetworkError) {
                throw new ConnectorException("Network not reachable");
            }
            _exceptionHandlerService.handleExceptionWhenFindPermissionMissing(
                    e, _exceptionOperationTypes.toString());
        }

        // If we have objects and there were less than 300, add the identity
        // attributes to the result set.
        if ((null != objects) && (numObjects < 300)) {
            if (log.isDebugEnabled())
                log.debug("Find returned less than 300 items (" + numObjects +
                          ") - adding IDs to result.");

            for (long counter = 0; counter < numObjects; counter++) {
                PeopleSoft.Item item = objects.getItem(counter);
                if (item != null) {
                    String nativeIdentifier =
                            (String)item.getPropertyByName
                                               (schema.getIdentityAttribute());
                    nativeIdentifiers.add(nativeIdentifier);
                } else {
                    if (log.isErrorEnabled())
                        log.error("Count not get item handle (pointer) having "
                                      + "index " + counter +
                                      " in result list");
                }
            }
            resetCI();
        } else {
            // Otherwise, search more granularly
            if (log.isDebugEnabled())
                log.debug("Find returned >= 300 items, searching more " +
                          "granularly.");
            for (char searchChar : PeopleSoftConstants.SEARCH_CHARS) {
                if (log.isDebugEnabled())
                    log.debug("Appending '" + searchChar +
                              "' to native identity filter and performing " +
                              "sub-search.");
                resetCI();
                getNativeIdentifiers(
                        appendToNativeIdentifierFilter(f, searchChar),
                        nativeIdentifiers);
            }
        }
    }

    /**
     * This api use CIFindKey to set and filter to PeopleSoft.
     */
    private void setFindKeys(Filter filter) throws ConnectorException{

        // If a filter was provided, add it.
        if((filter != null) && (null != filter.getFilters())) {
            if(!Filter.Conjunct.AND.equals(filter.getConjunct())) {
                throw new ConnectorException("PeopleSoft only supports AND "
                        + "queries: " + filter.getConjunct());
            }
            List<String> listKeys = _ciFindKeys.get(_ciName);
            if (null == listKeys) {
                listKeys = getFindKeys();
                _ciFindKeys.put(_ciName,listKeys);
                if (log.isInfoEnabled())
                    log.info("Intializing the find keys for " + _ciName);
            }

            for (Filter subfilter : filter.getFilters()) {
                String key = subfilter.getProperty();
                if(!containsIgnoreCase(listKeys,key))
                    throw new ConnectorException("KEY : "+key +"is not find key");
                _ci.setPropertyByName(key,getSearchValue(subfilter));
            }
        }
    }

    private void setFindKeys(String ciName, Filter filter) throws ConnectorException{

        // If a filter was provided, add it.
        if((filter != null) && (null != filter.getFilters())) {
            if(!Filter.Conjunct.AND.equals(filter.getConjunct())) {
                throw new ConnectorException("PeopleSoft only supports AND "
                        + "queries: " + filter.getConjunct());
            }
            List<String> listKeys = _ciFindKeys.get(ciName);
            if (null == listKeys) {
                listKeys = getFindKeys();
                _ciFindKeys.put(ciName,listKeys);
                if (log.isInfoEnabled())
                    log.info("Intializing the find keys for " + ciName);
            }

            for (Filter subfilter : filter.getFilters()) {
                String key = subfilter.getProperty();
                if(!containsIgnoreCase(listKeys,key))
                    throw new ConnectorException("KEY : "+key +"is not find key");
                _routeControlCI.setPropertyByName(key,getSearchValue(subfilter));
            }
        }
    }

    /**
     * This api collect CI Find keys
     */
    private List<String> getFindKeys() throws ConnectorException{
        List<String> listFindKeys = new LinkedList<String>();
        PeopleSoft.PropertyInfoCollection findKeys = _ci.getFindKeyInfoCollection();
        long countFindKeys = findKeys.getCount();
        if (log.isDebugEnabled())
            log.debug("Number of KEYS :" + countFindKeys);
        for (long keyCount = 0; keyCount < countFindKeys; keyCount++) {
            PeopleSoft.PropertyInfo propInfo = findKeys.item(keyCount);
            String findKeyName = propInfo.getName();
            if (log.isDebugEnabled())
                log.debug(" ---------- KEY " + keyCount + " :" +findKeyName);
            listFindKeys.add(findKeyName);
        }

        return listFindKeys;
    }

    /**
     * Helper method to append the given character to the value of the native
     * identity filter.
     *
     * @param f    The filter to which to append the character
     * @param c    The character to append
     *
     * @return The existing Filter or a filter for the specified native
     *         identity value.
     *
     * @throws ConnectorException  If an invalid filter is found or the native
     *                             identity filter has an invalid operator
     */
    private Filter appendToNativeIdentifierFilter(Filter f, char c)
            throws ConnectorException {
        Filter newFilter = null;
        String identityAttr = schema.getIdentityAttribute();

        if (null != f) {
            if (Filter.Conjunct.OR.equals(f.getConjunct())) {
                throw new ConnectorException("Cannot filter more than 300 " +
                                             "results with an OR filter.");
            }

            newFilter = new Filter(f.getConjunct());
            for (Filter child : f.getFilters()) {
                String property = child.getProperty();
                Filter.Operator op = child.getOp();
                Object value = child.getValue();
                boolean negate = child.isNegate();

                if (identityAttr.equalsIgnoreCase(property)) {
                    // Verify that this is a STARTS_WITH filter
                    if (!Filter.Operator.STARTS_WITH.equals(op)) {
                        throw new ConnectorException("Cannot filter more " +
                         "than 300 results with a non-STARTS_WITH native " +
                         "identity filter.");
                    } else {
                        value = value.toString() + c;
                    }
                }

                newFilter.add(property, op, value, negate);
            }
        }
        else {
            newFilter = new Filter();
            newFilter.add(identityAttr, Filter.Operator.STARTS_WITH,
                          Character.toString(c));
        }

        return newFilter;
    }

    /**
     * Method to check for presence of String in the collection of Strings
     * in a case-insensitive manner
     *
     * @param listAttributes - The list of attributes
     * @param value - The string value to search for in the attributes.
     * @return Boolean - Indicates whether or not a value is contained in the
     *                   list of attributes.
     */
    private boolean containsIgnoreCase(Collection<String> listAttributes,
                                       String value) {
        boolean contains = false;

        if (value == null)
            throw new IllegalArgumentException("containsIgnoreCase() : "+
                     "value is NULL");

        if (null != listAttributes)
            for (String attr : listAttributes) {
                if (attr.equalsIgnoreCase(value))
                    contains = true;
            }

        return contains;
    }

    /**
     * This is an internal helper method that derives the actual value
     * to use in the search based on the operator.  Uses '%' as the wildcard
     * character.
     *
     * @param f    The filter for the current search
     *
     * @return The value to use for the specified search
     *
     * @throws ConnectorException  If an invalid filter is found or if the
     *                             operator is not supported
     */
    private Object getSearchValue(Filter f) throws ConnectorException{
        Object value = f.getValue();
        Filter.Operator op = f.getOp();

        if (value instanceof String) {
            String searchStr = (String)value;
            if ((Filter.Operator.GT.equals(op)) ||
                (Filter.Operator.GE.equals(op)) ||
                (Filter.Operator.LT.equals(op)) ||
                (Filter.Operator.LE.equals(op)) ||
                (Filter.Operator.NULL.equals(op)) ) {
                throw new ConnectorException("Unsupported search operator: " +
                                             op);
            } else if ((Filter.Operator.EQ.equals(op)) ||
                       (Filter.Operator.STARTS_WITH.equals(op)) ) {
                value = searchStr;
            } else if (Filter.Operator.ENDS_WITH.equals(op)) {
                value = "%" + searchStr;
            } else if (Filter.Operator.SUBSTRING.equals(op)) {
                value = "%" + searchStr + "%";
            }
        }

        return value;
    }

    /**
     * Unlock the enterprise user Id that have been disabled and already
     * locked.
     *
     * @param  id       The id of the enterprise user to be unlocked.
     * @param  options  A Map of options.
     *
     * @return Result   The result of the operation.
     * @throws ConnectorException
     */
    public Result unlock(String id, Map<String, Object> options)
    throws ConnectorException {
        Result result;

        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.UNLOCK;
        result =  new Result(Result.Status.Committed);
        try {
        	if(null == _oAPI) {
           	 initializeAllCI();
           }
            // Work with Enable Disable User ID option.
            this.enableDisable(id, true);
        } catch (ConnectorException e) {
            if (log.isErrorEnabled())
                log.error("Error while unlocking user " + e, e);
            result.setStatus(Result.Status.Failed);
            throw e;
        } catch (Exception ex) {
            if (log.isErrorEnabled())
                log.error("Error while unlocking user " + ex, ex);
            result.setStatus(Result.Status.Failed);
            throw new ConnectorException(ex);
        }
        return result;
    }

    /**
     * Enable the enterprise user Id that have been disabled and already
     * locked.
     *
     * @param  id       The id of the enterprise user to be enabled.
     * @param  options  A Map of options.
     *
     * @return Result   The result of the operation.
     * @throws ConnectorException, ObjectNotFoundException,
     * UnsupportedOperationException
     */
    public Result enable(String id, Map<String, Object> options)
            throws ConnectorException, ObjectNotFoundException,
            UnsupportedOperationException {
        Result result = null;
        _exceptionOperationTypes = PeopleSoftDirectExceptionOpTypes.ENABLE;

        try {
            if ((null != config) && (null == _oAPI)) {
                initializeAllCI();
            }
            LoggerUtil.setOperation(LoggerUtil.opEnable);
            result = new Result(Result.Status.Committed);
            this.enableDisable(id, true);
        } catch (ObjectNotFoundException ex) {
            if (log.isErrorEnabled())
                log.error("Error while enabling user " + ex, ex);
            if (shouldRetry(ex, null)) {
                result = new Result(Result.Status.Retry);
            } else {
                throw ex;
            }
        } catch (ConnectorException e) {
            if (log.isErrorEnabled())
                log.error("Error while enabling user " + e, e);
            if (shouldRetry(e, null)) {
                result = new Result(Result.Status.Retry);
            } else {
                throw e;
            }
        } catch (UnsupportedOperationException ue) {
            if (log.isErrorEnabled())
                log.error("Error while enabling user " + ue, ue);
            if (shouldRetry(ue, null)) {
                result = new Result(Result.Status.Retry);
            } else {
                throw ue;
            }
        } finally {
            this.close();
        }

        return result;
    }
}
