package net.allavia.sobacha.data.account;

/**
 * Told when the application's session is loaded again, for example after an account switch.
 */
public interface DataListener {
	void onDataChanged(Account account);
}
