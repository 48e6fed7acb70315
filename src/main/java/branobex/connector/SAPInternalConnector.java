/*
 * Holds the settings and per-instance state of an SAP connector, and decides which table-reading
 * function module it calls. Every method follows one tracing pattern: it builds a JoinPoint from
 * its own static part, reports entry, does its work, then reports exit with the result, or reports
 * the throwable and rethrows it. The static initializer sets up the logger, the shared attribute
 * mapper, the object-type names and the attribute names kept out of traces. It then tells the
 * tracing aspect to set up its logger. The function module name is resolved lazily: getSailFMName
 * fills it through setSailFMName on first use, and isSpFMPresent is built on that getter. Retry
 * interval, retry count, server timestamp and IN-clause range are plain fields exposed through
 * traced accessors.
 */
package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorTracingAspect;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.sap.SAPJCODestinationProvider;
import branobex.connector.sap.sapdirect.service.ISAPDirectExceptionHandlerService;
import branobex.object.Partition;
import branobex.object.ResourceObject;

/**
 * Extends AbstractConnector, which supplies getApplication(); setSailFMName reads the function
 * module setting from there. Most configuration fields are public and mutable, so other classes in
 * the connector can set them directly without going through a setter.
 */
public class SAPInternalConnector extends AbstractConnector {
    /**
     * Assigned once in the static initializer to a logger for this class; setSailFMName uses it to
     * record which function module was chosen.
     */
    static Log log;
    /**
     * Holds the same object as SAPConnector.ATTRIBUTE_MAPPER, not a copy, so both classes always
     * share one mapper.
     */
    public static final SAPConnector.AttributeMapper ATTRIBUTE_MAPPER;
    public Partition _partition;
    public boolean _enabled;
    public boolean _isDeltaAggregation;
    public boolean _isDeltaEnable;
    public boolean _isAuthReq;
    public String _authUser;
    public String _authPasswd;
    public String _descriptionLanguage;
    public boolean _isCUASystem;
    public boolean _skipLicenseData;
    public boolean _isEntityExisting;
    public boolean _skipInactiveRoles;
    public boolean _validLicence;
    public String _aggrDate;
    public String _aggrTime;
    public String _prodPasswordValue;
    public boolean _isCUASetEmpty;
    public String tableForAuthorizations;
    private int queryInClauseRange;
    private DateFormat dateFormatter;
    private DateFormat serverDateFormatter;
    private DateFormat serverTimeFormatter;
    private SimpleDateFormat df;
    private DateFormat licenseDateFormat;
    private DateFormat dateFormatterTS;
    /**
     * Static, so one value is shared by every instance of this connector; the static initializer
     * sets it to null when the class loads.
     */
    public static ResourceObject _object;
    public static final String DELIMITER = "#";
    public static final String USERTYP = "USERTYP";
    public static final String TUTYPA = "TUTYPA";
    public static final String UTYPLONGTEXT = "UTYPLONGTEXT";
    public static final String UTYPTEXT = "UTYPTEXT";
    public static final String TUTYP = "TUTYP";
    private static final String UCLASSSYS = "UCLASSSYS";
    private static final String UCLASS = "UCLASS";
    private static final String UCLASSX = "UCLASSX";
    private static final String LIC_TYPE = "LIC_TYPE";
    private static final String RCVSYSTEM = "RCVSYSTEM";
    /**
     * The Java literal here is a single backslash character, not two.
     */
    private static final String DELIMITER_FOR_CUA_SYSTEM = "\\";
    private static final String FROM_DATE = "FROM_DAT";
    private static final String TO_DATE = "TO_DAT";
    private static final String AGR_NAME = "AGR_NAME";
    private static final String AGR_TCODES = "AGR_TCODES";
    private static final String END_DATE_NOT_PRESENT = "noEndDate";
    private static final String START_DATE_NOT_PRESENT = "noStartDate";
    private static final String ACTIVITYGROUPS = "ACTIVITYGROUPS";
    private static final String ASSIGNMENT_TYPE = "ORG_FLAG";
    private static final String SUBSYSTEM = "SUBSYSTEM";
    private static final String X = "X";
    private static final String ADDLICENSE = "S";
    private static final String SETLICENSE = "R";
    private static final String ERROR_CODE_NO_AUTHORITY = "341";
    private static final String MSG_NO_AUTHORITY = "RFC_NO_AUTHORITY";
    private static final int AUTH_ERROR_CODE = 103;
    private static final int SERVER_DOWN_ERROR_CODE = 102;
    private HashMap<String, String> _licenseMap;
    /**
     * Static, so every connector instance in the same class loader shares one provider.
     */
    protected static SAPJCODestinationProvider _provider;
    private ObjectType _currentObjectType;
    public boolean _isSAPUpgraded;
    /**
     * These three names are static but not final; the static initializer gives them "role",
     * "profile" and "group", and nothing else in this class assigns them.
     */
    private static String ROLE_OBJECT;
    private static String PROFILE_OBJECT;
    private static String DEPRECATED_GROUP_OBJECT;
    List<String> licenseList;
    /**
     * Defaults to null rather than OperationTypes.UNKNOWN until it is assigned.
     */
    OperationTypes _operationType;
    List<String> roleWithoutAuthorizationList;
    /**
     * Filled in the static initializer with an anonymous ArrayList subclass. It is a plain mutable
     * list, so later additions affect every instance.
     */
    static List<String> excludeFromTraceList;
    Map<String, SAPAuthObject> mapOfOrganizationFields;
    private ISAPDirectExceptionHandlerService sapDirectExceptionHandlerService;
    private ISAPDirectExceptionHandlerService.ExceptionOperationTypes _currOpType;
    private static final String DCPFM_SUBSTITUTE_FOR_SPACE = "*";
    private static final String DCPFM_DISPLAY_VALUE_FOR_SPACE = "1.234.567,89";
    private Map<String, List<String>> supportedProvisioningAttrMap;
    private String sailFMName;
    public boolean skipWhenSAPOnCloud;
    /**
     * One aspect instance serves the whole class and is created in the static initializer with
     * this class's name. Every traced method reaches it through localAspectOf() rather than
     * through a field read in each call.
     */
    private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    /**
     * Static join point parts, one per traced location. Each method passes its own part to
     * Factory.makeJP: index 0 is setRetryInterval, 1 is getRetryInterval, and so on through 8 for
     * isSpFMPresent. Index 149 is the class initializer, used by initLogger.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;
    private static JoinPoint.StaticPart ajc$tjp_98;
    private static JoinPoint.StaticPart ajc$tjp_99;
    private static JoinPoint.StaticPart ajc$tjp_100;
    private static JoinPoint.StaticPart ajc$tjp_101;
    private static JoinPoint.StaticPart ajc$tjp_102;
    private static JoinPoint.StaticPart ajc$tjp_103;
    private static JoinPoint.StaticPart ajc$tjp_104;
    private static JoinPoint.StaticPart ajc$tjp_105;
    private static JoinPoint.StaticPart ajc$tjp_106;
    private static JoinPoint.StaticPart ajc$tjp_107;
    private static JoinPoint.StaticPart ajc$tjp_108;
    private static JoinPoint.StaticPart ajc$tjp_109;
    private static JoinPoint.StaticPart ajc$tjp_110;
    private static JoinPoint.StaticPart ajc$tjp_111;
    private static JoinPoint.StaticPart ajc$tjp_112;
    private static JoinPoint.StaticPart ajc$tjp_113;
    private static JoinPoint.StaticPart ajc$tjp_114;
    private static JoinPoint.StaticPart ajc$tjp_115;
    private static JoinPoint.StaticPart ajc$tjp_116;
    private static JoinPoint.StaticPart ajc$tjp_117;
    private static JoinPoint.StaticPart ajc$tjp_118;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;
    private static JoinPoint.StaticPart ajc$tjp_138;
    private static JoinPoint.StaticPart ajc$tjp_139;
    private static JoinPoint.StaticPart ajc$tjp_140;
    private static JoinPoint.StaticPart ajc$tjp_141;
    private static JoinPoint.StaticPart ajc$tjp_142;
    private static JoinPoint.StaticPart ajc$tjp_143;
    private static JoinPoint.StaticPart ajc$tjp_144;
    private static JoinPoint.StaticPart ajc$tjp_145;
    private static JoinPoint.StaticPart ajc$tjp_146;
    private static JoinPoint.StaticPart ajc$tjp_147;
    private static JoinPoint.StaticPart ajc$tjp_148;
    private static JoinPoint.StaticPart ajc$tjp_149;

    static {
        // Runs first in the static block, before the aspect instance is created and before
        // ajc$tjp_149 is read at the end of the block.
        ajc$preClinit();
        // Has to exist before any initLogger call below, because both the success path and the
        // failure path go through localAspectOf().
        ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect.ajc$createAspectInstance( "branobex.connector.SAPInternalConnector" );
        try {
            SAPInternalConnector.log = LogFactory.getLog( SAPInternalConnector.class );
            ATTRIBUTE_MAPPER = SAPConnector.ATTRIBUTE_MAPPER;
            // This assignment comes before the field's declaration further down. It compiles
            // because of the qualified name, and the value survives because that declaration has
            // no initializer to reset it.
            SAPInternalConnector.licenseDateFormatString = "yyyyMMdd";
            SAPInternalConnector._object = null;
            SAPInternalConnector.ROLE_OBJECT = "role";
            SAPInternalConnector.PROFILE_OBJECT = "profile";
            SAPInternalConnector.DEPRECATED_GROUP_OBJECT = "group";
            // Attribute names whose values are kept out of trace output
            excludeFromTraceList = new ArrayList<String>() {
                {
                    this.add( "PWDSALTEDHASH" );
                    this.add( "BCODE" );
                    this.add( "PASSCODE" );
                }
            };
        }
        catch (Throwable ex) {
            // An ExceptionInInitializerError is rethrown at once and skips initLogger, so only
            // other failures reach the logger setup.
            if (ex instanceof ExceptionInInitializerError) {
                throw (ExceptionInInitializerError)ex;
            }
            // Even when initialization fails, the aspect's logger is set up against the
            // class-initializer join point before the original throwable propagates.
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger( SAPInternalConnector.ajc$tjp_149 );
            throw ex;
        }
        // Normal path: the logger is set up only after every static field above has its value.
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger( SAPInternalConnector.ajc$tjp_149 );
    }
    private static String licenseDateFormatString;
    /**
     * No code shown here reads or writes this field, so it stays 0 unless changed elsewhere.
     */
    private int currentRetryCount;
    /**
     * Starts at 0 and holds whatever setRetryInterval last stored, with no lower or upper bound.
     */
    private long retryInterval;
    /**
     * Only a getter is shown, so within this code it keeps the default of 0 unless set elsewhere.
     */
    private int retryCount;
    /**
     * Returned by getServerDateTS; it is null until something assigns it.
     */
    private String serverDateTS;
    public boolean splitAuthObjects;
    public boolean _selfService;
    private int charLimitToSplitAuthObjects;
    
    /**
     * Stores the interval as given; zero and negative values are accepted unchanged. The value is
     * boxed with Conversions.longObject so the entry trace shows the argument.
     */
    public void setRetryInterval( final long retryInterval ) {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_0, (Object)this, (Object)this, Conversions.longObject( retryInterval ) );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            this.retryInterval = retryInterval;
            // A void method reports exit with a null result.
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, null );
        }
        catch (Throwable t) {
            // The tracing catch only reports the failure. It rethrows the same throwable, so
            // callers see the original exception type and message unchanged.
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Returns the stored interval, which is 0 if setRetryInterval was never called. The value is
     * boxed only for the exit trace.
     */
    public long getRetryInterval() {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_1, this, this );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            final long retryInterval = this.retryInterval;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, Conversions.longObject( retryInterval ) );
            return retryInterval;
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Returns the retry count field unchanged; it is 0 unless it was assigned elsewhere.
     */
    public int getRetryCount() {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_2, this, this );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            final int retryCount = this.retryCount;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, Conversions.intObject( retryCount ) );
            return retryCount;
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Can return null, because the field has no initializer and no assignment appears in the code
     * shown.
     */
    public String getServerDateTS() {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_3, this, this );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            final String serverDateTS = this.serverDateTS;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, serverDateTS );
            return serverDateTS;
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Stores the range with no bounds check, so 0 or a negative number is kept as given.
     */
    public void setQueryInClauseRange( final int queryInClauseRange ) {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_4, (Object)this, (Object)this, Conversions.intObject( queryInClauseRange ) );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            this.queryInClauseRange = queryInClauseRange;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, null );
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Returns 0 if setQueryInClauseRange has not been called.
     */
    public int getQueryInClauseRange() {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_5, this, this );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            final int queryInClauseRange = this.queryInClauseRange;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, Conversions.intObject( queryInClauseRange ) );
            return queryInClauseRange;
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Resolves the name on first use only. setSailFMName assigns a non-null value in both of its
     * branches, so later calls return the cached name. A change to the application's spFMName is
     * therefore not seen unless setSailFMName is called again directly.
     */
    public String getSailFMName() {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_6, this, this );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            if ( this.sailFMName == null ) {
                this.setSailFMName();
            }
            final String sailFMName = this.sailFMName;
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, sailFMName );
            return sailFMName;
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    // Uses the configured BranoBex read-table function module if it is one of the known ones, else RFC_READ_TABLE
    public void setSailFMName() {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_7, this, this );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            // The value comes from the application configuration under the key "spFMName". A
            // missing or unrecognized value falls through to the else branch.
            final String customFunctionModule = this.getApplication().getStringAttributeValue( "spFMName" );
            // Matching ignores case, so "/sailpoin/sail_read_table" is accepted the same as the
            // uppercase form.
            if ( Util.nullSafeCaseInsensitiveEq( "/SAILPOIN/SAIL_READ_TABLE", customFunctionModule ) || Util.nullSafeCaseInsensitiveEq( "/SAILPOIN/SAIL_READ_TABLE_LEG", customFunctionModule ) ) {
                // Keeps the configured string exactly as typed, including its case. For example,
                // "/sailpoin/sail_read_table" is stored in lowercase, not replaced by the
                // uppercase literal.
                this.sailFMName = customFunctionModule;
                SAPInternalConnector.log.info( "Selected BranoBex function module: " + this.sailFMName );
            }
            else {
                // Any other setting ends here, for example an empty value or a name with a typo.
                this.sailFMName = "RFC_READ_TABLE";
                SAPInternalConnector.log.info( "Using RFC_READ_TABLE" );
            }
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, null );
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Returns true only when the resolved name is one of the two accepted custom modules. The call
     * to getSailFMName forces resolution first, so this never sees a null name. The exact equals
     * against "RFC_READ_TABLE" works because the fallback branch always stores that literal in
     * that case.
     */
    boolean isSpFMPresent() {
        final JoinPoint point = Factory.makeJP( SAPInternalConnector.ajc$tjp_8, this, this );
        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry( point );
            final boolean present = !this.getSailFMName().equals( "RFC_READ_TABLE" );
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit( point, Conversions.booleanObject( present ) );
            return present;
        }
        catch (Throwable t) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow( point, t );
            throw t;
        }
    }
    
    /**
     * Package-private; the _operationType field holds one of these values.
     */
    enum OperationTypes
    {
        UNKNOWN, 
        TESTCONFIGURATION, 
        ITERATEOBJECT, 
        GETOBJECT;
    }
    
    /**
     * Package-private; the private _currentObjectType field holds one of these values. It starts
     * as null, not UNKNOWN, until it is assigned.
     */
    enum ObjectType
    {
        UNKNOWN, 
        ACCOUNT, 
        PROFILE, 
        ROLE;
    }
}
