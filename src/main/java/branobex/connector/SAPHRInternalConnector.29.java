package branobex.connector;

public class SAPHRInternalConnector extends SAPInternalConnector {

	// SAP HR Status Codes
	enum EmploymentStatus {
		ACTIVE("3"),
		INACTIVE("1"),
		WITHDRAWN("0"),
		RETIREE("2"),
		FUTURE("3");

		public String stat2Code = null;
		private EmploymentStatus(String _code) {
			this.stat2Code = _code;
		}
		public String toString() {
			return String.valueOf(this.stat2Code);
		}
	}

	// Supported Models
	enum ManagerRelationshipModel {
		SS,
		OOSP,
		CUSTOMRULE
	}
}
