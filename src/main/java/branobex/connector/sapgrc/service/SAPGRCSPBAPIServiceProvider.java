package branobex.connector.sapgrc.service;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.util.Map;
import branobex.connector.SchemaNotDefinedException;

public class SAPGRCSPBAPIServiceProvider implements SAPGRCFMServiceProvider {

  private static ConnectorLogger log;

  private SAPGRCConnectorService sapGRCConnectorService;
  private boolean isAdditionAttrPresent;
  private String customBAPIName;

  /**
   * Checks the additional attribute configuration and reads the custom BAPI name when additional
   * attributes are present.
   */
  private void prepareCustomBAPIAttributes() {
    try {
      checkAdditionalAttributeConfiguration();
    } catch (SchemaNotDefinedException e) {
      log.error(() -> "Error while gettting schme attribute defintion.", e);
    }

    if (isAdditionAttrPresent) {
      customBAPIName = this.sapGRCConnectorService.getStringAttribute("customBapiName");
      if (Util.isEmpty(customBAPIName)) {
        // No custom BAPI name configured, so additional attributes are not fetched
        log.warn(() -> "Custom BAPI key customBapiName is not configured.");
        isAdditionAttrPresent = false;
      }
    }
  }

  private void appendUsersDetails(Map<String, Map<String, Object>> userDetails,
      Map<String, Map<String, Object>> currentUserDetails) {
    currentUserDetails.forEach((key, value) -> {
      if (userDetails.containsKey(key)) {
        userDetails.get(key).putAll(value);
      }
    });

  }


}
