/*
 * Stand-in for the WOOL platform (not served by any registry): only what this project calls.
 */
package eu.woolplatform.wool.execution;

/**
 * The WOOL service of one user. It holds the user's variables.
 */
public class WoolUserService {
	public WoolVariableStore variableStore;

	public WoolUserService(WoolVariableStore variableStore) {
		this.variableStore = variableStore;
	}
}
