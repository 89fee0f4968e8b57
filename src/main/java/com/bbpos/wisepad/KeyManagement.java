package com.bbpos.wisepad;

/**
 * Key management results of the reader.
 */
public final class KeyManagement {

	private KeyManagement() {
	}

	/**
	 * Optional: a WisePadControllerListener that also implements this hears the key exchange,
	 * master key injection and integrity check results.
	 */
	public interface KeyManagementListener {

		public void onReturnKeyExchangeResult();

		public void onReturnInjectMasterKeyResult();

		public void onReturnIntegrityCheckResult();
	}
}
