/*
 * Connector helpers for an SAP system reached over JCo. They check that the JCo runtime is at
 * least version 3.1, and they turn a raw attribute map into a ResourceObject shaped by a Schema.
 * Three methods read SAP tables through a named function module: two log product and component
 * version rows, and one returns a table's row count. The only shared state is the static log,
 * which both the static transform and the instance methods write to.
 */
package branobex.connector;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.rt.JCoRuntimeFactory;
import connector.common.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.sap.tables.conditions.SimpleConditionQueryForSPBAPI;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class SAPInternalConnector extends AbstractConnector {

    static Log log;
    
    /**
     * Reads the runtime version string and compares only its first three characters as a number.
     * For example, "3.0.20" becomes 3.0, which is below 3.1 and throws; "3.1.4" becomes 3.1 and
     * passes. Only an ExceptionInInitializerError from loading the runtime is wrapped into a
     * ConnectorException.
     */
    private void validateSAPJcoJar() throws ConnectorException {
        
        String currentSAPJarVersion = null;
        
        try {
            
            currentSAPJarVersion = JCoRuntimeFactory.getRuntime().getVersion();
            
        } catch (ExceptionInInitializerError e) {
            
            throw new ConnectorException(e);
        }
        
        log.debug("sap jar version currently in use : " + currentSAPJarVersion);
        double currentSAPJarVersionDouble = Double.parseDouble(currentSAPJarVersion.substring(0,3));
        double minimumSAPJarVersionRequired = 3.1;
        
        if(minimumSAPJarVersionRequired > currentSAPJarVersionDouble) {
            
            String errorMsg = new Message("sap_deprecated_jar_error", new Object[]{currentSAPJarVersion}).getMessage();
            
            throw new ConnectorException(errorMsg);
        }
    }
  
    /**
     * Returns true only when the schema is non-null, names a non-empty identity attribute, and
     * that key is present in the map. A null schema returns false without logging anything.
     */
    private boolean checkIfIdentityAttributeExistsInRO(Attributes<String, Object> ro, Schema schema) {
        String identityAttributeName = null;
        if(schema != null) {
            identityAttributeName = schema.getIdentityAttribute();
            if(!Util.isEmpty(identityAttributeName) && ro.containsKey(identityAttributeName)){
                return true;
            }
            log.debug("Native identity attribute ["+identityAttributeName+"] is not present in RO, this ResourceObject will be skipped. Attributes: " 
            		+ ro);    
        }        
        return false;        
    }
    
    /**
     * Returns null for a null source map. Otherwise it builds the object from the schema's
     * identity, display and instance attributes, then copies every named schema attribute. A
     * missing identity value is the one input that aborts, with a RuntimeException.
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
	public static ResourceObject defaultTransformObject( Schema targetSchema, Map<String,Object> src,
            boolean multiValueAttrAsList, List<String> multiValueAttrsException)
	{
		ResourceObject returnTarget = null;
		
		if ( src != null )
		{
			if ( multiValueAttrsException == null )
				multiValueAttrsException = new ArrayList<String>();

			String unstructureObjTyp = targetSchema.getObjectType();
			// The identity, display and instance values are all coerced through a throwaway string
			// definition, so each ends up as a String or null before the casts.
			String unstructureIdentityAttr = getEffectiveAttribute( targetSchema, targetSchema.getIdentityAttribute() );

			AttributeDefinition tempAttrDef = new AttributeDefinition( "identifier", "string" );
			Object unstructureObjIdValue = src.get( unstructureIdentityAttr );
			unstructureObjIdValue = coerceValue( tempAttrDef, unstructureObjIdValue );
			String unstructureObjId = (String)unstructureObjIdValue;

			if ( unstructureObjId == null )
			{
				log.error("Identity attribute [" + unstructureIdentityAttr + "] was not found.");
				throw new RuntimeException("Identity attribute [" + unstructureIdentityAttr + "] was not found.");
			}

			String unstructurDisplayAttr = getEffectiveAttribute( targetSchema, targetSchema.getDisplayAttribute() );
			String unstructureObjDisplayValue = null;

			if ( unstructurDisplayAttr != null )
			{
				Object displayObj = src.get( unstructurDisplayAttr );
				unstructureObjDisplayValue = (String)coerceValue( tempAttrDef, displayObj );
			}

			// Display and instance attributes are optional, and either value may be null on the
			// object.
			String unstructureObjInstance = getEffectiveAttribute( targetSchema, targetSchema.getInstanceAttribute() );
			String unstructureObjInstanceValue = null;

			if ( unstructureObjInstance != null )
			{
				Object instanceObj = src.get( unstructureObjInstance );
				unstructureObjInstanceValue = (String)coerceValue( tempAttrDef, instanceObj );
			}

			ResourceObject transformedObj = new ResourceObject( unstructureObjId, unstructureObjDisplayValue, unstructureObjTyp );
			transformedObj.setInstance( unstructureObjInstanceValue );

			if (log.isDebugEnabled()) {
				log.debug("Started coercion for identity : "+ unstructureObjId +" of Type : "+unstructureObjTyp+" with display name: "+unstructureObjDisplayValue);
			}

			Attributes<String, Object> unstructuredAttrs = new Attributes<String, Object>();
			List<AttributeDefinition> attributeList = targetSchema.getAttributes();

			for ( AttributeDefinition attributeDef : attributeList )
			{
				// The internal name is both the key read from the source and the key written to
				// the result, so values keep the naming used by the source map.
				String attrName = attributeDef.getInternalOrName();

				if ( attrName != null )
				{
					Object attributeValue = src.get( attrName );

					// For a list, each element is coerced on its own and nulls are dropped. A list
					// that ends up empty becomes null, so an empty multi-value is stored the same
					// way as an absent one.
					if ( attributeValue instanceof List )
					{
						List<Object> newList = new ArrayList<Object>();
						for ( Object mvValue : (List<Object>)attributeValue )
						{
							mvValue = AbstractConnector.coerceValue( attributeDef, mvValue );

							if ( mvValue != null )
								newList.add( mvValue );
						}

						attributeValue = newList;

						if ( Util.size( (List)attributeValue ) == 0 )
							attributeValue = null;
					}
					else
					{
						attributeValue = AbstractConnector.coerceValue( attributeDef, attributeValue );

						// A single value on a multi-valued attribute is turned into a list.
						// Attributes named in the exception list always get false as the
						// buildStringList flag, whatever multiValueAttrAsList says.
						if ( attributeDef.isMultiValued() )
						{
							if ( attributeValue instanceof String )
							{
								if ( multiValueAttrsException.contains( attrName ) )
									attributeValue = AbstractConnector.buildStringList( (String)attributeValue, false );
								else
									attributeValue = AbstractConnector.buildStringList( (String)attributeValue, multiValueAttrAsList );
							}
							else
								attributeValue = AbstractConnector.buildList( attributeValue );

							if ( Util.size( (List)attributeValue ) == 0 )
								attributeValue = null;
						}
					}
					// The key is written even when the value is null, so every named schema
					// attribute appears in the result. This also keeps the prefix copy below from
					// replacing it.
					unstructuredAttrs.put( attrName, attributeValue );
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug("Finshed coercion for identity : "+ unstructureObjId +" of Type : "+unstructureObjTyp+" with display name: "+unstructureObjDisplayValue);
			}

			// Direct permissions are copied unchanged, without coercion, and only when the schema
			// includes permissions and the source has a non-null value.
			if ( targetSchema.includePermissions() )
			{
				Object permissions = src.get( "directPermissions" );
				if ( permissions != null )
					unstructuredAttrs.put( "directPermissions", permissions );
			}

			// Carry over IIQ/CIQ prefixed attributes that the schema does not define
			Iterator<String> attributeKeyItr = src.keySet().iterator();
			while(attributeKeyItr.hasNext())
			{
				String key = attributeKeyItr.next();
				if(key != null)
				{
					// The containsKey check lets schema-defined attributes win over raw source
					// values with the same prefixed name.
					if((key.startsWith("IIQ") || key.startsWith("CIQ")) && !unstructuredAttrs.containsKey(key) )
					{
						Object value = src.get(key);
						unstructuredAttrs.put(key, value);
					}
				}
			}
			
			transformedObj.setAttributes( unstructuredAttrs );
			returnTarget = transformedObj;
		}

		return returnTarget;
	}
    
    /**
     * Reads NAME, VERSION and VENDOR from PRDVERS with no conditions. Each returned row is one
     * string whose fields are joined by "/", and each row is logged at warn level.
     */
    @SuppressWarnings("unchecked")
    public void logSystemInfoFromPrdvers(JCoDestination destination, String spFmName) throws ConnectorException {
        List<String> fields = new ArrayList<String>();
        fields.add("NAME");
        fields.add("VERSION"); 
        fields.add("VENDOR");
        
        List result = querySAPTableWithSPBAPI(destination, "PRDVERS", null, fields, "/", spFmName, null, 
                null, null);
        String name = null;
        String version = null;
        String vendor = null;
        
        if(!Util.isEmpty(result)) {
            
            log.warn("Info from table PRDVERS:-");
            
            for(String item:(List<String>) result) {

                // String.split drops trailing empty fields. So "X/1.0" and "X/1.0/" both give
                // length 2, and vendor is logged as null.
                String[] resultList = item.split("/");
                
                if(resultList.length>0) {
                    name = resultList[0];
                    
                    if(resultList.length>1) {
                        version = resultList[1];        
                        
                        if(resultList.length>2) {
                            vendor = resultList[2];
                        }
                    }
                }
                
                log.warn("Name: "+name+", Version: "+version+", Vendor: "+vendor);
                // The values are reset after each row, so a short row never shows a value left
                // over from the row before it.
                name = null;
                version = null;
                vendor = null;
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public void logSystemInfoFromCvers(JCoDestination destination, String spFmName) throws ConnectorException {
        List<String> fields = new ArrayList<String>();
        fields.add("COMPONENT");
        fields.add("RELEASE"); 
        fields.add("EXTRELEASE");
        
        // The single nested list holds the component names that go with the list query and the
        // COMPONENT condition field. They are handed to the query together with a
        // SimpleConditionQueryForSPBAPI.
        String listQuery =  "?? in &&" ;
        String listConditionField = "COMPONENT";
        List listConditionValue = new ArrayList();
        listConditionValue.add(Arrays.asList(new String[]{"SAP_BASIS", "SAP_ABA", "SAILPOIN", "GRCFND_A"}));    
        
        List result = querySAPTableWithSPBAPI(destination, "CVERS", listConditionValue , fields, "/", spFmName, 
                listQuery, listConditionField, new SimpleConditionQueryForSPBAPI());
        String component = null;
        String release = null;
        String extrelease = null;
        
        if(!Util.isEmpty(result)) {
            
            log.warn("Info from table CVERS:-");
            
            for(String item:(List<String>) result) {

                // The same "/" split and per-row reset as the PRDVERS method apply, so missing
                // trailing fields are logged as null.
                String[] resultList = item.split("/");
                
                if(resultList.length>0) {
                    component = resultList[0];
                    
                    if(resultList.length>1) {
                        release = resultList[1];        
                        
                        if(resultList.length>2) {
                            extrelease = resultList[2];
                        }
                    }
                }
                
                log.warn("Component: "+component+", Release: "+release+", Extrelease: "+extrelease);
                component = null;
                release = null;
                extrelease = null;
            }
        }
    }
    
    /**
     * A null or empty table name throws IllegalArgumentException before any function lookup.
     * Failures from getFunction are outside the try and pass through unwrapped.
     */
    public int getCountOfTableEntriesWithSPBAPI(JCoDestination destination, String tableName, String spBapiName) throws ConnectorException {

        if (Util.isNullOrEmpty(tableName)) {
            
            throw new IllegalArgumentException("Table name is required");
        }
        
        JCoFunction readTableFunction = getFunction(destination, spBapiName);
        
        try {
            
            JCoStructure imTabDtlsStruct = readTableFunction.getImportParameterList().getStructure("IM_TAB_DTLS");
            imTabDtlsStruct.setValue("IM_TABLENAM", tableName);
            
            // The GETCOUNT flag asks the function for a count, which the code then reads from the
            // RESULT_COUNT export.
            readTableFunction.getImportParameterList().setValue("GETCOUNT", "X");                
            
            executeFunction(destination, readTableFunction);
            
            // Any failure in the try is rethrown as a ConnectorException with the table name
            // appended to its message. That covers a value that is not an Integer, and a null
            // value that fails on unboxing.
            int numOfEntries = (Integer)readTableFunction.getExportParameterList().getValue("RESULT_COUNT");
            return numOfEntries;
            
        } catch(Exception e) {
            
            throw new ConnectorException(e.getMessage()+" SAP_QUERY_TABLE_NAME:"+tableName, e);
        }
    }
}
