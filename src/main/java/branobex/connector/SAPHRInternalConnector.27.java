package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorTracingAspect;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.mozilla.universalchardet.UniversalDetector;
import branobex.object.Application;
import branobex.object.Attributes;
import branobex.tools.GeneralException;

public class SAPHRInternalConnector extends SAPInternalConnector
{

  private static Log log;
  
  private final DateFormat _dateFormatter;
  private Date _serverDate;
  
  private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
  private static JoinPoint.StaticPart ajc$tjp_63;
  private static JoinPoint.StaticPart ajc$tjp_64;
  private static JoinPoint.StaticPart ajc$tjp_65;
  
  
  /**
   * Extends the base SAPJCOIterator with functionality
   * specifically required for SAPHR.
   */
  public class SAPHRIterator extends SAPInternalConnector.SAPJCOIterator {
    
    private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    
    /**
     * Set the last aggregation date attribute. 
     * Also Log the resulting object.
     */
    public void setLastAggregationDate() {
      JoinPoint thisJp = Factory.makeJP(ajc$tjp_63, this, this);
      try {
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJp);
        //Update the last aggregation date in the application
        try {
          Application app = SAPHRInternalConnector.this.getApplication();          
          Map attrMap = new HashMap();
          Attributes applicationAttributes = null;
          attrMap.put("lastAggregationDate",
            _dateFormatter.format(_serverDate));

          app.setAttribute("deltaAggregation", attrMap);
          if (log.isDebugEnabled()) {
            applicationAttributes = app.getAttributes();
            if (null != applicationAttributes)
              log.debug("Setting value for lastAggregationDate "+
                applicationAttributes.getString("deltaAggregation"));
          }
        }catch (Exception e) {
          if (log.isErrorEnabled()) 
            log.error("Exception during close method " + e);
        }
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJp, null);
      } catch (Throwable t) {
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJp, t);
        throw t;
      }
    }
    
    /**
     * Converts byte array to String object.
     * @param byteToConvert byte[] data to convert to String representation
     * @return converted value
     * @throws GeneralException if the detected charset is not supported
     */
    private String bytesToString(byte[] byteToConvert) throws GeneralException {
      JoinPoint thisJp = Factory.makeJP(ajc$tjp_64, this, this, byteToConvert);
      try {
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJp);
        String result = null;
        
        if (byteToConvert != null && byteToConvert.length > 0) {
          try {
            String commParamValue = "UTF-8";
            result = new String(byteToConvert, getDetectedCharset(byteToConvert, commParamValue));
          }
          catch (UnsupportedEncodingException ex) {
            throw new GeneralException(ex);
          }
        }
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJp, result);
        return result;
      } catch (Throwable t) {
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJp, t);
        throw t;
      }
    }
    
    /**
     * Detects the charset of the given bytes, falling back to
     * the default charset when none is detected.
     */
    private String getDetectedCharset(byte[] input, String defaultCharset) {
      JoinPoint thisJp = Factory.makeJP(ajc$tjp_65, this, this, input, defaultCharset);
      try {
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(thisJp);
        UniversalDetector detector = new UniversalDetector(null);
        detector.reset();
    
        detector.handleData(input, 0, input.length);
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        
        if (Util.isNullOrEmpty(charset))
          charset = defaultCharset;
        
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(thisJp, charset);
        return charset;
      } catch (Throwable t) {
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(thisJp, t);
        throw t;
      }
    }
    
    public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
      return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    } 
  }
}
