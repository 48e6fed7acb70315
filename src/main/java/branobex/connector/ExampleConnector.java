package branobex.connector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.search.MapMatcher;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

/**
 * The ExampleConnector is a sample connector.
 *
 * This example connector stores user data in a simple data structure
 */
public class ExampleConnector extends AbstractConnector 
{
  /*-------------------------------------------------------
    Logging Support 
  --------------------------------------------------------*/
  static private Log log = LogFactory.getLog(ExampleConnector.class);

  
  /*-------------------------------------------------------
    Constants
  --------------------------------------------------------*/
                                 
  // These are the attributes that we are going to be exposing
  private static final String ATTR_DESCRIPTION = "description";
  private static final String ATTR_EMAIL = "email";
  private static final String ATTR_FIRSTNAME = "firstName";
  private static final String ATTR_ID = "id";
  private static final String ATTR_LASTNAME = "lastName";
  private static final String ATTR_COLLEGE = "college";
  private static final String ATTR_LOGINID = "loginId";
  private static final String ATTR_MEMBERS = "members";
  private static final String ATTR_PASSWORD = "password";

  private static final String NATIVE_USER_TYPE="user";
  private static final String NATIVE_GROUP_TYPE="group";

  private static volatile Map<String,Map<String,Map<String,Object>>> _dataSource = null;
  
  public static final String CONNECTOR_TYPE = "Example Connector";

  
  /*-------------------------------------------------------
    Constructor
  --------------------------------------------------------*/

  // This constructor builds the internal data structure.
  public ExampleConnector(Application app)
  {
      super(app);
    buildStaticDataSource();  //The data source is rebuilt from scratch
  }


  /*-------------------------------------------------------
    API Methods
  --------------------------------------------------------*/
  public String getConnectorType() 
  {
    return CONNECTOR_TYPE;
  }

  /* Adds a schema to this connector */
  public List<Schema> getDefaultSchemas()
  {
    List<Schema> schemaList = new ArrayList<Schema>();

    Schema schema = new Schema("account", NATIVE_USER_TYPE);
    schema.setIdentityAttribute(ATTR_EMAIL);
    schema.setDisplayAttribute(ATTR_LOGINID);

    // Create the fields for the account, and set the types
    schema.addAttributeDefinition(ATTR_LOGINID,"string","Login ID");
    schema.addAttributeDefinition(ATTR_EMAIL,"string","email address");
    AttributeDefinition groups = new AttributeDefinition("groups","string","List of groups");
    groups.setMultiValued(true);
    schema.addAttributeDefinition(groups);
    schema.addAttributeDefinition(ATTR_FIRSTNAME,"string","first name");
    schema.addAttributeDefinition(ATTR_LASTNAME,"string","last name");
    schema.addAttributeDefinition(ATTR_COLLEGE,"string","college attended");

    schemaList.add(schema);

    schema = new Schema("group", NATIVE_GROUP_TYPE);
    schema.setIdentityAttribute(ATTR_EMAIL);
    schema.setDisplayAttribute(ATTR_ID);

    // Create the fields for the group, and set the types
    schema.addAttributeDefinition(ATTR_ID,"string","Group Id");
    schema.addAttributeDefinition(ATTR_EMAIL,"string","Group Email address");
    schema.addAttributeDefinition(ATTR_DESCRIPTION,"string","Description");
    groups = new AttributeDefinition(ATTR_MEMBERS,"string","List of group Members");
    groups.setMultiValued(true);
    schema.addAttributeDefinition(groups);

    schemaList.add(schema);

    return schemaList;
  }


  public List<AttributeDefinition> getDefaultAttributes() 
  {
    List<AttributeDefinition> config = new ArrayList<AttributeDefinition>();
    config.add
      (new AttributeDefinition("Example configuration item", "string", "Configuration item", false, "example1"));

    return config;
  }


  public List<Application.Feature> getSupportedFeatures()
  {
    List<Application.Feature> features = new ArrayList<Application.Feature>();

    features.add(Application.Feature.AUTHENTICATE);
    features.add(Application.Feature.SEARCH);
    return features;
  }
  
  
  public ResourceObject getObject(String objectType, String identity, Map<String,Object> options)
                   throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException,
                          ConnectorException 
  {
    Schema schema = getSchema(objectType);

    Map<String,Map<String,Object>> objectSource = _dataSource.get(objectType);
    if (objectSource == null)
      throw new ConnectorException("Object source for: "+objectType+" was null.");
    Map<String,Object> object = objectSource.get(identity);
    if (object == null)
      throw new ObjectNotFoundException("Object of type "+objectType+" and named "+identity+" was not found!");
            
    return buildObject(schema, object, options);
  }
  

  public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter,
                                                          Map<String,Object> options)
                   throws ConnectorException 
  {
    Schema schema = getSchema(objectType);

    Map<String,Map<String, Object>> objectSource = _dataSource.get(objectType);
    if (objectSource == null)
      throw new ConnectorException("Object source for: "+objectType+" was null.");
    
    return new MapDataSourceIterator(schema, objectSource, filter,options);
  }


  public ResourceObject authenticate(String userName, String password)
                   throws ConnectorException, ObjectNotFoundException, AuthenticationFailedException 
  {
    Map<String,Map<String, Object>> userMap = _dataSource.get("account");
    Map<String,Object> user = userMap.get(userName);
    if (user == null)
      throw new ObjectNotFoundException("User: "+userName+" was not found");
    String pass = (String) user.get(ATTR_PASSWORD);
    if (password.compareTo(pass) != 0)
      throw new AuthenticationFailedException("Password was invalid for user: "+userName);
            
    //If this was a real datasource, now we would build an up-to-date map for the  
    //user instead of simply using the map.
    Schema schema = getSchema("account");
    return buildObject(schema, user, null);
  }


  public void testConfiguration()
                   throws ConnectionFailedException, ConnectorException 
  {
         //This connector is a demo, but in the real world you would at this point
         //verify that you could access whatever application this connector supported
  }  


  /*-------------------------------------------------------
    Private Methods
  --------------------------------------------------------*/
  
  private ResourceObject buildObject(Schema schema, Map<String, Object> object,
                                     Map<String, Object> options)
                                    throws ConnectorException
  {
     //Build a brand new ResourceObject
     String identityAttribute = schema.getIdentityAttribute();
     String id = (String) object.get(identityAttribute);
     String displayAttribute = schema.getDisplayAttribute();
     String name = (String) object.get(displayAttribute);
     String type = schema.getObjectType();
     
     ResourceObject ro = new ResourceObject(id, name, type);
     Attributes<String,Object> attrs = buildAttributes(schema, object, options);
     ro.setAttributes(attrs);
     return ro;
  }
  
  
  /* Build an attributes hashmap from the underlying map.
  
     If options contains a list of attribute names, only those attributes
     are returned; otherwise the schema's attributes are used.
   */

  /**
   * Convert a mapObject to attributes, coercing each value to its
   * attribute definition's type.
   * 
   * @return The Attributes
   */
  private Attributes<String,Object> buildAttributes(Schema schema, Map mapObject, Map<String,Object> options)
                                     throws ConnectorException 
  {
    if ( options == null )
      options = new HashMap<String,Object>();

    // We're supposed to only return something in options... honor that
    List attrNames = null;
    attrNames = (List )options.get("attributeNames");
    if ( attrNames == null ) 
      attrNames = schema.getAttributeInternalOrNames();

    Attributes attrs = new Attributes();

    List<AttributeDefinition> defs = schema.getAttributes();
    for ( AttributeDefinition def : defs ) {
      String name = def.getName();
      if ( ! attrNames.contains( name ) ) {
        if (log.isDebugEnabled())
          log.debug("filtering attribute [" + name + "]");
        continue;
      }
               
      if (log.isDebugEnabled()) {
        log.debug("Building attribute [" + name + "] multi '" + def.isMultiValued() + "'");
      }

      Object value = mapObject.get(name);
      if ( value != null ) {
        if ( value instanceof List ) {
          List list = new ArrayList();
          for ( Object v : (List<Object>)value ) {
            list.add(coerceValue(def,v));
          }
          value = list;
        }
        else {
          value = coerceValue(def,value);
          if ( def.isMultiValued() ) {
            if ( value instanceof String  ) 
              value = buildStringList((String) value, true);
            else {
              value = buildList(value);
            }
          }
        }
        if ( name != null && value != null ) attrs.put(name,value);
      } else {
        if (log.isDebugEnabled())
          log.debug("Value for [" + name + "] not found!");
      }
    }
    
    return attrs;
  }

  /**
   * Builds a static data source in a map.  This will result in a map of maps.
   * The outer map contains the different object types (account, group)
   * The next layer has maps indexed by email.
   * The inner map has the keys and values representing the attributes.
   * There is a helper function to add objects as well as a set of helper
   * functions that populate the map with our test data.
   */
  static private void buildStaticDataSource()
  {
    {
     Map<String,Map<String, Map<String,Object>>> dataSource = new HashMap<String,Map<String, Map<String,Object>>>();

     Map<String,Map<String, Object>> accountMap = new HashMap<String,Map<String, Object>>();
     Map<String,Object> account = buildUserMap("aalder", "Alan", "Alder", "Michigan State", "offense");
     addToMap(accountMap, account, "email");
     account = buildUserMap("bbirch", "Beth", "Birch", "Minnesota", "offense,specialteams");
     addToMap(accountMap, account, "email");
     account = buildUserMap("ccedar", "Carl", "Cedar", "Kansas State","offense,specialteams");
     addToMap(accountMap, account, "email");
     account = buildUserMap("ddune", "Dana", "Dune", "E. Illinois", "offense,specialteams");
     addToMap(accountMap, account, "email");
     account = buildUserMap("eelm", "Eric", "Elm", "Kansas State", "defense");
     addToMap(accountMap, account, "email");
     account = buildUserMap("ffern", "Fay", "Fern", "Notre Dame", "offense");
     addToMap(accountMap, account, "email");

     dataSource.put("account",accountMap);

     Map<String,Map<String,Object>> groupMap = new HashMap<String,Map<String, Object>>();
     Map<String,Object> group = buildGroupMap("offense", "group for offensive players", "offense@team.example", "aalder,bbirch,ccedar,ddune,ffern");
     addToMap(groupMap, group, "email");
     group = buildGroupMap("defense", "group for defensive players", "defense@team.example", "eelm");
     addToMap(groupMap, group, "email");
     group = buildGroupMap("special teams", "group for special teams players", "specialteams@team.example", "bbirch,ccedar,ddune");
     addToMap(groupMap, group, "email");

     dataSource.put("group", groupMap);
     _dataSource = dataSource;
    }
  }

  static private Map<String,Object> buildUserMap(String loginId, String firstName, String lastName, String college, String groups)
  {
    Map<String,Object> user = new HashMap<String,Object>();
    user.put(ATTR_LOGINID, loginId);  
    user.put(ATTR_PASSWORD, loginId);  //The password is the same as the login id.
    user.put(ATTR_FIRSTNAME, firstName);  
    user.put(ATTR_LASTNAME, lastName);  
    String email = firstName+"."+lastName+"@team.example";
    user.put(ATTR_EMAIL, email);
    user.put(ATTR_COLLEGE, college);
    user.put("groups", groups);

    return user;
  }

  /**
   * For this test group, members represents a comma delimited
   * string with the names of all the group members.
   */
   static private Map<String,Object> buildGroupMap(String id, String description, String email, String members)
  {
    Map<String,Object> user = new HashMap<String,Object>();
    user.put(ATTR_ID, id);
    user.put(ATTR_DESCRIPTION, description);
    user.put(ATTR_EMAIL, email);
    user.put(ATTR_MEMBERS, members);

    return user;
  }

  /***
   * Helper method to add an object to the data source.
   * The identifier param represents the name of the field in
   * the object to use as the primary key.
   */
  static private void addToMap(Map<String,Map<String, Object>> objectSource, Map<String,Object> object, 
                        String identifier) 
   {
      objectSource.put((String) object.get(identifier), object);
   }

  /*-------------------------------------------------------
    Member Classes
  --------------------------------------------------------*/

/**
 * Implementation of a closeable iterator for accessing objects from a map
 */
 protected class MapDataSourceIterator extends AbstractObjectIterator 
 {
    
    /*-------------------------------------------------------
      Member Attributes
    --------------------------------------------------------*/
 
    /* Traditional iterator for iterating over the map values*/
    private Iterator<Map<String,Object>> _iterator;
    
    /* The filter this can be null */
    private Filter _filter;
    private MapMatcher _matcher;
 
	/* Options for this list-based iterator.*/
 	private Map<String,Object> _options;

    
    /*-------------------------------------------------------
      Constructor
    --------------------------------------------------------*/

    public MapDataSourceIterator(Schema schema,
                                 Map<String,Map<String, Object>> source,
                                 Filter filter,
                                 Map<String,Object> options)
                          throws ConnectorException 
    {
      super(schema);
      _iterator = null;
      _options = options;
      _filter = filter;
      _matcher = null;
      if (_filter != null)
        _matcher = new MapMatcher(_filter);
      Collection<Map<String, Object>> values = null;
      if (source != null)
      {
        values = source.values();
        if (values != null)
        {
          if (_matcher != null)
          {
            List<Map<String, Object>> filtered = new ArrayList<Map<String, Object>>();
            for (Map<String,Object> object : values)
            {
              if (matchesFilter(object))
                filtered.add(object);
            }
            _iterator = filtered.iterator(); 
          }
          else
            _iterator = values.iterator();
        }
      }
    }

    /*-------------------------------------------------------
      Filtering Logic
    --------------------------------------------------------*/
    // Applies the filter to a single item using the MapMatcher.
    private boolean matchesFilter(Map<String,Object> item)
                           throws ConnectorException 
    {
      boolean matches = false;
      try
      {
        matches = _matcher.matches(item);
      }
      catch (GeneralException ge)
      {
        throw new ConnectorException(ge);
      }
      return matches;
    }

    /*-------------------------------------------------------
      Iterator Methods
    --------------------------------------------------------*/
    
    /**
     * If _iterator is ultimately null then hasNext will always return false.
     * We assume that if there is no object source then we just iterate over 0 items
     * rather than return an error.
     */
    public boolean hasNext() 
    {
      boolean hasNext = false;
      if (_iterator != null)
        try
        {
          hasNext = _iterator.hasNext();
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      return hasNext;
    }


    /**
     * If _iterator is ultimately null then next will always throw NoSuchElementException.
     * We assume that if there is no object source then we just iterate over 0 items
     * rather than return an error.
     */
    public ResourceObject next() 
    {
      ResourceObject obj = null;
      try
      {
        if (hasNext())
        {
          Map<String, Object> object = _iterator.next();
          obj = buildObject(getSchema(), object, _options);
        }
      }
      catch (ConnectorException ce)
      {
        throw new RuntimeException(ce);
      }
      
      if ( obj == null ) 
        throw new NoSuchElementException("No more matching elements");

      return obj;
    }


    public void close() 
    {
      _iterator = null;
    }
  }
}
