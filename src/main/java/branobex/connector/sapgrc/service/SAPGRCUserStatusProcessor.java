package branobex.connector.sapgrc.service;

import java.util.List;

/**
 * Decides from a user's status on each connected system whether the account is disabled.
 */
public class SAPGRCUserStatusProcessor {

	/**
	 * The status on the master system decides; without a master system the
	 * account is disabled when it is inactive on every system.
	 */
	public boolean isUserAccountDisabled(List<UserStatusOnSystem> usersStatusOnAllSystems) {
		if (usersStatusOnAllSystems == null || usersStatusOnAllSystems.isEmpty()) {
			return false;
		}
		for (UserStatusOnSystem statusOnSystem : usersStatusOnAllSystems) {
			if (statusOnSystem.getSystem().isMaster()) {
				return UserStatusOnSystem.Status.Inactive == statusOnSystem.getStatus();
			}
		}
		return usersStatusOnAllSystems.stream()
				.allMatch(statusOnSystem -> UserStatusOnSystem.Status.Inactive == statusOnSystem.getStatus());
	}
}
