package branobex.connector.sapgrc.service;

/**
 * The status (active or inactive) of a GRC user on one connected system.
 */
public class UserStatusOnSystem {

	public enum Status {
		Active, Inactive
	}

	/**
	 * A connected system, flagged when it is the user's master system.
	 */
	public static class System {
		private final String name;
		private final boolean isMaster;

		public System(String name, boolean isMaster) {
			this.name = name;
			this.isMaster = isMaster;
		}

		public String getName() {
			return name;
		}

		public boolean isMaster() {
			return isMaster;
		}
	}

	private final String userId;
	private final System system;
	private final Status status;

	public UserStatusOnSystem(String userId, System system, Status status) {
		this.userId = userId;
		this.system = system;
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public System getSystem() {
		return system;
	}

	public Status getStatus() {
		return status;
	}
}
